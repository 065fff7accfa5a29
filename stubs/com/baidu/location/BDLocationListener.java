// Stand-in for the Baidu location SDK's BDLocationListener: the callback a LocationClient delivers each fix to,
// on the main thread.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
