package com.renvemex.livevideo.ui.my;

import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.listener.GetListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.renvemex.component.preference.AppPref;
import com.renvemex.livevideo.Ui;
import com.renvemex.livevideo.bean.bmob.ConcernObject;
import com.renvemex.livevideo.bean.bmob.UserDetailObject;
import com.renvemex.livevideo.bean.bmob.UserObject;

/** Users on the stub server as the app makes them: a _User row and its UserDetailObject. */
public final class Accounts {

	private Accounts() {
	}

	/** Signs up a user (password "pw") with a detail row; nickname and HD number are made unique. */
	public static UserDetailObject newUser(String nick) throws Exception {
		String unique = nick + System.nanoTime();
		UserObject user = new UserObject();
		user.setUsername(unique);
		user.setPassword("pw");
		signUp(user);
		UserDetailObject detail = new UserDetailObject();
		detail.setRelateUserId(user.getObjectId());
		detail.setNickName(unique);
		detail.setPirateNumber("" + System.nanoTime());
		save(detail);
		return detail;
	}

	/** Logs the user in as the login screen leaves it: Bmob session and the app's user prefs. */
	public static void logIn(UserDetailObject detail) throws Exception {
		UserObject user = new UserObject();
		user.setUsername(detail.getNickName());
		user.setPassword("pw");
		await(user, true);
		UserObject.setS_userObject(null); // a new process: no user cached yet
		AppPref pf = AppPref.getInstance();
		pf.putString("user_id", detail.getRelateUserId());
		pf.putString("user_nickname", detail.getNickName());
		pf.putString("user_pirate_number", detail.getPirateNumber());
		pf.putBoolean("is_login", true);
	}

	public static void signUp(UserObject user) throws Exception {
		await(user, false);
	}

	public static void update(BmobObject row) throws Exception {
		final boolean[] done = new boolean[1];
		row.update(RuntimeEnvironment.getApplication(), new UpdateListener() {
			public void onSuccess() {
				done[0] = true;
			}

			public void onFailure(int code, String msg) {
				throw new AssertionError(code + " " + msg);
			}
		});
		wait(done);
	}

	/** The user's detail row as the server has it now. */
	public static UserDetailObject detailOf(UserDetailObject user) throws Exception {
		final UserDetailObject[] found = new UserDetailObject[1];
		new UserDetailObject().objectWithRelatedObjectIdWithoutCache(user.getRelateUserId(),
				new GetListener<UserDetailObject>() {
					public void onSuccess(UserDetailObject d) {
						found[0] = d;
					}

					public void onFailure(int code, String msg) {
						throw new AssertionError(code + " " + msg);
					}
				});
		Ui.waitFor("detail row", new Callable<Boolean>() {
			public Boolean call() {
				return found[0] != null;
			}
		});
		return found[0];
	}

	/** host follows target. */
	public static void follow(UserDetailObject host, UserDetailObject target) throws Exception {
		ConcernObject row = new ConcernObject();
		row.setHostObjectId(host.getRelateUserId());
		row.setTargetObjectId(target.getRelateUserId());
		save(row);
	}

	/** The relation of a to b on the server, as ConcernObject reads it (e.g. "ConcernObjectTypeFans"). */
	public static String relation(UserDetailObject a, UserDetailObject b) throws Exception {
		final String[] type = new String[1];
		ConcernObject.relationBetweenUser(a.getRelateUserId(), b.getRelateUserId(),
				new GetListener<ConcernObject.ConcernObjectType>() {
					public void onSuccess(ConcernObject.ConcernObjectType t) {
						type[0] = t.name();
					}

					public void onFailure(int code, String msg) {
						type[0] = "failed " + code;
					}
				});
		Ui.waitFor("relation", new Callable<Boolean>() {
			public Boolean call() {
				return type[0] != null;
			}
		});
		return type[0];
	}

	public static void save(BmobObject row) throws Exception {
		final boolean[] done = new boolean[1];
		row.save(RuntimeEnvironment.getApplication(), listener(done));
		wait(done);
	}

	private static void await(UserObject user, boolean login) throws Exception {
		final boolean[] done = new boolean[1];
		if (login) {
			user.login(RuntimeEnvironment.getApplication(), listener(done));
		} else {
			user.signUp(RuntimeEnvironment.getApplication(), listener(done));
		}
		wait(done);
	}

	private static SaveListener listener(final boolean[] done) {
		return new SaveListener() {
			public void onSuccess() {
				done[0] = true;
			}

			public void onFailure(int code, String msg) {
				throw new AssertionError(code + " " + msg);
			}
		};
	}

	private static void wait(final boolean[] done) throws Exception {
		Ui.waitFor("stub server", new Callable<Boolean>() {
			public Boolean call() {
				return done[0];
			}
		});
	}
}
