package com.renvemex.livevideo.ui.live;

import static org.robolectric.Shadows.shadowOf;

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
import cn.bmob.v3.BmobObject;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.renvemex.component.preference.AppPref;
import com.renvemex.livevideo.R;
import com.renvemex.livevideo.Ui;
import com.renvemex.livevideo.bean.bmob.OnlineVideoObject;
import com.renvemex.livevideo.bean.bmob.ConcernObject;
import com.renvemex.livevideo.bean.bmob.UserObject;

/** Data of the going-live tests, put on the stub server as the app would. */
final class LiveData {

	private LiveData() {
	}

	/** Logs an anchor in as the login screens leave the preferences; returns its user id. */
	static String anchor(String nick) {
		String id = "anchor" + System.nanoTime();
		AppPref pf = AppPref.getInstance();
		pf.putBoolean("is_login", true);
		pf.putString("user_id", id);
		pf.putString("user_nickname", nick);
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
		final boolean[] done = new boolean[1];
		fan.signUp(RuntimeEnvironment.getApplication(), new SaveListener() {
			public void onSuccess() {
				done[0] = true;
			}

			public void onFailure(int code, String msg) {
			}
		});
		Ui.waitFor("fan signed up", new Callable<Boolean>() {
			public Boolean call() {
				return done[0];
			}
		});
		ConcernObject follow = new ConcernObject();
		follow.setHostObjectId(fan.getObjectId());
		follow.setTargetObjectId(anchorId);
		save(follow);
	}

	/** Runs "live now" then "go live" on the prepare screen; returns the camera screen's intent. */
	static Intent goLive(String title) throws Exception {
		ActivityController<PrepareLiveActivity> c = Robolectric.buildActivity(PrepareLiveActivity.class).setup();
		final PrepareLiveActivity prepare = c.get();
		((EditText) prepare.findViewById(R.id.prepare_live_edittext)).setText(title);
		prepare.findViewById(R.id.prepare_live_now_btn).performClick();
		Ui.waitFor("share panel", new Callable<Boolean>() {
			public Boolean call() {
				return prepare.findViewById(R.id.prepare_wechat_share).getVisibility() == View.VISIBLE;
			}
		});
		prepare.findViewById(R.id.dialog_share_wechat_go_live).performClick();
		Ui.waitFor("camera screen started", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(prepare).peekNextStartedActivity() != null;
			}
		});
		c.pause().stop().destroy();
		return shadowOf(prepare).getNextStartedActivity();
	}

	/** Waits until the converter's row of the broadcast satisfies the condition; returns it. */
	static OnlineVideoObject rowWhen(final String hashId, final RowCondition condition) throws Exception {
		final OnlineVideoObject[] row = new OnlineVideoObject[1];
		Ui.waitFor("row of " + hashId, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				List<OnlineVideoObject> rows = LiveNowTest.rowsWithHash(hashId);
				row[0] = rows.isEmpty() ? null : rows.get(0);
				return row[0] != null && condition.holds(row[0]);
			}
		});
		return row[0];
	}

	interface RowCondition {
		boolean holds(OnlineVideoObject row);
	}

	static void update(BmobObject row) throws Exception {
		final boolean[] done = new boolean[1];
		row.update(RuntimeEnvironment.getApplication(), row.getObjectId(), new UpdateListener() {
			public void onSuccess() {
				done[0] = true;
			}

			public void onFailure(int code, String msg) {
			}
		});
		Ui.waitFor("row updated", new Callable<Boolean>() {
			public Boolean call() {
				return done[0];
			}
		});
	}

	static void save(BmobObject row) throws Exception {
		final boolean[] done = new boolean[1];
		row.save(RuntimeEnvironment.getApplication(), new SaveListener() {
			public void onSuccess() {
				done[0] = true;
			}

			public void onFailure(int code, String msg) {
			}
		});
		Ui.waitFor("row saved", new Callable<Boolean>() {
			public Boolean call() {
				return done[0];
			}
		});
	}
}
