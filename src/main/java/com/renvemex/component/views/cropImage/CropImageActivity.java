/*
 * Crop screen. onCreate reads the aspect and output extras, loads the image downsampled to limit
 * memory, and hands it to CropImageView. The rotate buttons replace the bitmap with a rotated copy
 * and reset the crop frame. Save cuts the frame's pixels out of the current bitmap. The result is
 * returned either inside the intent or, when it is large, through a media-store insert.
 */
package com.renvemex.component.views.cropImage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.renvemex.livevideo.R;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 裁剪图片: 图片为intent的data (文件或content Uri), extras aspectX/aspectY 裁剪框宽高比,
 * outputX/outputY 输出大小 (scale 为 true 时缩放到该大小)。
 * 保存后返回 RESULT_OK: 图片不大时 action 为 "inline-data", extra "data" 为裁剪后的Bitmap;
 * 否则图片存入媒体库, action 为它的content Uri字符串 (调用者读取后删除)。
 */
public class CropImageActivity extends Activity implements View.OnClickListener {

	/** 直接放在intent里返回的图片最大字节数 (binder传输有大小限制) */
	private static final int MAX_INLINE_BYTES = 512 * 1024;
	/** 载入原图时的最大边长 */
	private static final int MAX_LOAD_SIZE = 1280;

	private CropImageView mImageView;
	private Bitmap mBitmap;
	private int mOutputX;
	private int mOutputY;
	private boolean mScale;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop_image);
		mImageView = (CropImageView) findViewById(R.id.image);
		findViewById(R.id.discard).setOnClickListener(this);
		findViewById(R.id.save).setOnClickListener(this);
		findViewById(R.id.rotate_left).setOnClickListener(this);
		findViewById(R.id.rotate_right).setOnClickListener(this);

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		int aspectX = 0;
		int aspectY = 0;
		if (extras != null) {
			aspectX = extras.getInt("aspectX");
			aspectY = extras.getInt("aspectY");
			mOutputX = extras.getInt("outputX");
			mOutputY = extras.getInt("outputY");
			// scale defaults to true when extras exist but lack it. Without any extras mScale
			// stays false, and the output sizes stay 0, so no rescale happens either way.
			mScale = extras.getBoolean("scale", true);
		}
		mBitmap = loadBitmap(intent.getData());
		if (mBitmap == null) {
			Toast.makeText(this, R.string.crop_image_is_not_available, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		mImageView.setImage(mBitmap, aspectX, aspectY);
	}

	private Bitmap loadBitmap(Uri uri) {
		if (uri == null) {
			return null;
		}
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The first pass decodes only the header, which gives the size without allocating
			// pixels.
			opts.inJustDecodeBounds = true;
			decode(uri, opts);
			int sample = 1;
			// sample doubles while half the sampled size would still reach MAX_LOAD_SIZE. Example:
			// 4000x3000 stops at sample 2 (2000x1500), because 4000 / 4 = 1000 < 1280.
			while (opts.outWidth / (sample * 2) >= MAX_LOAD_SIZE || opts.outHeight / (sample * 2) >= MAX_LOAD_SIZE) {
				sample *= 2;
			}
			opts = new BitmapFactory.Options();
			opts.inSampleSize = sample;
			// RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888, and it has no alpha.
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			return decode(uri, opts);
		} catch (IOException e) {
			return null;
		}
	}

	private Bitmap decode(Uri uri, BitmapFactory.Options opts) throws IOException {
		// file Uris are opened directly by path; any other scheme goes through the
		// ContentResolver, whose stream may be null.
		InputStream in = "file".equals(uri.getScheme()) ? new FileInputStream(uri.getPath())
				: getContentResolver().openInputStream(uri);
		if (in == null) {
			return null;
		}
		try {
			return BitmapFactory.decodeStream(in, null, opts);
		} finally {
			// The stream is closed even when decoding throws.
			in.close();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.discard) {
			setResult(RESULT_CANCELED);
			finish();
		} else if (id == R.id.save) {
			onSave();
		} else if (id == R.id.rotate_left) {
			rotate(-90);
		} else if (id == R.id.rotate_right) {
			rotate(90);
		}
	}

	private void rotate(int degrees) {
		Matrix m = new Matrix();
		m.postRotate(degrees);
		// Each rotation is built from the current bitmap, so turns accumulate, and setImage
		// rebuilds the crop frame for the new shape.
		mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), m, true);
		Bundle extras = getIntent().getExtras();
		// The aspect extras are read again from the intent because onCreate kept them only as
		// locals.
		int aspectX = extras == null ? 0 : extras.getInt("aspectX");
		int aspectY = extras == null ? 0 : extras.getInt("aspectY");
		mImageView.setImage(mBitmap, aspectX, aspectY);
	}

	private void onSave() {
		Rect r = mImageView.getCropRect();
		// getCropRect is already in bitmap pixels and is kept inside the bitmap, so it can go
		// straight to createBitmap.
		Bitmap cropped = Bitmap.createBitmap(mBitmap, r.left, r.top, r.width(), r.height());
		// Scaling forces exactly outputX x outputY, whatever the shape of the crop.
		if (mScale && mOutputX > 0 && mOutputY > 0) {
			cropped = Bitmap.createScaledBitmap(cropped, mOutputX, mOutputY, true);
		}
		Intent result = new Intent();
		String uri = null;
		// Only bitmaps larger than MAX_INLINE_BYTES try the media store. At 2 bytes per pixel for
		// RGB_565, a 512x512 crop is exactly 512 KB and stays inline.
		if (cropped.getByteCount() > MAX_INLINE_BYTES) {
			uri = MediaStore.Images.Media.insertImage(getContentResolver(), cropped, "crop", null);
		}
		// If the insert was not attempted or returned null, the bitmap goes inline whatever its
		// size.
		if (uri != null) {
			result.setAction(uri);
		} else {
			result.setAction("inline-data");
			result.putExtra("data", cropped);
		}
		setResult(RESULT_OK, result);
		finish();
	}
}
