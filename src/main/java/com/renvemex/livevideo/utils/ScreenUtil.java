/*
 * Reads the screen width and converts dp to pixels, both from the context's display metrics.
 */
package com.renvemex.livevideo.utils;

import android.content.Context;

/**
 * 屏幕尺寸与 dp 换算。
 */
public class ScreenUtil {

	/**
	 * 屏幕宽度，单位像素。
	 */
	public static int getWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int dipToPx(Context context, float dp) {
		// Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 +
		// 0.5 = 5.0, which becomes 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
