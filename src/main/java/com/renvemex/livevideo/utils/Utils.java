/*
 * Static helpers with no shared mutable state except LONG_DATE_FORMATER and the reference instant,
 * which is computed once in the static block. They cover empty checks, time differences, countdown
 * and refresh-time text, seconds since 2001-01-01 UTC, and dp conversion.
 */
package com.renvemex.livevideo.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 常用的字符串、列表、时间与尺寸换算工具。
 */
public class Utils {

	/**
	 * Bmob 的 createdAt 格式，如 "2016-05-20 18:30:00"（设备时区）。
	 */
	public static final SimpleDateFormat LONG_DATE_FORMATER = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.CHINA);

	/**
	 * 2001-01-01 00:00:00 UTC 的毫秒数。
	 */
	private static final long REFERENCE_DATE_MILLIS;

	static {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// clear() zeroes every field, including milliseconds; otherwise the current time's
		// milliseconds would stay in the reference value.
		c.clear();
		c.set(2001, Calendar.JANUARY, 1, 0, 0, 0);
		REFERENCE_DATE_MILLIS = c.getTimeInMillis();
	}

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean listIsNullOrEmpty(List<?> list) {
		return list == null || list.isEmpty();
	}

	/**
	 * 两个时间之差 a - b，单位毫秒。
	 */
	public static long diffBetweenTwoTime(Date a, Date b) {
		// Positive when a is later than b; a null argument throws NullPointerException.
		return a.getTime() - b.getTime();
	}

	/**
	 * 倒计时文字：秒数转为 "mm:ss"，满一小时时为 "h:mm:ss"。
	 */
	public static String secToTime(int seconds) {
		// Negative input is clamped, so it shows "00:00".
		if (seconds < 0) {
			seconds = 0;
		}
		// Example: 3725 s gives hour 1, minute 2, second 5, so the result is "1:02:05". 125 s
		// gives hour 0 and takes the short form "02:05".
		int hour = seconds / 3600;
		int minute = seconds % 3600 / 60;
		int second = seconds % 60;
		if (hour > 0) {
			return String.format(Locale.CHINA, "%d:%02d:%02d", hour, minute, second);
		}
		return String.format(Locale.CHINA, "%02d:%02d", minute, second);
	}

	/**
	 * 下拉刷新"最后更新"时间的文字，如 "05-20 18:30"。
	 */
	public static String formatDateTime(long millis) {
		// A new formatter is built on each call, so nothing is shared between callers. It uses the
		// device's default time zone.
		return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(millis));
	}

	/**
	 * 自 2001-01-01 00:00:00 UTC 起的秒数（与 iOS 端 timeIntervalSinceReferenceDate 相同）。
	 */
	public static float timeIntervalSinceReferenceDate(Date date) {
		// Example: a date exactly one day after the reference gives 86400.0.
		return (date.getTime() - REFERENCE_DATE_MILLIS) / 1000f;
	}

	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int dp2px(Context context, float dp) {
		// Same result as dip2px; it only delegates.
		return dip2px(context, dp);
	}
}
