// Stand-in for Umeng feedback's Conversation, kept by the stub server per device: sync() sends
// the user replies not sent before, as POST {base}/feedback/{deviceId} with
// {"replies":[{"content":..,"datetime":ms}]}, and gets back {"dev":[{"content":..,"datetime":ms}]},
// the developer replies not returned before (base = system property livevideo.server, default
// http://127.0.0.1:8090). The replies are also kept on the device, so the history survives a
// restart. Used on the main thread; the network runs on its own thread and the SyncListener is
// called on the main thread.
package com.umeng.fb.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Conversation {

	private static final String TAG = "Conversation";
	private static final String PREFS = "umeng_fb_conversation";
	private static Conversation instance;

	private final SharedPreferences prefs;
	private final String deviceId;
	private final List<Reply> replies = new ArrayList<Reply>();

	public interface SyncListener {
		void onSendUserReply(List<Reply> replyList);

		void onReceiveDevReply(List<DevReply> replyList);
	}

	/** The one conversation of this device. */
	public static synchronized Conversation getDefault(Context context) {
		if (instance == null) {
			instance = new Conversation(context.getApplicationContext());
		}
		return instance;
	}

	private Conversation(Context context) {
		prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String id = prefs.getString("device_id", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString("device_id", id).commit();
		}
		deviceId = id;
		try {
			JSONArray saved = new JSONArray(prefs.getString("replies", "[]"));
			for (int i = 0; i < saved.length(); i++) {
				JSONObject o = saved.getJSONObject(i);
				Reply reply;
				if (o.getBoolean("dev")) {
					reply = new DevReply(o.getString("content"), o.getLong("datetime"));
				} else {
					reply = new Reply(o.getString("content"), o.getLong("datetime"));
					reply.sent = o.getBoolean("sent");
				}
				replies.add(reply);
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public List<Reply> getReplyList() {
		return replies;
	}

	public void addUserReply(String content) {
		replies.add(new Reply(content, System.currentTimeMillis()));
		save();
	}

	/**
	 * Sends the new user replies and receives the new developer replies. The listener hears of
	 * both, with empty lists when the server could not be reached.
	 */
	public void sync(final SyncListener listener) {
		final List<Reply> outgoing = new ArrayList<Reply>();
		for (Reply r : replies) {
			if (!(r instanceof DevReply) && !r.sent && !r.sending) {
				r.sending = true;
				outgoing.add(r);
			}
		}
		new Thread(new Runnable() {
			public void run() {
				List<DevReply> incoming = null;
				try {
					incoming = exchange(outgoing);
				} catch (Exception e) {
					Log.w(TAG, "feedback sync failed", e);
				}
				final List<DevReply> received = incoming;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						for (Reply r : outgoing) {
							r.sending = false;
							r.sent = received != null;
						}
						if (received != null) {
							replies.addAll(received);
							save();
						}
						listener.onSendUserReply(received != null ? outgoing : new ArrayList<Reply>());
						listener.onReceiveDevReply(received != null ? received : new ArrayList<DevReply>());
					}
				});
			}
		}, "feedback-sync").start();
	}

	private List<DevReply> exchange(List<Reply> outgoing) throws Exception {
		JSONArray sent = new JSONArray();
		for (Reply r : outgoing) {
			sent.put(new JSONObject().put("content", r.getContent()).put("datetime", r.getTime()));
		}
		byte[] body = new JSONObject().put("replies", sent).toString().getBytes("UTF-8");
		String base = System.getProperty("livevideo.server", "http://127.0.0.1:8090");
		HttpURLConnection connection = (HttpURLConnection) new URL(base + "/feedback/" + deviceId).openConnection();
		try {
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IllegalStateException("HTTP " + connection.getResponseCode());
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				answer.write(buffer, 0, n);
			}
			in.close();
			JSONArray dev = new JSONObject(answer.toString("UTF-8")).getJSONArray("dev");
			List<DevReply> received = new ArrayList<DevReply>();
			for (int i = 0; i < dev.length(); i++) {
				JSONObject o = dev.getJSONObject(i);
				received.add(new DevReply(o.getString("content"), o.getLong("datetime")));
			}
			return received;
		} finally {
			connection.disconnect();
		}
	}

	private void save() {
		JSONArray saved = new JSONArray();
		try {
			for (Reply r : replies) {
				saved.put(new JSONObject().put("content", r.getContent()).put("datetime", r.getTime())
						.put("dev", r instanceof DevReply).put("sent", r.sent));
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		prefs.edit().putString("replies", saved.toString()).commit();
	}
}
