/*
 * Tests the feedback screens built on the Umeng feedback conversation, with its server at the
 * livevideo.server address. One test sends a reply from ConversationActivity. Another posts a
 * developer answer straight to the server through developerReplies and follows it from the
 * settings badge into the conversation. A third checks that ContactActivity keeps the typed
 * contact across a new instance. Rows are told apart by side: the horizontal part of a row
 * layout's gravity is LEFT for the welcome and developer answers and RIGHT for the user's own
 * replies. row looks only at the list's current child views.
 */
package com.renvemex.livevideo.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.renvemex.livevideo.AppTestRunner;
import com.renvemex.livevideo.R;
import com.renvemex.livevideo.Ui;
import com.umeng.fb.model.Conversation;

@RunWith(AppTestRunner.class)
public class FeedbackTest {

	@Test
	public void welcomeRowThenAReplyIsSentAndListedOnTheRight() throws Exception {
		ActivityController<ConversationActivity> controller = Robolectric.buildActivity(ConversationActivity.class).setup();
		final ConversationActivity chat = controller.get();
		Ui.waitFor("the welcome row", new Callable<Boolean>() {
			public Boolean call() {
				return row(chat, chat.getString(R.string.umeng_fb_welcome)) != null;
			}
		});
		View welcome = row(chat, chat.getString(R.string.umeng_fb_welcome));
		// Masking with HORIZONTAL_GRAVITY_MASK drops any vertical bits, so only the row's side is
		// compared.
		assertEquals(Gravity.LEFT, ((LinearLayout) welcome).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);

		EditText box = null; // the rows' text views share the box's id
		// The last EditText carrying that id is kept; if none is shown, box stays null and setText
		// below throws.
		for (View v : Ui.shown(chat, R.id.umeng_fb_reply_content)) {
			if (v instanceof EditText) {
				box = (EditText) v;
			}
		}
		// Text of spaces counts as no content: a toast shows and nothing is sent.
		box.setText("   ");
		chat.findViewById(R.id.umeng_fb_send).performClick();
		assertEquals(chat.getString(R.string.umeng_no_content), ShadowToast.getTextOfLatestToast());

		final String text = "feedback " + System.nanoTime();
		box.setText(text);
		chat.findViewById(R.id.umeng_fb_send).performClick();
		assertEquals(chat.getString(R.string.umeng_thanks_submit), ShadowToast.getTextOfLatestToast());
		// After a send the box is emptied for the next reply.
		assertEquals("", box.getText().toString());
		Ui.waitFor("the reply listed", new Callable<Boolean>() {
			public Boolean call() {
				return row(chat, text) != null;
			}
		});
		assertEquals(Gravity.RIGHT, ((LinearLayout) row(chat, text)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
		controller.pause().stop().destroy();
	}

	@Test
	public void aDeveloperReplyLightsTheBadgeAndIsListedOnTheLeft() throws Exception {
		final String answer = "Thanks, fixed " + System.nanoTime();
		// The answer is already on the server before SettingActivity is built, and the badge is
		// then polled for.
		developerReplies(answer);

		ActivityController<SettingActivity> settingsController = Robolectric.buildActivity(SettingActivity.class).setup();
		final SettingActivity settings = settingsController.get();
		Ui.waitFor("the new-reply badge", new Callable<Boolean>() {
			public Boolean call() {
				return settings.findViewById(R.id.setting_feedback_new_img).getVisibility() == View.VISIBLE;
			}
		});
		settings.findViewById(R.id.setting_feedback).performClick();
		Intent next = shadowOf(settings).getNextStartedActivity();
		assertEquals(ConversationActivity.class.getName(), next.getComponent().getClassName());
		// Opening the feedback entry hides the badge and starts ConversationActivity.
		assertTrue(settings.findViewById(R.id.setting_feedback_new_img).getVisibility() != View.VISIBLE);
		settingsController.pause().stop().destroy();

		// The conversation is built from the captured intent so it opens as it would from the
		// settings screen.
		ActivityController<ConversationActivity> controller = Robolectric.buildActivity(ConversationActivity.class, next).setup();
		final ConversationActivity chat = controller.get();
		Ui.waitFor("the developer's reply listed", new Callable<Boolean>() {
			public Boolean call() {
				return row(chat, answer) != null;
			}
		});
		assertEquals(Gravity.LEFT, ((LinearLayout) row(chat, answer)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
		controller.pause().stop().destroy();
	}

	@Test
	public void theContactIsKept() throws Exception {
		ActivityController<ContactActivity> controller = Robolectric.buildActivity(ContactActivity.class).setup();
		ContactActivity contact = controller.get();
		((EditText) contact.findViewById(R.id.umeng_fb_contact_info)).setText("qq 12345");
		contact.findViewById(R.id.umeng_action_bar_right).performClick();
		// The right-hand action bar button saves the contact and closes the screen.
		assertTrue(contact.isFinishing());
		controller.pause().stop().destroy();

		// A fresh ContactActivity reading back the same text shows the contact was stored outside
		// the first instance.
		controller = Robolectric.buildActivity(ContactActivity.class).setup();
		assertEquals("qq 12345",
				((EditText) controller.get().findViewById(R.id.umeng_fb_contact_info)).getText().toString());
		controller.pause().stop().destroy();
	}

	/** The developer answers on the server: POST {server}/feedback/{deviceId}/dev. */
	private static void developerReplies(String content) throws Exception {
		// deviceId is private in Conversation, so it is read by reflection from the app's default
		// conversation, tying the POST to this device's thread.
		Field id = Conversation.class.getDeclaredField("deviceId");
		id.setAccessible(true);
		String deviceId = (String) id.get(Conversation.getDefault(RuntimeEnvironment.getApplication()));
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("livevideo.server") + "/feedback/"
				+ deviceId + "/dev").openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		// The content is placed into the JSON text as is, so callers pass text with no quotes or
		// backslashes.
		out.write(("{\"content\":\"" + content + "\"}").getBytes("UTF-8"));
		out.close();
		// Any status other than 200 fails the test before the badge is waited for.
		assertEquals(200, c.getResponseCode());
		c.disconnect();
	}

	/** The list row whose content reads text, or null. */
	private static View row(ConversationActivity chat, String text) {
		ListView list = (ListView) chat.findViewById(R.id.umeng_fb_reply_list);
		// Only child views that currently exist are searched; a row that is not laid out gives
		// null.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// Each row's text view shares its id with the input box, so the lookup inside the row
			// finds that row's own text.
			if (((TextView) row.findViewById(R.id.umeng_fb_reply_content)).getText().toString().equals(text)) {
				return row;
			}
		}
		return null;
	}
}
