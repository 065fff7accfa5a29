/*
 * Checks what "live now" and then "go live" on the prepare screen do for a logged-in anchor. The
 * first test registers a fan on this device and authorizes Weibo, then expects the share toast,
 * the fan's notification naming the anchor and title, and a camera intent whose publish JSON
 * agrees with its extras and whose hash has exactly one row by that anchor. The second turns both
 * settings off and sets Config.TASK_OPAQUE to a value the converter refuses, then expects the
 * error toast, no started screen, no notification and no share toast.
 */
package com.renvemex.livevideo.ui.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.concurrent.Callable;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.renvemex.component.preference.AppPref;
import com.renvemex.livevideo.AppTestRunner;
import com.renvemex.livevideo.R;
import com.renvemex.livevideo.Ui;
import com.renvemex.livevideo.bean.bmob.OnlineVideoObject;
import com.renvemex.livevideo.help.live.Config;

@RunWith(AppTestRunner.class)
public class LiveNowTest {

	@Test
	public void liveNowPushesFansPostsWeiboAndGoLiveOpensTheCameraOnTheConverterStream() throws Exception {
		final String title = "now" + System.nanoTime();
		String anchor = LiveData.anchor("小明");
		LiveData.fanOnThisDevice(anchor);
		// With Weibo authorized, the share toast waited for below can come from the post that live
		// now makes.
		ShareSDK.getPlatform(SinaWeibo.NAME).authorize();

		ActivityController<PrepareLiveActivity> c = LiveData.liveNow(title);
		PrepareLiveActivity prepare = c.get();
		// Once live now is tapped, the content block above the share panel is hidden.
		assertEquals(View.GONE, prepare.findViewById(R.id.prepare_content).getVisibility());
		Ui.waitFor("weibo posted", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast("分享成功");
			}
		});
		Ui.waitFor("the fan's notification", new Callable<Boolean>() {
			public Boolean call() {
				// The expected text joins the nickname given to anchor and the unique title, so
				// only this run's push can match.
				return notificationWith("你关注的小明正在直播「" + title + "」，快来看！");
			}
		});

		prepare.findViewById(R.id.dialog_share_wechat_go_live).performClick();
		Intent camera = Ui.started("camera screen started", prepare);
		assertEquals(LiveCameraActivity.class.getName(), camera.getComponent().getClassName());
		// The "ip" extra carries the converter's publish answer as JSON; its id and publishKey
		// must equal the extras the camera screen also receives separately.
		JSONObject publish = new JSONObject(camera.getStringExtra("ip"));
		assertEquals(camera.getStringExtra("uploadId"), publish.getString("id"));
		assertEquals(camera.getStringExtra("publishKey"), publish.getString("publishKey"));
		List<OnlineVideoObject> rows = LiveData.rowsWithHash(camera.getStringExtra("hashId"));
		// Exactly one row per hash, written with this title and this anchor as author.
		assertEquals(1, rows.size());
		assertEquals(title, rows.get(0).getTitle());
		assertEquals(anchor, rows.get(0).getAuthorObjectId());
		// Prepare finishes itself once the camera screen starts.
		assertTrue(prepare.isFinishing());
		c.pause().stop().destroy();
	}

	@Test
	public void withTheSettingsOffNoPushOrWeiboAndARefusedConverterCallGivesRequestServiceFail() throws Exception {
		final String title = "off" + System.nanoTime();
		String anchor = LiveData.anchor("小红");
		LiveData.fanOnThisDevice(anchor);
		ShareSDK.getPlatform(SinaWeibo.NAME).authorize();
		// Both settings are switched off before live now so neither the push nor the Weibo post is
		// made; they are set back to true at the end.
		AppPref.getInstance().putBoolean("setting_push_notification", false);
		AppPref.getInstance().putBoolean("setting_weibo_notice_now", false);

		ActivityController<PrepareLiveActivity> c = LiveData.liveNow(title);
		PrepareLiveActivity prepare = c.get();

		// Set only after liveNow, so the first stage runs normally and only the go-live converter
		// call is refused.
		Config.TASK_OPAQUE = "not json"; // what the converter refuses (HTTP 400)
		prepare.findViewById(R.id.dialog_share_wechat_go_live).performClick();
		Ui.waitToast("请求服务失败，请稍后重试");
		// On the failed call no screen is started and prepare stays open for another try.
		assertNull(shadowOf(prepare).getNextStartedActivity());
		assertFalse(prepare.isFinishing());
		// the push poll (2 s) has had its turn meanwhile
		Thread.sleep(2500);
		Ui.waitFor("idle", new Callable<Boolean>() {
			public Boolean call() {
				return true;
			}
		});
		// The title alone is searched, so any notification mentioning it fails the test.
		assertFalse(notificationWith(title));
		assertFalse(ShadowToast.showedToast("分享成功"));
		AppPref.getInstance().putBoolean("setting_push_notification", true);
		AppPref.getInstance().putBoolean("setting_weibo_notice_now", true);
		c.pause().stop().destroy();
	}

	/**
	 * Goes through every notification the shadow manager holds and matches a substring of its
	 * EXTRA_TEXT; notifications without that text are skipped, and none at all gives false.
	 */
	static boolean notificationWith(String text) {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			CharSequence shown = n.extras.getCharSequence(Notification.EXTRA_TEXT);
			if (shown != null && shown.toString().contains(text)) {
				return true;
			}
		}
		return false;
	}
}
