/*
 * Handles the subscription alarm broadcast, but only once the "subscribe_has_create" preference is
 * true. If AppUtil reports the app in the foreground with the screen on, MainActivity exists and
 * the resumed activity is neither the camera nor the live-viewing screen, it posts true on
 * EventBus under "msg_subscribe_to_live". Otherwise it shows a notification that opens
 * SplashActivity with ALARM_ACTION.
 */
package com.renvemex.livevideo.ui.live;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.renvemex.component.debug.HDLog;
import com.renvemex.component.preference.AppPref;
import com.renvemex.livevideo.R;
import com.renvemex.livevideo.ui.main.MainActivity;
import com.renvemex.livevideo.ui.room.SeeLiveRtmpActivity;
import com.renvemex.livevideo.ui.splash.SplashActivity;
import com.renvemex.livevideo.utils.AppUtil;

import org.simple.eventbus.EventBus;

public class SubscribeReceiver extends BroadcastReceiver {
	public final static String ALARM_ACTION = "com.renvemex.livevideo.subscribe.action";

	// 通知栏管理器
	private NotificationManager manager;

	@Override
	public void onReceive(Context context, Intent intent) {
		HDLog.d("devlog","收到自己的预约通知");
		boolean hasCreated = AppPref.getInstance().getBoolean("subscribe_has_create", false);
		if(hasCreated){
			// The "" default keeps the equals checks below from running on null when no name was
			// stored.
			String topActivityName = AppPref.getInstance().getString("current_resume_activity_name", "");
			if (!AppUtil.IsRunOnBackground(context) && !AppUtil.isScreenOff(context)
					&& MainActivity.getInstance()!=null && !topActivityName.equals(LiveCameraActivity.class.getName())
					&& !topActivityName.equals(SeeLiveRtmpActivity.class.getName())) {
				EventBus.getDefault().post(true, "msg_subscribe_to_live");
			}else{
				manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				Intent notificationIntent = new Intent(context, SplashActivity.class);
				notificationIntent.setAction(ALARM_ACTION);
				// Request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes
				// its intent on each alarm.
				PendingIntent pendingIntent = PendingIntent.getActivity(context, 1,
						notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				
				NotificationCompat.Builder notification=new NotificationCompat.Builder(context);
				notification.setContentTitle(context.getText(R.string.subscribe_notification_title))
				.setContentText(context.getText(R.string.subscribe_notification_content))
				.setSmallIcon(R.drawable.app_logo_small)
				.setDefaults(NotificationCompat.DEFAULT_ALL)
				.setContentIntent(pendingIntent)
				.setAutoCancel(true)
				.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),R.drawable.app_logo))
				.setWhen(System.currentTimeMillis());
				// The fixed id 1 means a new alarm replaces any earlier subscription notification
				// still shown.
				manager.notify(1, notification.build());
			}
		}
	}

}
