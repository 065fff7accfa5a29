/*
 * Wraps Bmob sign-up and login behind a lazily created shared instance. On success, both calls
 * store user_name, user_password and is_login in AppPref and set the in-memory isLogin flag before
 * forwarding to the caller's SaveListener; failures are forwarded unchanged. Login also stores the
 * Bmob object id and reports the login to StatisticsUtil after the caller's onSuccess has run.
 * logout reverses the state through BmobUser.logOut and UserManager.loginOut.
 */
package com.renvemex.livevideo.ui.login;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.SaveListener;

import com.renvemex.component.preference.AppPref;
import com.renvemex.livevideo.app.HdTvApplication;
import com.renvemex.livevideo.bean.bmob.UserObject;
import com.renvemex.livevideo.net.http.service.StatisticsUtil;

public class UserDataModel {
    private static UserDataModel mUserDataModel;
    private boolean isLogin = false;
	private static String LOG_TAG = "MainDataModel";
	
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static UserDataModel getInstance() {
		if (mUserDataModel == null) {
			mUserDataModel = new UserDataModel();

		}
		return mUserDataModel;
	}
	
	/**
	 * Reflects only calls made through this instance in the current process; the persisted flag is
	 * the is_login preference read by UserManager.getIsLogin.
	 */
	public boolean isLogin() {
		return isLogin;
	}
	
	public void logout() {
		BmobUser.logOut(HdTvApplication.context());
		isLogin = false;
		UserManager.loginOut();
	}
	
	public void login(final String account,final String password, final SaveListener saveListener) {
		BmobUser user = new BmobUser();
		user.setUsername(account);
		user.setPassword(password);
		user.login(HdTvApplication.context(),new SaveListener() {

			@Override
			public void onSuccess() {
				isLogin = true;
				AppPref.getInstance().putString("user_name", account);
				AppPref.getInstance().putString("user_password", password);
				AppPref.getInstance().putBoolean("is_login", true);
				if (saveListener != null) {
					// The caller's onSuccess runs before user_id is stored and before the
					// statistics report below.
					saveListener.onSuccess();
				}
				UserObject userObject = BmobUser.getCurrentUser(HdTvApplication.context(), UserObject.class);
				if (userObject != null) {
					AppPref.getInstance().putString("user_id", userObject.getObjectId());
				}
				StatisticsUtil.reportUserLogin(HdTvApplication.context());
			}

			@Override
			public void onFailure(int errorCode, String message) {
				if (saveListener != null) {
					saveListener.onFailure(errorCode, message);
				}
			}
		});
	}

	public void signUp(final String account,final String password,final SaveListener saveListener) {
		UserObject myUser = new UserObject();
		myUser.setUsername(account);
		myUser.setPassword(password);
		// A successful sign-up also marks the user as logged in locally, but user_id is not
		// written on this path.
		myUser.signUp(HdTvApplication.context(),new SaveListener() {
			@Override
			public void onSuccess() {
				isLogin = true;
				AppPref.getInstance().putString("user_name", account);
				AppPref.getInstance().putString("user_password", password);
				AppPref.getInstance().putBoolean("is_login", true);
				if (saveListener != null) {
					saveListener.onSuccess();
				}
			}
			@Override
			public void onFailure(int errorCode, String message) {
				if (saveListener != null) {
					saveListener.onFailure(errorCode, message);
				}
			}
		});
	}
}
