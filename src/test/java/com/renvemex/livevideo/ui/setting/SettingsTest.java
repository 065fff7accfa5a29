/*
 * Covers SettingActivity: the two weibo notice toggles stored in AppPref, sharing the app from a
 * popup grid, and the About screen with its website link. Each test builds activities with
 * Robolectric, clicks views by id and reads the result from preferences, toasts or the intent the
 * activity started. AppPref lasts for the whole process, so the toggle test writes both of its
 * keys first and sets the now key back to true at the end.
 */
package com.renvemex.livevideo.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import com.renvemex.component.preference.AppPref;
import com.renvemex.livevideo.AppTestRunner;
import com.renvemex.livevideo.R;
import com.renvemex.livevideo.Ui;
import com.renvemex.livevideo.ui.pub.WebViewActivity;

@RunWith(AppTestRunner.class)
public class SettingsTest {

	@Test
	public void weiboTogglesAreKeptAcrossRestarts() throws Exception {
		// Both keys start true so the result does not depend on what earlier tests left.
		AppPref.getInstance().putBoolean("setting_weibo_notice_later", true);
		AppPref.getInstance().putBoolean("setting_weibo_notice_now", true);
		ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
		controller.get().findViewById(R.id.setting_weibo_later_send_btn).performClick();
		// One tap flips later from true to false; the default of true in the read makes a missing
		// key fail too.
		assertFalse(AppPref.getInstance().getBoolean("setting_weibo_notice_later", true));
		controller.pause().stop().destroy();

		// After a restart the later toggle shows off: one tap turns it on again, the other one goes off.
		controller = Robolectric.buildActivity(SettingActivity.class).setup();
		controller.get().findViewById(R.id.setting_weibo_later_send_btn).performClick();
		controller.get().findViewById(R.id.setting_weibo_now_send_btn).performClick();
		// Each read's default is the opposite of the expected value, so only a stored value
		// passes.
		assertTrue(AppPref.getInstance().getBoolean("setting_weibo_notice_later", false));
		assertFalse(AppPref.getInstance().getBoolean("setting_weibo_notice_now", true));
		controller.pause().stop().destroy();
		AppPref.getInstance().putBoolean("setting_weibo_notice_now", true); // the store outlives this test
	}

	@Test
	public void shareTheAppToWechatFriends() throws Exception {
		ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
		final SettingActivity settings = controller.get();
		settings.findViewById(R.id.setting_share_to_friends).performClick();
		// The popup is taken as the latest one the application showed.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		GridView grid = (GridView) popup.getContentView().findViewById(R.id.gv);
		// The first cell of the share grid is the WeChat friends entry.
		assertEquals("微信好友", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.tv_name)).getText());
		// No view and an id of 0 are enough here: the click acts on position 0.
		grid.performItemClick(null, 0, 0);
		// Picking an entry closes the popup at once; the success toast comes later and is waited
		// for.
		assertFalse(popup.isShowing());
		Ui.waitToast(settings.getString(R.string.share_success));
		controller.pause().stop().destroy();
	}

	@Test
	public void aboutShowsTheVersionAndOpensTheWebsite() throws Exception {
		ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
		SettingActivity settings = controller.get();
		settings.findViewById(R.id.setting_about_app).performClick();
		Intent next = shadowOf(settings).getNextStartedActivity();
		assertEquals(AboutAppActivity.class.getName(), next.getComponent().getClassName());
		controller.pause().stop().destroy();

		ActivityController<AboutAppActivity> aboutController = Robolectric.buildActivity(AboutAppActivity.class, next).setup();
		AboutAppActivity about = aboutController.get();
		// The expected version comes from the PackageManager, so the check follows whatever
		// versionName the build carries.
		PackageInfo info = about.getPackageManager().getPackageInfo(about.getPackageName(), 0);
		assertEquals(info.versionName, ((TextView) about.findViewById(R.id.about_app_version)).getText().toString());
		TextView address = (TextView) about.findViewById(R.id.about_app_address);
		address.performClick();
		Intent web = shadowOf(about).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		// The link opened is the address text shown on the screen, under the official website
		// title.
		assertEquals(address.getText().toString(), web.getStringExtra("url"));
		assertEquals(about.getString(R.string.official_website_title), web.getStringExtra("title"));
		aboutController.pause().stop().destroy();
	}
}
