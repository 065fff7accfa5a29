/*
 * Reports user login and logout as GET requests to REPORTED_LOGIN_LOGOUT_URL, carrying userId and
 * a flag of "login" or "logout". Both calls are fire-and-forget: their listeners are empty, so
 * server replies, errors and the no-network case are all discarded without a retry.
 */
package com.renvemex.livevideo.net.http.service;

import android.content.Context;

import com.renvemex.component.debug.HDLog;
import com.renvemex.livevideo.net.http.DataLoad;
import com.renvemex.livevideo.net.http.LoadUrl;
import com.renvemex.livevideo.net.http.framework.AjaxParams;
import com.renvemex.livevideo.net.http.framework.IDataListener;
import com.renvemex.livevideo.ui.login.UserManager;

public class StatisticsUtil {
	public static void reportUserLogin(Context context) {
		// The id is read at call time, so the report carries whatever UserManager holds at that
		// moment.
		String userId = UserManager.getUserId();
		HDLog.d("devuser", "上报----登录-userId=" + userId);
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("flag", "login");
		DataLoad.doGet(context, new IDataListener() {

			@Override
			public void onSuccess(Object result, int action, String msg) {
				
			}
			
			@Override
			public void onFailure(int error, String msg) {
				
			}
		}, params, LoadUrl.REPORTED_LOGIN_LOGOUT_URL);
	}
	
	public static void reportUserLogout(Context context) {
		String userId = UserManager.getUserId();
		HDLog.d("devuser", "上报----登出-userId=" + userId);
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		// The flag value is the only difference from reportUserLogin.
		params.put("flag", "logout");
		DataLoad.doGet(context, new IDataListener() {

			@Override
			public void onSuccess(Object result, int action, String msg) {
				
			}
			
			@Override
			public void onFailure(int error, String msg) {
				
			}
		}, params, LoadUrl.REPORTED_LOGIN_LOGOUT_URL);
	}
	
}
