/*
 * Writes a Bitmap as a JPEG file at quality 90, creating the parent directories first.
 */
package com.renvemex.component.views.cropImage;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 裁剪结果的保存。
 */
public class CropBitmapUtil {

	/**
	 * 把bitmap以JPEG保存到path (目录不存在时创建); 失败时不留下文件。
	 */
	public static void saveMyBitmap(String path, Bitmap bm) {
		File file = new File(path);
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		FileOutputStream out = null;
		// ok stays true only if compress succeeded and the stream then closed cleanly. Any other
		// outcome, including an exception, deletes the partial file in finally.
		boolean ok = false;
		try {
			out = new FileOutputStream(file);
			ok = bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					ok = false;
				}
			}
			if (!ok) {
				file.delete();
			}
		}
	}
}
