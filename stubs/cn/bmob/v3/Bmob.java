// Stand-in for the Bmob SDK's Bmob class: initialize keeps the application context; getServerTime asks the
// stub server (system property "livevideo.server") for its time in seconds.
package cn.bmob.v3;

import android.content.Context;

import cn.bmob.v3.listener.GetServerTimeListener;

public class Bmob {

	public static void initialize(Context context, String appId) {
		StubClient.appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static void getServerTime(Context context, final GetServerTimeListener listener) {
		StubClient.background(new Runnable() {
			public void run() {
				try {
					final long seconds = StubClient.call("GET", "/timestamp", null).get("timestamp").getAsLong();
					StubClient.onMain(new Runnable() {
						public void run() {
							listener.onSuccess(seconds);
						}
					});
				} catch (final StubClient.Failure f) {
					StubClient.onMain(new Runnable() {
						public void run() {
							listener.onFailure(f.code, f.getMessage());
						}
					});
				}
			}
		});
	}
}
