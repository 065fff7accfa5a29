// Stand-in for Pgyer's update checker: nothing to do here.
package com.pgyersdk.update;

import android.app.Activity;

public class PgyUpdateManager {
	public static void register(Activity activity, String appId) {
	}
}
