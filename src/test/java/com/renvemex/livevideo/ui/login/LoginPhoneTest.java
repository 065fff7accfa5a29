/*
 * Drives the phone-number login screen through Robolectric against the backend that Cloud seeds.
 * It covers a successful login that reaches the main screen, a wrong password, and an unknown
 * number that is offered registration. It also checks that the field validation follows the zone
 * chosen from the network operator. The submit and type helpers fill both fields and tap next, and
 * submit polls until a toast, a ButtonDialog or a started activity shows the screen has answered.
 * Each activity controller is paused, stopped and destroyed before its test returns.
 */
package com.renvemex.livevideo.ui.login;

import static com.renvemex.livevideo.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.renvemex.component.dialog.ButtonDialog;
import com.renvemex.component.preference.AppPref;
import com.renvemex.livevideo.AppTestRunner;
import com.renvemex.livevideo.Cloud;
import com.renvemex.livevideo.R;
import com.renvemex.livevideo.Ui;
import com.renvemex.livevideo.ui.main.MainActivity;

@RunWith(AppTestRunner.class)
public class LoginPhoneTest {

	@Test
	public void knownNumberLogsInAndTheDrawerShowsTheUser() throws Exception {
		String phone = newPhone();
		String nick = "nick-" + phone;
		// Seeds an account with this password and nickname so the login below has a known user to
		// find.
		Cloud.user(phone, "secret1", nick);

		ActivityController<LoginPhoneActivity> c = Robolectric.buildActivity(LoginPhoneActivity.class).setup();
		LoginPhoneActivity screen = c.get();
		// With no network operator set, the screen opens on the China zone.
		assertEquals("中国(+86)", text(screen, R.id.tv_country));
		Intent next = submit(screen, phone, "secret1");
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// The login screen is torn down before the main screen is built from the returned intent.
		c.pause().stop().destroy();

		final String wanted = nick;
		// MainActivity shows the nickname from AppPref, which is filled asynchronously after
		// login. Without this wait the drawer could read an empty nickname.
		Ui.waitFor("detail row read", new Callable<Boolean>() {
			public Boolean call() {
				return wanted.equals(AppPref.getInstance().getString("user_nickname", ""));
			}
		});
		ActivityController<MainActivity> m = Robolectric.buildActivity(MainActivity.class, next).setup();
		assertEquals(nick, text(m.get(), R.id.main_user_name));
		m.pause().stop().destroy();
	}

	@Test
	public void wrongPasswordAndUnknownNumber() throws Exception {
		String phone = newPhone();
		Cloud.user(phone, "secret1", "nick-" + phone);
		ActivityController<LoginPhoneActivity> c = Robolectric.buildActivity(LoginPhoneActivity.class).setup();
		LoginPhoneActivity screen = c.get();
		// The intent is ignored because a wrong password answers with a toast, and the assertion
		// below checks it.
		submit(screen, phone, "secret2");
		assertEquals(screen.getString(R.string.login_password_error), ShadowToast.getTextOfLatestToast());

		String unknown = newPhone();
		// The same screen is reused. submit resets the toast and dialog shadows first, so this
		// wait ends only on the new answer.
		submit(screen, unknown, "secret1");
		ButtonDialog offer = (ButtonDialog) ShadowDialog.getLatestDialog();
		assertEquals("手机号码 " + unknown + " 还没有注册，是否现在注册？", text(offer, R.id.dialogcontent));
		// Accepting the offer opens registration with the typed number passed as the "phoneNumber"
		// extra.
		offer.findViewById(R.id.sure_but).performClick();
		Intent regist = shadowOf(screen).getNextStartedActivity();
		assertEquals(RegistGetCodeActivity.class.getName(), regist.getComponent().getClassName());
		assertEquals(unknown, regist.getStringExtra("phoneNumber"));
		c.pause().stop().destroy();
	}

	@Test
	public void fieldChecksFollowTheCountryOfTheNetwork() throws Exception {
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setNetworkOperatorName("T-Mobile");
		// The operator values are set before the activity is built, because the screen picks its
		// zone on setup; the assertion below shows it chose the US zone.
		shadowOf(tm).setNetworkOperator("310260");
		ActivityController<LoginPhoneActivity> c = Robolectric.buildActivity(LoginPhoneActivity.class).setup();
		LoginPhoneActivity screen = c.get();
		assertEquals("美国(+1)", text(screen, R.id.tv_country));

		// Both fields are still empty here, so the toast asks for the phone and the password
		// together.
		screen.findViewById(R.id.btn_next).performClick();
		Ui.waitToast(screen.getString(R.string.smssdk_write_mobile_phone_and_pass));
		type(screen, "", "secret1");
		assertEquals(screen.getString(R.string.smssdk_write_mobile_phone), ShadowToast.getTextOfLatestToast());
		type(screen, "2015550123", "");
		assertEquals(screen.getString(R.string.regist_phone_password_hint), ShadowToast.getTextOfLatestToast());
		// A mainland-style number is rejected under the US zone, which shows the number check
		// follows the selected zone and not a fixed pattern.
		type(screen, "13912345678", "secret1");
		assertEquals(screen.getString(R.string.smssdk_write_right_mobile_phone), ShadowToast.getTextOfLatestToast());
		c.pause().stop().destroy();
	}

	/** An unused mainland mobile number. */
	public static String newPhone() {
		// Example: if nanoTime mod 10^8 is 12345, adding 10^8 gives "100012345". Dropping the
		// leading 1 leaves "00012345", and the result is "13900012345". Adding 10^8 keeps the
		// zero-padded eight digits, so the number always has 11 digits.
		return "139" + String.valueOf(System.nanoTime() % 100000000 + 100000000).substring(1);
	}

	/** Types both fields, taps next and waits for a toast, a dialog or the next screen. */
	private static Intent submit(final LoginPhoneActivity screen, String phone, String password) throws Exception {
		// Clearing the shadows stops a toast or dialog from an earlier submit from ending this
		// wait at once.
		ShadowToast.reset();
		ShadowDialog.reset();
		type(screen, phone, password);
		final Intent[] next = new Intent[1];
		// The poll stores any started intent as it checks. The method returns null when the answer
		// was a toast or a dialog.
		Ui.waitFor("an answer", new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(screen).getNextStartedActivity();
				return next[0] != null || ShadowToast.getTextOfLatestToast() != null
						|| ShadowDialog.getLatestDialog() instanceof ButtonDialog;
			}
		});
		return next[0];
	}

	private static void type(LoginPhoneActivity screen, String phone, String password) {
		((EditText) screen.findViewById(R.id.et_write_phone)).setText(phone);
		((EditText) screen.findViewById(R.id.et_write_phone_password)).setText(password);
		screen.findViewById(R.id.btn_next).performClick();
	}
}
