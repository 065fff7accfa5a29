package com.renvemex.livevideo.ui.room;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import android.content.Intent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import org.robolectric.RuntimeEnvironment;

import cn.bmob.v3.listener.FindListener;

import com.renvemex.component.preference.AppPref;
import com.renvemex.livevideo.Cloud;
import com.renvemex.livevideo.Got;
import com.renvemex.livevideo.R;
import com.renvemex.livevideo.Ui;
import com.renvemex.livevideo.bean.bmob.AudienceListBmobObject;
import com.renvemex.livevideo.bean.bmob.ChatListBmobObject;
import com.renvemex.livevideo.bean.bmob.LikeListObject;
import com.renvemex.livevideo.bean.bmob.OnlineVideoObject;
import com.renvemex.livevideo.bean.bmob.UserDetailObject;
import com.renvemex.livevideo.help.Define;

/** Data for the room tests, made as the app makes it: users, a broadcast with its room rows, a login. */
public final class Room {

	private static final Map<String, String> USERNAMES = new HashMap<String, String>();

	private Room() {
	}

	/** A signed-up user with its profile row (relateUserId = the _User objectId). */
	public static UserDetailObject user(String nick) throws Exception {
		String username = nick + "-" + System.nanoTime();
		UserDetailObject detail = Cloud.user(username, "pw", nick);
		USERNAMES.put(detail.getRelateUserId(), username);
		return detail;
	}

	/** Logs the device in as this user, as the login screens leave it. */
	public static void login(UserDetailObject user) throws Exception {
		Cloud.logIn(user, USERNAMES.get(user.getRelateUserId()));
		AppPref.getInstance().putString("user_head_url", "");
	}

	/**
	 * A broadcast of this author as the stream converter and the camera screen leave it: the row (state 0, the
	 * play URL) with its room rows inserted and linked.
	 */
	public static OnlineVideoObject live(UserDetailObject author, String title, String url) throws Exception {
		OnlineVideoObject video = Cloud.live(author.getRelateUserId(), title, url, 0);
		AudienceListBmobObject audience = new AudienceListBmobObject();
		audience.setAuthorObjectId(author.getRelateUserId());
		ChatListBmobObject chats = new ChatListBmobObject();
		chats.setAuthorObjectId(author.getRelateUserId());
		LikeListObject likes = new LikeListObject();
		likes.setAuthorObjectId(author.getRelateUserId());
		video.setAudienceListObjectId(Cloud.save(audience).getObjectId());
		video.setChatListObjectId(Cloud.save(chats).getObjectId());
		video.setLikeListObjectId(Cloud.save(likes).getObjectId());
		return Cloud.update(video);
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
		Got<OnlineVideoObject> got = new Got<OnlineVideoObject>();
		OnlineVideoObject.objectWithObjectIdWithoutCache(video.getObjectId(), got.get());
		return got.ok();
	}

	/** The room's viewers as the server holds them. */
	public static List<UserDetailObject> audience(OnlineVideoObject video) throws Exception {
		AudienceListBmobObject list = new AudienceListBmobObject();
		list.setObjectId(video.getAudienceListObjectId());
		final Got<List<UserDetailObject>> got = new Got<List<UserDetailObject>>();
		list.findAudienceList(0, new FindListener<UserDetailObject>() {
			public void onSuccess(List<UserDetailObject> list) {
				got.ok(list);
			}

			public void onError(int code, String msg) {
				got.fail(code);
			}
		});
		return got.ok();
	}

	/** Waits until the server counts one viewer of the broadcast. */
	static void joined(final OnlineVideoObject video) throws Exception {
		Ui.waitFor("joined", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return fresh(video).getAudienceCount() == 1;
			}
		});
	}

	/** Waits until the room's viewer list on the server is empty. */
	static void left(final OnlineVideoObject video) throws Exception {
		Ui.waitFor("left", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return audience(video).isEmpty();
			}
		});
	}
}
