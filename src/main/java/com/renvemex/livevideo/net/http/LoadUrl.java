/*
 * Holds the endpoint URLs as constants, each fixed once when the class loads. PLAY_STREAM and the
 * two manager URLs take their host from the livevideo.converter or livevideo.manager system
 * property, with a built-in default. The two live-list URLs are fixed strings that ignore the
 * property.
 */
package com.renvemex.livevideo.net.http;

public class LoadUrl {
	public static final String BASE_PATH = "http://mobile.example/mobile_api.php";

	/**
	 * Setting the property after this class has loaded has no effect.
	 */
	public static final String PLAY_STREAM = System.getProperty("livevideo.converter", "http://203.0.113.20:8080") + "/ffmpeg/converterServlet.do";

	//通用接口1：上报用户登录
	public static final String REPORTED_LOGIN_LOGOUT_URL = System.getProperty("livevideo.manager", "http://203.0.113.10:8088") + "/hdtv-manager/user/saveUserMessage.action";
	
	//搜索用户
	public static final String SEARCH_USER_URL = System.getProperty("livevideo.manager", "http://203.0.113.10:8088") + "/hdtv-manager/interfaces/bmobSearchUser.action";
	
	//好友的在线视频列表
	public static final String FRIENDS_LIVE_LIST_URL = "http://203.0.113.10:8088/hdtv-manager/interfaces/bmobFollowerDirectSeed.action";

	//热门的在线视频列表
	public static final String POPULAR_LIVE_LIST_URL = "http://203.0.113.10:8088/hdtv-manager/interfaces/bmobDirectSeed.action";
}
