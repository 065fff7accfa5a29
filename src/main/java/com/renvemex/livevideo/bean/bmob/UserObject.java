/*
 * Represents the logged-in Bmob account, extended with an installation id and a device token, and
 * keeps it and its profile in static slots. getInstance loads the current user on first use, then
 * starts the profile lookup and pushes this device's installation id to the server.
 * setupDetailObject either builds and saves a profile from locally stored preferences, or copies a
 * fetched profile into those preferences. It then publishes the profile to UserDetailObject's
 * static slot. The update methods save the account and then the profile; the token lookups find
 * accounts by username and return their device tokens.
 */
package com.renvemex.livevideo.bean.bmob;

import android.util.Log;

import cn.bmob.v3.BmobInstallation;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.GetListener;
import cn.bmob.v3.listener.UpdateListener;

import com.renvemex.component.debug.HDLog;
import com.renvemex.component.preference.AppPref;
import com.renvemex.livevideo.app.HdTvApplication;

import java.util.ArrayList;
import java.util.List;

public class UserObject  extends BmobUser{

	private static final long serialVersionUID = 1L;

	private String installationId; /* 上传到服务器*/
	private String deviceToken;
	
	/**
	 * s_userObject is set by getInstance; s_userDetailObject stays null until the asynchronous
	 * lookup in setupDetailObject succeeds.
	 */
	private static UserObject s_userObject;
	private static UserDetailObject s_userDetailObject;
	
	public static UserObject getS_userObject() {
		return s_userObject;
	}
	public static void setS_userObject(UserObject s_userObject) {
		UserObject.s_userObject = s_userObject;
	}
	public static UserDetailObject getS_userDetailObject() {
		return s_userDetailObject;
	}
	public static void setS_userDetailObject(UserDetailObject s_userDetailObject) {
		UserObject.s_userDetailObject = s_userDetailObject;
	}
	
