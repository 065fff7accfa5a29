// Stand-in for ShareSDK's Platform (a sign-in and share service). authorize() signs in a local
// account at once: its id, name and icon come from the system properties
// livevideo.share.<NAME>.userId / .userName / .userIcon (defaults below); share() reports done.
// Results reach the PlatformActionListener on the main thread.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {

	private static final int ACTION_AUTHORIZING = 1;
	private static final int ACTION_SHARE = 9;

	private final String name;
	private final PlatformDb db;
	private PlatformActionListener listener;

	protected Platform(String name) {
		this.name = name;
		this.db = new PlatformDb(name);
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return db;
	}

	/** The service's own app is taken as installed. */
	public boolean isClientValid() {
		return true;
	}

	public boolean isAuthValid() {
		return db.getUserId() != null;
	}

	public void removeAccount() {
		db.clear();
	}

	public void removeAccount(boolean removeCookie) {
		db.clear();
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void authorize() {
		String key = "livevideo.share." + name + ".";
		db.set(System.getProperty(key + "userId", name.toLowerCase() + "_local_user"),
				System.getProperty(key + "userName", name + "用户"),
				System.getProperty(key + "userIcon", ""));
		complete(ACTION_AUTHORIZING);
	}

	public void share(ShareParams params) {
		complete(ACTION_SHARE);
	}

	private void complete(final int action) {
		final PlatformActionListener l = listener;
		if (l == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				l.onComplete(Platform.this, action, new HashMap<String, Object>());
			}
		});
	}

	/** What a share carries: text, a local image and a link. */
	public static class ShareParams {
		private String text;
		private String imagePath;
		private String url;

		public void setText(String text) {
			this.text = text;
		}

		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}

		public void setUrl(String url) {
			this.url = url;
		}
	}
}
