// Stand-in for the Bmob file SDK's DownloadListener: the answer of BmobProFile.download, on the main thread.
package com.bmob.btp.callback;

public abstract class DownloadListener {
	public abstract void onSuccess(String fullPath);

	public abstract void onProgress(String localPath, int percent);

	public abstract void onError(int statusCode, String msg);
}
