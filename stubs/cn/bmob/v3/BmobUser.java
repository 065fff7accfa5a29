// Stand-in for the Bmob SDK's BmobUser: a row of the stub server's _User table (username, password and the
// subclass's columns). login keeps the logged-in user in the app's SharedPreferences ("bmob_stub"), so
// getCurrentUser survives restarts; it is set before login's onSuccess runs.
package cn.bmob.v3;

import android.content.Context;

import cn.bmob.v3.listener.SaveListener;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class BmobUser extends BmobObject {

	private static final long serialVersionUID = 1L;
	private static final String CURRENT_USER = "current_user";

	private String username;
	private String password;

	public BmobUser() {
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/** Creates the _User row; a taken username fails (code 202). */
	public void signUp(Context context, final SaveListener listener) {
		final JsonObject row = StubClient.toRow(this);
		StubClient.background(new Runnable() {
			public void run() {
				try {
					StubClient.fill(BmobUser.this, StubClient.call("POST", "/users", row));
					StubClient.onMain(new Runnable() {
						public void run() {
							listener.onSuccess();
						}
					});
				} catch (StubClient.Failure f) {
					failed(listener, f);
				}
			}
		});
	}

	/** Checks username and password on the server; a wrong pair fails with code 101. */
	public void login(final Context context, final SaveListener listener) {
		final JsonObject body = new JsonObject();
		body.addProperty("username", username);
		body.addProperty("password", password);
		StubClient.background(new Runnable() {
			public void run() {
				try {
					JsonObject user = StubClient.call("POST", "/login", body);
					StubClient.fill(BmobUser.this, user);
					StubClient.prefs(context).edit().putString(CURRENT_USER, user.toString()).commit();
					StubClient.onMain(new Runnable() {
						public void run() {
							listener.onSuccess();
						}
					});
				} catch (StubClient.Failure f) {
					failed(listener, f);
				}
			}
		});
	}

	private static void failed(final SaveListener listener, final StubClient.Failure f) {
		StubClient.onMain(new Runnable() {
			public void run() {
				listener.onFailure(f.code, f.getMessage());
			}
		});
	}

	/** The logged-in user as a new object of the given class, or null when nobody is logged in. */
	public static <T> T getCurrentUser(Context context, Class<T> c) {
		String saved = StubClient.prefs(context).getString(CURRENT_USER, null);
		if (saved == null) {
			return null;
		}
		return StubClient.fromRow(c, JsonParser.parseString(saved).getAsJsonObject());
	}

	public static void logOut(Context context) {
		StubClient.prefs(context).edit().remove(CURRENT_USER).commit();
	}
}
