// Stand-in for the Bmob SDK's BmobRealTimeData: start connects to the stub server (onConnectCompleted), then
// polls its row-update events (every 500 ms) and calls onDataChange with {"action":"updateRow","tableName",
// "objectId","data":row} for each update of a subscribed row. Polling ends when the last row is unsubscribed.
package cn.bmob.v3;

import android.content.Context;

import cn.bmob.v3.listener.ValueEventListener;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

public class BmobRealTimeData {

	private static final long POLL_MILLIS = 500;

	private final Set<String> rows = new HashSet<String>();
	private volatile boolean connected;
	private volatile long lastEvent;
	private Thread poller;

	public BmobRealTimeData() {
	}

	public void start(Context context, final ValueEventListener listener) {
		StubClient.background(new Runnable() {
			public void run() {
				try {
					lastEvent = StubClient.call("GET", "/events?since=-1", null).get("last").getAsLong();
					connected = true;
				} catch (StubClient.Failure f) {
					connected = false;
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						return;
					}
				}
				if (connected) {
					startPolling(listener);
				}
				StubClient.onMain(new Runnable() {
					public void run() {
						listener.onConnectCompleted();
					}
				});
			}
		});
	}

	private synchronized void startPolling(final ValueEventListener listener) {
		if (poller != null) {
			return;
		}
		// Here updates arrive by polling the stub server over HTTP every POLL_MILLIS, unlike the
		// real Bmob SDK, which receives them pushed over a WebSocket, so a change can reach
		// onDataChange up to one poll late.
		poller = new Thread("bmob-realtime") {
			public void run() {
				while (true) {
					try {
						Thread.sleep(POLL_MILLIS);
						JsonObject answer = StubClient.call("GET", "/events?since=" + lastEvent, null);
						lastEvent = answer.get("last").getAsLong();
						for (JsonElement e : answer.getAsJsonArray("events")) {
							JsonObject event = e.getAsJsonObject();
							if (subscribed(event.get("tableName").getAsString(), event.get("objectId").getAsString())) {
								final JSONObject data = new JSONObject(event.toString());
								StubClient.onMain(new Runnable() {
									public void run() {
										listener.onDataChange(data);
									}
								});
							}
						}
					} catch (StubClient.Failure f) {
						// server not reachable now: try again
					} catch (JSONException e) {
						throw new IllegalStateException(e);
					} catch (InterruptedException e) {
						return;
					}
					synchronized (BmobRealTimeData.this) {
						if (poller != this) {
							return;
						}
					}
				}
			}
		};
		poller.setDaemon(true);
		poller.start();
	}

	private synchronized boolean subscribed(String table, String objectId) {
		return rows.contains(table + "/" + objectId);
	}

	public boolean isConnected() {
		return connected;
	}

	public synchronized void subRowUpdate(String table, String objectId) {
		rows.add(table + "/" + objectId);
	}

	public synchronized void unsubRowUpdate(String table, String objectId) {
		rows.remove(table + "/" + objectId);
		if (rows.isEmpty()) {
			poller = null;
		}
	}
}
