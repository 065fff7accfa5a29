// Stand-in for the Baidu location SDK's LocationClientOption: the request settings a LocationClient reads
// (interval between fixes, whether the fix carries an address).
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        /** Every provider the device has (gps and network). */
        Hight_Accuracy
    }

    int scanSpan;
    boolean isNeedAddress;

    public void setLocationMode(LocationMode mode) {
        // the only mode: the client reads every enabled provider
    }

    /** Milliseconds between fixes while the client is started; below 1000 one fix per requestLocation(). */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }
}
