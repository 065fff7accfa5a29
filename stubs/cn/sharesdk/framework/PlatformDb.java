// Stand-in for ShareSDK's PlatformDb: the account signed in on a Platform (null values before
// authorize and after removeAccount). getPlatformNname keeps the app's spelling.
package cn.sharesdk.framework;

public class PlatformDb {

	private final String platformName;
	private String userId;
	private String userName;
	private String userIcon;

	PlatformDb(String platformName) {
		this.platformName = platformName;
	}

	synchronized void set(String userId, String userName, String userIcon) {
		this.userId = userId;
		this.userName = userName;
		this.userIcon = userIcon;
	}

	synchronized void clear() {
		set(null, null, null);
	}

	public synchronized String getUserId() {
		return userId;
	}

	public synchronized String getUserName() {
		return userName;
	}

	public synchronized String getUserIcon() {
		return userIcon;
	}

	public String getPlatformNname() {
		return platformName;
	}
}
