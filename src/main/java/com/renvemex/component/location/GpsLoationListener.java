package com.renvemex.component.location;

/**
 * GPS定位接口类。实现此接口的类，必须实现 {@link #onReceiveLocation(GpsLocation)} 接口。
 */
public interface GpsLoationListener {

	/**
	 * 当定位更新时被调用，应在此方法内做定位更新时的处理
	 * 
	 * @param location
	 *            表示定位的信息
	 */
	void onReceiveLocation(GpsLocation location);

}
