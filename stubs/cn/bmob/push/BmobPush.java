// Stand-in for the Bmob push SDK's BmobPush: startWork polls the stub server for this installation's
// messages (every 2 s) and broadcasts each one in this app with PushConstants.ACTION_MESSAGE and
// EXTRA_PUSH_MESSAGE_STRING, so that the receiver declared for that action gets it.
package cn.bmob.push;

import android.content.Context;
import android.content.Intent;

import cn.bmob.v3.BmobInstallation;
import cn.bmob.v3.StubClient;

import com.google.gson.JsonElement;

public class BmobPush {

	private static final long POLL_MILLIS = 2000;
	private static Thread poller;
	private static Context pollerContext;

	/** Starts polling once per application (a new application, as in each Robolectric test, restarts it). */
	public static synchronized void startWork(Context context, String appId) {
		final Context app = StubClient.context(context);
		if (poller != null && pollerContext == app) {
			return;
		}
		if (poller != null) {
			poller.interrupt();
		}
		pollerContext = app;
		final String installationId = BmobInstallation.getCurrentInstallation(app).getInstallationId();
		poller = new Thread("bmob-push") {
			public void run() {
				while (true) {
					try {
						for (JsonElement message : StubClient.call("GET", "/push/" + installationId, null)
								.getAsJsonArray("messages")) {
							final Intent intent = new Intent(PushConstants.ACTION_MESSAGE);
							intent.setPackage(app.getPackageName());
							intent.putExtra(PushConstants.EXTRA_PUSH_MESSAGE_STRING, message.toString());
							StubClient.onMain(new Runnable() {
								public void run() {
									app.sendBroadcast(intent);
								}
							});
						}
					} catch (StubClient.Failure f) {
						// server not reachable now: try again later
					}
					try {
						Thread.sleep(POLL_MILLIS);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		poller.setDaemon(true);
		poller.start();
	}
}
