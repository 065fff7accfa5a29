/*
 * Reads a whole asset file into a String by copying it through a 4 KB buffer into memory and
 * decoding the bytes as UTF-8; any IOException while opening or reading yields null, and the
 * stream is closed on every path.
 */
package com.renvemex.livevideo.help;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 读取 assets 下的文件。
 */
public class AssetsUtils {

	/**
	 * 以 UTF-8 读出 assets 中的文本文件（如 "html/xxx.html"）；读不到时返回 null。
	 */
	public static String loadText(Context context, String assetPath) {
		InputStream in = null;
		try {
			in = context.getAssets().open(assetPath);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
