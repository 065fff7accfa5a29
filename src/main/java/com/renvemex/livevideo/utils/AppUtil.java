/*
 * Static checks of app and device state through system services.
 */
package com.renvemex.livevideo.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.PowerManager;

import java.util.List;

/**
 * 应用与设备状态。
 */
public class AppUtil {

	/**
	 * 本应用进程是否不在前台。
	 */
	public static boolean IsRunOnBackground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		// A null process list counts as background.
		if (processes == null) {
			return true;
		}
		String packageName = context.getPackageName();
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			// Only the process named exactly like the package is checked; other processes of the
			// app, such as "package:remote", are not.
			if (process.processName.equals(packageName)) {
				// Any importance other than IMPORTANCE_FOREGROUND, visible included, counts as
				// background.
				return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		// If no process matches the package name, the app counts as background.
		return true;
	}

	/**
	 * 屏幕是否关闭。
	 */
	public static boolean isScreenOff(Context context) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		return !pm.isInteractive();
	}

	/**
	 * 当前版本名（versionName），取不到时为 ""。
	 */
	public static String getCurVersionName(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			// A null versionName is returned as "".
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
