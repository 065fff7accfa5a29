/*
 * Tests push messages end to end against the server, reached through the Cloud helpers. In the
 * first test, a fan who follows an anchor gets a system notification when the anchor goes live.
 * Replaying its tap goes through SplashActivity and a confirmation dialog in MainActivity, and
 * ends at SeeLiveActivity with that live. The second test gives MainActivity the bundle a tapped
 * push carries, with message types 2, 1 and 0, and checks which screen opens or which toast shows.
 * It then hands a type 0 message straight to MyPushMessageReceiver. Dialogs and toasts are read
 * from Robolectric shadows, so the shadows are reset before each screen is built.
 */
package com.renvemex.livevideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.concurrent.Callable;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.renvemex.component.preference.AppPref;
import com.renvemex.livevideo.bean.bmob.OnlineVideoObject;
import com.renvemex.livevideo.help.Define;
import com.renvemex.livevideo.ui.live.LiveData;
import com.renvemex.livevideo.ui.live.PrepareLiveActivity;
import com.renvemex.livevideo.ui.login.LoginPhoneActivity;
import com.renvemex.livevideo.ui.login.LoginPhoneTest;
import com.renvemex.livevideo.ui.main.MainActivity;
import com.renvemex.livevideo.ui.room.LiveNotStartActivity;
import com.renvemex.livevideo.ui.room.SeeLiveActivity;
import com.renvemex.livevideo.ui.splash.SplashActivity;

@RunWith(AppTestRunner.class)
public class PushTest {

