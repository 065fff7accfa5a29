/*
 * Checks the cover picker on the prepare screen with native graphics, so bitmaps are really
 * decoded, cropped and scaled. On the album path a generated 800x600 JPEG goes back as the album
 * result, prepare starts the cropper with a 69:53 aspect, the cropper's saved result is handed
 * back, and the cover view must show a 520x400 bitmap with one new cover file on disk. On the
 * camera path the capture intent must write to CAMERA_TEMP_IMG_PATH and that same Uri must reach
 * the cropper. The share panel's rows are then checked with Define.IS_FOREIGN_VERSION off and on.
 */
package com.renvemex.livevideo.ui.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import com.renvemex.component.views.cropImage.CropImageActivity;
import com.renvemex.component.views.cropImage.ScanSinglePhotoActivity;
import com.renvemex.livevideo.AppTestRunner;
import com.renvemex.livevideo.R;
import com.renvemex.livevideo.help.Define;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrepareLiveTest {

	@Test
	public void coverFromTheAlbumIsCroppedTo69By53ShownAndSaved() throws Exception {
		LiveData.anchor("主播");
		ActivityController<PrepareLiveActivity> c = Robolectric.buildActivity(PrepareLiveActivity.class).setup();
		PrepareLiveActivity prepare = c.get();
		((EditText) prepare.findViewById(R.id.prepare_live_edittext)).setText("我的直播");
		// Typing a title hides the hint view over the editor.
		assertEquals(View.GONE, prepare.findViewById(R.id.prepare_live_edittext_hint).getVisibility());

		// Tapping the cover opens a picker dialog; its album entry must start
		// ScanSinglePhotoActivity for a result.
		prepare.findViewById(R.id.prepare_live_cover).performClick();
		Dialog menu = ShadowDialog.getLatestDialog();
		assertTrue(menu.isShowing());
		menu.findViewById(R.id.dialog_select_photo_from_album).performClick();
		ShadowActivity.IntentForResult album = shadowOf(prepare).getNextStartedActivityForResult();
		assertEquals(ScanSinglePhotoActivity.class.getName(), album.intent.getComponent().getClassName());

		// 800x600 has a ratio of 1.333, wider than 69:53 at about 1.302, so the cropper has to
		// trim the sides.
		File photo = photo(800, 600);
		// The album hands back the chosen file in the picPath extra, and prepare must pass it on
		// to the cropper.
		shadowOf(prepare).receiveResult(album.intent, Activity.RESULT_OK, new Intent().putExtra("picPath", photo.getPath()));
		ShadowActivity.IntentForResult crop = shadowOf(prepare).getNextStartedActivityForResult();
		assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
		assertEquals(69, crop.intent.getIntExtra("aspectX", 0));
		assertEquals(53, crop.intent.getIntExtra("aspectY", 0));

		// The cropper runs as a real activity built from prepare's request; pressing save sets its
		// result code and intent, which are delivered to prepare as if the cropper had finished.
		CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
		cropper.findViewById(R.id.save).performClick();
		shadowOf(prepare).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

		// The casts assume the cover view now holds a BitmapDrawable; the asserted 520x400 is the
		// size prepare shows and saves.
		Bitmap shown = ((BitmapDrawable) ((ImageView) prepare.findViewById(R.id.prepare_live_cover)).getDrawable()).getBitmap();
		assertEquals(520, shown.getWidth());
		assertEquals(400, shown.getHeight());
		// Subtracting 1000 ms from the photo's time lets a cover written within the same second
		// still count, since file times can be coarse.
		assertEquals(1, coverFilesNewerThan(photo.lastModified() - 1000));
		c.pause().stop().destroy();
	}

	@Test
	public void cameraPhotoGoesToTheCropperAndTheSharePanelFollowsTheForeignSwitch() throws Exception {
		LiveData.anchor("主播");
		ActivityController<PrepareLiveActivity> c = Robolectric.buildActivity(PrepareLiveActivity.class).setup();
		PrepareLiveActivity prepare = c.get();
		prepare.findViewById(R.id.prepare_live_cover).performClick();
		// The carmera id is spelled as the layout declares it.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_select_photo_from_carmera).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(prepare).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera app is told where to write through EXTRA_OUTPUT, so the photo ends up at that
		// path, not in the result.
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals(PrepareLiveActivity.CAMERA_TEMP_IMG_PATH, output.getPath());
		// A null result intent is enough here: prepare must take the photo from the output Uri it
		// chose.
		shadowOf(prepare).receiveResult(camera.intent, Activity.RESULT_OK, null);
		ShadowActivity.IntentForResult crop = shadowOf(prepare).getNextStartedActivityForResult();
		assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
		assertEquals(output, crop.intent.getData());
		// With IS_FOREIGN_VERSION at its false default the WeChat row shows and the tf row is
		// hidden.
		assertEquals(View.VISIBLE, prepare.findViewById(R.id.prepare_live_wechat_content).getVisibility());
		assertEquals(View.GONE, prepare.findViewById(R.id.prepare_live_tf_content).getVisibility());
		c.pause().stop().destroy();

		// The static flag only affects screens set up after it changes, so a fresh prepare screen
		// is built; finally sets it back for later tests even when an assert fails.
		Define.IS_FOREIGN_VERSION = true;
		try {
			c = Robolectric.buildActivity(PrepareLiveActivity.class).setup();
			assertEquals(View.GONE, c.get().findViewById(R.id.prepare_live_wechat_content).getVisibility());
			assertEquals(View.VISIBLE, c.get().findViewById(R.id.prepare_live_tf_content).getVisibility());
			c.pause().stop().destroy();
		} finally {
			Define.IS_FOREIGN_VERSION = false;
		}
	}

	/**
	 * Writes a solid blue w by h ARGB bitmap as a JPEG at quality 90 into a temp file; only its
	 * size matters to the test.
	 */
	private static File photo(int w, int h) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		File file = File.createTempFile("album", ".jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	/**
	 * Counts non-empty files in COVER_IMAGE_FOLDER named as digits plus .jpg and modified at or
	 * after time; listFiles returns null for a missing folder, which counts as 0.
	 */
	private static int coverFilesNewerThan(long time) {
		int n = 0;
		File[] files = new File(com.renvemex.livevideo.utils.SDCardUtil.COVER_IMAGE_FOLDER).listFiles();
		for (File f : files == null ? new File[0] : files) {
			if (f.getName().matches("\\d+\\.jpg") && f.lastModified() >= time && f.length() > 0) {
				n++;
			}
		}
		return n;
	}
}
