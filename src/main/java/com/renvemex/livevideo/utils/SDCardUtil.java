/*
 * Builds the app's external-storage path strings once, when the class loads, each nested under
 * APP_FOLDER. Only the strings are built; no directory is created here, so callers must create a
 * folder before writing into it.
 */
package com.renvemex.livevideo.utils;

import android.os.Environment;

/**
 * 应用在外部存储上的目录（以 "/" 结尾，文件名可直接拼接）。根目录与 Define.IMAGE_CACHE_PATH 一致：
 * 外部存储下的 hdtv/。
 */
public class SDCardUtil {

	public static final String APP_FOLDER = Environment.getExternalStorageDirectory() + "/hdtv/";
	public static final String CACHE_FOLDER = APP_FOLDER + "cache/";
	public static final String IMAGE_CACHE_FOLDER = APP_FOLDER + "image_cache/";
	public static final String DOWNLOAD_FOLDER = APP_FOLDER + "download/";
	/**
	 * Nested two levels below the root, as hdtv/download/apk/.
	 */
	public static final String APK_DOWNLOAD_FOLDER = DOWNLOAD_FOLDER + "apk/";
	public static final String LOG_FOLDER = APP_FOLDER + "log/";
	/**
	 * 封面、截图等图片；退出应用时清空（AppControler.exit）。
	 */
	public static final String COVER_IMAGE_FOLDER = APP_FOLDER + "cover/";
}
