/*
 * Follows a Twitter share from the share dialog to ShareEditPageActivity. The dialog is shown on a
 * SettingActivity host; tapping Twitter closes it and starts the edit page, which the test builds
 * from the captured intent after authorizing the Twitter platform in ShareSDK. The edit page must
 * refuse empty text with a toast and stay open, then send non-empty text and finish.
 */
package com.renvemex.livevideo.ui.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.twitter.Twitter;

import com.renvemex.livevideo.AppTestRunner;
import com.renvemex.livevideo.R;
import com.renvemex.livevideo.ui.setting.SettingActivity;

@RunWith(AppTestRunner.class)
public class ShareTest {

	@Test
	public void twitterShareIsEditedAndSent() throws Exception {
		ActivityController<SettingActivity> host = Robolectric.buildActivity(SettingActivity.class).setup();
		ShareUtil.getInstance().showShareTwitterFacebookDialog(host.get(), 2);
		// The dialog just shown is the latest one Robolectric recorded.
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.dialog_share_twitter).performClick();
		assertFalse(dialog.isShowing());
		Intent next = shadowOf(host.get()).getNextStartedActivity();
		assertEquals(ShareEditPageActivity.class.getName(), next.getComponent().getClassName());
		// The host is torn down before the edit page is built from the captured intent.
		host.pause().stop().destroy();

		ShareSDK.getPlatform(Twitter.NAME).authorize(); // the user signed in with Twitter
		ActivityController<ShareEditPageActivity> controller = Robolectric.buildActivity(ShareEditPageActivity.class, next)
				.setup();
		ShareEditPageActivity edit = controller.get();
		assertEquals(edit.getString(R.string.share_to_twitter),
				((TextView) edit.findViewById(R.id.common_title_bar_back_title)).getText().toString());
		EditText text = (EditText) edit.findViewById(R.id.share_edit_edittext);
		// The edit box starts filled with the share_text_four string.
		assertEquals(edit.getString(R.string.share_text_four), text.getText().toString());

		edit.findViewById(R.id.share_edit_content_clear).performClick();
		// Sending with the cleared box must only toast and leave the page open.
		edit.findViewById(R.id.common_title_bar_back_right).performClick();
		assertEquals(edit.getString(R.string.share_text_is_empty), ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());

		text.setText("come and watch");
		edit.findViewById(R.id.common_title_bar_back_right).performClick();
		// With text present the send goes through, a toast confirms it and the page finishes.
		assertEquals(edit.getString(R.string.share_has_send), ShadowToast.getTextOfLatestToast());
		assertTrue(edit.isFinishing());
		controller.pause().stop().destroy();
		ShareSDK.getPlatform(Twitter.NAME).removeAccount(); // the sign-in is process-wide
	}
}
