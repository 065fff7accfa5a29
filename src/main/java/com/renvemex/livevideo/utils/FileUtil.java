/*
 * Static file and folder helpers built on java.io.File.
 */
package com.renvemex.livevideo.utils;

import java.io.File;

/**
 * 文件与目录操作。
 */
public class FileUtil {

	public static boolean isExist(String path) {
		// A null path counts as not existing.
		return path != null && new File(path).exists();
	}

	/**
	 * 建立目录（含上级目录）。flag：调用者传 0，不影响行为。
	 *
	 * @return 目录是否存在
	 */
	public static boolean createFolder(String path, int flag) {
		File dir = new File(path);
		// An existing folder returns true without calling mkdirs. A regular file at that path
		// makes mkdirs fail, so the result is false.
		return dir.isDirectory() || dir.mkdirs();
	}

	/**
	 * 删除目录中的所有文件和子目录，目录本身保留。
	 */
	public static void deleteChilds(String dirPath) {
		File[] children = new File(dirPath).listFiles();
		// listFiles returns null when the path is not a folder or cannot be read, and then nothing
		// is deleted.
		if (children == null) {
			return;
		}
		for (File child : children) {
			deleteRecursively(child);
		}
	}

	public static boolean deleteFile(String path) {
		return path != null && new File(path).delete();
	}

	/**
	 * 录音临时文件的路径（缓存目录下，按时间命名）。
	 */
	public static String getRecordTmpPath() {
		createFolder(SDCardUtil.CACHE_FOLDER, 0);
		// Names use the millisecond clock, so two calls in the same millisecond get the same path.
		return SDCardUtil.CACHE_FOLDER + "record_" + System.currentTimeMillis() + ".amr";
	}

	/**
	 * Children are deleted before their parent because File.delete fails on a non-empty folder.
	 * Failures are ignored.
	 */
	private static void deleteRecursively(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteRecursively(child);
			}
		}
		file.delete();
	}
}
