/*
 * Shows a user's profile page with the avatar over a blurred copy of it, the nickname, an id
 * number and totals over the user's videos; for the signed-in user it also offers avatar upload, a
 * name edit, logout and binding of Weibo, WeChat, Twitter or Facebook accounts. onCreate sets
 * isMine from the "item" extra, then getInfo fills the string fields, initUI wires the views,
 * initData sums the video counters and refreshUI reads the user detail row to set the bind labels
 * and the isBind flags. A bind runs a ShareSDK authorization: onComplete keeps the platform's db
 * and posts a message, and the matching handlerAuth method checks that no other row holds that id
 * before writing it to this user's row. An avatar change goes from camera or album to crop, then
 * compression, saving, upload, a row update and finally refreshHead.
 */
package com.renvemex.livevideo.ui.my;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.GetListener;
import cn.bmob.v3.listener.UpdateListener;
import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.friends.Wechat;

import com.bmob.BmobProFile;
import com.bmob.btp.callback.UploadListener;
import com.renvemex.component.activity.BaseFragmentActivity;
import com.renvemex.component.dialog.MenuDialog;
import com.renvemex.component.preference.AppPref;
import com.renvemex.component.views.cropImage.CropBitmapUtil;
import com.renvemex.component.views.cropImage.CropImageActivity;
import com.renvemex.component.views.cropImage.ScanSinglePhotoActivity;
import com.renvemex.livevideo.R;
import com.renvemex.livevideo.app.HdTvApplication;
import com.renvemex.livevideo.bean.bmob.OnlineVideoObject;
import com.renvemex.livevideo.bean.bmob.UserDetailObject;
import com.renvemex.livevideo.help.Define;
import com.renvemex.livevideo.net.http.service.StatisticsUtil;
import com.renvemex.livevideo.ui.login.LoginActivity;
import com.renvemex.livevideo.ui.login.UserManager;
import com.renvemex.livevideo.ui.main.MainActivity;
import com.renvemex.livevideo.utils.CompressBitmapUtil;
import com.renvemex.livevideo.utils.FileUtil;
import com.renvemex.livevideo.utils.ImageUtil;
import com.renvemex.livevideo.utils.LogUtil;
import com.renvemex.livevideo.utils.NetworkUtil;
import com.renvemex.livevideo.utils.SDCardUtil;
import com.renvemex.livevideo.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subcriber;

public class MyHomeActivity extends BaseFragmentActivity implements View.OnClickListener, PlatformActionListener{
	protected static final String TAG = "MyHomeActivity";
	/**
	 * Stays true unless the "item" extra holds a user whose related id differs from the stored
	 * user_id; when false, editing, logout and every bind row are hidden.
	 */
	boolean isMine = true;
	TextView tvHdid;
	TextView tvWeiboNickname;
	TextView tvTwitterNickname;
	TextView tvFacebookNickname;
	TextView tvNickname, tvLiveCnt, tvAudienceCnt, tvPraiseCnt, tvCommentCnt;
	TextView tvWechatNickname ;
	/**
	 * Bind flags are set by the uncached query in initUI and again by every refreshUI; onClick
	 * only starts an authorization while the flag for that platform is false.
	 */
	boolean isBindWeibo;
	boolean isBindWechat;
	boolean isBindTwitter;
	boolean isBindFacebook;
	/**
	 * Filled by getInfo from preferences for the own profile or from curUser otherwise; userId
	 * keys both the detail row query and the video query.
	 */
	String sHead, userId, sNickname, sWeiboNickname,sWechatNickname,sTwitterNickname,sFacebookNickname;
	ImageView ivHead, ivTopBg, ivPen,weiboArrow,wechatArrow,twitterArrow,facebookArrow;
	LinearLayout llWeiboBind,llWechatBind,llTwitterBind ,llFacebookBind,llLogout;
	UserDetailObject curUser;
	/**
	 * Assigned by onComplete just before the bind message is sent, so the handlerAuth method run
	 * for that message reads the user id and name of the platform that just authorized.
	 */
	PlatformDb db;
	RelativeLayout rlTopBg;
	private TextView tvBack, tvTitle;
	private View twitterLine,facebookLine,weiboLine,wechatLine,aboveLine;
	/**
	 * Fixed file the camera writes into; it is deleted before each capture and then handed to the
	 * cropper as its input.
	 */
	public static final String CAMERA_TEMP_IMG_PATH = SDCardUtil.COVER_IMAGE_FOLDER
			+ "headTempImage.jpg";
	private static final int SELECT_PHOTO_FROM_CARMERA = 101;
	private static final int SELECT_PHOTO_FROM_ALBUM = 102;
	public static final int CROP_IMAGE_RESULT = 103;
	/**
	 * COVER_IMG_PATH gets a new name for each crop, built from the current milliseconds, so
	 * successive uploads never overwrite one file.
	 */
	private String coverPath, COVER_IMG_PATH = "";
	/**
	 * Message codes dispatched in handleUiMessage; they must stay distinct because one switch
	 * routes them all.
	 */
	private static final int MSG_BIND_WEIBO = 1;
	private static final int MSG_BIND_TWITTER = 2;
	private static final int MSG_BIND_FACEBOOK = 3;
	private static final int MSG_SHOW_LOGIN_DIALOG = 4;
	private static final int MSG_DISMISS_LOGIN_DIALOG = 5;
	private static final int MSG_BIND_WECHAT = 6;
	
