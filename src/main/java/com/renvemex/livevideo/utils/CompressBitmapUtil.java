/*
 * Static bitmap helpers: shrinking a bitmap's JPEG size, decoding files under a side limit,
 * rotating, and saving as JPEG.
 */
package com.renvemex.livevideo.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩、解码、旋转与保存。
 */
public class CompressBitmapUtil {

	/**
	 * 压缩后的 JPEG 不超过这个大小（字节）。
	 */
	private static final int MAX_JPEG_BYTES = 100 * 1024;

	/**
	 * 解码时图片长边不超过这个像素数。
	 */
	private static final int MAX_DECODE_SIDE = 1280;

	/**
	 * 逐步降低 JPEG 质量直到不超过 100KB，返回由压缩数据解码出的新图；src 为空时返回 null。
	 */
	public static Bitmap compressImage(Bitmap src) {
		if (src == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 100;
		src.compress(Bitmap.CompressFormat.JPEG, quality, out);
		// Quality drops in steps of 10 from 100 and stops at 10, so the result can still exceed
		// 100 KB. For example, 180 KB at 100, then 120 KB at 90, then 95 KB at 80 stops at quality
		// 80.
		while (out.size() > MAX_JPEG_BYTES && quality > 10) {
			out.reset();
			quality -= 10;
			src.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		// Decoding the compressed bytes gives a new bitmap that carries the JPEG loss; src is left
		// untouched.
		return BitmapFactory.decodeStream(new ByteArrayInputStream(out.toByteArray()));
	}

	/**
	 * 解码本地图片，按 2 的幂缩小到长边不超过 1280 像素；文件不存在或无法解码时返回 null。
	 */
	public static Bitmap decodeFile(String path) {
		if (path == null || !new File(path).exists()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// Only the size is read here; no pixels are allocated.
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// A 4000×3000 image gives 4000 > 1280 and 2000 > 1280, then 1000, so the sample is 4 and
		// the result is about 1000×750. When the bounds cannot be read, the loop is skipped and
		// the second decode returns null.
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_DECODE_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 顺时针旋转 degrees 度，返回新图；bitmap 为空时返回 null。
	 */
	public static Bitmap rotaingImage(int degrees, Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// With filtering on, the rotated pixels are smoothed. An angle that is not a multiple of
		// 90 gives a larger bitmap that holds the rotated bounds.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * 以 JPEG 保存到 path（必要时建立上级目录）。
	 *
	 * @return 是否保存成功
	 */
	public static boolean saveBitmap(String path, Bitmap bitmap) {
		if (path == null || bitmap == null) {
			return false;
		}
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.isDirectory()) {
			// The result of mkdirs is not checked. If the folder cannot be made, opening the
			// stream throws FileNotFoundException, which is an IOException and returns false.
			parent.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// Saved at full quality. The return value is compress's own success flag.
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (IOException e) {
			return false;
		} finally {
			if (out != null) {
				try {
					// A failure on close is ignored; the result has already been decided.
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
