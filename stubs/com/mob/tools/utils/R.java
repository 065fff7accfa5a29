// Stand-in for Mob's tools R helper (shipped with ShareSDK/SMSSDK): dipToPx only.
package com.mob.tools.utils;

import android.content.Context;

public class R {
	public static int dipToPx(Context context, int dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