	/**
	 * Built once on first use by showPhotoDialog and reused afterwards.
	 */
	private MenuDialog photoDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_home);
		// Without extras, or with no user in them, the page shows the signed-in user.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			curUser = (UserDetailObject) bundle.getSerializable("item");
			// A user whose related id equals the stored user_id still counts as the own profile,
			// so isMine only turns false for a non-null curUser, and that is why getInfo's else
			// branch can read it.
			if (curUser != null
					&& !curUser.getRelateUserId().equals(pf.getString("user_id", "")))
				isMine = false;
		}
		// getInfo must run before the views are filled, and initUI must run before initData and
		// refreshUI because both of them write into the views that initUI looks up.
		getInfo();
		initUI();
		initData();
		refreshUI();
	}

	/**
	 * Copies the profile strings into fields; an empty sHead later makes refreshHead skip the
	 * image load.
	 */
	private void getInfo() {
		if (isMine) {
			sHead = pf.getString("user_head_url", "");
			sNickname = pf.getString("user_nickname", "");
			userId = pf.getString("user_id", "");
			sWeiboNickname = pf.getString("user_weibo_nickname", "");
			sWechatNickname = pf.getString("user_wechat_nickname", "");
			sTwitterNickname = pf.getString("user_twitter_nickname", "");
			sFacebookNickname = pf.getString("user_facebook_nickname", "");
		} else {
			sHead = curUser.getAvatarImageUrl();
			sNickname = curUser.getNickName();
			userId = curUser.getRelateUserId();
			sWeiboNickname =  curUser.getWeiboNickName();
			sWechatNickname = curUser.getWechatNickName();
			sTwitterNickname = curUser.getTwitterNickName();
			sFacebookNickname = curUser.getFacebookNickName();
		}
	}

	private void initUI() {
		llWeiboBind = (LinearLayout) findViewById(R.id.ll_weibo_bind);
		llWechatBind = (LinearLayout) findViewById(R.id.ll_wechat_bind);
		tvBack = (TextView) findViewById(R.id.common_title_bar_back_white_img);
		tvTitle = (TextView) findViewById(R.id.common_title_bar_back_white_title);
		tvBack.setOnClickListener(this);
		rlTopBg = (RelativeLayout) findViewById(R.id.rl_top_bg);
		tvTitle.setText(getString(R.string.personal_profile));
		llLogout = (LinearLayout) findViewById(R.id.ll_logout);
		llLogout.setOnClickListener(this);
		ivHead = (ImageView) findViewById(R.id.iv_icon);
		ivTopBg = (ImageView) findViewById(R.id.iv_top_bg);
		tvNickname = (TextView) findViewById(R.id.tv_nickname);
		tvHdid = (TextView) findViewById(R.id.tv_hd);
		tvWeiboNickname = (TextView) findViewById(R.id.weibo_nickname);
		tvWechatNickname = (TextView)findViewById(R.id.wechat_nickname);
		llTwitterBind = (LinearLayout)findViewById(R.id.ll_twitter_bind);
		llFacebookBind = (LinearLayout)findViewById(R.id.ll_facebook_bind);
		tvTwitterNickname = (TextView)findViewById(R.id.twitter_nickname);
		tvFacebookNickname = (TextView)findViewById(R.id.facebook_nickname);
		aboveLine = findViewById(R.id.bind_above_under_line);
		weiboLine = findViewById(R.id.weibo_under_line);
		wechatLine = findViewById(R.id.wechat_under_line);
		twitterLine = findViewById(R.id.twitter_under_line);
		facebookLine = findViewById(R.id.facebook_under_line);
		weiboArrow = (ImageView)findViewById(R.id.weibo_arrow_right);
		wechatArrow = (ImageView)findViewById(R.id.wechat_arrow_right);
		twitterArrow = (ImageView)findViewById(R.id.twitter_arrow_right);
		facebookArrow = (ImageView)findViewById(R.id.facebook_arrow_right);
		if (isMine) {
			llWeiboBind.setOnClickListener(this);
			llWechatBind.setOnClickListener(this);
			llTwitterBind.setOnClickListener(this);
			llFacebookBind.setOnClickListener(this);
			// Reads the row without the cache so the bind state reflects the server, then derives
			// each flag from whether that platform's number field is empty.
			new UserDetailObject().objectWithRelatedObjectIdWithoutCache(
					UserManager.getUserId(), new GetListener<UserDetailObject>() {
						@Override
						public void onSuccess(UserDetailObject result) {
							// No detail row yet (it is made after login): nothing bound, refreshUI shows the stored number.
							if (result == null) {
								return;
							}
							curUser = result;
							String phoneNumber = curUser.getPhoneNumber();
							String weiboNumber = curUser.getWeiboNumber();
							String wechatNumber = curUser.getWechatNumber();
							String nickName = curUser.getWeiboNickName();
							String twitterNumber = curUser.getTwitterNumber();
							String facebookNumber = curUser.getFacebookNumber();
							LogUtil.Log(TAG, "phoneNumber=" + phoneNumber
									+ " weiboNumber=" + weiboNumber + " nickName=" + nickName);
							// A non-empty weibo number marks Weibo as bound; the other three
							// platforms follow the same rule with their own number fields.
							if (!Utils.isEmpty(weiboNumber)) {
								isBindWeibo = true;
							} else
								isBindWeibo = false;
							if (!Utils.isEmpty(wechatNumber)) {
								isBindWechat = true;
							} else 
								isBindWechat = false;
							if (!Utils.isEmpty(twitterNumber)) {
								isBindTwitter = true;
							} else
								isBindTwitter = false;
							if (!Utils.isEmpty(facebookNumber)) {
								isBindFacebook = true;
							} else
								isBindFacebook = false;
							// Redraws once the fresh row is known, although refreshUI runs its own
							// query and sets the flags again from the nickname fields.
							refreshUI();
						}
						@Override
						public void onFailure(int arg0, String arg1) {
						}
					});
		} else {
			// On another user's profile the bind rows and their separators are hidden, so no
			// authorization can start there.
			llWeiboBind.setVisibility(View.GONE);
			llWechatBind.setVisibility(View.GONE);
			llTwitterBind.setVisibility(View.GONE);
			llFacebookBind.setVisibility(View.GONE);
			aboveLine.setVisibility(View.GONE);
			weiboLine.setVisibility(View.GONE);
			wechatLine.setVisibility(View.GONE);
			twitterLine.setVisibility(View.GONE);
			facebookLine.setVisibility(View.GONE);
		}
		tvLiveCnt = (TextView) findViewById(R.id.tv_live_cnt);
		tvAudienceCnt = (TextView) findViewById(R.id.tv_eye_cnt);
		tvPraiseCnt = (TextView) findViewById(R.id.tv_like_cnt);
		tvCommentCnt = (TextView) findViewById(R.id.tv_comment_cnt);
		ivPen = (ImageView) findViewById(R.id.iv_pen);
		ivPen.setOnClickListener(this);
		// Must run after ivTopBg has been looked up, since it attaches a pre-draw listener to that
		// view.
		refreshHead();
		if (!isMine) {
			llLogout.setVisibility(View.GONE);
			ivPen.setVisibility(View.GONE);
			findViewById(R.id.logout_above_line).setVisibility(View.GONE);
			findViewById(R.id.logout_under_line).setVisibility(View.GONE);
		} else {
			ivHead.setOnClickListener(this);
			tvNickname.setOnClickListener(this);
			ivPen.setVisibility(View.VISIBLE);
		}
	
		// Show only the bind entries matching the version and the account type
		if (isMine) {
			// An unset type reads as 0; any value that matches none of the compared constants
			// falls to the last branch, which shows both Twitter and Facebook on the foreign build
			// and only Weibo otherwise.
			int type = AppPref.getInstance().getInt("user_account_type", 0);
			if (Define.IS_FOREIGN_VERSION) {
				llWeiboBind.setVisibility(View.GONE);
				weiboLine.setVisibility(View.GONE);
				llWechatBind.setVisibility(View.GONE);
				wechatLine.setVisibility(View.GONE);
				if (type == UserDetailObject.ACCOUNT_TYPE_TWITTER) {
					llTwitterBind.setVisibility(View.VISIBLE);
					twitterLine.setVisibility(View.VISIBLE);
					llFacebookBind.setVisibility(View.GONE);
					facebookLine.setVisibility(View.GONE);
				} else if (type == UserDetailObject.ACCOUNT_TYPE_FACEBOOK) {
					llTwitterBind.setVisibility(View.GONE);
					twitterLine.setVisibility(View.GONE);
					llFacebookBind.setVisibility(View.VISIBLE);
					facebookLine.setVisibility(View.VISIBLE);
				} else {
					llTwitterBind.setVisibility(View.VISIBLE);
					twitterLine.setVisibility(View.VISIBLE);
					llFacebookBind.setVisibility(View.VISIBLE);
					facebookLine.setVisibility(View.VISIBLE);
				}
			} else {
				llTwitterBind.setVisibility(View.GONE);
				twitterLine.setVisibility(View.GONE);
				llFacebookBind.setVisibility(View.GONE);
				facebookLine.setVisibility(View.GONE);
				if (type == UserDetailObject.ACCOUNT_TYPE_SINA) {
					llWeiboBind.setVisibility(View.VISIBLE);
					weiboLine.setVisibility(View.VISIBLE);
					llWechatBind.setVisibility(View.GONE);
					wechatLine.setVisibility(View.GONE);
				} else if (type == UserDetailObject.ACCOUNT_TYPE_WECHAT) {
					llWeiboBind.setVisibility(View.GONE);
					weiboLine.setVisibility(View.GONE);
					llWechatBind.setVisibility(View.VISIBLE);
					wechatLine.setVisibility(View.VISIBLE);
				} else {
					llWeiboBind.setVisibility(View.VISIBLE);
					weiboLine.setVisibility(View.VISIBLE);
					llWechatBind.setVisibility(View.GONE);
					wechatLine.setVisibility(View.GONE);
				}
				
			}
			
		} else if (curUser != null) {
			curUser.getAccountType();
		}
	}

	/**
	 * Waits for the first pre-draw so ivTopBg has been laid out, and removes the listener at once
	 * so each call loads the images a single time. The avatar URL goes into ivHead and is also
	 * loaded as a bitmap into ivTopBg, whose drawing cache is then blurred.
	 */
	private void refreshHead() {
		ivTopBg.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				LogUtil.Log(TAG, "onPreDraw");
				ivTopBg.getViewTreeObserver().removeOnPreDrawListener(this);
				if (!Utils.isEmpty(sHead)) {
					ImageUtil.display(MyHomeActivity.this, sHead, ivHead);
					ImageLoader.getInstance().loadImage(sHead, new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String arg0, View arg1) {
						}
						
						@Override
						public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
						}
						
						@Override
						public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
							ivTopBg.setImageBitmap(arg2);
							ivTopBg.buildDrawingCache();
							
							// Blurring runs on a new thread, and the result is posted through
							// EventBus under "refresh_blur_bitmap" so that refreshHeadBg, not this
							// thread, sets it on the view.
							new Thread(new Runnable() {
								@Override
								public void run() {
								    Bitmap blurBitmap = ImageUtil.getBlurBitmap(ivTopBg.getDrawingCache(), ivTopBg, MyHomeActivity.this);
								    EventBus.getDefault().post(blurBitmap, "refresh_blur_bitmap");
								}
							}).start();
						}
						
						@Override
						public void onLoadingCancelled(String arg0, View arg1) {
							
						}
					});
				}
				// Returning true lets the current frame draw normally.
				return true;
			}
		});
	}
	
	/**
	 * The tag has to equal the string posted from the blur thread, or this method is never called.
	 */
	@Subcriber(tag="refresh_blur_bitmap")
	private void refreshHeadBg(Bitmap bitmap) {
		LogUtil.Log(TAG, "刷新毛玻璃背景");
		ivTopBg.setImageBitmap(bitmap);
	}

	/**
	 * Sets the nickname at once, then queries the detail row for userId. For each platform an
	 * empty nickname shows the unbind text, clears the flag and keeps the row clickable, while a
	 * non-empty one shows the nickname, hides the arrow and makes the row unclickable.
	 */
	private void refreshUI() {
		tvNickname.setText(sNickname);
		new UserDetailObject().objectWithRelatedObjectId(userId,
				new GetListener<UserDetailObject>() {
					@Override
					public void onFailure(int arg0, String arg1) {
						
					}
					@Override
					public void onSuccess(UserDetailObject userDetail) {
						if (userDetail != null) {
							if (Utils.isEmpty(userDetail.getWeiboNickName())) {
									tvWeiboNickname.setText(R.string.unbind);
									isBindWeibo = false ;
									weiboArrow.setVisibility(View.VISIBLE);
									llWeiboBind.setClickable(true);
							} else {
								    tvWeiboNickname.setText(userDetail.getWeiboNickName());	
								    isBindWeibo = true;
								    weiboArrow.setVisibility(View.INVISIBLE);
								    llWeiboBind.setClickable(false);
								 }
					
							if (Utils.isEmpty(userDetail.getWechatNickName())) {
								tvWechatNickname.setText(R.string.unbind);
								isBindWechat = false;
								wechatArrow.setVisibility(View.GONE);
								llWechatBind.setClickable(true);
							} else {
								tvWechatNickname.setText(userDetail.getWechatNickName());
								isBindWechat = true;
								wechatArrow.setVisibility(View.INVISIBLE);
								llWechatBind.setClickable(false);
							}
							if (Utils.isEmpty(userDetail.getTwitterNickName())) {
								tvTwitterNickname.setText(R.string.unbind);
								isBindTwitter = false;
								twitterArrow.setVisibility(View.VISIBLE);
								llTwitterBind.setClickable(true);
							} else {
								tvTwitterNickname.setText(userDetail.getTwitterNickName());
								isBindTwitter = true;
								twitterArrow.setVisibility(View.INVISIBLE);
								llTwitterBind.setClickable(false);
							}
							if (Utils.isEmpty(userDetail.getFacebookNickName())) {
								tvFacebookNickname.setText(R.string.unbind);
								isBindFacebook = false;
								facebookArrow.setVisibility(View.VISIBLE);
								llFacebookBind.setClickable(true);
							} else {
								tvFacebookNickname.setText(userDetail.getFacebookNickName());
								isBindFacebook = true;
								facebookArrow.setVisibility(View.INVISIBLE);
								llFacebookBind.setClickable(false);
							}
							
						}
						// Picks the id number to show: the row's pirate number, or the unsetting
						// text when the row has none; with no row at all, the own profile falls
						// back to the stored number. For example, a null row with an empty stored
						// value shows the unsetting text.
						String hdid=getString(R.string.unsetting);;
						if (userDetail != null) {
							hdid = userDetail.getPirateNumber();
							if (Utils.isEmpty(hdid)) {
								hdid = getString(R.string.unsetting);
							}
							
						} else {
							if (isMine) {
								String localHdid = pf
										.getString(AppPref.Keys.USER_PIRATE_NUMBER, "");
								if (!Utils.isEmpty(localHdid)) {
									hdid = localHdid;
								}
							}
						}

						// The haidao_number_id string is a format template that receives the
						// chosen value.
						tvHdid.setText(String.format(getResources().getString(
								R.string.haidao_number_id), hdid));
					}
				});
	}

	/**
	 * Shows the cached totals first through refreshMine, then queries every video whose
	 * authorObjectId equals userId and sums their counters.
	 */
	private void initData() {
		refreshMine();
		BmobQuery<OnlineVideoObject> query = new BmobQuery<OnlineVideoObject>();
		query.addWhereEqualTo("authorObjectId", userId);
		query.findObjects(this, new FindListener<OnlineVideoObject>() {
			@Override
			public void onSuccess(List<OnlineVideoObject> videos) {
				if (!Utils.listIsNullOrEmpty(videos)) {
					// Two videos with audiences of 10 and 5 and likes of 3 and 0 give
					// audienceCount 15, likeCount 3 and a live count of 2.
					int audienceCount = 0, likeCount = 0, commentCount = 0;
					for (OnlineVideoObject item : videos) {
						audienceCount += item.getAudienceCount();
						likeCount += item.getLikeCount();
						commentCount += item.getChatCount();
						LogUtil.Log(TAG, "title=" + item.getTitle() + " audienceCount="
								+ item.getAudienceCount() + " likeCount=" + item.getLikeCount()
								+ " commentCount=" + item.getChatCount());
					}

					// Own totals are stored in preferences and redrawn through refreshMine, so the
					// next visit shows them before the query returns; another user's totals go
					// straight to the views.
					if (isMine) {
						pf.putInt("my_audience_cnt", audienceCount);
						pf.putInt("my_praise_cnt", likeCount);
						pf.putInt("my_comment_cnt", commentCount);
						pf.putInt("my_live_cnt", videos.size());
						refreshMine();
					} else {
						tvAudienceCnt.setText(String.valueOf(audienceCount));
						tvPraiseCnt.setText(String.valueOf(likeCount));
						tvCommentCnt.setText(String.valueOf(commentCount));
						tvLiveCnt.setText(String.valueOf(videos.size()));
					}
				}
			}

			@Override
			public void onError(int arg0, String arg1) {
			}
		});
	}

	/**
	 * Runs getInfo and refreshUI again on every return, so on first start the detail row is
	 * queried twice, once from onCreate and once here.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		getInfo();
		refreshUI();
	}
	
	/**
	 * Only acts for the own profile; counters that were never stored show as 0.
	 */
	private void refreshMine() {
		if (isMine) {
			int liveCnt = pf.getInt("my_live_cnt", 0);
			tvLiveCnt.setText(String.valueOf(liveCnt));
			int audienceCnt = pf.getInt("my_audience_cnt", 0);
			tvAudienceCnt.setText(String.valueOf(audienceCnt));
			int praiseCnt = pf.getInt("my_praise_cnt", 0);
			tvPraiseCnt.setText(String.valueOf(praiseCnt));
			int commentCnt = pf.getInt("my_comment_cnt", 0);
			tvCommentCnt.setText(String.valueOf(commentCnt));
		}
	}

	/**
	 * One listener serves the title bar, avatar, nickname, pen, bind rows, logout and the three
	 * buttons of the photo dialog, whose views are given this listener in showPhotoDialog.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_icon:
			showPhotoDialog();
			break;
		case R.id.tv_nickname:
			 jumpToChangeName();
			break;
		case R.id.iv_pen:
			 jumpToChangeName();
			break;
		case R.id.ll_weibo_bind://微博
			// A bound platform only logs; an unbound one needs a network before authorize is
			// called.
			if (isBindWeibo) {
				LogUtil.Log(TAG, "已绑定微博");
			} else {
				if (NetworkUtil.isNetworkConected(MyHomeActivity.this)) {
			    	Platform plat = ShareSDK.getPlatform(SinaWeibo.NAME);
			    	authorize(plat);
				} else
					showToast(R.string.network_isnot_available);
			}
			break;
			//微信
		case R.id.ll_wechat_bind: 
			if (isBindWechat) {
				LogUtil.Log(TAG, "已绑定微博");
			} else {
				if (NetworkUtil.isNetworkConected(MyHomeActivity.this)) {
					Platform plat = ShareSDK.getPlatform(Wechat.NAME);
					// WeChat also requires its client app to be installed before authorizing.
					if (plat.isClientValid()) {
						authorize(plat);
					} else
						showToast(R.string.weixin_client_not_exist);
				} else
					showToast(R.string.network_isnot_available);
			}
			break;
		//twitter
		case R.id.ll_twitter_bind:
			if (isBindTwitter) {
				LogUtil.Log(TAG, "已绑定twitter");
			} else {
				if (NetworkUtil.isNetworkConected(MyHomeActivity.this)) {
					Platform plat = ShareSDK.getPlatform(Twitter.NAME);
					authorize(plat);
				} else
					showToast(R.string.network_isnot_available);
			}
			break;
		case R.id.ll_facebook_bind:
			if (isBindFacebook) {
				LogUtil.Log(TAG, "已绑定facebook");
			} else {
				if (NetworkUtil.isNetworkConected(MyHomeActivity.this)) {
					Platform plat = ShareSDK.getPlatform(Facebook.NAME);
					authorize(plat);
				} else
					showToast(R.string.network_isnot_available);
			}
			break;
		case R.id.ll_logout:
			// Logout reports the event, logs out at the application level, clears the shared menu
			// flag and the UserManager login, then opens LoginActivity and closes this page.
			StatisticsUtil.reportUserLogout(this);
			HdTvApplication.getInstance().logout();
			MainActivity.isShowMenuBlurBg = false;
			UserManager.loginOut();
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			break;
		case R.id.common_title_bar_back_white_img:
			finish();
			break;
			
		case R.id.dialog_select_photo_from_carmera:
			// The dialog is dismissed after the camera intent is started; the result comes back in
			// onActivityResult with SELECT_PHOTO_FROM_CARMERA.
			takePicFromCamera(SELECT_PHOTO_FROM_CARMERA, CAMERA_TEMP_IMG_PATH);
			dismissPhotoDialog();
			break;
		case R.id.dialog_select_photo_from_album:
			takePicFromLibrary(SELECT_PHOTO_FROM_ALBUM);
			dismissPhotoDialog();
			break;
		case R.id.dialog_select_photo_cancel:
			dismissPhotoDialog();
			break;
		default:
			break;
		}
	}
	
	private void dismissPhotoDialog() {
		// Dismissing while the activity is finishing, or before the dialog was ever built, is
		// skipped.
		if (!isFinishing() && photoDialog != null && photoDialog.isShowing()) {
			photoDialog.dismiss();
		}
	}

	private void jumpToChangeName() {
		Bundle bd = new Bundle();
		bd.putInt("type", EditProfileActivity.TYPE_CHANGE_NAME);
		startActivity(EditProfileActivity.class, bd);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.activity_close_enter_animation,
				R.anim.activity_close_exit_animation);
	}

	/**
	 * Inflates and wires the dialog only on the first call; later calls just show it if it is
	 * hidden.
	 */
	private void showPhotoDialog() {
		if (photoDialog == null) {
			View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_select_photo, null);
			TextView cancel = (TextView) dialogView.findViewById(R.id.dialog_select_photo_cancel);
			TextView fromCamera = (TextView) dialogView
					.findViewById(R.id.dialog_select_photo_from_carmera);
			TextView fromAlbum = (TextView) dialogView
					.findViewById(R.id.dialog_select_photo_from_album);
			cancel.setOnClickListener(this);
			fromCamera.setOnClickListener(this);
			fromAlbum.setOnClickListener(this);
			photoDialog = MenuDialog.createNewDialog(this, dialogView);
		}
		if (!photoDialog.isShowing()) {
			photoDialog.show();
		}
	}
	
	public void takePicFromCamera(int requestCode, String path) {
		// 删除上一次截图的临时文件
		FileUtil.deleteFile(path);
		// 调用相机拍照
		Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// "output" is the key of MediaStore.EXTRA_OUTPUT, so the camera writes the full image to
		// the temp file, and the camera case of onActivityResult reads that file instead of the
		// returned data.
		intentCamera.putExtra("output", Uri.fromFile(new File(path)));
		startActivityForResult(intentCamera, requestCode);
	}

	/**
	 * The picker returns the chosen file path in the "picPath" extra, which onActivityResult
	 * reads.
	 */
	public void takePicFromLibrary(int requestCode) {
		Intent intent = new Intent(this, ScanSinglePhotoActivity.class);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Asks the cropper for a square 1:1 selection scaled to a 400 by 400 output.
	 */
	public Intent createCropIntent(Activity activity) {
		Intent crop = new Intent(activity, CropImageActivity.class);
		crop.putExtra("aspectX", 1);
		crop.putExtra("aspectY", 1);
		crop.putExtra("outputX", 400);
		crop.putExtra("outputY", 400);
		crop.putExtra("scale", true);
		crop.putExtra("setWallpaper", false);
		crop.putExtra("noFaceDetection", true); // 无人脸识别
		return crop;
	}

	/**
	 * Results other than RESULT_OK are ignored, so cancelling any step ends the avatar flow.
	 * Camera and album results both start the cropper with CROP_IMAGE_RESULT, and only the crop
	 * result is saved and uploaded.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// 相机
			case SELECT_PHOTO_FROM_CARMERA:
				Intent intentBgCamera = createCropIntent(this);
				intentBgCamera.setData(Uri.fromFile(new File(CAMERA_TEMP_IMG_PATH)));
				startActivityForResult(intentBgCamera, CROP_IMAGE_RESULT);
				break;
			// 图库
			case SELECT_PHOTO_FROM_ALBUM:
				// A missing intent or extras bundle from the picker ends the flow without a
				// message.
				if (data != null) {
					Bundle bundle2 = data.getExtras();
					if (bundle2 != null) {
						String path = bundle2.getString("picPath");
						Intent intentLogoLib = createCropIntent(this);
						intentLogoLib.setData(Uri.fromFile(new File(path)));
						startActivityForResult(intentLogoLib, CROP_IMAGE_RESULT);
					}
				}
				break;
			// 裁剪头像
			case CROP_IMAGE_RESULT:
				if (data == null) {
					showToast(R.string.crop_image_is_not_available, true);
					return;
				}
				Bitmap bm = null;
				// The "inline-data" action means the cropped bitmap is in the "data" extra; any
				// other action is parsed as a content Uri, loaded through the resolver and then
				// deleted from it.
				String action = data.getAction();
				if (!TextUtils.isEmpty(action) && action.equals("inline-data")) {
					bm = CompressBitmapUtil.compressImage((Bitmap) data.getExtras().get("data"));

				} else {
					Uri uri = Uri.parse(action);
					// A load failure leaves bm null, so nothing is saved or uploaded.
					try {
						bm = CompressBitmapUtil.compressImage(MediaStore.Images.Media
								.getBitmap(getContentResolver(), uri));
					} catch (FileNotFoundException e) {
					} catch (IOException e) {
					}
					getContentResolver().delete(uri, null, null);
				}

				if (bm != null) {
					COVER_IMG_PATH = SDCardUtil.COVER_IMAGE_FOLDER + System.currentTimeMillis()
							+ ".jpg";
					CropBitmapUtil.saveMyBitmap(COVER_IMG_PATH, bm);
					// The upload starts only when saving really produced the file; the loading
					// dialog opened here is closed by every success and failure callback below.
					if (FileUtil.isExist(COVER_IMG_PATH)) {
						coverPath = COVER_IMG_PATH;
						showLoadingDialog(R.string.please_wait);
						final BmobProFile fileManager = BmobProFile.getInstance(this);
						fileManager.upload(COVER_IMG_PATH, new UploadListener() {
							@Override
							public void onSuccess(String fileName, String url) {
								// The uploaded file is turned into a signed URL with the access
								// key, and that URL is what gets stored as the avatar.
								final String imageUrl = fileManager.signURL(fileName, url,
										Define.BMOB_ACCESS_KEY, 0, null);
								LogUtil.Log(TAG, "上传头像成功 imageUrl=" + imageUrl + " url=" + url);
								// The detail row is fetched again without the cache and updated
								// with the new avatar URL.
								new UserDetailObject()
										.objectWithRelatedObjectIdWithoutCache(
												UserManager.getUserId(),
												new GetListener<UserDetailObject>() {
													@Override
													public void onSuccess(UserDetailObject result) {
														result.setAvatarImageUrl(imageUrl);
														result.update(MyHomeActivity.this,
																new UpdateListener() {

																	@Override
																	public void onSuccess() {
																		dismissLoadingDialog();
																		showToast(R.string.upload_head_success);
																		// After the row update the URL is also stored
																		// locally and placed in sHead, so refreshHead and
																		// the next getInfo both use the new avatar.
																		pf.putString(
																				"user_head_url",
																				imageUrl);
																		LogUtil.Log(TAG,
																				"更新头像成功 url="
																						+ imageUrl);
																		sHead = imageUrl;
																		refreshHead();
																		MainActivity.isShowMenuBlurBg = false;
																	}

																	@Override
																	public void onFailure(int arg0,
																			String arg1) {
																		dismissLoadingDialog();
																		showToast(R.string.request_service_fail);
																	}
																});

													}

													@Override
													public void onFailure(int arg0, String arg1) {
														dismissLoadingDialog();
														showToast(R.string.request_service_fail);
													}
												});
							}

							@Override
							public void onProgress(int arg0) {
							}

							@Override
							public void onError(int arg0, String arg1) {
								dismissLoadingDialog();
								showToast(R.string.upload_head_fail);
							}
						});
					}
				}
				break;
			
			default:
				break;
			}
		}
	}
	
	/**
	 * Drops any stored authorization first, so authorize starts a new login and onComplete reports
	 * the account just chosen; a null platform is ignored.
	 */
	private void authorize(Platform plat) {
		if (plat != null) {
			if (plat.isAuthValid()) {
				plat.removeAccount();
			}
			plat.setPlatformActionListener(this);
			plat.authorize();
		}
	}

	@Override
	public void onCancel(Platform arg0, int arg1) {
		
	}

	/**
	 * Keeps the platform's db and sends a message to mUiHandler, so the matching handlerAuth
	 * method runs through handleUiMessage rather than inside the SDK callback; platforms not
	 * listed here are ignored.
	 */
	@Override
	public void onComplete(Platform plat, int arg1, HashMap<String, Object> res) {
		LogUtil.Log(TAG, "授权成功onComplete");
		if (plat != null ) {
			if (plat.getName().equals(SinaWeibo.NAME)) {
				db = plat.getDb();
				mUiHandler.sendEmptyMessage(MSG_BIND_WEIBO);
			} else {
				if (plat.getName().equals(Twitter.NAME)) {
					db = plat.getDb();
					mUiHandler.sendEmptyMessage(MSG_BIND_TWITTER);
				} else {
					if (plat.getName().equals(Facebook.NAME)) {
						db = plat.getDb();
						mUiHandler.sendEmptyMessage(MSG_BIND_FACEBOOK);
					} else if(plat.getName().equals(Wechat.NAME)){
						db = plat.getDb();
						mUiHandler.sendEmptyMessage(MSG_BIND_WECHAT);
					}
				}
			}
		}	
	}
	
	/**
	 * With an empty Weibo user id only a toast is shown. Otherwise the loading dialog opens, rows
	 * already holding that Weibo number are searched, and any match stops the bind. With no match,
	 * this user's row is fetched without the cache, given the number and nickname and updated, and
	 * on success curUser is replaced and refreshUI redraws.
	 */
	private void handlerAuthWeibo() {
		String weiboNumber = db.getUserId();
		final String weiboNickName = db.getUserName();
		if (Utils.isEmpty(weiboNumber)) {
			showToast(R.string.weibo_auth_fail);
		} else {
			// The dialog is opened and closed through UI messages because these steps continue
			// inside network callbacks.
			sendEmptyUiMessage(MSG_SHOW_LOGIN_DIALOG);
			new UserDetailObject().findObjectWithWeiboNumber(weiboNumber, new FindListener<UserDetailObject>() {

				@Override
				public void onError(int arg0, String arg1) {
					sendEmptyUiMessage(MSG_DISMISS_LOGIN_DIALOG);
					showToast(R.string.bind_weibo_fail);
					LogUtil.Log(TAG, "onError arg1=" + arg1);
				}
				@Override
				public void onSuccess(List<UserDetailObject> arg0) {
					// A non-empty result means another account already holds this Weibo id, so the
					// bind is refused.
					if (!Utils.listIsNullOrEmpty(arg0)) {
						sendEmptyUiMessage(MSG_DISMISS_LOGIN_DIALOG);
						showToast(R.string.weibo_bind_other_account);
						LogUtil.Log(TAG, "已被其他帐号绑定");
					} else {
						new UserDetailObject().objectWithRelatedObjectIdWithoutCache(UserManager.getUserId(), new GetListener<UserDetailObject>() {

							@Override
							public void onSuccess(final UserDetailObject userDetail) {
								LogUtil.Log(TAG, "objectWithRelatedObjectIdWithoutCache onSuccess");
								if (userDetail != null) {
									userDetail.setWeiboNumber(weiboNumber);
									userDetail.setWeiboNickName(weiboNickName);
									userDetail.update(MyHomeActivity.this, new UpdateListener() {
													@Override
													public void onSuccess() {
														sendEmptyUiMessage(MSG_DISMISS_LOGIN_DIALOG);
														showToast(R.string.bind_weibo_success);
														curUser = userDetail;
														refreshUI();
													}
													@Override
													public void onFailure(int arg0, String arg1) {
														sendEmptyUiMessage(MSG_DISMISS_LOGIN_DIALOG);
														showToast(R.string.bind_weibo_fail);
													}
											});
									} else {
										sendEmptyUiMessage(MSG_DISMISS_LOGIN_DIALOG);
										showToast(R.string.bind_weibo_fail);
									}
							}

							@Override
							public void onFailure(int arg0, String arg1) {
								sendEmptyUiMessage(MSG_DISMISS_LOGIN_DIALOG);
								showToast(R.string.bind_weibo_fail);
							}
						});
					}
				}
			});
		}
	}

	@Override
	public void onError(Platform arg0, int arg1, Throwable arg2) {
		// The loading dialog is dismissed here too, though none is open yet at this stage of a
		// bind.
		showToast(R.string.oauth_fail);
		dismissLoadingDialog();
	}

	/**
	 * Dispatches the bind and dialog messages; each bind handler reads the db that onComplete set
	 * just before sending the message.
	 */
	@Override
	protected void handleUiMessage(Message msg) {
		switch (msg.what) {
			case MSG_BIND_WEIBO:
				handlerAuthWeibo();
				break;
			case MSG_BIND_TWITTER:
				handlerAuthTwitter();
				break;
			case MSG_BIND_FACEBOOK:
				handlerAuthFacebook();
				break;	
			case MSG_SHOW_LOGIN_DIALOG:
				showLoadingDialog(R.string.please_wait);
				break;
			case MSG_DISMISS_LOGIN_DIALOG:
				dismissLoadingDialog();
				break;
			case MSG_BIND_WECHAT:
				handlerAuthWechat();
				break;
			default:
				break;
		}
	}

	/**
	 * Follows the same steps as the Weibo bind, using the Twitter number and nickname fields, the
	 * Twitter lookup and the Twitter messages.
	 */
	private void handlerAuthTwitter() {
		String twitterNumber = db.getUserId();
		final String twitterNickName = db.getUserName();
		if (Utils.isEmpty(twitterNumber)) {
			showToast(R.string.twitter_auth_fail);
		} else {
			sendEmptyUiMessage(MSG_SHOW_LOGIN_DIALOG);
			new UserDetailObject().findObjectWithTwitterNumber(twitterNumber, new FindListener<UserDetailObject>() {

				@Override
				public void onError(int arg0, String arg1) {
					sendEmptyUiMessage(MSG_DISMISS_LOGIN_DIALOG);
					showToast(R.string.bind_twitter_fail);
				}
				@Override
				public void onSuccess(List<UserDetailObject> arg0) {
					// Any row already holding this Twitter id blocks the bind.
					if (!Utils.listIsNullOrEmpty(arg0)) {
						sendEmptyUiMessage(MSG_DISMISS_LOGIN_DIALOG);
						showToast(R.string.twitter_bind_other_account);
					} else {
						new UserDetailObject().objectWithRelatedObjectIdWithoutCache(UserManager.getUserId(), new GetListener<UserDetailObject>() {

							@Override
							public void onSuccess(final UserDetailObject userDetail) {
								if (userDetail != null) {
									userDetail.setTwitterNumber(twitterNumber);
									userDetail.setTwitterNickName(twitterNickName);
									userDetail.update(MyHomeActivity.this, new UpdateListener() {
													@Override
													public void onSuccess() {
														sendEmptyUiMessage(MSG_DISMISS_LOGIN_DIALOG);
														showToast(R.string.bind_twitter_success);
														curUser = userDetail;
														refreshUI();
													}
													@Override
													public void onFailure(int arg0, String arg1) {
														sendEmptyUiMessage(MSG_DISMISS_LOGIN_DIALOG);
														showToast(R.string.bind_twitter_fail);
													}
											});
									} else {
										sendEmptyUiMessage(MSG_DISMISS_LOGIN_DIALOG);
										showToast(R.string.bind_twitter_fail);
									}
							}

							@Override
							public void onFailure(int arg0, String arg1) {
								sendEmptyUiMessage(MSG_DISMISS_LOGIN_DIALOG);
								showToast(R.string.bind_twitter_fail);
							}
						});
					}
				}
			});
		}
	}
	
	/**
	 * Follows the same steps as the Weibo bind, using the Facebook fields and messages; an empty
	 * id from the db ends with only a toast.
	 */
	private void handlerAuthFacebook() {
		String facebookNumber = db.getUserId();
		final String facebookNickName = db.getUserName();
		if (Utils.isEmpty(facebookNumber)) {
			showToast(R.string.facebook_auth_fail);
		} else {
			sendEmptyUiMessage(MSG_SHOW_LOGIN_DIALOG);
			new UserDetailObject().findObjectWithFacebookNumber(facebookNumber, new FindListener<UserDetailObject>() {

				@Override
				public void onError(int arg0, String arg1) {
					sendEmptyUiMessage(MSG_DISMISS_LOGIN_DIALOG);
					showToast(R.string.bind_facebook_fail);
				}
				@Override
				public void onSuccess(List<UserDetailObject> arg0) {
					// Any row already holding this Facebook id blocks the bind.
					if (!Utils.listIsNullOrEmpty(arg0)) {
						sendEmptyUiMessage(MSG_DISMISS_LOGIN_DIALOG);
						showToast(R.string.facebook_bind_other_account);
					} else {
						new UserDetailObject().objectWithRelatedObjectIdWithoutCache(UserManager.getUserId(), new GetListener<UserDetailObject>() {

							@Override
							public void onSuccess(final UserDetailObject userDetail) {
								if (userDetail != null) {
									userDetail.setFacebookNumber(facebookNumber);
									userDetail.setFacebookNickName(facebookNickName);
									userDetail.update(MyHomeActivity.this, new UpdateListener() {
													@Override
													public void onSuccess() {
														sendEmptyUiMessage(MSG_DISMISS_LOGIN_DIALOG);
														showToast(R.string.bind_facebook_success);
														curUser = userDetail;
														refreshUI();
													}
													@Override
													public void onFailure(int arg0, String arg1) {
														sendEmptyUiMessage(MSG_DISMISS_LOGIN_DIALOG);
														showToast(R.string.bind_facebook_fail);
													}
											});
									} else {
										sendEmptyUiMessage(MSG_DISMISS_LOGIN_DIALOG);
										showToast(R.string.bind_facebook_fail);
									}
							}

							@Override
							public void onFailure(int arg0, String arg1) {
								sendEmptyUiMessage(MSG_DISMISS_LOGIN_DIALOG);
								showToast(R.string.bind_facebook_fail);
							}
						});
					}
				}
			});
		}
	}
	/**
	 * Follows the same steps as the Weibo bind, using the WeChat number and nickname; this path is
	 * only reachable after onClick has confirmed that the WeChat client is installed.
	 */
	private void handlerAuthWechat() {
		String wechatNumber = db.getUserId();
		final String wechatNickName = db.getUserName();
		if (Utils.isEmpty(wechatNumber)) {
			showToast(R.string.wechat_auth_fail);
		} else {
			sendEmptyUiMessage(MSG_SHOW_LOGIN_DIALOG);
			new UserDetailObject().findObjectWithWechatNumber(wechatNumber, new FindListener<UserDetailObject>() {

				@Override
				public void onError(int arg0, String arg1) {
					sendEmptyUiMessage(MSG_DISMISS_LOGIN_DIALOG);
					showToast(R.string.bind_wechat_fail);
					LogUtil.Log(TAG, "onError arg1=" + arg1);
				}
				@Override
				public void onSuccess(List<UserDetailObject> arg0) {
					// Any row already holding this WeChat id blocks the bind.
					if (!Utils.listIsNullOrEmpty(arg0)) {
						sendEmptyUiMessage(MSG_DISMISS_LOGIN_DIALOG);
						showToast(R.string.wechat_bind_other_account);
						LogUtil.Log(TAG, "已被其他帐号绑定");
					} else {
						new UserDetailObject().objectWithRelatedObjectIdWithoutCache(UserManager.getUserId(), new GetListener<UserDetailObject>() {

							@Override
							public void onSuccess(final UserDetailObject userDetail) {
								LogUtil.Log(TAG, "objectWithRelatedObjectIdWithoutCache onSuccess");
								if (userDetail != null) {
									userDetail.setWechatNumber(wechatNumber);
									userDetail.setWechatNickName(wechatNickName);
									userDetail.update(MyHomeActivity.this, new UpdateListener() {
													@Override
													public void onSuccess() {
														sendEmptyUiMessage(MSG_DISMISS_LOGIN_DIALOG);
														showToast(R.string.bind_wechat_success);
														// curUser takes the updated row and refreshUI
														// queries again, which shows the WeChat nickname and
														// makes the row unclickable.
														curUser = userDetail;
														refreshUI();
													}
													@Override
													public void onFailure(int arg0, String arg1) {
														sendEmptyUiMessage(MSG_DISMISS_LOGIN_DIALOG);
														showToast(R.string.bind_wechat_fail);
													}
											});
									} else {
										sendEmptyUiMessage(MSG_DISMISS_LOGIN_DIALOG);
										showToast(R.string.bind_wechat_fail);
									}
							}

							@Override
							public void onFailure(int arg0, String arg1) {
								sendEmptyUiMessage(MSG_DISMISS_LOGIN_DIALOG);
								showToast(R.string.bind_wechat_fail);
							}
						});
					}
				}
			});
		}
	}

}
