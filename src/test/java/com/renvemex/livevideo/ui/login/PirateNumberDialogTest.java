/*
 * Checks the dialog where a user picks a pirate number. After a Weibo sign-up the dialog appears
 * over the main screen, pre-filled with the Weibo id. A blank-padded short entry is refused with a
 * tip, and a valid entry closes the dialog and is written to the user's detail row. A second test
 * opens the dialog over a bare Activity for a logged-in account, points the server property at an
 * unreachable address, and counts the failure toasts from the update and then from the lookup.
 * toasts(n) polls the shadow toast count, so ShadowToast.reset must come before the taps it
 * counts.
 */
package com.renvemex.livevideo.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.concurrent.Callable;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.bmob.v3.BmobUser;

import com.renvemex.livevideo.AppTestRunner;
import com.renvemex.livevideo.Cloud;
import com.renvemex.livevideo.R;
import com.renvemex.livevideo.Ui;
import com.renvemex.livevideo.bean.bmob.UserDetailObject;
import com.renvemex.livevideo.bean.bmob.UserObject;
import com.renvemex.livevideo.ui.main.MainActivity;
import com.renvemex.livevideo.ui.my.Accounts;

@RunWith(AppTestRunner.class)
public class PirateNumberDialogTest {

	@Test
	public void afterSignUpTheChosenNumberIsSavedToTheDetailRow() throws Exception {
		String weiboId = "weibo-" + System.nanoTime();
		System.setProperty("livevideo.share.SinaWeibo.userId", weiboId);
		// This sign-up intent carries the registration action, which is what makes the main screen
		// offer the dialog.
		Intent main = LoginTest.tapAndWait(R.id.login_sina_btn);
		final String userId = BmobUser.getCurrentUser(RuntimeEnvironment.getApplication(), UserObject.class)
				.getObjectId();
		// The dialog reads the detail row, so the row must exist before the main screen is built.
		Ui.waitFor("detail row saved", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return Cloud.detail(userId) != null;
			}
		});

		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, main).setup();
		// Two seconds of main-looper time lets the main screen post and show the dialog.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		PirateNumberDialog dialog = (PirateNumberDialog) ShadowDialog.getLatestDialog();
		EditText field = (EditText) dialog.findViewById(R.id.dialog_pirate_number_edittext);
		assertEquals(weiboId, field.getText().toString());

		// The tip toast appears and the dialog stays open, so this padded three-character entry
		// fails the dialog's check.
		field.setText(" 123 ");
		dialog.findViewById(R.id.dialog_pirate_number_sure).performClick();
		assertEquals(dialog.getContext().getString(R.string.login_setting_pirate_number_tips),
				ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());

		// The clock suffix makes the number differ across runs; for example, a remainder of 4271
		// gives "hd4271".
		final String chosen = "hd" + System.nanoTime() % 100000;
		field.setText(chosen);
		dialog.findViewById(R.id.dialog_pirate_number_sure).performClick();
		assertFalse(dialog.isShowing());
		// The dialog closes before the save finishes, so the test polls the backend until the row
		// holds the chosen number.
		Ui.waitFor("number saved", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return chosen.equals(Cloud.detail(userId).getPirateNumber());
			}
		});
		c.pause().stop().destroy();
	}

	@Test
	public void aNumberThatCouldNotBeSavedIsTold() throws Exception {
		UserDetailObject me = Accounts.newUser("pirate");
		Accounts.logIn(me);
		Cloud.detail(me.getRelateUserId()); // the dialog's lookup now finds the row cached
		ActivityController<Activity> c = Robolectric.buildActivity(Activity.class).setup();
		PirateNumberDialog dialog = PirateNumberDialog.createNewDialog(c.get());
		dialog.show();
		((EditText) dialog.findViewById(R.id.dialog_pirate_number_edittext)).setText("hd12345");
		String server = System.getProperty("livevideo.server");
		// Every request after this point fails to connect. The finally block restores the previous
		// value so later tests reach the real server again.
		System.setProperty("livevideo.server", "http://127.0.0.1:1"); // the network is gone
		try {
			// The count starts from zero, so toasts(1) and toasts(2) count only the failures from
			// the two taps below.
			ShadowToast.reset();
			dialog.findViewById(R.id.dialog_pirate_number_sure).performClick(); // the update fails
			toasts(1);
			dialog.findViewById(R.id.dialog_pirate_number_sure).performClick(); // the lookup fails
			toasts(2);
		} finally {
			System.setProperty("livevideo.server", server);
		}
		assertEquals(c.get().getString(R.string.request_service_fail), ShadowToast.getTextOfLatestToast());
		c.pause().stop().destroy();
	}

	private static void toasts(final int n) throws Exception {
		Ui.waitFor(n + " toasts", new Callable<Boolean>() {
			public Boolean call() {
				// The check is ">=" rather than "==" so an extra toast cannot make the wait miss
				// its target.
				return ShadowToast.shownToastCount() >= n;
			}
		});
	}
}
