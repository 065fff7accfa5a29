// Stand-in for ShareSDK's entry point (sign-in and share through Weibo, WeChat, WeChat Moments,
// Twitter and Facebook): hands out one local Platform per name; see Platform for what it does.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {

	private static final Map<String, Platform> platforms = new HashMap<String, Platform>();

	/** Nothing to set up: the platforms are local. */
	public static void initSDK(Context context) {
	}

	/** Never null: an unknown name gives a platform of that name. */
	public static synchronized Platform getPlatform(String name) {
		Platform platform = platforms.get(name);
		if (platform == null) {
			if (SinaWeibo.NAME.equals(name)) {
				platform = new SinaWeibo();
			} else if (Wechat.NAME.equals(name)) {
				platform = new Wechat();
			} else if (WechatMoments.NAME.equals(name)) {
				platform = new WechatMoments();
			} else if (Twitter.NAME.equals(name)) {
				platform = new Twitter();
			} else if (Facebook.NAME.equals(name)) {
				platform = new Facebook();
			} else {
				platform = new Platform(name);
			}
			platforms.put(name, platform);
		}
		return platform;
	}

	public static Platform getPlatform(Context context, String name) {
		return getPlatform(name);
	}
}
