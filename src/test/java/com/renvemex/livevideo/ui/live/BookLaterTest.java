/*
 * Books a live for later from PrepareLiveActivity and checks each effect. These are the success
 * toast, one AppointedOnlineVideoObject row with the typed title for the anchor, an alarm for
 * SubscribeReceiver, and a notification to a fan on this device. A second PrepareLiveActivity then
 * presses the same button. It must show a refusal dialog naming the booked title, start no screen,
 * and leave the anchor with one row.
 */
package com.renvemex.livevideo.ui.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.concurrent.Callable;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;

import com.renvemex.livevideo.AppTestRunner;
import com.renvemex.livevideo.Got;
import com.renvemex.livevideo.R;
import com.renvemex.livevideo.Ui;
import com.renvemex.livevideo.bean.bmob.AppointedOnlineVideoObject;

@RunWith(AppTestRunner.class)
public class BookLaterTest {

	@Test
	public void bookingSavesTheRowSetsTheReminderPushesFansAndASecondBookingIsRefused() throws Exception {
		// nanoTime keeps the title unique, so the notification and dialog texts can only match
		// this booking.
		final String title = "later" + System.nanoTime();
		String anchor = LiveData.anchor("小明");
		// Needed for the fan's notification that is waited for below.
		LiveData.fanOnThisDevice(anchor);

		ActivityController<PrepareLiveActivity> c = Robolectric.buildActivity(PrepareLiveActivity.class).setup();
		final PrepareLiveActivity prepare = c.get();
		((EditText) prepare.findViewById(R.id.prepare_live_edittext)).setText(title);
		// Taken before the click, so the alarm time can be bounded on both sides.
		long before = System.currentTimeMillis();
		prepare.findViewById(R.id.prepare_live_later_btn).performClick();
		// The screen finishing marks the end of the asynchronous booking; the toast, row, alarm
		// and push checks come after it.
		Ui.waitFor("booked", new Callable<Boolean>() {
			public Boolean call() {
				return prepare.isFinishing();
			}
		});
		assertTrue(ShadowToast.showedToast("预约成功，十分钟后提醒你开始直播"));
		List<AppointedOnlineVideoObject> rows = appointmentsOf(anchor);
		assertEquals(1, rows.size());
		assertEquals(title, rows.get(0).getTitle());
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) prepare.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		assertEquals(SubscribeReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		// The trigger must be 606000 ms after some moment between before and this check. With
		// before at 1000 and the check at 1500, the trigger must fall between 607000 and 607500.
		assertTrue(alarm.triggerAtTime >= before + 606000 && alarm.triggerAtTime <= System.currentTimeMillis() + 606000);
		Ui.waitFor("the fan's notification", new Callable<Boolean>() {
			public Boolean call() {
				return LiveNowTest.notificationWith("你关注的小明十分钟后开始直播「" + title + "」，快来看！");
			}
		});
		c.pause().stop().destroy();

		c = Robolectric.buildActivity(PrepareLiveActivity.class).setup();
		c.get().findViewById(R.id.prepare_live_later_btn).performClick();
		// Read straight after the click with no wait, so the refusal dialog is expected to be
		// showing when the click returns.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("你已经预约了直播「" + title + "」，十分钟内不能再预约", ((TextView) dialog.findViewById(R.id.dialogcontent)).getText().toString());
		// No started screen shows that the refused booking went no further.
		assertNull(shadowOf(c.get()).getNextStartedActivity());
		c.pause().stop().destroy();
		// The refused press added no row on the server.
		assertEquals(1, appointmentsOf(anchor).size());
	}

	private static List<AppointedOnlineVideoObject> appointmentsOf(String anchor) throws Exception {
		BmobQuery<AppointedOnlineVideoObject> q = new BmobQuery<AppointedOnlineVideoObject>();
		// Filtering by authorObjectId keeps other anchors' bookings out of the count.
		q.addWhereEqualTo("authorObjectId", anchor);
		final Got<List<AppointedOnlineVideoObject>> got = new Got<List<AppointedOnlineVideoObject>>();
		// findObjects answers through the listener, and got.ok() blocks until it has.
		q.findObjects(RuntimeEnvironment.getApplication(), new FindListener<AppointedOnlineVideoObject>() {
			public void onSuccess(List<AppointedOnlineVideoObject> list) {
				got.ok(list);
			}

			public void onError(int code, String msg) {
				got.fail(code);
			}
		});
		return got.ok();
	}
}
