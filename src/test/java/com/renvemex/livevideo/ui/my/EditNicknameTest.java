/*
 * Edits the nickname through EditProfileActivity and checks that an empty nickname is refused.
 * Each case compares what the screen, the toast and the server's stored nickname show.
 */
package com.renvemex.livevideo.ui.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.renvemex.livevideo.AppTestRunner;
import com.renvemex.livevideo.Cloud;
import com.renvemex.livevideo.R;
import com.renvemex.livevideo.Ui;
import com.renvemex.livevideo.bean.bmob.UserDetailObject;

@RunWith(AppTestRunner.class)
public class EditNicknameTest {

	@Test
	public void aNewNicknameIsSavedAndShownOnTheProfile() throws Exception {
		UserDetailObject me = Accounts.newUser("nick");
		Accounts.logIn(me);
		ActivityController<MyHomeActivity> homeController = Robolectric.buildActivity(MyHomeActivity.class).setup();
		final MyHomeActivity home = homeController.get();
		home.findViewById(R.id.iv_pen).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(EditProfileActivity.class.getName(), next.getComponent().getClassName());

		ActivityController<EditProfileActivity> controller = Robolectric.buildActivity(EditProfileActivity.class, next).setup();
		final EditProfileActivity edit = controller.get();
		EditText box = (EditText) edit.findViewById(R.id.et_content);
		assertEquals(me.getNickName(), box.getText().toString());
		// nanoTime keeps the name unique between runs, and the non-ASCII prefix makes the server
		// round trip carry such characters.
		final String name = "新名字" + System.nanoTime();
		box.setText(name);
		// The title bar's right button saves, and the activity finishing marks the save as
		// answered.
		edit.findViewById(R.id.common_title_bar_back_right).performClick();
		Ui.waitFor("saved", new Callable<Boolean>() {
			public Boolean call() {
				return edit.isFinishing();
			}
		});
		assertEquals(edit.getString(R.string.save) + edit.getString(R.string.success), ShadowToast.getTextOfLatestToast());
		assertEquals(name, Cloud.detail(me.getRelateUserId()).getNickName());
		controller.pause().stop().destroy();

		// The home screen is only paused and resumed, not rebuilt, yet must show the new name, so
		// the profile is expected to reload on resume.
		homeController.pause().resume();
		assertEquals(name, Ui.text(home, R.id.tv_nickname));
		homeController.pause().stop().destroy();
	}

	@Test
	public void anEmptyNicknameIsRefused() throws Exception {
		UserDetailObject me = Accounts.newUser("nick");
		Accounts.logIn(me);
		// Built without an intent. The edit box is cleared before saving, so the save must stop at
		// the toast and leave the server's name unchanged.
		ActivityController<EditProfileActivity> controller = Robolectric.buildActivity(EditProfileActivity.class).setup();
		EditProfileActivity edit = controller.get();
		((EditText) edit.findViewById(R.id.et_content)).setText("");
		edit.findViewById(R.id.common_title_bar_back_right).performClick();
		assertEquals(edit.getString(R.string.please_input_nickname), ShadowToast.getTextOfLatestToast());
		assertTrue(!edit.isFinishing());
		assertEquals(me.getNickName(), Cloud.detail(me.getRelateUserId()).getNickName());
		controller.pause().stop().destroy();
	}
}
