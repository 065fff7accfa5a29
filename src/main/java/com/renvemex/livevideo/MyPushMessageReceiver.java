/*
 * Turns push broadcasts into system notifications. onReceive handles only the push message action,
 * parses the payload as JSON and reads alert, user_id, message_type and live_object_id from its
 * "aps" object, each defaulting to an empty string. A type "0" push without a live room id gets a
 * plain notification; any other combination gets a tap action that opens SplashActivity with the
 * three ids in a bundle. Malformed JSON is logged and no notification is shown.
 */
package com.renvemex.livevideo;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import cn.bmob.push.PushConstants;

import com.renvemex.component.debug.HDLog;
import com.renvemex.livevideo.ui.splash.SplashActivity;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPushMessageReceiver extends BroadcastReceiver {

	public final static String PUSH_TO_LIVE_ROOM_ACTION = "push.to.live.room.action";

	private NotificationManager manager;

	@Override
	public void onReceive(Context context, Intent intent) {

		boolean isPushMessage = intent.getAction().equals(
				PushConstants.ACTION_MESSAGE);
		try {
			if (isPushMessage) {
				String message = intent
						.getStringExtra(PushConstants.EXTRA_PUSH_MESSAGE_STRING);

				HDLog.d("xiaoyulong", "消息推送 = " + message);
				JSONObject obj = new JSONObject(message);

				// A payload without an "aps" object, or with it set to JSON null, produces no
				// notification.
				if (!obj.isNull("aps")) {
					JSONObject obj_aps = obj.getJSONObject("aps");
					String alert = "";
					String user_id = "";
					String message_type = "";
					String live_object_id = "";

					// isNull is true both for a missing key and for an explicit JSON null, so
					// either leaves the field at its empty default.
					if (!obj_aps.isNull("alert")) {
						alert = obj_aps.getString("alert");
					}

					if (!obj_aps.isNull("user_id")) {
						user_id = obj_aps.getString("user_id");
					}

					if (!obj_aps.isNull("message_type")) {
						message_type = obj_aps.getString("message_type");
					}

					if (!obj_aps.isNull("live_object_id")) {
						live_object_id = obj_aps.getString("live_object_id");
					}
					HDLog.d("xiaoyulong", "消息推送alert = " + alert);

					manager = (NotificationManager) context
							.getSystemService(Context.NOTIFICATION_SERVICE);
					NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
							context);

					// Example: {"aps":{"alert":"hi","message_type":"0"}} gives a notification that
					// only dismisses on tap; a non-empty live_object_id or any other message_type
					// takes the else branch.
					if (message_type.equals("0")
							&& TextUtils.isEmpty(live_object_id)) {

						mBuilder.setContentTitle(
								context.getText(R.string.subscribe_notification_title))
								.setContentText(alert)
								.setSmallIcon(R.drawable.app_logo_small)
								.setDefaults(Notification.DEFAULT_ALL)
								.setAutoCancel(true)
								.setLargeIcon(
										BitmapFactory.decodeResource(context.getResources(),
												R.drawable.app_logo))
								.setWhen(System.currentTimeMillis());
					} else {
						final Bundle bundle = new Bundle();
						bundle.putString("user_id", user_id);
						bundle.putString("message_type", message_type);
						bundle.putString("live_object_id", live_object_id);

						Intent intent2 = new Intent(context,
								SplashActivity.class);
						intent2.setAction(PUSH_TO_LIVE_ROOM_ACTION);
						intent2.putExtra("push_to_live_room_bundle", bundle);

						// Request code 1, action and component are the same for every push, so
						// Android returns one shared PendingIntent; FLAG_UPDATE_CURRENT swaps in
						// the newest bundle, and an older notification still showing opens with
						// the latest push's ids.
						PendingIntent contentIntent = PendingIntent
								.getActivity(context, 1, intent2,
										PendingIntent.FLAG_UPDATE_CURRENT);

						mBuilder.setContentTitle(
								context.getText(R.string.subscribe_notification_title))
								.setContentText(alert)
								.setSmallIcon(R.drawable.app_logo_small)
								.setDefaults(Notification.DEFAULT_ALL)
								.setContentIntent(contentIntent)
								.setAutoCancel(true)
								.setLargeIcon(
										BitmapFactory.decodeResource(context.getResources(),
												R.drawable.app_logo))
								.setWhen(System.currentTimeMillis());
					}
					// The id is the current millisecond count cut to int, so pushes at different
					// milliseconds stack instead of replacing one another.
					manager.notify((int) System.currentTimeMillis(),
							mBuilder.build());
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw, true));
			HDLog.d("xiaoyulong", "消息推送JSONException = " + sw.toString());
		}
	}

}
