/*
 * Runs the phone sign-up flow: the number-and-password screen, its confirmation and
 * already-registered dialogs, and the code screen. The code screen tests cover the resend
 * countdown, a wrong code, a code read from an incoming SMS, and the confirmation before leaving.
 * Codes are read back from what the SMS library logs under the "SMSSDK" tag. Incoming messages are
 * built as PDU bytes and sent as SMS_RECEIVED broadcasts. The last test switches
 * HdTvApplication.isBmob off to make sign-up fail, and then checks that closing the screen
 * unregisters its SMS receiver.
 */
package com.renvemex.livevideo.ui.login;

import static com.renvemex.livevideo.Ui.text;
import static com.renvemex.livevideo.ui.login.LoginPhoneTest.newPhone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import cn.smssdk.SMSSDK;

import com.renvemex.component.dialog.ButtonDialog;
import com.renvemex.component.preference.AppPref;
import com.renvemex.livevideo.AppTestRunner;
import com.renvemex.livevideo.Cloud;
import com.renvemex.livevideo.R;
import com.renvemex.livevideo.Ui;
import com.renvemex.livevideo.app.HdTvApplication;
import com.renvemex.livevideo.ui.main.MainActivity;

@RunWith(AppTestRunner.class)
public class RegistTest {

	@Test
	public void aFreeNumberGetsACodeAndSignsUp() throws Exception {
		String phone = newPhone();
		ActivityController<RegistGetCodeActivity> c = Robolectric.buildActivity(RegistGetCodeActivity.class).setup();
		RegistGetCodeActivity screen = c.get();
		type(screen, phone, "secret1");
		ButtonDialog confirm = waitForDialog();
		assertEquals("我们将发送验证码短信到 +86 " + phone + "，请确认号码无误", text(confirm, R.id.dialogcontent));
		confirm.findViewById(R.id.sure_but).performClick();
		Intent next = Ui.started("next screen", screen);
		c.pause().stop().destroy();
		assertEquals(RegistSendCodeActivity.class.getName(), next.getComponent().getClassName());
		// "code" carries the dialing code of the chosen zone, here China's default 86, without a
		// plus sign.
		assertEquals("86", next.getStringExtra("code"));

		ActivityController<RegistSendCodeActivity> s = Robolectric.buildActivity(RegistSendCodeActivity.class, next).setup();
		RegistSendCodeActivity codeScreen = s.get();
		assertEquals(phone, text(codeScreen, R.id.tv_phone));
		((EditText) codeScreen.findViewById(R.id.et_put_identify)).setText(lastCode(phone));
		codeScreen.findViewById(R.id.btn_submit).performClick();
		Intent main = Ui.started("next screen", codeScreen);
		s.pause().stop().destroy();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("msg_user_regist_success", main.getAction());
		assertEquals(phone, AppPref.getInstance().getString("user_phone_number", ""));
		// Account type 1 marks a phone account, where Weibo gave 2 and WeChat 5.
		assertEquals(1, AppPref.getInstance().getInt("user_account_type", 0));
	}

	@Test
	public void shortPasswordAndATakenNumber() throws Exception {
		String phone = newPhone();
		Cloud.user(phone, "secret1", "nick-" + phone);
		ActivityController<RegistGetCodeActivity> c = Robolectric.buildActivity(RegistGetCodeActivity.class).setup();
		RegistGetCodeActivity screen = c.get();
		type(screen, phone, "12345");
		// Five characters are refused and six are accepted, so the minimum password length is six.
		Ui.waitToast(screen.getString(R.string.regist_password_error_tips));
		type(screen, phone, "123456");
		ButtonDialog taken = waitForDialog();
		assertEquals("手机号码 " + phone + " 已注册，请直接登录", text(taken, R.id.dialogcontent));
		// Confirming sends the user to phone login with the number already filled in.
		taken.findViewById(R.id.sure_but).performClick();
		Intent login = shadowOf(screen).getNextStartedActivity();
		assertEquals(LoginPhoneActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(phone, login.getStringExtra("phoneNumber"));
		c.pause().stop().destroy();
	}

	@Test
	public void codeScreenCountsDownResendsRejectsReadsSmsAndAsksBeforeLeaving() throws Exception {
		String phone = newPhone();
		ActivityController<RegistSendCodeActivity> s = codeScreen(phone);
		RegistSendCodeActivity screen = s.get();
		// Either value is accepted because one tick may already have run by the time the text is
		// read.
		assertTrue(text(screen, R.id.regist_timer_count).matches("(59|60)秒后可重新获取"));
		assertFalse(screen.findViewById(R.id.regist_timer_count).isEnabled());

		// Sixty seconds of looper time runs the countdown out, and the label becomes an enabled
		// resend button.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("重新获取验证码", text(screen, R.id.regist_timer_count));
		assertTrue(screen.findViewById(R.id.regist_timer_count).isEnabled());
		screen.findViewById(R.id.regist_timer_count).performClick();
		Ui.waitToast(screen.getString(R.string.smssdk_virificaition_code_sent));
		// The code is read from the log only after the resend toast, so it is the new code.
		String code = lastCode(phone);
		assertTrue(text(screen, R.id.regist_timer_count).endsWith("秒后可重新获取"));

		EditText field = (EditText) screen.findViewById(R.id.et_put_identify);
		// The wrong code is picked to differ from the real one, even in the unlikely case that the
		// real code is "0000".
		field.setText(code.equals("0000") ? "0001" : "0000");
		screen.findViewById(R.id.btn_submit).performClick();
		Ui.waitToast(screen.getString(R.string.smssdk_virificaition_code_wrong));

		screen.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[] { deliverPdu("【直播】验证码 " + code + "，请勿泄露") }).putExtra("format", "3gpp"));
		// Idling delivers the broadcast, and the screen's receiver copies the four-digit code out
		// of the message text into the field.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(code, field.getText().toString());

