// Stand-in for Umeng's update agent (checks for a newer app version): nothing to do here.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
	public static void update(Context context) {
	}
}
