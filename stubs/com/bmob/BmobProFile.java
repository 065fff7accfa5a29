// Stand-in for the Bmob file SDK's BmobProFile: upload sends a local file to the stub server, which answers a
// file name and an http URL the image loader can fetch; download fetches a file by name into the app's cache
// directory. Listeners are called on the main thread.
package com.bmob;

import android.content.Context;

import cn.bmob.v3.StubClient;

import com.bmob.btp.callback.DownloadListener;
import com.bmob.btp.callback.UploadListener;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.file.Files;

public class BmobProFile {

	private final Context context;

	private BmobProFile(Context context) {
		this.context = context;
	}

	public static BmobProFile getInstance(Context context) {
		return new BmobProFile(StubClient.context(context));
	}

	public void upload(final String localPath, final UploadListener listener) {
		StubClient.background(new Runnable() {
			public void run() {
				try {
					File file = new File(localPath);
					byte[] bytes;
					try {
						bytes = Files.readAllBytes(file.toPath());
					} catch (IOException e) {
						throw new StubClient.Failure(-1, "cannot read " + localPath + ": " + e);
					}
					byte[] reply = StubClient.exchange("POST", "/files/" + URLEncoder.encode(file.getName(), "UTF-8"),
							bytes, "application/octet-stream");
					JsonObject answer = JsonParser.parseString(new String(reply, "UTF-8")).getAsJsonObject();
					final String fileName = answer.get("filename").getAsString();
					final String url = answer.get("url").getAsString();
					StubClient.onMain(new Runnable() {
						public void run() {
							listener.onProgress(100);
							listener.onSuccess(fileName, url);
						}
					});
				} catch (final StubClient.Failure f) {
					StubClient.onMain(new Runnable() {
						public void run() {
							listener.onError(f.code, f.getMessage());
						}
					});
				} catch (IOException e) {
					throw new IllegalStateException(e);
				}
			}
		});
	}

	/** The public http address of an uploaded file on the stub server (files need no signature there). */
	public String signURL(String fileName, String url, String accessKey, long effectTime, String secretKey) {
		return StubClient.server() + "/files/" + fileName;
	}

	public void download(final String fileName, final DownloadListener listener) {
		StubClient.background(new Runnable() {
			public void run() {
				try {
					byte[] bytes = StubClient.exchange("GET", "/files/" + fileName, null, null);
					File dir = new File(context.getCacheDir(), "bmob_files");
					dir.mkdirs();
					final File file = new File(dir, fileName);
					try {
						Files.write(file.toPath(), bytes);
					} catch (IOException e) {
						throw new StubClient.Failure(-1, "cannot write " + file + ": " + e);
					}
					StubClient.onMain(new Runnable() {
						public void run() {
							listener.onProgress(file.getAbsolutePath(), 100);
							listener.onSuccess(file.getAbsolutePath());
						}
					});
				} catch (final StubClient.Failure f) {
					StubClient.onMain(new Runnable() {
						public void run() {
							listener.onError(f.code, f.getMessage());
						}
					});
				}
			}
		});
	}
}
