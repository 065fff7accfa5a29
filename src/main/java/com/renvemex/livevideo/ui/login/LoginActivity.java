/*
 * Signs users in through Sina Weibo, WeChat, Twitter or Facebook via ShareSDK, or opens the phone
 * login and registration screens. A platform button must pass the agreement and network checks in
 * onClick; authorize then starts OAuth with this activity as listener. onComplete looks up a
 * UserDetailObject by the platform user ID and calls either regist, which signs up and then logs
 * in, or loginByUsername. Both paths end in a success handler that writes AppPref keys, links the
 * Bmob installation to the user, posts msg_user_login_success and opens MainActivity. The loading
 * dialog is shown and hidden through mUiHandler messages handled in handleUiMessage.
 */
package com.renvemex.livevideo.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bmob.push.BmobPush;
import cn.bmob.v3.BmobInstallation;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;
import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.friends.Wechat;
import cn.smssdk.SMSSDK;

import com.renvemex.component.activity.BaseWorkerFragmentActivity;
import com.renvemex.component.preference.AppPref;
import com.renvemex.livevideo.R;
import com.renvemex.livevideo.app.HdTvApplication;
import com.renvemex.livevideo.bean.bmob.UserDetailObject;
import com.renvemex.livevideo.bean.bmob.UserObject;
import com.renvemex.livevideo.help.Define;
import com.renvemex.livevideo.ui.main.MainActivity;
import com.renvemex.livevideo.utils.LogUtil;
import com.renvemex.livevideo.utils.NetworkUtil;
import com.renvemex.livevideo.utils.ToastUtil;
import com.renvemex.livevideo.utils.Utils;

import java.util.HashMap;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subcriber;

public class LoginActivity extends BaseWorkerFragmentActivity implements View.OnClickListener, PlatformActionListener {

	String TAG = "LoginActivity";
	private TextView mLoginBtn;
	private TextView mRegistBtn;
	private View mSinaBtn;
	private View mTwitterBtn;
	private View mFacebookBtn;
	private View mWechatBtn;
	/**
	 * Group shown instead of the Sina button in the foreign build; see initView.
	 */
	private View mForeignBtnLayout;

	private TextView tvAgreement;
	ImageView ivAgreement;
	/**
	 * Agreement checkbox state. It starts checked, so the login buttons work until the user
	 * unticks it, and only the iv_agreement branch of onClick toggles it.
	 */
	boolean isAgree = true;