	@Test
	public void aFollowedAnchorsLiveNowBecomesANotificationThatOpensTheLive() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		String phone = LoginPhoneTest.newPhone();
		// The relate user id returned here is the _User objectId that the poll below reads for
		// installationId.
		final String fan = Cloud.user(phone, "secret1", "fan").getRelateUserId();
		// The fan logs in on this device: the installation is saved and named on the fan's _User row.
		final LoginPhoneActivity login = Robolectric.buildActivity(LoginPhoneActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_write_phone)).setText(phone);
		((EditText) login.findViewById(R.id.et_write_phone_password)).setText("secret1");
		// Login runs asynchronously, so Ui.started waits until the login screen starts the next
		// screen.
		login.findViewById(R.id.btn_next).performClick();
		Ui.started("main screen", login);
		// Polls the server row until installationId appears, so the fan's device is linked before
		// the anchor goes live.
		Ui.waitFor("installation on the fan's row", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return Cloud.query("_User", "{\"objectId\":\"" + fan + "\"}").getJSONObject(0).has("installationId");
			}
		});
		String anchor = Cloud.id("anchor");
		// The follow is stored before the anchor goes live, because the notification is expected
		// to go to followers.
		Cloud.follow(fan, anchor);

		// The anchor goes live now (as if on its own device) and then starts the broadcast.
		Cloud.logIn(anchor, "S");
		PrepareLiveActivity prepare = LiveData.liveNow("pushed").get();
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Exactly one notification must be posted, so a second push for the same live would also
		// time out here.
		Ui.waitFor("notification", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(nm).getAllNotifications().size() == 1;
			}
		});
		// The notification was already checked for before this click, so it comes from going live,
		// not from starting the broadcast.
		prepare.findViewById(R.id.dialog_share_wechat_go_live).performClick();
		Ui.started("camera screen", prepare);

		Notification n = shadowOf(nm).getAllNotifications().get(0);
		// The text is built from the anchor's name "S" and the live title "pushed".
		assertEquals("你关注的S正在直播「pushed」，快来看！", n.extras.getString(Notification.EXTRA_TEXT));
		// The intent saved in the content PendingIntent is replayed into SplashActivity, as a tap
		// on the notification would deliver it.
		Intent tapped = shadowOf(n.contentIntent).getSavedIntent();
		// Set before SplashActivity is built, because the test takes its next started intent as
		// the one for MainActivity.
		AppPref.getInstance().putInt(AppPref.Keys.BACKUP_GUIDE_VERSION, 1); // guide seen
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, tapped).setup().get();
		Intent toMain = shadowOf(splash).getNextStartedActivity();
		// waitForDialog reads only the latest dialog, so this clears any dialog left from the
		// login or camera screens.
		ShadowDialog.reset();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, toMain).setup();
		// MainActivity asks for confirmation first, and only the sure button opens the live room.
		Dialog dialog = waitForDialog(R.string.goto_live_room_sure);
		dialog.findViewById(R.id.sure_but).performClick();
		Intent next = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(SeeLiveActivity.class.getName(), next.getComponent().getClassName());
		// The live passed under Define.LIVE_BUNDLE must be the anchor's row, carrying the title
		// given when going live.
		OnlineVideoObject live = (OnlineVideoObject) next.getSerializableExtra(Define.LIVE_BUNDLE);
		assertEquals(anchor, live.getAuthorObjectId());
		assertEquals("pushed", live.getTitle());
		c.pause().stop().destroy();
	}

	@Test
	public void messageTypesOpenTheirScreensOrSayTheLiveHasFinished() throws Exception {
		Cloud.logIn(Cloud.id("me"));
		String booker = Cloud.id("booker");
		// The booker has an appointment, so type 2 for that user must open LiveNotStartActivity.
		Cloud.appointment(booker, "booked");
		ActivityController<MainActivity> c = open(booker, "2", "");
		assertEquals(LiveNotStartActivity.class.getName(),
				Ui.started(LiveNotStartActivity.class.getSimpleName(), c.get()).getComponent().getClassName());
		c.pause().stop().destroy();

		// A user with no appointment gets the live-has-finished toast for type 2, and type 1 gives
		// the same toast.
		c = open(Cloud.id("nobody"), "2", "");
		Ui.waitToast(c.get().getString(R.string.live_has_finish));
		c.pause().stop().destroy();
		c = open(Cloud.id("nobody"), "1", "");
		Ui.waitToast(c.get().getString(R.string.live_has_finish));
		c.pause().stop().destroy();

		// Type 0 with an existing live object id makes MainActivity ask for confirmation and then
		// open SeeLiveActivity.
		OnlineVideoObject live = Cloud.live(Cloud.id("a"), "by id", "http://127.0.0.1/live/i.flv", 0);
		c = open("", "0", live.getObjectId());
		waitForDialog(R.string.goto_live_room_sure).findViewById(R.id.sure_but).performClick();
		assertEquals(SeeLiveActivity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
		c.pause().stop().destroy();

		// Type 0 without a live: a notice with nothing to open.
		Intent msg = new Intent(cn.bmob.push.PushConstants.ACTION_MESSAGE);
		// The receiver takes a JSON string whose aps object carries the alert and the same three
		// keys as the tapped bundle.
		msg.putExtra(cn.bmob.push.PushConstants.EXTRA_PUSH_MESSAGE_STRING, message("hello", "", "0", "").toString());
		new MyPushMessageReceiver().onReceive(RuntimeEnvironment.getApplication(), msg);
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> all = shadowOf(nm).getAllNotifications();
		// Reads the most recently posted notification.
		assertEquals("hello", all.get(all.size() - 1).extras.getString(Notification.EXTRA_TEXT));
		// A null contentIntent means tapping this notice opens nothing.
		assertNull(all.get(all.size() - 1).contentIntent);
	}

	/**
	 * Every aps field is put as a string, message_type included.
	 */
	private static JSONObject message(String alert, String userId, String type, String liveId) throws Exception {
		JSONObject aps = new JSONObject();
		aps.put("alert", alert);
		aps.put("user_id", userId);
		aps.put("message_type", type);
		aps.put("live_object_id", liveId);
		return new JSONObject().put("aps", aps);
	}

	/** MainActivity as a tapped push notification opens it (through SplashActivity). */
	private static ActivityController<MainActivity> open(String userId, String type, String liveId) {
		// Uses the same keys as the aps object from message(), wrapped under
		// push_to_live_room_bundle in an intent with the receiver's action.
		Bundle bundle = new Bundle();
		bundle.putString("user_id", userId);
		bundle.putString("message_type", type);
		bundle.putString("live_object_id", liveId);
		// Both shadows are cleared so the caller's waits match only what this screen shows.
		ShadowDialog.reset();
		ShadowToast.reset();
		Intent intent = new Intent(MyPushMessageReceiver.PUSH_TO_LIVE_ROOM_ACTION);
		intent.putExtra("push_to_live_room_bundle", bundle);
		return Robolectric.buildActivity(MainActivity.class, intent).setup();
	}

	/**
	 * Polls until the latest dialog's dialogcontent text equals the string resource, then returns
	 * that dialog. The single-element array carries the dialog out of the anonymous Callable,
	 * which can only capture final locals.
	 */
	static Dialog waitForDialog(final int text) throws Exception {
		final Dialog[] found = new Dialog[1];
		Ui.waitFor("dialog", new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				// No dialog yet, or a dialog without a dialogcontent view, counts as not found,
				// and the polling goes on.
				TextView content = d == null ? null : (TextView) d.findViewById(R.id.dialogcontent);
				found[0] = d;
				return content != null && content.getText().toString().equals(RuntimeEnvironment.getApplication().getString(text));
			}
		});
		return found[0];
	}
}