	public String getInstallationId() {
		return installationId;
	}
	public void setInstallationId(String installationId) {
		this.installationId = installationId;
	}
	public String getDeviceToken() {
		return deviceToken;
	}
	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}
	
	/**
	 * Lazy: when no user is logged in the slot stays null and the next call tries again. Profile
	 * setup and installation upload run only on the call that first finds a user.
	 */
	public static UserObject getInstance(){
		if (s_userObject == null) {
			s_userObject = BmobUser.getCurrentUser(HdTvApplication.context(), UserObject.class);
			if(s_userObject != null) {
				s_userObject.setupDetailObject();
				s_userObject.upgradeInstallationId();
			}
		}
		return s_userObject;
	}
	
	/**
	 * Uses the cache-aware lookup for this account's objectId; a failure only logs and leaves
	 * s_userDetailObject unchanged.
	 */
	public void setupDetailObject() {
		UserDetailObject object = new UserDetailObject();
		object.objectWithRelatedObjectId(getObjectId(), new GetListener<UserDetailObject>() {
			public void onFailure(int arg0, String arg1) {
				Log.e("setupDetailObject", "failed:" + arg1);
			}

			public void onSuccess(UserDetailObject arg0) {
				// No profile on the server yet: one is built from preferences, with the nickname
				// defaulting to a fixed prefix plus the stored pirate number. It is saved without
				// waiting for the result, and this installation is subscribed to the Public push
				// channel.
				if(arg0 == null){
					HDLog.d("hdtv_debug", "setupDetailObject查询用户信息为空");
					s_userDetailObject = new UserDetailObject();
					s_userDetailObject.setRelateUserId(getObjectId());
					s_userDetailObject.setNickName(AppPref.getInstance().getString("user_nickname", "海盗用户"+ AppPref.getInstance().getString("user_pirate_number", "")));
					s_userDetailObject.setAvatarImageUrl(AppPref.getInstance().getString("user_head_url", ""));
 					s_userDetailObject.setPirateNumber(AppPref.getInstance().getString("user_pirate_number", ""));
				    s_userDetailObject.setWeiboNumber(AppPref.getInstance().getString("user_weibo_number", ""));
				    s_userDetailObject.setPhoneNumber(AppPref.getInstance().getString("user_phone_number", ""));
                    s_userDetailObject.setPassword(AppPref.getInstance().getString("user_password", ""));
                    s_userDetailObject.setWeiboNickName(AppPref.getInstance().getString("user_weibo_nickname",""));
				    s_userDetailObject.setTwitterNumber(AppPref.getInstance().getString("user_twitter_number", ""));
				    s_userDetailObject.setTwitterNickName(AppPref.getInstance().getString("user_twitter_nickname", ""));
				    s_userDetailObject.setFacebookNumber(AppPref.getInstance().getString("user_facebook_number", ""));
				    s_userDetailObject.setFacebookNickName(AppPref.getInstance().getString("user_facebook_nickname", ""));
				    s_userDetailObject.setWechatNumber(AppPref.getInstance().getString("user_wechat_number", ""));
				    s_userDetailObject.setWechatNickName(AppPref.getInstance().getString("user_wechat_nickname", ""));
				    s_userDetailObject.setAccountType(AppPref.getInstance().getInt("user_account_type", 0));
                    s_userDetailObject.save(HdTvApplication.context());
				    
				    // subscribe the current installation to the public channel
				    BmobInstallation installation = BmobInstallation.getCurrentInstallation(HdTvApplication.context());
				    installation.subscribe("Public");
				    installation.save();
				}else {
					HDLog.d("hdtv_debug", "setupDetailObject查询用户信息不为空");
					// Profile found: it is mirrored into preferences so the branch above can
					// rebuild it later. user_id comes from the current user fetched again from
					// Bmob, not from this instance.
					s_userDetailObject = arg0;
					AppPref.getInstance().putString("user_nickname", arg0.getNickName());
					AppPref.getInstance().putString("user_head_url", arg0.getAvatarImageUrl()); //存用户的头像链接
					AppPref.getInstance().putString("user_weibo_nickname",arg0.getWeiboNickName()); //存一份新浪微博用户上手机上
					UserObject obj = BmobUser.getCurrentUser(HdTvApplication.context(), UserObject.class);
					String user_id = obj.getObjectId();
					AppPref.getInstance().putString("user_id",user_id); //存一份用户Id在手机上
					AppPref.getInstance().putString("user_pirate_number", arg0.getPirateNumber());
					AppPref.getInstance().putString("user_weibo_number", arg0.getWeiboNumber());
					AppPref.getInstance().putString("user_phone_number", arg0.getPhoneNumber());
					AppPref.getInstance().putString("user_password", arg0.getPassword());
					AppPref.getInstance().putString("user_twitter_number", arg0.getTwitterNumber());
					AppPref.getInstance().putString("user_twitter_nickname", arg0.getTwitterNickName());
					AppPref.getInstance().putString("user_facebook_number", arg0.getFacebookNumber());
					AppPref.getInstance().putString("user_facebook_nickname", arg0.getFacebookNickName());
					AppPref.getInstance().putString("user_wechat_number", arg0.getWechatNumber());
					AppPref.getInstance().putString("user_wechat_nickname", arg0.getWechatNickName());
			    }
				// Runs on both branches so UserObject and UserDetailObject refer to the same
				// profile.
				UserDetailObject.setUserDetailObject(s_userDetailObject);
			}
		});
	}
	
	/**
	 * Uses s_userObject's id rather than this instance's, so getInstance must already have found a
	 * user.
	 */
	public void getUserDetailObject(GetListener<UserDetailObject> getListener) {
		UserDetailObject userDetailObject = new UserDetailObject();
		userDetailObject.objectWithRelatedObjectId(s_userObject.getObjectId(), getListener);
	}
	public UserDetailObject userDetailObject() {
		return s_userDetailObject;
	}

	/**
	 * Starts both saves without waiting for either result; the profile save is skipped while no
	 * profile is loaded.
	 */
	public void update() {
		super.update(HdTvApplication.context());
		if(s_userDetailObject != null) {
			s_userDetailObject.update(HdTvApplication.context());
		}
	}
	
	/**
	 * Chains the saves: the profile is saved only after the account save succeeds, and
	 * updateListener receives the profile result, or success at once when no profile exists.
	 * updateListener must be non-null.
	 */
	public void update(final UpdateListener updateListener) {
		super.update(HdTvApplication.context(), new UpdateListener() {
			public void onSuccess() {
				if(s_userDetailObject != null) {
					s_userDetailObject.update(HdTvApplication.context(), updateListener);
				} else {
					updateListener.onSuccess();
				}
			}

			@Override
			public void onFailure(int errorCode, String errorMessage) {
				updateListener.onFailure(errorCode, errorMessage);
			}
		});
	}
	
	/**
	 * Copies this device's installation id onto the account and saves it right away through
	 * update().
	 */
	public void upgradeInstallationId() {
		String insId = BmobInstallation.getCurrentInstallation(HdTvApplication.context()).getInstallationId();
		Log.d("APP", "getInstallationId:" + insId);
		setInstallationId(insId);
		update();
	}

	/**
	 * Finds accounts whose username equals phoneNumber, at most 10. It reports the first one's
	 * deviceToken, which may itself be null; no match gives onSuccess(null).
	 */
	public static void tokenOfPhoneNumber(String phoneNumber, final GetListener<String> getListener) {
		BmobQuery<UserObject> bmobQuery = new BmobQuery<UserObject>();
		bmobQuery.addWhereEqualTo("username", phoneNumber);
		bmobQuery.setLimit(10);
		bmobQuery.findObjects(HdTvApplication.context(), new FindListener<UserObject>() {

			@Override
			public void onSuccess(List<UserObject> users) {
				if(users != null && users.size()>0){
					UserObject bmobObject = users.get(0);
					String strToken = bmobObject.getDeviceToken();
					getListener.onSuccess(strToken);
				} else {
					getListener.onSuccess(null);
				}
			}

			@Override
			public void onError(int errCode, String errMsg) {
				getListener.onFailure(errCode, errMsg);
			}
		});
	}

	/**
	 * One query covers every username in phoneNumberArray. Tokens are collected in the order the
	 * server returns them, and null tokens are skipped, so the list can be shorter than the input.
	 * It is empty, not null, when nothing matches.
	 */
	public static void tokenOfPhoneNumberWithArray(List<String> phoneNumberArray, final GetListener<List<String> > getListener) {
		final List<String> deviceTokenArray = new ArrayList<String>();

		BmobQuery<UserObject> bmobQuery = new BmobQuery<UserObject>();
		bmobQuery.addWhereContainedIn("username", phoneNumberArray);
		bmobQuery.findObjects(HdTvApplication.context(), new FindListener<UserObject>() {

			@Override
			public void onSuccess(List<UserObject> users) {
				if(users != null && users.size()>0){
					for (UserObject bmobObject:users){
						String strToken = bmobObject.getDeviceToken();
						if(strToken != null)
							deviceTokenArray.add(strToken);
					}
				}
				getListener.onSuccess(deviceTokenArray);
			}

			@Override
			public void onError(int errCode, String errMsg) {
				getListener.onFailure(errCode, errMsg);
			}
		});
	}
	
	
}