	/**
	 * What codes posted to mUiHandler from the SDK callbacks and consumed by handleUiMessage to
	 * show or hide the loading dialog.
	 */
	private static final int MSG_SHOW_LOGIN_DIALOG = 1;
	private static final int MSG_DISMISS_LOGIN_DIALOG = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		// initView must run before initListener, because initListener attaches listeners to the
		// fields initView fills; the reverse order would throw a NullPointerException.
		initView();
		initListener();
		ShareSDK.initSDK(this);
		// ShareSDK is initialised here and again in authorize before each authorisation.
		SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");
	}

	private void initView() {
		tvAgreement = (TextView) findViewById(R.id.tv_agreement);
		ivAgreement = (ImageView) findViewById(R.id.iv_agreement);
		mSinaBtn = findViewById(R.id.login_sina_btn);
		mLoginBtn = (TextView) findViewById(R.id.login_phone_btn);
		mRegistBtn = (TextView) findViewById(R.id.login_regist_btn);
		mTwitterBtn = findViewById(R.id.login_twitter_btn);
		mFacebookBtn = findViewById(R.id.login_facebook_btn);
		mForeignBtnLayout = findViewById(R.id.login_foreign_layout);
		mWechatBtn = findViewById(R.id.login_wechat_btn);
		// Exactly one of the Sina button and the foreign layout is visible, chosen by
		// Define.IS_FOREIGN_VERSION.
		if (Define.IS_FOREIGN_VERSION) {
			mSinaBtn.setVisibility(View.GONE);
			mForeignBtnLayout.setVisibility(View.VISIBLE);
		} else {
			mSinaBtn.setVisibility(View.VISIBLE);
			mForeignBtnLayout.setVisibility(View.GONE);
		}
	}

	private void initListener() {
		tvAgreement.setOnClickListener(this);
		ivAgreement.setOnClickListener(this);
		mSinaBtn.setOnClickListener(this);
		mLoginBtn.setOnClickListener(this);
		mRegistBtn.setOnClickListener(this);
		mTwitterBtn.setOnClickListener(this);
		mFacebookBtn.setOnClickListener(this);
		mWechatBtn.setOnClickListener(this);
	}

	/**
	 * This activity queues no background work, so background messages are ignored.
	 */
	@Override
	protected void handleBackgroundMessage(Message msg) {

	}

	@Override
	public void onClick(View v) {
		Platform platform;
		// While the agreement is unticked, every click except on the agreement checkbox or its
		// text shows a toast and stops here. Example: with isAgree false, tapping login_phone_btn
		// only shows the toast, while tapping iv_agreement passes through and re-ticks the box.
		if (!isAgree && v.getId() != R.id.iv_agreement && v.getId() != R.id.tv_agreement) {
			showToast("请先同意" + getString(R.string.regist_protocol), true);
			return;
		}
		switch (v.getId()) {
		case R.id.login_sina_btn:
			// Each platform branch checks connectivity first; without a network it shows a toast
			// and no authorisation starts.
			if (NetworkUtil.isNetworkConected(this)) {
				// 用微博认证体系登陆
				platform = ShareSDK.getPlatform(SinaWeibo.NAME);
				authorize(platform);
			} else {
				showToast(R.string.network_isnot_available);
			}
			break;
		case R.id.login_wechat_btn:
			if (NetworkUtil.isNetworkConected(this)) {
				platform = ShareSDK.getPlatform(Wechat.NAME);
				// WeChat authorisation needs the WeChat client installed, so a missing client is
				// reported instead of calling authorize.
				if (!platform.isClientValid()) {
					showToast(R.string.weixin_client_not_exist);
				} else {
					authorize(platform);
				}
			} else {
				showToast(R.string.network_isnot_available);
			}
			break;
		case R.id.login_twitter_btn:
			if (NetworkUtil.isNetworkConected(this)) {
				platform = ShareSDK.getPlatform(Twitter.NAME);
				authorize(platform);
			} else {
				showToast(R.string.network_isnot_available);
			}
			break;
		case R.id.login_facebook_btn:
			if (NetworkUtil.isNetworkConected(this)) {
				platform = ShareSDK.getPlatform(Facebook.NAME);
				authorize(platform);
			} else {
				showToast(R.string.network_isnot_available);
			}
			break;
		case R.id.iv_agreement:
			// The checkbox image is swapped to match the new state. This branch runs whatever
			// isAgree is, because the guard above exempts it.
			isAgree = !isAgree;
			if (isAgree) {
				ivAgreement.setImageResource(R.drawable.regist_checkbox);
			} else {
				ivAgreement.setImageResource(R.drawable.regist_uncheckbox);
			}
			break;
		case R.id.tv_agreement:
			jumpToWebView(Define.URL_REGIST_AGREEMENT, getString(R.string.regist_protocol), true);
			break;
		case R.id.login_phone_btn:
			startActivity(new Intent(LoginActivity.this, LoginPhoneActivity.class));
			break;
		case R.id.login_regist_btn:
			startActivity(new Intent(LoginActivity.this, RegistGetCodeActivity.class));
			break;
		}
	}

	/**
	 * Stores the profile of a newly registered platform user in AppPref, then finishes login like
	 * loginSuccessHandle. It runs only from regist after the follow-up login succeeds, so
	 * BmobUser.getCurrentUser returns the account just created. user_id comes from that Bmob
	 * object, while user_pirate_number comes from the platform user ID.
	 */
	private void registSuccessHandle(PlatformDb user, final int accountType) {
		AppPref.getInstance().putString("user_nickname", user.getUserName());
		AppPref.getInstance().putString("user_head_url", user.getUserIcon());
		UserObject userObject = BmobUser.getCurrentUser(HdTvApplication.context(), UserObject.class);
		AppPref.getInstance().putString("user_id", userObject.getObjectId());
		AppPref.getInstance().putString("user_pirate_number", user.getUserId());
		AppPref.getInstance().putInt("user_account_type", accountType);
		// Only the matching platform's number and nickname keys get the platform values; the other
		// three pairs are set to empty strings so no values from an earlier account remain. An
		// accountType matching none of the four constants skips all of them.
		if (accountType == UserDetailObject.ACCOUNT_TYPE_SINA) {
			AppPref.getInstance().putString("user_weibo_number", user.getUserId());
			AppPref.getInstance().putString("user_weibo_nickname", user.getUserName());
			AppPref.getInstance().putString("user_twitter_number", "");
			AppPref.getInstance().putString("user_twitter_nickname", "");
			AppPref.getInstance().putString("user_facebook_number", "");
			AppPref.getInstance().putString("user_facebook_nickname", "");
			AppPref.getInstance().putString("user_wechat_number", "");
			AppPref.getInstance().putString("user_wechat_nickname", "");
		} else if (accountType == UserDetailObject.ACCOUNT_TYPE_TWITTER) {
			AppPref.getInstance().putString("user_weibo_number", "");
			AppPref.getInstance().putString("user_weibo_nickname", "");
			AppPref.getInstance().putString("user_twitter_number", user.getUserId());
			AppPref.getInstance().putString("user_twitter_nickname", user.getUserName());
			AppPref.getInstance().putString("user_facebook_number", "");
			AppPref.getInstance().putString("user_facebook_nickname", "");
			AppPref.getInstance().putString("user_wechat_number", "");
			AppPref.getInstance().putString("user_wechat_nickname", "");
		} else if (accountType == UserDetailObject.ACCOUNT_TYPE_FACEBOOK) {
			AppPref.getInstance().putString("user_weibo_number", "");
			AppPref.getInstance().putString("user_weibo_nickname", "");
			AppPref.getInstance().putString("user_twitter_number", "");
			AppPref.getInstance().putString("user_twitter_nickname", "");
			AppPref.getInstance().putString("user_facebook_number", user.getUserId());
			AppPref.getInstance().putString("user_facebook_nickname", user.getUserName());
			AppPref.getInstance().putString("user_wechat_number", "");
			AppPref.getInstance().putString("user_wechat_nickname", "");
		} else if (accountType == UserDetailObject.ACCOUNT_TYPE_WECHAT) {
			AppPref.getInstance().putString("user_weibo_number", "");
			AppPref.getInstance().putString("user_weibo_nickname", "");
			AppPref.getInstance().putString("user_twitter_number", "");
			AppPref.getInstance().putString("user_twitter_nickname", "");
			AppPref.getInstance().putString("user_facebook_number", "");
			AppPref.getInstance().putString("user_facebook_nickname", "");
			AppPref.getInstance().putString("user_wechat_number", user.getUserId());
			AppPref.getInstance().putString("user_wechat_nickname", user.getUserName());
			AppPref.getInstance().putString("user_pirate_number", user.getUserId());
			// For WeChat, user_pirate_number ends as a random four-digit string that replaces the
			// platform ID written above. Math.random() is in [0,1), so the expression spans [1000,
			// 10000) and the int cast gives 1000 to 9999; for example 0.25 gives 3250.
			String piratenumber = "" + ((int) (Math.random() * 9000 + 1000));
			AppPref.getInstance().putString("user_pirate_number", piratenumber);
		}
		// A platform sign-up has no phone number yet, so the stored phone is cleared.
		AppPref.getInstance().putString("user_phone_number", "");
		// The installation ID is attached to the current user and saved with update, linking the
		// account to this device's installation.
		userObject.setupDetailObject();

		String insId = BmobInstallation.getCurrentInstallation(HdTvApplication.context()).getInstallationId();// 获取设备安装标识
		userObject.setInstallationId(insId);
		userObject.update(HdTvApplication.context());

		// The success event is posted before leaving, and this activity's own subscriber also
		// finishes on it. The intent action msg_user_regist_success marks a fresh registration;
		// the plain login path starts MainActivity with no action.
		EventBus.getDefault().post(1, "msg_user_login_success");
		Intent intent = new Intent(LoginActivity.this, MainActivity.class);
		intent.setAction("msg_user_regist_success");
		startActivity(intent);
		finish();
	}

	/**
	 * Handles a returning user. It records only the account type and leaves the per-platform
	 * nickname and number keys as they are, then links the installation, posts the success event
	 * and opens MainActivity. A platform name outside the four known ones leaves user_account_type
	 * unchanged.
	 */
	private void loginSuccessHandle(PlatformDb user) {
		if (user.getPlatformNname().equals(SinaWeibo.NAME)) {
			AppPref.getInstance().putInt("user_account_type", UserDetailObject.ACCOUNT_TYPE_SINA);
		} else if (user.getPlatformNname().equals(Twitter.NAME)) {
			AppPref.getInstance().putInt("user_account_type", UserDetailObject.ACCOUNT_TYPE_TWITTER);
		} else if (user.getPlatformNname().equals(Facebook.NAME)) {
			AppPref.getInstance().putInt("user_account_type", UserDetailObject.ACCOUNT_TYPE_FACEBOOK);
		} else if (user.getPlatformNname().equals(Wechat.NAME)) {
			AppPref.getInstance().putInt("user_account_type", UserDetailObject.ACCOUNT_TYPE_WECHAT);
		}
		UserObject userObject = BmobUser.getCurrentUser(HdTvApplication.context(), UserObject.class);
		userObject.setupDetailObject();

		String insId = BmobInstallation.getCurrentInstallation(HdTvApplication.context()).getInstallationId();// 获取设备安装标识
		userObject.setInstallationId(insId);
		userObject.update(HdTvApplication.context());

		EventBus.getDefault().post(1, "msg_user_login_success");
		startActivity(new Intent(LoginActivity.this, MainActivity.class));
		finish();
	}

	/**
	 * 授权
	 */
	private void authorize(Platform plat) {
		// A null platform is ignored silently, so no dialog or callback follows.
		if (plat == null) {
			return;
		}

		// 初始化shareSDK
		ShareSDK.initSDK(this);

		// 如果已授权，先移除账户再重新授权
		if (plat.isAuthValid()) {
			// Removing a still-valid account forces a fresh authorisation instead of reusing the
			// stored one.
			plat.removeAccount(true);
		}

		// The listener must be set before authorize so the result reaches onComplete, onError or
		// onCancel on this activity.
		plat.setPlatformActionListener(this);
		plat.authorize();
	}

	/**
	 * Cancelling authorisation does nothing. The loading dialog is shown only later, in
	 * onComplete, so there is nothing to hide.
	 */
	@Override
	public void onCancel(Platform platform, int action) {

	}

	/**
	 * shareSDK登录验证成功
	 */
	@Override
	public void onComplete(final Platform platform, int action, HashMap<String, Object> res) {
		// Each platform branch follows the same steps. It shows the loading dialog through
		// mUiHandler, queries UserDetailObject by the platform's user ID, then registers when
		// nothing matches or logs in when a record exists. A platform other than these four
		// produces no action and no dialog.
		if (platform != null) {
			if (platform.getName().equals(SinaWeibo.NAME)) {
				mUiHandler.sendEmptyMessage(MSG_SHOW_LOGIN_DIALOG);
				final PlatformDb db = platform.getDb();
				UserDetailObject detailObject = new UserDetailObject();
				// Only the Weibo branch refreshes the nickname on the found record before logging
				// in.
				detailObject.findObjectWithWeiboNumber(db.getUserId(), new FindListener<UserDetailObject>() {

					@Override
					public void onSuccess(List<UserDetailObject> list) {
						if (Utils.listIsNullOrEmpty(list)) {
							LogUtil.Log(TAG, "未注册");
							regist(db, UserDetailObject.ACCOUNT_TYPE_SINA);
						} else {
							UserDetailObject detailObject = list.get(0);
							detailObject.setWeiboNickName(db.getUserName());
							detailObject.update(LoginActivity.this);
							LogUtil.Log(TAG, "已注册 weibonumber=" + detailObject.getWeiboNumber() + "  phonenumber=" + detailObject.getPhoneNumber());
							// A record with no bound phone number logs in with the platform number
							// as username and the fixed password that regist uses. A record with a
							// phone logs in with the phone and its stored password. Only the first
							// matching record is used.
							if (Utils.isEmpty(detailObject.getPhoneNumber())) {
								loginByUsername(db, detailObject.getWeiboNumber(), "123456");
							} else {
								loginByUsername(db, detailObject.getPhoneNumber(), detailObject.getPassword());
							}
						}
					}

					@Override
					public void onError(int error, String msg) {
						// A failed lookup hides the dialog and reports a network problem; no
						// registration is attempted.
						mUiHandler.sendEmptyMessage(MSG_DISMISS_LOGIN_DIALOG);
						showToast(R.string.network_isnot_available);
					}
				});
			} else if (platform.getName().equals(Twitter.NAME)) {
				mUiHandler.sendEmptyMessage(MSG_SHOW_LOGIN_DIALOG);
				final PlatformDb db = platform.getDb();
				UserDetailObject detailObject = new UserDetailObject();
				// Same flow as the Weibo branch, keyed on the Twitter number, without updating the
				// nickname.
				detailObject.findObjectWithTwitterNumber(db.getUserId(), new FindListener<UserDetailObject>() {

					@Override
					public void onSuccess(List<UserDetailObject> list) {
						if (Utils.listIsNullOrEmpty(list)) {
							LogUtil.Log(TAG, "未注册");
							regist(db, UserDetailObject.ACCOUNT_TYPE_TWITTER);
						} else {
							UserDetailObject detailObject = list.get(0);
							LogUtil.Log(TAG, "已注册 twitternumber=" + detailObject.getTwitterNumber() + "  phonenumber=" + detailObject.getPhoneNumber());
							if (Utils.isEmpty(detailObject.getPhoneNumber())) {
								loginByUsername(db, detailObject.getTwitterNumber(), "123456");
							} else {
								loginByUsername(db, detailObject.getPhoneNumber(), detailObject.getPassword());
							}
						}
					}

					@Override
					public void onError(int error, String msg) {
						mUiHandler.sendEmptyMessage(MSG_DISMISS_LOGIN_DIALOG);
						showToast(R.string.network_isnot_available);
					}
				});
			} else if (platform.getName().equals(Facebook.NAME)) {
				mUiHandler.sendEmptyMessage(MSG_SHOW_LOGIN_DIALOG);
				final PlatformDb db = platform.getDb();
				UserDetailObject detailObject = new UserDetailObject();
				// Same flow as the Weibo branch, keyed on the Facebook number, without updating
				// the nickname.
				detailObject.findObjectWithFacebookNumber(db.getUserId(), new FindListener<UserDetailObject>() {

					@Override
					public void onSuccess(List<UserDetailObject> list) {
						if (Utils.listIsNullOrEmpty(list)) {
							LogUtil.Log(TAG, "未注册");
							regist(db, UserDetailObject.ACCOUNT_TYPE_FACEBOOK);
						} else {
							UserDetailObject detailObject = list.get(0);
							LogUtil.Log(TAG, "已注册 facebooknumber=" + detailObject.getFacebookNumber() + "  phonenumber=" + detailObject.getPhoneNumber());
							if (Utils.isEmpty(detailObject.getPhoneNumber())) {
								loginByUsername(db, detailObject.getFacebookNumber(), "123456");
							} else {
								loginByUsername(db, detailObject.getPhoneNumber(), detailObject.getPassword());
							}
						}
					}

					@Override
					public void onError(int error, String msg) {
						mUiHandler.sendEmptyMessage(MSG_DISMISS_LOGIN_DIALOG);
						showToast(R.string.network_isnot_available);
					}
				});
			} else if (platform.getName().equals(Wechat.NAME)) {
				mUiHandler.sendEmptyMessage(MSG_SHOW_LOGIN_DIALOG);
				final PlatformDb db = platform.getDb();
				UserDetailObject detailObject = new UserDetailObject();
				// Same flow as the Weibo branch, keyed on the WeChat number, without updating the
				// nickname.
				detailObject.findObjectWithWechatNumber(db.getUserId(), new FindListener<UserDetailObject>() {

					@Override
					public void onSuccess(List<UserDetailObject> list) {
						if (Utils.listIsNullOrEmpty(list)) {
							LogUtil.Log(TAG, "未注册");
							regist(db, UserDetailObject.ACCOUNT_TYPE_WECHAT);
						} else {
							UserDetailObject detailObject = list.get(0);
							LogUtil.Log(TAG, "已注册 wechatnumber=" + detailObject.getWechatNumber() + "  phonenumber=" + detailObject.getPhoneNumber());
							if (Utils.isEmpty(detailObject.getPhoneNumber())) {
								loginByUsername(db, detailObject.getWechatNumber(), "123456");
							} else {
								loginByUsername(db, detailObject.getPhoneNumber(), detailObject.getPassword());
							}
						}
					}

					@Override
					public void onError(int error, String msg) {
						mUiHandler.sendEmptyMessage(MSG_DISMISS_LOGIN_DIALOG);
						showToast(R.string.network_isnot_available);
					}
				});
			}
		}
	}

	/**
	 * 通过名字（电话号码或用户名）和密码登录
	 * 
	 * @param db
	 */
	private void loginByUsername(final PlatformDb db, String username, String password) {
		// Logs in through UserDataModel. On success it saves the Bmob installation and starts push
		// only if UserManager reports a logged-in state, and it hides the dialog before
		// loginSuccessHandle navigates away. On failure it shows login_fail, hides the dialog and
		// leaves the user on this screen.
		UserDataModel.getInstance().login(username, password, new SaveListener() {
			@Override
			public void onSuccess() {
				if (UserManager.getIsLogin()) {
					BmobInstallation.getCurrentInstallation(LoginActivity.this).save();// 保存设备信息并启动推送服务
					BmobPush.startWork(LoginActivity.this, getString(R.string.BMOB_APPID));
				}
				mUiHandler.sendEmptyMessage(MSG_DISMISS_LOGIN_DIALOG);
				loginSuccessHandle(db);
			}

			@Override
			public void onFailure(int code, String msg) {
				showToast(R.string.login_fail, true);
				mUiHandler.sendEmptyMessage(MSG_DISMISS_LOGIN_DIALOG);
			}
		});
	}

	/**
	 * 注册
	 * 
	 * @param db
	 */
	private void regist(final PlatformDb db, final int accountType) {
		// Signs up with the platform user ID as username and a fixed password, then logs in with
		// the same pair. Later lookups in onComplete can then log in through loginByUsername with
		// that password. registSuccessHandle runs only after both calls succeed; a sign-up failure
		// stops before any login.
		UserDataModel.getInstance().signUp(db.getUserId(), "123456", new SaveListener() {

			@Override
			public void onSuccess() {

				UserDataModel.getInstance().login(db.getUserId(), "123456", new SaveListener() {
					@Override
					public void onSuccess() {
						if (UserManager.getIsLogin()) {
							BmobInstallation.getCurrentInstallation(LoginActivity.this).save();// 保存设备信息并启动推送服务
							BmobPush.startWork(LoginActivity.this, getString(R.string.BMOB_APPID));
						}
						mUiHandler.sendEmptyMessage(MSG_DISMISS_LOGIN_DIALOG);
						registSuccessHandle(db, accountType);
					}

					@Override
					public void onFailure(int code, String msg) {
						showToast(R.string.login_fail, true);
						mUiHandler.sendEmptyMessage(MSG_DISMISS_LOGIN_DIALOG);
					}
				});
			}

			@Override
			public void onFailure(int code, String arg1) {
				showToast("注册失败", true);
				mUiHandler.sendEmptyMessage(MSG_DISMISS_LOGIN_DIALOG);
			}
		});
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		// An OAuth failure hides the dialog directly instead of through mUiHandler.
		showToast(R.string.oauth_fail);
		dismissLoadingDialog();
	}

	@Override
	protected void handleUiMessage(Message msg) {
		// Messages with any other what value are ignored.
		switch (msg.what) {
		case MSG_SHOW_LOGIN_DIALOG:
			showLoadingDialog(getString(R.string.please_wait), true);
			break;
		case MSG_DISMISS_LOGIN_DIALOG:
			dismissLoadingDialog();
			break;
		}
	}

	/**
	 * Finishes this screen whenever msg_user_login_success is posted, including by the two success
	 * handlers here.
	 */
	@Subcriber(tag = "msg_user_login_success")
	private void loginSuccessMsg(int result) {
		finish();
	}

	/**
	 * Timestamps for the double-press exit. exit_time_old starts at 0, so the first press only
	 * shows the hint.
	 */
	private long exit_time_old;
	private long exit_time_new;

	@Override
	public void onBackPressed() {
		exit_time_new = System.currentTimeMillis();
		// The app exits only when the second press comes within 2000 ms of the first and strictly
		// after it. Example: presses at 10000 and 11500 ms differ by 1500, so msg_exit_app is
		// posted and the activity finishes. Presses at 10000 and 12500 differ by 2500, so the hint
		// shows again and 12500 becomes the new reference.
		if (exit_time_new - exit_time_old < 2000 && exit_time_new - exit_time_old > 0) {
			EventBus.getDefault().post(true, "msg_exit_app");
			finish();
		} else {
			exit_time_old = exit_time_new;
			ToastUtil.showToastShort(this, R.string.exit_app);
		}
	}
}
