/*
 * Checks which start and stop reports the server records per user. With no one logged in, opening
 * and closing MainActivity must report nothing for a user id left in preferences. Once a user is
 * logged in, a login report and then a logout report must appear, and moving from one screen to
 * another adds no more. Cloud.reports gives a user's recorded flags as one comma-joined string.
 */
package com.renvemex.livevideo.net.http.service;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import com.renvemex.component.preference.AppPref;
import com.renvemex.livevideo.AppTestRunner;
import com.renvemex.livevideo.Cloud;
import com.renvemex.livevideo.Ui;
import com.renvemex.livevideo.ui.main.MainActivity;
import com.renvemex.livevideo.ui.setting.SettingActivity;

@RunWith(AppTestRunner.class)
public class LoginReportTest {

	@Test
	public void firstStartAndLastStopAreReportedOnlyWhileLoggedIn() throws Exception {
		String was = Cloud.id("was");
		Cloud.logOut();
		// A stored user id without a login. Any report made while logged out would appear under
		// this id in the final check.
		AppPref.getInstance().putString("user_id", was);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		main.pause().stop().destroy();

		final String me = Cloud.id("me");
		Cloud.logIn(me);
		main = Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(me, "login");
		// Going from one screen to another is no report.
		ActivityController<SettingActivity> setting = Robolectric.buildActivity(SettingActivity.class).setup();
		// main stops while setting is still started. The expected flags therefore hold a single
		// logout, which may only come once both screens have stopped.
		main.pause().stop();
		setting.pause().stop();
		waitFor(me, "login,logout");
		main.destroy();
		setting.destroy();
		// Once these reports are in, any of the logged-out round would be too.
		assertEquals("", Cloud.reports(was));
	}

	/**
	 * Polls until the flags equal the expected text exactly, so an extra report makes the wait
	 * time out.
	 */
	private static void waitFor(final String user, final String flags) throws Exception {
		Ui.waitFor(flags, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return flags.equals(Cloud.reports(user));
			}
		});
	}
}
