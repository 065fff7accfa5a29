// Stand-in for Umeng's analytics agent: the app reports pages and sessions; nothing to do here.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	public static void setSessionContinueMillis(long millis) {
	}

	public static void setDebugMode(boolean debug) {
	}

	public static void openActivityDurationTrack(boolean track) {
	}

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onKillProcess(Context context) {
	}
}
