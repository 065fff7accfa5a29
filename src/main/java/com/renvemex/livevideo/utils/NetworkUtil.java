/*
 * Reports whether a network is connected and maps the active network to the NetworkType codes,
 * using ConnectivityManager and the mobile subtype.
 */
package com.renvemex.livevideo.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 网络状态。
 */
public class NetworkUtil {

	/**
	 * 当前是否有已连接的网络。
	 */
	public static boolean isNetworkConected(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// No active network, or one not connected, gives false.
		return info != null && info.isConnected();
	}

	/**
	 * 当前网络类型，取 NetworkType 中的代码：wifi 2、2G 4、3G 3、4G 1，其他（含无网络）0。
	 */
	public static int getNetWorkType(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// Without a connected network the result is NET_OTHER_INT, the same code used for unknown
		// types.
		if (info == null || !info.isConnected()) {
			return NetworkType.NET_OTHER_INT;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return NetworkType.NET_WIFI_INT;
		}
		// Connected types other than wifi and mobile, such as ethernet, give NET_OTHER_INT.
		if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return NetworkType.NET_OTHER_INT;
		}
		// Mobile subtypes are grouped by generation. Any subtype not listed gives NET_OTHER_INT.
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return NetworkType.NET_2G_INT;
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_EHRPD:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			return NetworkType.NET_3G_INT;
		case TelephonyManager.NETWORK_TYPE_LTE:
			return NetworkType.NET_4G_INT;
		default:
			return NetworkType.NET_OTHER_INT;
		}
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager is treated like having no active network.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}
