/*
 * Collects app-wide static settings: external service app ids and keys, video category names,
 * bundle keys, file paths and player switches. Fields that are not final can be reassigned at
 * runtime, and every reader sees the change.
 */
package com.renvemex.livevideo.help;

import android.os.Environment;

import com.renvemex.livevideo.R;
import com.renvemex.livevideo.app.HdTvApplication;

public class Define {

    public static String[] PGY_APPIDS = {"YOUR_PGY_APP_ID_1",
            "YOUR_PGY_APP_ID_2",
            "YOUR_PGY_APP_ID_3"};
    
    public static String BUGLY_APPID = "YOUR_BUGLY_APP_ID";

    public static String BMOB_ACCESS_KEY = "YOUR_BMOB_ACCESS_KEY";

    public static String VideoTypeHumor = "Humor";
    public static String VideoTypeLife = "Life";
    public static String VideoTypeEntertainment = "Entertainment";
    public static String VideoTypeEmotion = "Emotion";
    public static String VideoTypeCampus = "Campus";
    public static String VideoTypeOthers = "Others";


    public static String SMS_APPKEY = "YOUR_SMS_APP_KEY";
    public static String SMS_APPSECRET = "YOUR_SMS_APP_SECRET";

    public static String VIDEO_BUNDLE = "VIDEO_OBJECT";
    public static String LIVE_BUNDLE = "LIVE_OBJECT";
    public static String USER_OBJECT_ID = "USER_OBJECT_ID";

    /**
     * Built once when Define is first loaded, so the application context must already be set by
     * then. A resource name of "agreement" gives "html/agreement.html".
     */
    public static final String URL_REGIST_AGREEMENT = "html/"+ HdTvApplication.getContext().getString(R.string.regist_agreement_html_name) + ".html";

    /**
     * Also computed at class load; the trailing slash lets a file name be appended directly.
     */
    public static final String IMAGE_CACHE_PATH = Environment.getExternalStorageDirectory() + "/hdtv/image_cache/";


    public static boolean IS_FOREIGN_VERSION = false; // 是否为海外版本

    public static int VIDEO_CLASSIFY = 0;
    
    //播放器开关
    public static final int STREAM_QUALITY = 20;   //流质量
    /**
     * Switches that choose the player implementation.
     */
    public static boolean IS_PLDROID = true;  //PLDroid播放器开关
    public static boolean IS_CRTMP = false;    //CRTMP播放器开关
}
