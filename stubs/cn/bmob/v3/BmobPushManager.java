// Stand-in for the Bmob SDK's BmobPushManager: hands a message to the stub server, which keeps it for every
// installation the query selects until that device fetches it (see cn.bmob.push.BmobPush).
package cn.bmob.v3;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONObject;

public class BmobPushManager {

	private BmobQuery<BmobInstallation> query;

	public BmobPushManager(Context context) {
	}

	public void setQuery(BmobQuery<BmobInstallation> query) {
		this.query = query;
	}

	public void pushMessage(JSONObject message) {
		final JsonObject body = new JsonObject();
		body.add("where", query != null ? query.where.deepCopy() : new JsonObject());
		body.add("data", JsonParser.parseString(message.toString()));
		StubClient.background(new Runnable() {
			public void run() {
				try {
					StubClient.call("POST", "/push", body);
				} catch (StubClient.Failure f) {
					// no listener to tell
				}
			}
		});
	}
}
