/*
 * Runs the avatar change on MyHomeActivity. A tap on the avatar opens a menu, the album choice
 * starts ScanSinglePhotoActivity, and a generated JPEG comes back. The crop request then runs on a
 * real CropImageActivity, and its result is fed back to the home screen, which uploads the image.
 * NATIVE graphics mode gives real bitmap drawing, so the JPEG and the crop hold actual pixels. One
 * test checks a successful upload; the other points the server property at localhost port 1 and
 * expects the failure toast.
 */
package com.renvemex.livevideo.ui.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import com.renvemex.component.preference.AppPref;
import com.renvemex.component.views.cropImage.CropImageActivity;
import com.renvemex.component.views.cropImage.ScanSinglePhotoActivity;
import com.renvemex.livevideo.AppTestRunner;
import com.renvemex.livevideo.Cloud;
import com.renvemex.livevideo.R;
import com.renvemex.livevideo.Ui;
import com.renvemex.livevideo.bean.bmob.UserDetailObject;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AvatarTest {

	private ActivityController<MyHomeActivity> controller;
	private MyHomeActivity home;

	/**
	 * Both tests call open, so controller is set by the time this runs.
	 */
	@After
	public void close() {
		controller.pause().stop().destroy();
	}

	@Test
	public void albumPictureIsCroppedUploadedAndBecomesTheAvatar() throws Exception {
		final UserDetailObject me = Accounts.newUser("avatar");
		Accounts.logIn(me);
		open();

		cropAndReturn(pickFromAlbum());
		Ui.waitToast(home.getString(R.string.upload_head_success));
		String url = AppPref.getInstance().getString("user_head_url", "");
		// The saved URL must point into the files path of the server named by the livevideo.server
		// property, and the server's detail row must hold the same URL.
		assertTrue(url, url.startsWith(System.getProperty("livevideo.server") + "/files/"));
		assertEquals(url, Cloud.detail(me.getRelateUserId()).getAvatarImageUrl());
		// The latest dialog is the loading dialog, and it must be down after a successful upload
		// too.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aFailedUploadSaysSoAndTakesTheLoadingDialogDown() throws Exception {
		Accounts.logIn(Accounts.newUser("avatar"));
		open();
		Intent crop = pickFromAlbum();
		String server = System.getProperty("livevideo.server");
		System.setProperty("livevideo.server", "http://127.0.0.1:1");
		try {
			cropAndReturn(crop);
			Ui.waitToast(home.getString(R.string.upload_head_fail));
		} finally {
			System.setProperty("livevideo.server", server);
		}
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	private void open() {
		controller = Robolectric.buildActivity(MyHomeActivity.class).setup();
		home = controller.get();
	}

	/** Taps the avatar, picks the album, and the album hands back a photo; gives the crop request. */
	private Intent pickFromAlbum() throws Exception {
		home.findViewById(R.id.iv_icon).performClick();
		Dialog menu = ShadowDialog.getLatestDialog();
		menu.findViewById(R.id.dialog_select_photo_from_album).performClick();
		ShadowActivity.IntentForResult album = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(ScanSinglePhotoActivity.class.getName(), album.intent.getComponent().getClassName());

		// A 600 by 400 solid blue JPEG at quality 90 in the app's cache dir is what the album
		// hands back, under the picPath extra.
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
		Bitmap bm = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
		bm.eraseColor(Color.BLUE);
		FileOutputStream out = new FileOutputStream(photo);
		bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(home).receiveResult(album.intent, Activity.RESULT_OK,
				new Intent().putExtra("picPath", photo.getAbsolutePath()));

		ShadowActivity.IntentForResult crop = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
		return crop.intent;
	}

	/** The crop screen runs on the request and its save is tapped; its result goes back. */
	private void cropAndReturn(Intent request) {
		ActivityController<CropImageActivity> cropController = Robolectric.buildActivity(CropImageActivity.class, request)
				.setup();
		CropImageActivity crop = cropController.get();
		// Save must finish the crop with RESULT_OK. Its result intent then goes to the home screen
		// under the same request intent it was started with.
		crop.findViewById(R.id.save).performClick();
		ShadowActivity shadowCrop = shadowOf(crop);
		assertEquals(Activity.RESULT_OK, shadowCrop.getResultCode());
		shadowOf(home).receiveResult(request, shadowCrop.getResultCode(), shadowCrop.getResultIntent());
		cropController.pause().stop().destroy();
	}
}
