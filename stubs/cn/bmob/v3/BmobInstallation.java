// Stand-in for the Bmob SDK's BmobInstallation: this device's row of the stub server's _Installation table.
// The installation id is made once and kept in the app's SharedPreferences ("bmob_stub").
package cn.bmob.v3;

import android.content.Context;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BmobInstallation extends BmobObject {

	private static final long serialVersionUID = 1L;
	private static final String INSTALLATION_ID = "installation_id";

	private String installationId;
	private String deviceToken;
	private List<String> channels;

	public static BmobInstallation getCurrentInstallation(Context context) {
		BmobInstallation installation = new BmobInstallation();
		String id = StubClient.prefs(context).getString(INSTALLATION_ID, null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
			StubClient.prefs(context).edit().putString(INSTALLATION_ID, id).commit();
		}
		installation.installationId = id;
		return installation;
	}

	public String getInstallationId() {
		return installationId;
	}

	public void subscribe(String channel) {
		if (channels == null) {
			channels = new ArrayList<String>();
		}
		if (!channels.contains(channel)) {
			channels.add(channel);
		}
	}

	/** Registers this device on the server (its row is updated when it exists already). */
	public void save() {
		final JsonObject row = StubClient.toRow(this);
		StubClient.background(new Runnable() {
			public void run() {
				try {
					StubClient.fill(BmobInstallation.this, StubClient.call("POST", "/installations", row));
				} catch (StubClient.Failure f) {
					// no listener to tell; the next save registers the device
				}
			}
		});
	}

	public static BmobQuery<BmobInstallation> getQuery() {
		BmobQuery<BmobInstallation> query = new BmobQuery<BmobInstallation>();
		query.type = BmobInstallation.class;
		return query;
	}
}
