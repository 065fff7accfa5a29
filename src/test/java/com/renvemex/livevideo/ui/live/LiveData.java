package com.renvemex.livevideo.ui.live;

import java.util.List;
import java.util.concurrent.Callable;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import org.robolectric.RuntimeEnvironment;

import cn.bmob.push.BmobPush;
import cn.bmob.v3.BmobInstallation;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;

import com.renvemex.livevideo.Cloud;
import com.renvemex.livevideo.Got;
import com.renvemex.livevideo.R;
import com.renvemex.livevideo.Ui;
import com.renvemex.livevideo.bean.bmob.OnlineVideoObject;
import com.renvemex.livevideo.bean.bmob.UserObject;

/** Data of the going-live tests, put on the stub server as the app would. */
public final class LiveData {

	private LiveData() {
	}

	/** Logs an anchor in as the login screens leave the preferences; returns its user id. */
	static String anchor(String nick) {
		String id = "anchor" + System.nanoTime();
		Cloud.logIn(id, nick);
		return id;
	}

	/**
	 * A user on this device who follows the anchor; the device is registered for push and fetches its
	 * messages, as the application does at start for a logged-in user.
	 */
	static void fanOnThisDevice(String anchorId) throws Exception {
		final BmobInstallation device = BmobInstallation.getCurrentInstallation(RuntimeEnvironment.getApplication());
		device.save();
		Ui.waitFor("device registered", new Callable<Boolean>() {
			public Boolean call() {
				return device.getObjectId() != null;
			}
		});
		BmobPush.startWork(RuntimeEnvironment.getApplication(), "app");
		UserObject fan = new UserObject();
		fan.setUsername("fan" + System.nanoTime());
		fan.setPassword("pw");
		fan.setInstallationId(device.getInstallationId());
		Cloud.signUp(fan);
		Cloud.follow(fan.getObjectId(), anchorId);
	}

	/** Types the title on a new prepare screen and taps "live now"; returns it once the share panel shows. */
	public static ActivityController<PrepareLiveActivity> liveNow(String title) throws Exception {
		ActivityController<PrepareLiveActivity> c = Robolectric.buildActivity(PrepareLiveActivity.class).setup();
		final PrepareLiveActivity prepare = c.get();
		((EditText) prepare.findViewById(R.id.prepare_live_edittext)).setText(title);
		prepare.findViewById(R.id.prepare_live_now_btn).performClick();
		Ui.waitFor("share panel", new Callable<Boolean>() {
			public Boolean call() {
				return prepare.findViewById(R.id.prepare_wechat_share).getVisibility() == View.VISIBLE;
			}
		});
		return c;
	}

	/** Runs "live now" then "go live" on the prepare screen; returns the camera screen's intent. */
	static Intent goLive(String title) throws Exception {
		ActivityController<PrepareLiveActivity> c = liveNow(title);
		c.get().findViewById(R.id.dialog_share_wechat_go_live).performClick();
		Intent camera = Ui.started("camera screen started", c.get());
		c.pause().stop().destroy();
		return camera;
	}

	/** Waits until the converter's row of the broadcast satisfies the condition; returns it. */
	static OnlineVideoObject rowWhen(final String hashId, final RowCondition condition) throws Exception {
		final OnlineVideoObject[] row = new OnlineVideoObject[1];
		Ui.waitFor("row of " + hashId, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				List<OnlineVideoObject> rows = rowsWithHash(hashId);
				row[0] = rows.isEmpty() ? null : rows.get(0);
				return row[0] != null && condition.holds(row[0]);
			}
		});
		return row[0];
	}

	interface RowCondition {
		boolean holds(OnlineVideoObject row);
	}

	/** The broadcast rows the converter made for this hashed id. */
	static List<OnlineVideoObject> rowsWithHash(String hashId) throws Exception {
		BmobQuery<OnlineVideoObject> q = new BmobQuery<OnlineVideoObject>();
		q.addWhereEqualTo("hashed_id", hashId);
		final Got<List<OnlineVideoObject>> got = new Got<List<OnlineVideoObject>>();
		q.findObjects(RuntimeEnvironment.getApplication(), new FindListener<OnlineVideoObject>() {
			public void onSuccess(List<OnlineVideoObject> list) {
				got.ok(list);
			}

			public void onError(int code, String msg) {
				got.fail(code);
			}
		});
		return got.ok();
	}
}
