/*
 * Schedules or cancels one wake-up alarm that broadcasts to SubscribeReceiver. Both branches build
 * the same PendingIntent with request code 0, so cancel matches an alarm set by an earlier call.
 */
package com.renvemex.livevideo.ui.live;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class SubscribeUtil {

	public static void setReminder(Context context, boolean set) {
		AlarmManager mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		Intent mainIntent = new Intent(context, SubscribeReceiver.class);
		PendingIntent mPendingIntent = PendingIntent.getBroadcast(context, 0, mainIntent, 0);

		if (set) {
			// The trigger time is now plus 10 * 60 + 6 = 606 seconds.
			Calendar mCalendar = Calendar.getInstance();
			// 设置在几秒之后进行提醒
			mCalendar.add(Calendar.SECOND, 10 * 60 + 6);
			mAlarmManager.set(AlarmManager.RTC_WAKEUP, mCalendar.getTimeInMillis(), mPendingIntent);
		} else {
			mAlarmManager.cancel(mPendingIntent);
		}
	}
}
