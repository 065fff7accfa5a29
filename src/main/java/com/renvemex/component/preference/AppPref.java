/*
 * Provides one shared preference helper for the app, built on PreferenceOpenHelper over a store
 * named after the application package. getInstance creates it lazily on the first call, using the
 * application context, and returns the same object after that. The nested Keys interface collects
 * the string names for subscription, location, account, settings, version and video values.
 */
package com.renvemex.component.preference;

import android.content.Context;

import com.renvemex.livevideo.app.HdTvApplication;

public class AppPref extends PreferenceOpenHelper {

	/**
	 * Each constant holds its own key string, so changing a value means entries saved under the
	 * old string are no longer reached through that constant.
	 */
	public static interface Keys {
		
		public static final String SUBSCRIBE_TITLE = "subscribe_title";
		public static final String SUBSCRIBE_USER_ID = "subscribe_user_id";
		public static final String SUBSCRIBE_TIME_CREATE = "subscribe_time_create";
		public static final String SUBSCRIBE_HAS_CREATE = "subscribe_has_create";
		
		public static final String LATITUDE = "latitude";
		public static final String LONGITUDE = "longitude";
		public static final String CITY = "city";
		public static final String PROVINCE = "province";
		public static final String LOCATION_ADDR = "location_addr";
		
		public static final String IS_LOGIN = "is_login";
		public static final String USER_ID = "user_id";
		public static final String USER_PASSWORD = "user_password";
		public static final String USER_NAME = "user_name";
		public static final String USER_NICKNAME = "user_nickname";
		public static final String USER_PIRATE_NUMBER = "user_pirate_number";
		public static final String USER_PHONE_NUMBER = "user_phone_number";
		public static final String USER_WECHAT_NUMBER = "user_wechat_number";
		public static final String USER_WECHAT_NICKNAME = "user_wechat_nickname";
		public static final String USER_TWITTER_NUMBER = "user_twitter_number";
		public static final String USER_TWITTER_NICKNAME = "user_twitter_nickname";
		public static final String USER_WEIBO_NUMBER = "user_weibo_number";
		public static final String USER_WEIBO_NICKNAME = "user_weibo_nickname";
		public static final String USER_FACEBOOK_NUMBER = "user_facebook_number";
		public static final String USER_FACEBOOK_NICKNAME = "user_facebook_nickname";
		public static final String USER_HEAD_URL = "user_head_url";
		public static final String USER_APP_ID = "user_app_id";
		public static final String SESSION_KEY = "session_key";
		public static final String USER_LOCATION_ADDRESS = "user_location_address";
		public static final String USER_SESSIONID = "user_sessionid";
		public static final String USER_ACCOUNT_TYPE = "user_account_type";
		public static final String MY_LIVE_CNT = "my_live_cnt";
		public static final String MY_AUDIENCE_CNT = "my_audience_cnt";
		public static final String MY_PRAISE_CNT = "my_praise_cnt";
		public static final String MY_COMMENT_CNT = "my_comment_cnt";
		
		public static final String CREATE_SHORTCUT = "create_shortcut";
		public static final String SETTING_PUSH_NOTIFICATION = "setting_push_notification";
		public static final String SINA_ACCESS_TOKEN = "sina_access_token";
		public static final String SINA_UID = "sina_uid";		
		public static final String SINA_EXPIRES_IN = "sina_expires_in";		
		
		public static final String NEW_VERSION_CODE = "new_version_code";

		public static final String VIDEO_RESOLUTIONS_WIDTH = "video_resolutions_width";
		public static final String VIDEO_RESOLUTIONS_HEIGHT = "video_resolutions_height";
		
		public static final String BACKUP_VERSION = "backup_version";
		public static final String BACKUP_GUIDE_VERSION = "backup_guide_version";

		public static final String CURRENT_RESUME_ACTIVITY_NAME = "current_resume_activity_name";
		public static final String CHECK_UPDATE_LAUNCH = "check_update_launch";
		
		public static final String SUBSCRIBE_COVER_IMAGE_URL = "subscribe_cover_image_url";
		
		public static final String SETTING_WEIBO_NOTICE_NOW = "setting_weibo_notice_now";
		public static final String SETTING_WEIBO_NOTICE_LATER = "setting_weibo_notice_later";
	}

	/**
	 * Volatile is needed by the double-checked locking in getInstance, so a thread that reads a
	 * non-null reference also sees the fully constructed object.
	 */
	private static volatile AppPref mInstance = null;

	public static AppPref getInstance() {
		// The first check skips the lock once the instance exists. The second check inside the
		// lock stops two threads that both saw null from each building an instance.
		if (mInstance == null) {
			synchronized (AppPref.class) {
				if (mInstance == null) {
					// This runs only on first creation, so the application context must already be
					// available; a null context would throw a NullPointerException at
					// getPackageName.
					Context context = HdTvApplication.getContext();
					// For a package named a.b, the store name becomes a.b.prefs.
					String prefname = context.getPackageName() + ".prefs";
					mInstance = new AppPref(context, prefname);
				}
			}
		}

		return mInstance;
	}

	/**
	 * The constructor is private, so getInstance is the only way to obtain an instance.
	 */
	private AppPref(Context context, String prefname) {
		super(context, prefname);
	}
	
}
