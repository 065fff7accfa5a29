/*
 * Shows a short or long Toast from either a string resource id or plain text. Each call creates
 * and shows a new Toast, with no reuse or cancelling of earlier ones.
 */
package com.renvemex.livevideo.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 显示 Toast（须在有 Looper 的线程调用，通常是主线程）。
 */
public class ToastUtil {

	public static void showToastShort(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showToastShort(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Differs from the short variants only in LENGTH_LONG.
	 */
	public static void showToastLong(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
	}

	public static void showToastLong(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}
}
