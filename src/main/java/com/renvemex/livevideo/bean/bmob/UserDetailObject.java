/*
 * Models a user's profile record in a Bmob table, linked to a login account through relateUserId,
 * and looks such records up on the server. Lookups by account id go through
 * objectWithRelatedObjectId. It first checks a static map from account id to profile. When the
 * cached object answers getObjectId normally, the entry is handed to the listener and removed, so
 * the next lookup for that id reaches the server. findWithUserOjbectId runs the server query and
 * puts the first match into that map. The other finders query by one field, or by a substring of
 * nickname or pirate number, and pass results straight to the caller's listener.
 */
package com.renvemex.livevideo.bean.bmob;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.GetListener;

import com.renvemex.livevideo.app.HdTvApplication;
import com.renvemex.livevideo.utils.LogUtil;
import com.renvemex.livevideo.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class UserDetailObject  extends BmobObject{

	/**
	 * Values meant for accountType; UserObject fills accountType from the user_account_type
	 * preference with default 0, which matches none of these.
	 */
	public static final int ACCOUNT_TYPE_PHONE = 1;
	public static final int ACCOUNT_TYPE_SINA = 2;
	public static final int ACCOUNT_TYPE_TWITTER = 3;
	public static final int ACCOUNT_TYPE_FACEBOOK = 4;
	public static final int ACCOUNT_TYPE_WECHAT = 5;
	
	public enum ConcernObjectType
	{
		ConcernObjectTypeNone,
		ConcernObjectTypeConcerned,
		ConcernObjectTypeFans,
		ConcernObjectTypeEachOther,
	};
	private String relateUserId; //与_User 对应的 objectId

	private String avatarImageUrl;
	private String pirateNumber; //海盗号
	private String assetsNumber;
	private String nickName;
	private String weiboNumber; 
	
	/**
	 * Exposed as a public field, unlike the other properties, which go through accessors.
	 */
	public ConcernObjectType concernType;
	private String phoneNumber;
	private String password;
	private String weiboNickName;
	private String twitterNumber;
	private String twitterNickName;
	private String facebookNumber;
	private String facebookNickName;
	private String weiXinNumber;
	private String weiXinNickName;
	
	private int accountType;
	
	private static final long serialVersionUID = 1L;
	protected static final String TAG = "UserDetailObject";
	private static final String DefaultHeadImageUrl = "http://file.bmob.cn/M00/DE/4B/oYYBAFSfxKyAA5P5AAeIl7mi4307548201";
	
	/**
	 * Process-wide current profile; UserObject.setupDetailObject sets it from its lookup callback,
	 * so it stays null until that lookup returns.
	 */
	protected static UserDetailObject s_userDetailObject;
	
	public String getRelateUserId() {
		return relateUserId;
	}
	public void setRelateUserId(String relateUserId) {
		this.relateUserId = relateUserId;
	}
	
	
	public String getAvatarImageUrl() {
		return avatarImageUrl;
	}
	public void setAvatarImageUrl(String avatarImageUrl) {
		this.avatarImageUrl = avatarImageUrl;
	}
	public String getPirateNumber() {
		return pirateNumber;
	}
	public void setPirateNumber(String pirateNumber) {
		this.pirateNumber = pirateNumber;
	}
	public String getAssetsNumber() {
		return assetsNumber;
	}
	public void setAssetsNumber(String assetsNumber) {
		this.assetsNumber = assetsNumber;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getWeiboNumber() {
		return weiboNumber;
	}
	public void setWeiboNumber(String weiboNumber) {
		this.weiboNumber = weiboNumber;
	}
	public String getPhoneNumber() {
		return phoneNumber;
	}
	public void setPhoneNumber(String number) {
		this.phoneNumber = number;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String pass) {
		this.password = pass;
	}
	public String getTwitterNumber() {
		return twitterNumber;
	}
	public void setTwitterNumber(String number) {
		this.twitterNumber = number;
	}
	public String getTwitterNickName() {
		return twitterNickName;
	}
	public void setTwitterNickName(String nickName) {
		this.twitterNickName = nickName;
	}
	public String getFacebookNumber() {
		return facebookNumber;
	}
	public void setFacebookNumber(String number) {
		this.facebookNumber = number;
	}
	public String getFacebookNickName() {
		return facebookNickName;
	}
	public void setFacebookNickName(String nickName) {
		this.facebookNickName = nickName;
	}
	public String getWechatNumber() {
		return weiXinNumber;
	}
	public void setWechatNumber(String number) {
		this.weiXinNumber = number;
	}
	public String getWechatNickName() {
		return weiXinNickName;
	}
	public void setWechatNickName(String nickName) {
		this.weiXinNickName = nickName;
	}
	public int getAccountType() {
		return accountType;
	}
	public void setAccountType(int accountType) {
		this.accountType = accountType;
	}
	public static UserDetailObject getUserDetailObject() {
		return s_userDetailObject;
	}
	public static void setUserDetailObject(UserDetailObject userDetailObject) {
		UserDetailObject.s_userDetailObject = userDetailObject;
	}
	
	

	/**
	 * Static, so every instance shares it; entries are added only by findWithUserOjbectId's
	 * success callback and removed key by key by the cache-aware lookups.
	 */
	private static ConcurrentHashMap<String, UserDetailObject> s_dicObjectId2UserObject = new ConcurrentHashMap<String, UserDetailObject>(500);
	/**
	 * Delivers the profile for an account id through getListener; an empty id only logs, and the
	 * listener is never called. Example: the first call for id X misses the map and queries the
	 * server, which caches the row; a second call finds it, removes it, passes it to onSuccess and
	 * stops; a third call queries the server again.
	 */
	public void objectWithRelatedObjectId(final String userObjectId, final GetListener<UserDetailObject> getListener)  {
		if(Utils.isEmpty(userObjectId)){
			LogUtil.Log(TAG, "userObjectId == null");
			return;
		}
		
		if(s_dicObjectId2UserObject == null){
			s_dicObjectId2UserObject =	new ConcurrentHashMap<String, UserDetailObject>(500);
		}
		
	
		UserDetailObject tryGetUserObject = s_dicObjectId2UserObject.get(userObjectId);
		if( tryGetUserObject != null)
		{
			// Runs once; the return inside leaves the method so the server query below is skipped.
			do {
				boolean bHasRemove = false;
				try {
					// Judge the object is "expired" here by an exception
					tryGetUserObject.getObjectId();
					// Reached only when getObjectId returned normally, so the entry is used once
					// and a later lookup refetches from the server.
					s_dicObjectId2UserObject.remove(userObjectId);
					bHasRemove = true;
				} catch (Exception e) {
					e.printStackTrace();
					// When getObjectId threw, the entry stays in the map and, after the listener
					// gets the cached object, control falls through to the server query, so the
					// listener can be called a second time.
					bHasRemove = false;
				}
				
				// A null listener is allowed; the cached entry is still consumed.
				if(getListener != null){
					getListener.onSuccess(tryGetUserObject);
				}else{
					LogUtil.Log(TAG, "getListener == null");
				}
				
				if(bHasRemove)
				{
					return;
				}
				
			} while (false);
		}

		findWithUserOjbectId(userObjectId, getListener);
	}
	
	/**
	 * Same steps and results as the two-argument overload.
	 */
	public void objectWithRelatedObjectId(final String userObjectId, final GetListener<UserDetailObject> getListener,int temp)  {
		if(Utils.isEmpty(userObjectId)){
			LogUtil.Log(TAG, "userObjectId == null");
			return;
		}
		
		if(s_dicObjectId2UserObject == null){
			s_dicObjectId2UserObject =	new ConcurrentHashMap<String, UserDetailObject>(500);
		}
		
	
		UserDetailObject tryGetUserObject = s_dicObjectId2UserObject.get(userObjectId);
		if( tryGetUserObject != null)
		{
			do {
				boolean bHasRemove = false;
				try {
					// Judge the object is "expired" here by an exception
					tryGetUserObject.getObjectId();
					s_dicObjectId2UserObject.remove(userObjectId);
					bHasRemove = true;
				} catch (Exception e) {
					e.printStackTrace();
					bHasRemove = false;
				}
				
				if(getListener != null){
					getListener.onSuccess(tryGetUserObject);
				}else{
					LogUtil.Log(TAG, "getListener == null");
				}
				
				if(bHasRemove)
				{
					return;
				}
				
			} while (false);
		}

		findWithUserOjbectId(userObjectId, getListener);
	}
	
	/**
	 * Skips the cache read and always queries the server, though findWithUserOjbectId still stores
	 * the result in the shared map.
	 */
	public void objectWithRelatedObjectIdWithoutCache(final String userObjectId, final GetListener<UserDetailObject> getListener)  {
		
		findWithUserOjbectId(userObjectId, getListener);
	}
	/**
	 * Queries for rows whose relateUserId equals the id. With no application context nothing is
	 * sent and the listener is never called. An empty result gives onSuccess(null); otherwise only
	 * the first row is cached and delivered, and any further rows are ignored.
	 */
	private void findWithUserOjbectId(final String userObjectId, final GetListener<UserDetailObject> getListener){
		if(Utils.isEmpty(userObjectId)){
			LogUtil.Log(TAG, "userObjectId == null");
			return;
		}
		
		if(HdTvApplication.context() !=null) {
			BmobQuery<UserDetailObject> bmobQuery = new BmobQuery<UserDetailObject>();
			bmobQuery.addWhereEqualTo("relateUserId", userObjectId);
			bmobQuery.findObjects(HdTvApplication.context(), new FindListener<UserDetailObject>() {
				public void onError(int code, String msg) {
					if(getListener != null) {
						getListener.onFailure(code, msg);
					}
				}

				public void onSuccess(List<UserDetailObject> users) {
					if(users.size() == 0) {
						if(getListener !=null) {
							getListener.onSuccess(null);
						}
					}else{
						UserDetailObject temp = users.get(0);
						if(temp != null){
							// The first row is cached even though the listener below may be null.
							s_dicObjectId2UserObject.put(userObjectId, temp);
						}
						
						if(getListener != null) {
							getListener.onSuccess(temp);
						}
					}
				}
			});
		}
		
	}
	
	/**
	 * Pages through profiles whose nickName or pirateNumber contains term, newest first, 20 per
	 * page. skip counts rows passed over, so page n from zero uses skip 20*n; for example, skip 40
	 * returns the third page. Without a context no query runs and findListener is never called.
	 */
	public static void findObjectWithTerm(int skip, String term, FindListener<UserDetailObject> findListener) {
		if(HdTvApplication.context() !=null) {
			BmobQuery<UserDetailObject> bmobQuery2 = new BmobQuery<UserDetailObject>();
			bmobQuery2.addWhereContains("pirateNumber", term);
			BmobQuery<UserDetailObject> bmobQuery = new BmobQuery<UserDetailObject>();
			bmobQuery.addWhereContains("nickName", term);
			List<BmobQuery<UserDetailObject>> queries = new ArrayList<BmobQuery<UserDetailObject>>();
			queries.add(bmobQuery);
			queries.add(bmobQuery2);
			BmobQuery<UserDetailObject> mainQuery = new BmobQuery<UserDetailObject>();
			mainQuery.or(queries);
			mainQuery.setLimit(20);
			mainQuery.setSkip(skip);
			mainQuery.order("-createdAt");
			mainQuery.findObjects(HdTvApplication.context(), findListener);
		}
	}
	
	/**
	 * Exact match on weiboNumber; every match goes unfiltered to findListener. Without a context
	 * it only logs and the listener is not called.
	 */
	public void findObjectWithWeiboNumber(String weiboNumber, FindListener<UserDetailObject> findListener)  {
		if ( HdTvApplication.context() ==null )
		{
			LogUtil.Log(TAG, " findObjectWithWeiboNumber (HdTvApplication.context()==null");
		}else
		{
			BmobQuery<UserDetailObject> bmobQuery = new BmobQuery<UserDetailObject>();
			bmobQuery.addWhereEqualTo("weiboNumber", weiboNumber);
			bmobQuery.findObjects(HdTvApplication.context(), findListener);
		}
	}
	
	/**
	 * Same pattern as findObjectWithWeiboNumber, matching the twitterNumber column.
	 */
	public void findObjectWithTwitterNumber(String twitterNumber, FindListener<UserDetailObject> findListener)  {
		if ( HdTvApplication.context() ==null )
		{
			LogUtil.Log(TAG, " findObjectWithTwitterNumber (HdTvApplication.context()==null");
		}else
		{

			BmobQuery<UserDetailObject> bmobQuery = new BmobQuery<UserDetailObject>();
			bmobQuery.addWhereEqualTo("twitterNumber", twitterNumber);
			bmobQuery.findObjects(HdTvApplication.context(), findListener);
		}
	}
	
	/**
	 * Same pattern as findObjectWithWeiboNumber, matching the facebookNumber column.
	 */
	public void findObjectWithFacebookNumber(String facebookNumber, FindListener<UserDetailObject> findListener)  {
		if ( HdTvApplication.context() ==null ){
			LogUtil.Log(TAG, " findObjectWithFacebookNumber (HdTvApplication.context()==null");
		}else{
			BmobQuery<UserDetailObject> bmobQuery = new BmobQuery<UserDetailObject>();
			bmobQuery.addWhereEqualTo("facebookNumber", facebookNumber);
			bmobQuery.findObjects(HdTvApplication.context(), findListener);
		}
	}
	
	
	public String getWeiboNickName() {
		return weiboNickName;
	}
	public void setWeiboNickName(String weiboNickName) {
		this.weiboNickName = weiboNickName;
	}
	/**
	 * Matches the weiXinNumber column, the field behind getWechatNumber and setWechatNumber; the
	 * context handling is the same as the other finders.
	 */
	public void findObjectWithWechatNumber(String wechatNumber, FindListener<UserDetailObject> findListener)  {
		if ( HdTvApplication.context() ==null ){
			LogUtil.Log(TAG, " findObjectWithWechatNumber (HdTvApplication.context()==null");
		}else{
			BmobQuery<UserDetailObject> bmobQuery = new BmobQuery<UserDetailObject>();
			bmobQuery.addWhereEqualTo("weiXinNumber", wechatNumber);
			bmobQuery.findObjects(HdTvApplication.context(), findListener);
		}
	}
}
