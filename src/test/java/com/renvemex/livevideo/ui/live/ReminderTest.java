/*
 * Covers the reminder for a booked broadcast. book leaves the preferences a booking would,
 * SubscribeUtil.setReminder schedules an RTC_WAKEUP alarm, and SubscribeReceiver is called
 * directly as the alarm would call it. With no running processes the receiver posts notification
 * 1, whose tap opens SplashActivity and then MainActivity; with MainActivity already set up, the
 * start-now dialog shows there and no notification is posted. In both tests accept presses sure
 * and returns the camera intent built from the converter's answer.
 */
package com.renvemex.livevideo.ui.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Collections;
import java.util.concurrent.Callable;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import com.renvemex.component.preference.AppPref;
import com.renvemex.livevideo.AppTestRunner;
import com.renvemex.livevideo.Cloud;
import com.renvemex.livevideo.R;
import com.renvemex.livevideo.Ui;
import com.renvemex.livevideo.ui.main.MainActivity;
import com.renvemex.livevideo.ui.splash.SplashActivity;

@RunWith(AppTestRunner.class)
public class ReminderTest {

	@Test
	public void alarmInTheBackgroundNotifiesAndTheNoticeStartsTheBookedLive() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String me = book();
		// The trigger must fall 606000 ms (10 min 6 s) after this moment, within 2 s either way.
		long before = System.currentTimeMillis();
		SubscribeUtil.setReminder(app, true);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		// For example, with before at 1000000 any trigger from 1604001 to 1607999 passes.
		assertTrue(Math.abs(alarm.getTriggerAtMs() - before - 606000) < 2000);

		// The app is in the background when the alarm goes off.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(Collections.<ActivityManager.RunningAppProcessInfo>emptyList());
		// The saved intent of the alarm's PendingIntent is exactly what the alarm would deliver to
		// the receiver.
		new SubscribeReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(1);
		assertEquals(app.getString(R.string.subscribe_notification_content), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// Marks the backup guide as seen so splash starts MainActivity, whose intent is read next.
		AppPref.getInstance().putInt(AppPref.Keys.BACKUP_GUIDE_VERSION, 1); // guide seen
		// The notification's content intent opens splash, and the intent splash starts next is the
		// one MainActivity is built from.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, shadowOf(n.contentIntent).getSavedIntent())
				.setup().get();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
				shadowOf(splash).getNextStartedActivity()).setup();
		Intent camera = accept(c.get(), R.string.is_start_live_now_tips);
		JSONObject stream = new JSONObject(camera.getStringExtra("ip"));
		assertEquals(camera.getStringExtra("uploadId"), stream.getString("id"));
		// Accepting must leave exactly one row in state 0 authored by this user.
		assertEquals(1, Cloud.query("OnlineVideoObject", "{\"authorObjectId\":\"" + me + "\",\"state\":0}").length());
		c.pause().stop().destroy();
	}

	@Test
	public void alarmWithTheAppInFrontAsksOnTheScreenShown() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		book();
		// MainActivity is set up before the receiver runs, so the receiver asks on that screen
		// instead of posting a notice.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		new SubscribeReceiver().onReceive(app, new Intent(app, SubscribeReceiver.class));
		Intent camera = accept(c.get(), R.string.is_start_live_now_tips);
		assertEquals(camera.getStringExtra("uploadId"), new JSONObject(camera.getStringExtra("ip")).getString("id"));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification 1 is absent because the dialog was shown instead.
		assertNull(shadowOf(nm).getNotification(1));

		// Without a booking nothing happens; a booking of another user asks nothing.
		ShadowDialog.reset();
		AppPref.getInstance().putBoolean("subscribe_has_create", false);
		new SubscribeReceiver().onReceive(app, new Intent(app, SubscribeReceiver.class));
		AppPref.getInstance().putString("subscribe_user_id", "someone-else");
		// With the booking flag still false and the stored user changed, the alarm action is
		// delivered to MainActivity; idling the main looper runs any posted work before both null
		// checks.
		c.newIntent(new Intent(SubscribeReceiver.ALARM_ACTION));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(shadowOf(nm).getNotification(1));
		c.pause().stop().destroy();
	}

	/** What booking a broadcast leaves (PrepareLiveActivity), for a logged-in user. */
	private static String book() {
		String me = Cloud.id("me");
		Cloud.logIn(me);
		AppPref pf = AppPref.getInstance();
		pf.putString("subscribe_user_id", me);
		pf.putString("subscribe_title", "booked");
		pf.putBoolean("subscribe_has_create", true);
		pf.putLong("subscribe_time_create", System.currentTimeMillis());
		return me;
	}

	/** Presses "sure" on the start-now dialog; the camera screen the converter's answer opens. */
	private static Intent accept(final MainActivity main, final int text) throws Exception {
		// Polls until the latest dialog is showing and its content equals the given string
		// resource, then presses sure and requires LiveCameraActivity to start.
		Ui.waitFor("start-now dialog", new Callable<Boolean>() {
			public Boolean call() {
				android.app.Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && main.getString(text).equals(
						((android.widget.TextView) d.findViewById(R.id.dialogcontent)).getText().toString());
			}
		});
		ShadowDialog.getLatestDialog().findViewById(R.id.sure_but).performClick();
		Intent next = Ui.started("camera", main);
		assertEquals(LiveCameraActivity.class.getName(), next.getComponent().getClassName());
		return next;
	}
}
