/*
 * Static debug switch that gates debug output to logcat; callers can set isDebug directly.
 */
package com.renvemex.component.debug;

import android.util.Log;

/**
 * 调试日志：isDebug 为 true 时才写入 logcat。
 */
public class HDLog {

	public static boolean isDebug = false;

	public static boolean isDebug() {
		return isDebug;
	}

	public static void d(String tag, String msg) {
		if (isDebug) {
			Log.d(tag, msg);
		}
	}
}
