package com.renvemex.livevideo.ui.room;

import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import android.content.Intent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import org.robolectric.RuntimeEnvironment;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.GetListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.renvemex.component.preference.AppPref;
import com.renvemex.livevideo.R;
import com.renvemex.livevideo.Ui;
import com.renvemex.livevideo.bean.bmob.AudienceListBmobObject;
import com.renvemex.livevideo.bean.bmob.ChatListBmobObject;
import com.renvemex.livevideo.bean.bmob.LikeListObject;
import com.renvemex.livevideo.bean.bmob.OnlineVideoObject;
import com.renvemex.livevideo.bean.bmob.UserDetailObject;
import com.renvemex.livevideo.bean.bmob.UserObject;
import com.renvemex.livevideo.help.Define;

/** Data for the room tests, made as the app makes it: users, a broadcast with its room rows, a login. */
public final class Room {

	private static final Map<String, String> USERNAMES = new HashMap<String, String>();

	private Room() {
	}

	/** A signed-up user with its profile row (relateUserId = the _User objectId). */
	public static UserDetailObject user(String nick) throws Exception {
		UserObject account = new UserObject();
		String username = nick + "-" + System.nanoTime();
		account.setUsername(username);
		account.setPassword("pw");
		account.signUp(RuntimeEnvironment.getApplication(), saved());
		await(account);
		UserDetailObject detail = new UserDetailObject();
		detail.setRelateUserId(account.getObjectId());
		detail.setNickName(nick);
		detail.setAvatarImageUrl("");
		save(detail);
		USERNAMES.put(account.getObjectId(), username);
		return detail;
	}

	/** Logs the device in as this user, as the login screens leave it. */
	public static void login(UserDetailObject user) throws Exception {
		BmobUser account = new BmobUser();
		account.setUsername(USERNAMES.get(user.getRelateUserId()));
		account.setPassword("pw");
		account.login(RuntimeEnvironment.getApplication(), saved());
		await(account);
		UserObject.setS_userObject(null);
		AppPref.getInstance().putString("user_id", user.getRelateUserId());
		AppPref.getInstance().putString("user_nickname", user.getNickName());
		AppPref.getInstance().putString("user_head_url", "");
		AppPref.getInstance().putBoolean("is_login", true);
	}

	/**
	 * A broadcast of this author as the stream converter and the camera screen leave it: the row (state 0, the
	 * play URL) with its room rows inserted and linked.
	 */
	public static OnlineVideoObject live(UserDetailObject author, String title, String url) throws Exception {
		OnlineVideoObject video = new OnlineVideoObject();
		video.setAuthorObjectId(author.getRelateUserId());
		video.setTitle(title);
		video.setState(0);
		video.setUrl(url);
		save(video);
		AudienceListBmobObject audience = new AudienceListBmobObject();
		audience.setAuthorObjectId(author.getRelateUserId());
		save(audience);
		ChatListBmobObject chats = new ChatListBmobObject();
		chats.setAuthorObjectId(author.getRelateUserId());
		save(chats);
		LikeListObject likes = new LikeListObject();
		likes.setAuthorObjectId(author.getRelateUserId());
		save(likes);
		video.setAudienceListObjectId(audience.getObjectId());
		video.setChatListObjectId(chats.getObjectId());
		video.setLikeListObjectId(likes.getObjectId());
		update(video);
		return video;
	}

	/** The rtmp viewer's room of this broadcast, once it plays. */
	public static ActivityController<SeeLiveRtmpActivity> watch(OnlineVideoObject video) throws Exception {
		final ActivityController<SeeLiveRtmpActivity> c = Robolectric.buildActivity(SeeLiveRtmpActivity.class,
				intent(SeeLiveRtmpActivity.class, video)).setup();
		Ui.waitFor("playing", new Callable<Boolean>() {
			public Boolean call() {
				return c.get().findViewById(R.id.live_comment).getVisibility() == View.VISIBLE;
			}
		});
		return c;
	}

	public static Intent intent(Class<?> screen, OnlineVideoObject video) {
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(Define.LIVE_BUNDLE, video);
	}

	/** The row as the server holds it now. */
	public static OnlineVideoObject fresh(OnlineVideoObject video) throws Exception {
		final Rows<OnlineVideoObject> rows = new Rows<OnlineVideoObject>();
		OnlineVideoObject.objectWithObjectIdWithoutCache(video.getObjectId(), new GetListener<OnlineVideoObject>() {
			public void onSuccess(OnlineVideoObject row) {
				rows.put(java.util.Collections.singletonList(row));
			}

			public void onFailure(int code, String msg) {
				throw new AssertionError(msg);
			}
		});
		return rows.await().get(0);
	}

	/** The room's viewers as the server holds them. */
	public static List<UserDetailObject> audience(OnlineVideoObject video) throws Exception {
		AudienceListBmobObject list = new AudienceListBmobObject();
		list.setObjectId(video.getAudienceListObjectId());
		final Rows<UserDetailObject> rows = new Rows<UserDetailObject>();
		list.findAudienceList(0, new FindListener<UserDetailObject>() {
			public void onSuccess(List<UserDetailObject> list) {
				rows.put(list);
			}

			public void onError(int code, String msg) {
				throw new AssertionError(msg);
			}
		});
		return rows.await();
	}

	/** Rows a query finds, once its listener has put them. */
	public static final class Rows<T> {
		private List<T> found;

		public synchronized void put(List<T> list) {
			found = list;
		}

		public List<T> await() throws Exception {
			Ui.waitFor("rows", new Callable<Boolean>() {
				public Boolean call() {
					synchronized (Rows.this) {
						return found != null;
					}
				}
			});
			return found;
		}
	}

	public static void save(BmobObject row) throws Exception {
		final boolean[] done = new boolean[1];
		row.save(RuntimeEnvironment.getApplication(), new SaveListener() {
			public void onSuccess() {
				done[0] = true;
			}

			public void onFailure(int code, String msg) {
				throw new AssertionError(msg);
			}
		});
		wait(done, "saved");
	}

	public static void update(BmobObject row) throws Exception {
		final boolean[] done = new boolean[1];
		row.update(RuntimeEnvironment.getApplication(), new UpdateListener() {
			public void onSuccess() {
				done[0] = true;
			}

			public void onFailure(int code, String msg) {
				throw new AssertionError(msg);
			}
		});
		wait(done, "updated");
	}

	private static SaveListener saved() {
		return new SaveListener() {
			public void onSuccess() {
			}

			public void onFailure(int code, String msg) {
				throw new AssertionError(msg);
			}
		};
	}

	private static void await(final BmobObject row) throws Exception {
		Ui.waitFor("user ready", new Callable<Boolean>() {
			public Boolean call() {
				return row.getObjectId() != null;
			}
		});
	}

	private static void wait(final boolean[] done, String what) throws Exception {
		Ui.waitFor(what, new Callable<Boolean>() {
			public Boolean call() {
				return done[0];
			}
		});
		assertTrue(done[0]);
	}
}
