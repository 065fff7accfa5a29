// Stand-in for Pgyer's crash reporter: nothing to do here.
package com.pgyersdk.crash;

import android.content.Context;

public class PgyCrashManager {
	public static void register(Context context, String appId) {
	}
}
