// Stand-in for the Bmob file SDK's UploadListener: the answer of BmobProFile.upload, on the main thread.
package com.bmob.btp.callback;

public abstract class UploadListener {
	public abstract void onSuccess(String fileName, String url);

	public abstract void onProgress(int progress);

	public abstract void onError(int statusCode, String msg);
}
