/*
 * Exercises the main login screen: Weibo and WeChat sign-in, the agreement checkbox and its page,
 * the phone-login and registration buttons, and the two-press back exit. Social sign-in is driven
 * by system properties that carry a fresh user id. The tests then read the account type and ids
 * from AppPref and count the backend detail rows. tapAndWait builds a fresh login screen per tap
 * and returns the intent it starts, and PirateNumberDialogTest reuses it. weiboRows asks the
 * backend through UserDetailObject and hands the answer to a Got.
 */
package com.renvemex.livevideo.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.bmob.v3.listener.FindListener;

import com.renvemex.component.preference.AppPref;
import com.renvemex.livevideo.AppTestRunner;
import com.renvemex.livevideo.Got;
import com.renvemex.livevideo.R;
import com.renvemex.livevideo.Ui;
import com.renvemex.livevideo.bean.bmob.UserDetailObject;
import com.renvemex.livevideo.ui.main.MainActivity;
import com.renvemex.livevideo.ui.pub.WebViewActivity;

@RunWith(AppTestRunner.class)
public class LoginTest {

	@Test
	public void weiboSignsUpANewAccountAndLogsInAKnownOne() throws Exception {
		// The id changes on every run, so the first tap meets no existing account and must sign
		// up.
		final String weiboId = "weibo-" + System.nanoTime();
		System.setProperty("livevideo.share.SinaWeibo.userId", weiboId);

		Intent first = tapAndWait(R.id.login_sina_btn);
		assertEquals(MainActivity.class.getName(), first.getComponent().getClassName());
		// The "msg_user_regist_success" action marks a sign-up. The second tap below has no
		// action, which marks a plain login.
		assertEquals("msg_user_regist_success", first.getAction());
		assertEquals(2, AppPref.getInstance().getInt("user_account_type", 0));
		assertEquals(weiboId, AppPref.getInstance().getString("user_weibo_number", ""));

		// The second tap must not start before the detail row exists. Otherwise it could sign up a
		// second time instead of logging in.
		Ui.waitFor("detail row saved", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return weiboRows(weiboId) == 1;
			}
		});
		Intent again = tapAndWait(R.id.login_sina_btn);
		assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());
		assertNull(again.getAction());
		// Still exactly one row, so logging in with a known Weibo id creates no duplicate.
		assertEquals(1, weiboRows(weiboId));
	}

	@Test
	public void wechatAccountGetsAFourDigitPirateNumber() throws Exception {
		System.setProperty("livevideo.share.Wechat.userId", "wechat-" + System.nanoTime());
		assertEquals("msg_user_regist_success", tapAndWait(R.id.login_wechat_btn).getAction());
		assertEquals(5, AppPref.getInstance().getInt("user_account_type", 0));
		// The pattern accepts 1000 to 9999: four digits with no leading zero.
		assertTrue(AppPref.getInstance().getString("user_pirate_number", "").matches("[1-9]\\d{3}"));
	}

	@Test
	public void buttonsAgreementAndBackTwice() throws Exception {
		ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
		LoginActivity login = c.get();
		assertEquals(View.VISIBLE, login.findViewById(R.id.login_sina_btn).getVisibility());
		assertEquals(View.GONE, login.findViewById(R.id.login_foreign_layout).getVisibility());

		ImageView box = (ImageView) login.findViewById(R.id.iv_agreement);
		// The box starts checked, so the first click shows the unchecked drawable and the second
		// restores the checked one.
		box.performClick();
		assertEquals(R.drawable.regist_uncheckbox, shadowOf(box.getDrawable()).getCreatedFromResId());
		box.performClick();
		assertEquals(R.drawable.regist_checkbox, shadowOf(box.getDrawable()).getCreatedFromResId());

		login.findViewById(R.id.tv_agreement).performClick();
		Intent web = shadowOf(login).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		ActivityController<WebViewActivity> wc = Robolectric.buildActivity(WebViewActivity.class, web).setup();
		WebView page = (WebView) wc.get().findViewById(R.id.web);
		// The agreement page is loaded as HTML data, not from a URL, so its content is checked
		// through the last loadDataWithBaseURL call.
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<h3>用户协议</h3>"));
		wc.pause().stop().destroy();

		login.findViewById(R.id.login_phone_btn).performClick();
		assertEquals(LoginPhoneActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		login.findViewById(R.id.login_regist_btn).performClick();
		assertEquals(RegistGetCodeActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());

		// The first back press only warns with a toast and does not finish the screen.
		login.onBackPressed();
		assertEquals(login.getString(R.string.exit_app), ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		// A short real pause comes between the two presses, and the second press then finishes the
		// screen.
		Thread.sleep(5);
		login.onBackPressed();
		assertTrue(login.isFinishing());
		// Not idled or destroyed: the queued "msg_exit_app" would end the JVM in any MainActivity
		// still registered; Robolectric drops it when the test ends.
	}

	@Test
	public void withoutTheAgreementNoSignInStarts() throws Exception {
		ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
		LoginActivity login = c.get();
		// A single click unchecks the box, which starts checked.
		login.findViewById(R.id.iv_agreement).performClick();
		login.findViewById(R.id.login_phone_btn).performClick();
		login.findViewById(R.id.login_regist_btn).performClick();
		// Idling lets any delayed work run, so the null check below would catch a start that was
		// merely queued.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals("请先同意用户协议", ShadowToast.getTextOfLatestToast());
		c.pause().stop().destroy();
	}

	/** Taps a sign-in button on a new login screen and waits for the screen it starts. */
	static Intent tapAndWait(int button) throws Exception {
		// A new screen per call gives each tap a clean agreement state and a clean list of started
		// activities.
		ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
		LoginActivity login = c.get();
		login.findViewById(button).performClick();
		// Ui.started waits for the screen to start an activity. The controller is then destroyed,
		// but the returned intent stays usable.
		Intent next = Ui.started("next screen", login);
		c.pause().stop().destroy();
		return next;
	}

	private static int weiboRows(String weiboId) throws Exception {
		final Got<List<UserDetailObject>> found = new Got<List<UserDetailObject>>();
		// The query answers through the listener. Success hands the list to found.ok(list), and an
		// error hands over the code through found.fail.
		new UserDetailObject().findObjectWithWeiboNumber(weiboId, new FindListener<UserDetailObject>() {
			public void onSuccess(List<UserDetailObject> list) {
				found.ok(list);
			}

			public void onError(int code, String msg) {
				found.fail(code);
			}
		});
		return found.ok().size();
	}
}
