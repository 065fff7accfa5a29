package com.renvemex.livevideo.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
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
import org.robolectric.shadows.ShadowToast;

import cn.bmob.v3.BmobUser;

import com.renvemex.livevideo.AppTestRunner;
import com.renvemex.livevideo.Cloud;
import com.renvemex.livevideo.R;
import com.renvemex.livevideo.Ui;
import com.renvemex.livevideo.bean.bmob.UserObject;
import com.renvemex.livevideo.ui.main.MainActivity;

@RunWith(AppTestRunner.class)
public class PirateNumberDialogTest {

	@Test
	public void afterSignUpTheChosenNumberIsSavedToTheDetailRow() throws Exception {
		String weiboId = "weibo-" + System.nanoTime();
		System.setProperty("livevideo.share.SinaWeibo.userId", weiboId);
		Intent main = LoginTest.tapAndWait(R.id.login_sina_btn);
		final String userId = BmobUser.getCurrentUser(RuntimeEnvironment.getApplication(), UserObject.class)
				.getObjectId();
		Ui.waitFor("detail row saved", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return Cloud.detail(userId) != null;
			}
		});

		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, main).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		PirateNumberDialog dialog = (PirateNumberDialog) ShadowDialog.getLatestDialog();
		EditText field = (EditText) dialog.findViewById(R.id.dialog_pirate_number_edittext);
		assertEquals(weiboId, field.getText().toString());

		field.setText(" 123 ");
		dialog.findViewById(R.id.dialog_pirate_number_sure).performClick();
		assertEquals(dialog.getContext().getString(R.string.login_setting_pirate_number_tips),
				ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());

		final String chosen = "hd" + System.nanoTime() % 100000;
		field.setText(chosen);
		dialog.findViewById(R.id.dialog_pirate_number_sure).performClick();
		assertFalse(dialog.isShowing());
		Ui.waitFor("number saved", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return chosen.equals(Cloud.detail(userId).getPirateNumber());
			}
		});
		c.pause().stop().destroy();
	}
}
