/*
 * Sends a login POST to BASE_PATH with username and password as form fields through
 * DataLoad.doPost. The caller's listener receives the raw JSON and has to check errCode itself,
 * for example with DataLoad.isSuccess.
 */
package com.renvemex.livevideo.net.http.service;

import android.content.Context;

import com.renvemex.livevideo.net.http.DataLoad;
import com.renvemex.livevideo.net.http.LoadUrl;
import com.renvemex.livevideo.net.http.framework.IDataListener;

import java.util.HashMap;

public class UserService {
	protected static final String TAG = "UserService";
	Context context;

	public UserService(Context context) {
		this.context = context;
	}

	/******
	 * 用户登陆
	 * @param username
	 * @param password
	 * @param listener
	 */
    public void login(String username, String password, IDataListener listener) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("username", username);
		params.put("password", password);
		DataLoad.doPost(context, listener, params, LoadUrl.BASE_PATH);
	}
}
