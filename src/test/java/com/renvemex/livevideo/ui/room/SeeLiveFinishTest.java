/*
 * Tests the screen a viewer sees after a broadcast ends. It writes a black JPEG to the path
 * SeeLiveActivity uses for its captured frame, then opens the screen with title and tips extras.
 * It checks those texts, waits for the blurred background image, and checks that the invite button
 * opens the share popup. A second launch without extras must fall back to the live_finish title.
 */
package com.renvemex.livevideo.ui.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.renvemex.livevideo.AppTestRunner;
import com.renvemex.livevideo.R;
import com.renvemex.livevideo.Ui;
import com.renvemex.livevideo.widget.pop.SharePopupBottom;

/** The viewer's finish screen (SeeLiveFinishActivity). */
@RunWith(AppTestRunner.class)
public class SeeLiveFinishTest {

	@Test
	public void showsTitleTipsLastFrameAndInvites() throws Exception {
		// The image is written before the activity starts, so the blur view has a file to load
		// when it reads this path.
		File frame = new File(SeeLiveActivity.TAKE_SEE_PICTURE_IMG_PATH);
		frame.getParentFile().mkdirs();
		Bitmap black = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
		black.eraseColor(Color.BLACK);
		FileOutputStream out = new FileOutputStream(frame);
		// A 64x36 frame at JPEG quality 90 is enough to give the blur view a decodable image.
		black.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SeeLiveFinishActivity.class)
				.putExtra("title", "直播已结束").putExtra("tips", "欢迎下次再来");
		ActivityController<SeeLiveFinishActivity> c = Robolectric.buildActivity(SeeLiveFinishActivity.class, intent)
				.setup();
		final SeeLiveFinishActivity a = c.get();
		assertEquals("直播已结束", ((TextView) a.findViewById(R.id.common_title_bar_back_title)).getText().toString());
		assertEquals("欢迎下次再来", ((TextView) a.findViewById(R.id.tv_tips)).getText().toString());
		// The background is set after setup returns, so it is polled instead of asserted.
		Ui.waitFor("background", new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) a.findViewById(R.id.iv_blur)).getDrawable() != null;
			}
		});
		a.findViewById(R.id.btn_call_friend).performClick();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof SharePopupBottom);
		c.pause().stop().destroy();

		// An intent with no extras must make the title fall back to the live_finish string.
		c = Robolectric.buildActivity(SeeLiveFinishActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SeeLiveFinishActivity.class)).setup();
		assertEquals(c.get().getString(R.string.live_finish),
				((TextView) c.get().findViewById(R.id.common_title_bar_back_title)).getText().toString());
		c.pause().stop().destroy();
	}
}