		screen.findViewById(R.id.common_title_bar_back_right).performClick();
		ButtonDialog ask = (ButtonDialog) ShadowDialog.getLatestDialog();
		assertEquals(screen.getString(R.string.smssdk_close_identify_page_dialog), text(ask, R.id.dialogcontent));
		assertFalse(screen.isFinishing());
		// Leaving needs this confirmation. Before it the screen stays open, and after it the
		// screen finishes.
		ask.findViewById(R.id.sure_but).performClick();
		assertTrue(screen.isFinishing());
		s.pause().stop().destroy();
	}

	@Test
	public void aRightCodeWithBmobOffIsAFailedSignUpAndAClosedScreenLeavesNoSmsReceiver() throws Exception {
		String phone = newPhone();
		ActivityController<RegistSendCodeActivity> s = codeScreen(phone);
		RegistSendCodeActivity screen = s.get();
		// A code screen built directly has sent no code, so one is requested here. The screen
		// still shows the sent toast for it.
		SMSSDK.getVerificationCode("86", phone, null);
		Ui.waitToast(screen.getString(R.string.smssdk_virificaition_code_sent));
		// The code check passes, but sign-up fails with isBmob false. The finally block restores
		// the flag so later tests sign up normally.
		HdTvApplication.isBmob = false;
		try {
			((EditText) screen.findViewById(R.id.et_put_identify)).setText(lastCode(phone));
			screen.findViewById(R.id.btn_submit).performClick();
			Ui.waitToast(screen.getString(R.string.regist_fail));
		} finally {
			HdTvApplication.isBmob = true;
		}
		assertFalse(screen.isFinishing());
		s.pause().stop().destroy();
		// Destroying the screen must unregister its SMS receiver, so no receiver matches the
		// broadcast afterwards.
		assertFalse(shadowOf(RuntimeEnvironment.getApplication())
				.hasReceiverForIntent(new Intent("android.provider.Telephony.SMS_RECEIVED")));
	}

	private static void type(RegistGetCodeActivity screen, String phone, String password) {
		// Clearing the shadows lets waitToast and waitForDialog see only what this tap produces.
		ShadowToast.reset();
		ShadowDialog.reset();
		((EditText) screen.findViewById(R.id.et_write_phone)).setText(phone);
		((EditText) screen.findViewById(R.id.et_write_phone_password)).setText(password);
		screen.findViewById(R.id.btn_next).performClick();
	}

	private static ButtonDialog waitForDialog() throws Exception {
		Ui.waitFor("a dialog", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() instanceof ButtonDialog;
			}
		});
		return (ButtonDialog) ShadowDialog.getLatestDialog();
	}

	/** The code the SMS service logged for this number, as its user reads it from the SMS. */
	private static String lastCode(String phone) {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SMSSDK");
		String line = logs.get(logs.size() - 1).msg;
		// The assertion message is the logged line itself, so a failure shows which number or text
		// was logged instead.
		assertTrue(line, line.startsWith("verification code for +86 " + phone + ": "));
		// Example: "verification code for +86 13900012345: 4821" gives "4821"; the last four
		// characters are the code.
		return line.substring(line.length() - 4);
	}

	/** An incoming SMS (SMS-DELIVER, UCS-2 text) from 106900. */
	private static byte[] deliverPdu(String body) throws Exception {
		// UCS-2 text is written as UTF-16BE, two bytes per character. The message used above has
		// 17 characters, so 34 bytes.
		byte[] text = body.getBytes("UTF-16BE");
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(new byte[] { 0x00, 0x04, 0x06, (byte) 0x81, 0x01, (byte) 0x96, 0x00, 0x00, 0x08,
				0x52, 0x10, 0x10, 0x21, 0x43, 0x65, 0x00, (byte) text.length });
		pdu.write(text);
		return pdu.toByteArray();
	}

	/** The code screen for phone in China, as the number screen opens it. */
	private static ActivityController<RegistSendCodeActivity> codeScreen(String phone) {
		// These are the extras the code screen reads. Only "code" carries the dialing code, while
		// "formatedPhone" carries the number with its plus sign and code.
		Intent intent = new Intent().putExtra("phone", phone).putExtra("password", "secret1").putExtra("code", "86")
				.putExtra("formatedPhone", "+86 " + phone);
		return Robolectric.buildActivity(RegistSendCodeActivity.class, intent).setup();
	}
}
