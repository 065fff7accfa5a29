package com.renvemex.livevideo.ui.main;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.listener.SaveListener;

import com.renvemex.component.preference.AppPref;
import com.renvemex.livevideo.Ui;
import com.renvemex.livevideo.bean.bmob.AppointedOnlineVideoObject;
import com.renvemex.livevideo.bean.bmob.ConcernObject;
import com.renvemex.livevideo.bean.bmob.OnlineVideoObject;

/** Test data put on the stub server as the app puts it (through the beans), and the user's login prefs. */
public final class Cloud {

	private Cloud() {
	}

	/** A unique id for this run. */
	public static String id(String what) {
		return what + System.nanoTime();
	}

	/** What the login screens leave in the prefs. */
	public static void logIn(String userId) {
		AppPref pf = AppPref.getInstance();
		pf.putBoolean("is_login", true);
		pf.putString("user_id", userId);
		pf.putString("user_nickname", "nick-" + userId);
	}

	/** Logged out (the prefs outlive a test: AppPref keeps the first application's store). */
	public static void logOut() {
		AppPref.getInstance().putBoolean("is_login", false);
		AppPref.getInstance().putString("user_id", "");
	}

	public static <T extends BmobObject> T save(final T row) throws Exception {
		final boolean[] saved = new boolean[1];
		row.save(RuntimeEnvironment.getApplication(), new SaveListener() {
			public void onSuccess() {
				saved[0] = true;
			}

			public void onFailure(int code, String msg) {
			}
		});
		Ui.waitFor("row saved", new Callable<Boolean>() {
			public Boolean call() {
				return saved[0];
			}
		});
		return row;
	}

	public static OnlineVideoObject live(String author, String title, String url, long likes) throws Exception {
		OnlineVideoObject live = new OnlineVideoObject();
		live.setTitle(title);
		live.setState(0);
		live.setAuthorObjectId(author);
		live.setUrl(url);
		live.setLikeCount(likes);
		return save(live);
	}

	public static AppointedOnlineVideoObject appointment(String author, String title) throws Exception {
		AppointedOnlineVideoObject a = new AppointedOnlineVideoObject();
		a.setAuthorObjectId(author);
		a.setTitle(title);
		a.setCoverimageUrl("");
		return save(a);
	}

	public static ConcernObject follow(String host, String target) throws Exception {
		ConcernObject c = new ConcernObject();
		c.setHostObjectId(host);
		c.setTargetObjectId(target);
		return save(c);
	}

	/** Rows of a table on the stub server that match a where (JSON), oldest first. */
	public static JSONArray query(String table, String where) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("livevideo.server") + "/query/" + table)
				.openConnection();
		c.setDoOutput(true);
		c.setRequestMethod("POST");
		OutputStream out = c.getOutputStream();
		out.write(("{\"where\":" + where + ",\"limit\":100}").getBytes(StandardCharsets.UTF_8));
		out.close();
		InputStream in = c.getInputStream();
		JSONArray rows = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONArray("results");
		in.close();
		return rows;
	}

	/** The flags ("login"/"logout") the manager recorded for this user, oldest first. */
	public static String reports(String userId) throws Exception {
		JSONArray rows = query("_UserMessage", "{\"userId\":\"" + userId + "\"}");
		StringBuilder flags = new StringBuilder();
		for (int i = 0; i < rows.length(); i++) {
			flags.append(i > 0 ? "," : "").append(rows.getJSONObject(i).getString("flag"));
		}
		return flags.toString();
	}
}
