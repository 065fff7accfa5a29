/*
 * Creates the app's folder tree on external storage, skipping folders that already exist and doing
 * nothing when storage isn't mounted.
 */
package com.renvemex.livevideo.app;

import android.os.Environment;

import com.renvemex.livevideo.utils.FileUtil;
import com.renvemex.livevideo.utils.SDCardUtil;

public class FolderManager {

	public static void initSystemFolder() {
		boolean sdCardAvaliable = Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED);
		if (sdCardAvaliable) {
			checkFolder(SDCardUtil.APP_FOLDER);
			checkFolder(SDCardUtil.CACHE_FOLDER);
			checkFolder(SDCardUtil.IMAGE_CACHE_FOLDER);
			checkFolder(SDCardUtil.DOWNLOAD_FOLDER);
			checkFolder(SDCardUtil.APK_DOWNLOAD_FOLDER);
			checkFolder(SDCardUtil.LOG_FOLDER);
			checkFolder(SDCardUtil.COVER_IMAGE_FOLDER);

		}
	}

	private static void checkFolder(String folderPath) {
		// Existing folders are left untouched, so calling initSystemFolder on each start is
		// harmless.
		if (!FileUtil.isExist(folderPath)) {
			FileUtil.createFolder(folderPath, 0);
		}
	}
}
