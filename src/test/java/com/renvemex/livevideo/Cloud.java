package com.renvemex.livevideo;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.StubClient;

import com.renvemex.component.preference.AppPref;
import com.renvemex.livevideo.bean.bmob.AppointedOnlineVideoObject;
import com.renvemex.livevideo.bean.bmob.ConcernObject;
import com.renvemex.livevideo.bean.bmob.ConcernObject.ConcernObjectType;
import com.renvemex.livevideo.bean.bmob.OnlineVideoObject;
import com.renvemex.livevideo.bean.bmob.UserDetailObject;
import com.renvemex.livevideo.bean.bmob.UserObject;

/**
 * Test data on the stub server, put and read as the app does (through the beans and the Bmob stand-in), and the
 * login the screens leave. Each call waits for the server's answer and fails on an error.
 */
public final class Cloud {

	private Cloud() {
	}

	/** A unique id for this run. */
	public static String id(String what) {
		return what + System.nanoTime();
	}

	/**
	 * Holds the Bmob stand-in's calls (they run one after another) from now on; counting the returned latch down lets
	 * the calls queued meanwhile run.
	 */
	public static CountDownLatch holdCalls() throws InterruptedException {
		final CountDownLatch held = new CountDownLatch(1), release = new CountDownLatch(1);
		StubClient.background(new Runnable() {
			public void run() {
				held.countDown();
				try {
					release.await();
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
			}
		});
		held.await();
		return release;
	}

	/** Saves the row as the app does; its objectId is set. */
	public static <T extends BmobObject> T save(T row) throws Exception {
		Got<Void> got = new Got<Void>();
		row.save(RuntimeEnvironment.getApplication(), got.save());
		got.ok();
		return row;
	}

	public static <T extends BmobObject> T update(T row) throws Exception {
		Got<Void> got = new Got<Void>();
		row.update(RuntimeEnvironment.getApplication(), got.update());
		got.ok();
		return row;
	}

	/** Signs the user up (a _User row); its objectId is set. */
	public static <T extends BmobUser> T signUp(T user) throws Exception {
		Got<Void> got = new Got<Void>();
		user.signUp(RuntimeEnvironment.getApplication(), got.save());
		got.ok();
		return user;
	}

	/** What the login screens leave in the prefs, for a user nick-userId. */
	public static void logIn(String userId) {
		logIn(userId, "nick-" + userId);
	}

	/** What the login screens leave in the prefs. */
	public static void logIn(String userId, String nick) {
		AppPref pf = AppPref.getInstance();
		pf.putBoolean("is_login", true);
		pf.putString("user_id", userId);
		pf.putString("user_nickname", nick);
	}

	/** Signs up a user with its detail row (relateUserId = the _User objectId, no avatar yet); returns the row. */
	public static UserDetailObject user(String username, String password, String nick) throws Exception {
		UserObject account = new UserObject();
		account.setUsername(username);
		account.setPassword(password);
		signUp(account);
		UserDetailObject detail = new UserDetailObject();
		detail.setRelateUserId(account.getObjectId());
		detail.setNickName(nick);
		detail.setAvatarImageUrl("");
		return save(detail);
	}

	/** Logs the user in as the login screens leave it: Bmob session (password "pw") and the user prefs. */
	public static void logIn(UserDetailObject user, String username) throws Exception {
		UserObject account = new UserObject();
		account.setUsername(username);
		account.setPassword("pw");
		Got<Void> got = new Got<Void>();
		account.login(RuntimeEnvironment.getApplication(), got.save());
		got.ok();
		UserObject.setS_userObject(null); // a new process: no user cached yet
		logIn(user.getRelateUserId(), user.getNickName());
	}

	/** Logged out (the prefs outlive a test: AppPref keeps the first application's store). */
	public static void logOut() {
		AppPref.getInstance().putBoolean("is_login", false);
		AppPref.getInstance().putString("user_id", "");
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

	/** host follows target. */
	public static ConcernObject follow(String host, String target) throws Exception {
		ConcernObject c = new ConcernObject();
		c.setHostObjectId(host);
		c.setTargetObjectId(target);
		return save(c);
	}

	/** The relation of host to target on the server, as ConcernObject reads it. */
	public static ConcernObjectType relation(String host, String target) throws Exception {
		Got<ConcernObjectType> got = new Got<ConcernObjectType>();
		ConcernObject.relationBetweenUser(host, target, got.get());
		return got.ok();
	}

	/** The user's detail row as the server has it now, or null. */
	public static UserDetailObject detail(String userId) throws Exception {
		Got<UserDetailObject> got = new Got<UserDetailObject>();
		new UserDetailObject().objectWithRelatedObjectIdWithoutCache(userId, got.get());
		return got.ok();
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
