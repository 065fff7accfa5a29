/*
 * Static helpers over the login state kept in AppPref. getIsLogin and getUserId read the is_login
 * and user_id keys. loginOut blanks every stored profile key, sets the account type to 0 and
 * is_login to false, and also removes the Sina Weibo account held by ShareSDK. goLoginActivity
 * opens LoginActivity only when it is given a non-null context.
 */
package com.renvemex.livevideo.ui.login;

import android.content.Context;
import android.content.Intent;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.renvemex.component.preference.AppPref;

public class UserManager {

	/**
	 * The private constructor keeps callers to the static members.
	 */
	private UserManager() {
	}

	/**
	 * 是否登录
	 */
	public static boolean getIsLogin() {
		return AppPref.getInstance().getBoolean("is_login", false);
	}

	public static String getUserId() {
		// Returns an empty string when no id is stored, which is also the value loginOut leaves
		// behind.
		return AppPref.getInstance().getString("user_id", "");
	}

	public static void loginOut() {
		AppPref.getInstance().putString("user_id", "");
		AppPref.getInstance().putString("user_password", "");
		AppPref.getInstance().putString("user_name", "");
		AppPref.getInstance().putString("user_nickname", "");
		AppPref.getInstance().putString("user_head_url", "");
		AppPref.getInstance().putString("user_pirate_number", "");
		AppPref.getInstance().putString("user_phone_number", "");
		AppPref.getInstance().putString("user_weibo_number", "");
		AppPref.getInstance().putString("user_weibo_nickname", "");
		AppPref.getInstance().putString("user_twitter_number", "");
		AppPref.getInstance().putString("user_twitter_nickname", "");
		AppPref.getInstance().putString("user_facebook_number", "");
		AppPref.getInstance().putString("user_facebook_nickname", "");
		AppPref.getInstance().putString("user_wechat_number", "");
		AppPref.getInstance().putString("user_wechat_nickname", "");
		AppPref.getInstance().putInt("user_account_type", 0);
		AppPref.getInstance().putBoolean("is_login", false);
		Platform plat = ShareSDK.getPlatform(SinaWeibo.NAME);
		// Removes the Weibo account held by ShareSDK, so logging out also drops that third-party
		// session, not just the local preferences.
		plat.removeAccount(true);
	}
	
	public static void goLoginActivity(Context context) {
		if (context != null) {
			Intent intent = new Intent(context, LoginActivity.class);
			context.startActivity(intent);
		}
	}
}
