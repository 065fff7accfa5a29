/*
 * Drives the screen where a host picks a cover and title, then either starts a broadcast now or
 * books one for later. A cover comes from the camera or album, passes through a crop screen and is
 * saved as a JPEG whose path is kept in COVER_IMG_PATH. Both live buttons upload that file, sign
 * its URL and post it to the UI handler. Start-now builds the JSON string kept in
 * Config.TASK_OPAQUE and shows the share panel, whose go-live button gets stream details over HTTP
 * (getStreamId) or through the chain gateway, login, getRoom, enterRoom, setVideoTheme, handShake,
 * publishStream. Either path may queue a background message that pushes notices to the devices of
 * each fan record found, deduplicated through the shared hash maps.
 */
package com.renvemex.livevideo.ui.live;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bmob.v3.BmobInstallation;
import cn.bmob.v3.BmobObject;
import cn.bmob.v3.BmobPushManager;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.GetListener;
import cn.bmob.v3.listener.SaveListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.bmob.BmobProFile;
import com.bmob.btp.callback.UploadListener;
import com.renvemex.component.activity.BaseWorkerFragmentActivity;
import com.renvemex.component.debug.HDLog;
import com.renvemex.component.dialog.ButtonDialog;
import com.renvemex.component.dialog.MenuDialog;
import com.renvemex.component.preference.AppPref;
import com.renvemex.component.views.cropImage.CropBitmapUtil;
import com.renvemex.component.views.cropImage.CropImageActivity;
import com.renvemex.component.views.cropImage.ScanSinglePhotoActivity;
import com.renvemex.livevideo.R;
import com.renvemex.livevideo.bean.bmob.AppointedOnlineVideoObject;
import com.renvemex.livevideo.bean.bmob.ConcernObject;
import com.renvemex.livevideo.bean.bmob.OnlineVideoObject;
import com.renvemex.livevideo.bean.bmob.UserObject;
import com.renvemex.livevideo.help.Define;
import com.renvemex.livevideo.help.live.Config;
import com.renvemex.livevideo.net.http.framework.IDataListener;
import com.renvemex.livevideo.net.http.service.CameraService;
import com.renvemex.livevideo.net.tcp.AccountService;
import com.renvemex.livevideo.net.tcp.BaseRequestService;
import com.renvemex.livevideo.net.tcp.MyUri;
import com.renvemex.livevideo.net.tcp.result.GatewayResult;
import com.renvemex.livevideo.net.tcp.result.GetRoomResult;
import com.renvemex.livevideo.ui.login.UserManager;
import com.renvemex.livevideo.ui.share.ShareUtil;
import com.renvemex.livevideo.utils.CompressBitmapUtil;
import com.renvemex.livevideo.utils.FileUtil;
import com.renvemex.livevideo.utils.HdtvUtils;
import com.renvemex.livevideo.utils.LogUtil;
import com.renvemex.livevideo.utils.NetworkUtil;
import com.renvemex.livevideo.utils.SDCardUtil;
import com.renvemex.livevideo.utils.ScreenUtil;
import com.renvemex.livevideo.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播准备界面
 */
public class PrepareLiveActivity extends BaseWorkerFragmentActivity implements View.OnClickListener {

	public static String TAG = "PrepareLiveActivity";
	/**
	 * Codes 1 to 4 are handled by handleUiMessage; codes 5 and 6 go through sendBackgroundMessage
	 * to handleBackgroundMessage, which sends the push notices.
	 */
	private static final int MSG_START_LIVE = 1;
	private static final int MSG_LATER_LIVE = 2;
	private static final int MSG_SHOW_LOADING_DIALOG = 3;
	private static final int MSG_DISMISS_LOADING_DIALOG = 4;
	private static final int MSG_START_LIVE_PUSH = 5;
	private static final int MSG_LATER_LIVE_PUSH = 6;

	private View mTitleBar;
	private TextView mBackBtn;
	private View mContentView;
	private ImageView mCoverImg;
	private EditText mTitleEdit;
	private TextView mEidtHint;
	private TextView mLiveNowBtn;
	private TextView mLiveLaterBtn;
	private TextView mGotoLiveBtn;
	/**
	 * Panel shown after a start-now succeeds, in place of mContentView; it holds the share buttons
	 * whose clicks reuse the title, cover path and shareImgUrl.
	 */
	private View mShareView;
	/**
	 * Only one of these two share groups is visible, chosen in initView by
	 * Define.IS_FOREIGN_VERSION.
	 */
	private View mWechatContent;
	private View mTwitterFacebook;
	private TextView mShareWechat;
	private TextView mShareMoments;
	private TextView mShareWeibo;

	private TextView mShareTwitter;
	private TextView mShareFacebook;
	/**
	 * Built on first need and then reused, so its text stays fixed to the subscribe_title read at
	 * that first build.
	 */
	private ButtonDialog subscribeDialog;
	/**
	 * Inflated once by showPhotoDialog; its three options route back into onClick through this
	 * activity as listener.
	 */
	private MenuDialog photoDialog;
	/**
	 * Request codes matched in onActivityResult; the crop code is public so other code can refer
	 * to the same value.
	 */
	private static final int SELECT_PHOTO_FROM_CARMERA = 101;
	private static final int SELECT_PHOTO_FROM_ALBUM = 102;
	public static final int CROP_IMAGE_RESULT = 103;
	/**
	 * The camera writes its photo here; takePicFromCamera deletes any earlier file first, so a
	 * stale photo cannot be cropped by mistake.
	 */
	public static final String CAMERA_TEMP_IMG_PATH = SDCardUtil.COVER_IMAGE_FOLDER + "cameraTempImage.jpg";

	/**
	 * Stays empty until a crop succeeds; FileUtil.isExist on this path decides whether the live
	 * buttons upload a cover or post an empty URL.
	 */
	private String COVER_IMG_PATH = "";// 当前封面图片的路径
	private OnlineVideoObject videoObject;
	/**
	 * Passed to every ShareUtil call so the shared text can tell a running broadcast from a booked
	 * one.
	 */
	private boolean nowOrLater;// true立刻直播，false稍后直播
	/**
	 * Holds the signed cover URL, or "" when no cover was uploaded; it is null until a live
	 * button's message has been handled.
	 */
	private String shareImgUrl;
	/**
	 * Set only by start-now when a cover exists; it goes to the live screen as the "coverPath"
	 * extra.
	 */
	private String coverPath;
	/**
	 * Filled only when Define.IS_PLDROID is set, inside the MSG_START_LIVE handling, and later
	 * forwarded as the "hashId" extra.
	 */
	String hashId;
	/**
	 * A random decimal string from 0 to 9999; the TCP chain uses it as login name and room name,
	 * and enterRoom parses it back into the numeric uid.
	 */
	String videoId;

	/**
	 * Each map acts as a set of device identifiers already pushed to in the current batch; the
	 * first two serve start-now pushes, the last two serve booking pushes.
	 */
	private HashMap<String, String> hashMapAndroid = new HashMap<String, String>();
	private HashMap<String, String> hashMapIos = new HashMap<String, String>();
	private HashMap<String, String> hashMapAndroidSubscribe = new HashMap<String, String>();
	private HashMap<String, String> hashMapIosSubscribe = new HashMap<String, String>();

	/**
	 * Shared by every step of the TCP room chain, so the gateway and room addresses it writes into
	 * MyUri are seen by the later steps.
	 */
	AccountService service = AccountService.getInstance(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, since every findViewById there reads from it.
		setContentView(R.layout.activity_prepare_live);
		initView();
		initListener();
	}

	/**
	 * Looks up the views, shows the share group for the build and sizes the cover to the same
	 * 69:53 ratio the crop screen produces.
	 */
	private void initView() {
		mTitleBar = findViewById(R.id.prepare_title_bar);
		mBackBtn = (TextView) mTitleBar.findViewById(R.id.common_title_bar_back_img);
		mGotoLiveBtn = (TextView) findViewById(R.id.dialog_share_wechat_go_live);
		mContentView = findViewById(R.id.prepare_content);
		mCoverImg = (ImageView) findViewById(R.id.prepare_live_cover);
		mTitleEdit = (EditText) findViewById(R.id.prepare_live_edittext);
		mEidtHint = (TextView) findViewById(R.id.prepare_live_edittext_hint);
		mLiveNowBtn = (TextView) findViewById(R.id.prepare_live_now_btn);
		mLiveLaterBtn = (TextView) findViewById(R.id.prepare_live_later_btn);
		mShareView = findViewById(R.id.prepare_wechat_share);

		mWechatContent = findViewById(R.id.prepare_live_wechat_content);
		mTwitterFacebook = findViewById(R.id.prepare_live_tf_content);
		mShareWechat = (TextView) mShareView.findViewById(R.id.dialog_share_wechat_wechat);
		mShareMoments = (TextView) mShareView.findViewById(R.id.dialog_share_wechat_moments);
		mShareWeibo = (TextView) mShareView.findViewById(R.id.dialog_share_wechat_weibo);

		mShareTwitter = (TextView) mShareView.findViewById(R.id.dialog_share_twitter);
		mShareFacebook = (TextView) mShareView.findViewById(R.id.dialog_share_facebook);
		// Foreign builds show the Twitter and Facebook group; the rest show the WeChat, Moments
		// and Weibo group.
		if (Define.IS_FOREIGN_VERSION) {
			mWechatContent.setVisibility(View.GONE);
			mTwitterFacebook.setVisibility(View.VISIBLE);
		} else {
			mWechatContent.setVisibility(View.VISIBLE);
			mTwitterFacebook.setVisibility(View.GONE);
		}
		// Example: a 1080 px screen at density 3 gives 30 dp = 90 px, so width 990 and height 990
		// * 53 / 69 = 760 after integer division.
		int imgWidth = ScreenUtil.getWidth(this) - ScreenUtil.dipToPx(this, 30);
		int imgHeight = imgWidth * 53 / 69;
		FrameLayout.LayoutParams layoutParams = (android.widget.FrameLayout.LayoutParams) mCoverImg.getLayoutParams();
		layoutParams.width = imgWidth;
		layoutParams.height = imgHeight;
		mCoverImg.setLayoutParams(layoutParams);
	}

	private void initListener() {
		mBackBtn.setOnClickListener(this);
		mGotoLiveBtn.setOnClickListener(this);
		mCoverImg.setOnClickListener(this);
		mLiveNowBtn.setOnClickListener(this);
		mLiveLaterBtn.setOnClickListener(this);
		mShareWechat.setOnClickListener(this);
		mShareMoments.setOnClickListener(this);
		mShareWeibo.setOnClickListener(this);

		mShareTwitter.setOnClickListener(this);
		mShareFacebook.setOnClickListener(this);
		// Hides the hint text once the title has any character and shows it again when the field
		// becomes empty.
		mTitleEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() > 0) {
					mEidtHint.setVisibility(View.GONE);
				} else {
					mEidtHint.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Handles the two push messages: it builds the alert text from the nickname and title, finds
	 * the fan records of the current user, loads each linked UserObject and pushes once per
	 * distinct installation id and once per distinct device token.
	 */
	@Override
	protected void handleBackgroundMessage(Message msg) {
		switch (msg.what) {
		case MSG_START_LIVE_PUSH:
			// Clearing the maps first means duplicates are suppressed within one batch only; a
			// later batch may push again to the same devices.
			hashMapAndroid.clear();
			hashMapIos.clear();
			String title = (String) msg.obj;
			String text = "";
			// With no title the text is msg_one + nickname + msg_two; with title "T" it becomes
			// msg_one + nickname + msg_three + "T" + msg_four.
			if (TextUtils.isEmpty(title)) {
				text = getText(R.string.subscribe_push_msg_one) + pf.getString("user_nickname", "") + getText(R.string.subscribe_push_msg_two);
			} else {
				text = getText(R.string.subscribe_push_msg_one) + pf.getString("user_nickname", "") + getText(R.string.subscribe_push_msg_three) + title + getText(R.string.subscribe_push_msg_four);
			}
			// Copied into a final local so the anonymous listeners below can read it.
			final String pushTitle = text;
			// For each fan record returned, the user is fetched by getHostObjectId; an empty list
			// or a query error sends nothing.
			ConcernObject.findAllFansListofUser(UserManager.getUserId(), new FindListener<ConcernObject>() {
				@Override
				public void onSuccess(List<ConcernObject> arg0) {
					int count = arg0.size();
					if (count > 0) {
						for (int i = 0; i < count; i++) {
							BmobQuery<UserObject> bmobQuery = new BmobQuery<UserObject>();
							bmobQuery.getObject(PrepareLiveActivity.this, arg0.get(i).getHostObjectId(), new GetListener<UserObject>() {

								@Override
								public void onSuccess(UserObject arg0) {
									String installationId = arg0.getInstallationId();
									// Pushes to the installation id once per batch; the payload is
									// {"aps": {"alert", "user_id", "message_type": "1",
									// "live_object_id": ""}}.
									if (!TextUtils.isEmpty(installationId) && !hashMapAndroid.containsKey(installationId)) {
										hashMapAndroid.put(installationId, installationId);
										final BmobPushManager bmobPush = new BmobPushManager(PrepareLiveActivity.this);
										BmobQuery<BmobInstallation> query = BmobInstallation.getQuery();
										query.addWhereEqualTo("installationId", installationId);
										bmobPush.setQuery(query);
										HDLog.d("push_debug", "推送用户机器id= " + installationId);
										try {
											JSONObject json = new JSONObject();
											JSONObject json2 = new JSONObject();
											json2.put("alert", pushTitle);
											json2.put("user_id", UserManager.getUserId());
											json2.put("message_type", "1");
											json2.put("live_object_id", "");
											json.put("aps", json2);
											bmobPush.pushMessage(json);
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
									// A user with both an installation id and a device token gets
									// two pushes, one targeted through each field.
									String deviceToken = arg0.getDeviceToken();
									if (!TextUtils.isEmpty(deviceToken) && !hashMapIos.containsKey(deviceToken)) {
										hashMapIos.put(deviceToken, deviceToken);
										final BmobPushManager bmobPush = new BmobPushManager(PrepareLiveActivity.this);
										BmobQuery<BmobInstallation> query = BmobInstallation.getQuery();
										query.addWhereEqualTo("deviceToken", deviceToken);
										bmobPush.setQuery(query);
										try {
											JSONObject json = new JSONObject();
											JSONObject json2 = new JSONObject();
											json2.put("alert", pushTitle);
											json2.put("user_id", UserManager.getUserId());
											json2.put("message_type", "1");
											json2.put("live_object_id", "");
											json.put("aps", json2);
											bmobPush.pushMessage(json);
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}

								// A failed user lookup is ignored, so that fan gets no notice and
								// the remaining lookups go on.
								@Override
								public void onFailure(int arg0, String arg1) {
								}
							});
						}
					}

				}

				@Override
				public void onError(int arg0, String arg1) {
				}
			});
			break;

		// Same flow as MSG_START_LIVE_PUSH, but with the booking strings five to seven, the
		// subscribe maps and message_type "2".
		case MSG_LATER_LIVE_PUSH:
			hashMapAndroidSubscribe.clear();
			hashMapIosSubscribe.clear();
			// msg.obj is the trimmed title taken when the booking was saved.
			String mTilte = (String) msg.obj;
			String mText = "";
			if (TextUtils.isEmpty(mTilte)) {
				mText = this.getString(R.string.subscribe_push_msg_five) + pf.getString("user_nickname", "") + this.getString(R.string.subscribe_push_msg_six);
			} else {
				mText = this.getString(R.string.subscribe_push_msg_five) + pf.getString("user_nickname", "") + this.getString(R.string.subscribe_push_msg_seven) + mTilte + this.getString(R.string.subscribe_push_msg_four);
			}
			final String mPushTitle = mText;
			ConcernObject.findAllFansListofUser(UserManager.getUserId(), new FindListener<ConcernObject>() {
				@Override
				public void onSuccess(List<ConcernObject> arg0) {
					int count = arg0.size();
					if (count > 0) {
						for (int i = 0; i < count; i++) {
							BmobQuery<UserObject> bmobQuery = new BmobQuery<UserObject>();
							bmobQuery.getObject(PrepareLiveActivity.this, arg0.get(i).getHostObjectId(), new GetListener<UserObject>() {

								@Override
								public void onSuccess(UserObject arg0) {
									String installationId = arg0.getInstallationId();
									if (!TextUtils.isEmpty(installationId) && !hashMapAndroidSubscribe.containsKey(installationId)) {
										hashMapAndroidSubscribe.put(installationId, installationId);
										final BmobPushManager bmobPush = new BmobPushManager(PrepareLiveActivity.this);
										BmobQuery<BmobInstallation> query = BmobInstallation.getQuery();
										query.addWhereEqualTo("installationId", installationId);
										bmobPush.setQuery(query);
										try {
											JSONObject json = new JSONObject();
											JSONObject json2 = new JSONObject();
											json2.put("alert", mPushTitle);
											json2.put("user_id", UserManager.getUserId());
											json2.put("message_type", "2");
											json2.put("live_object_id", "");
											json.put("aps", json2);
											bmobPush.pushMessage(json);
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
									String deviceToken = arg0.getDeviceToken();
									if (!TextUtils.isEmpty(deviceToken) && !hashMapIosSubscribe.containsKey(deviceToken)) {
										hashMapIosSubscribe.put(deviceToken, deviceToken);
										final BmobPushManager bmobPush = new BmobPushManager(PrepareLiveActivity.this);
										BmobQuery<BmobInstallation> query = BmobInstallation.getQuery();
										query.addWhereEqualTo("deviceToken", deviceToken);
										bmobPush.setQuery(query);
										try {
											JSONObject json = new JSONObject();
											JSONObject json2 = new JSONObject();
											json2.put("alert", mPushTitle);
											json2.put("user_id", UserManager.getUserId());
											json2.put("message_type", "2");
											json2.put("live_object_id", "");
											json.put("aps", json2);
											bmobPush.pushMessage(json);
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}

								@Override
								public void onFailure(int arg0, String arg1) {
								}
							});
						}
					}
				}

				@Override
				public void onError(int arg0, String arg1) {
				}
			});
			break;
		default:
			break;
		}
	}

	/**
	 * Runs the steps after a cover upload: start-now prepares the opaque JSON and shows the share
	 * panel, booking saves an appointment record, and the two dialog codes show or hide the
	 * loading dialog.
	 */
	@Override
	protected void handleUiMessage(Message msg) {
		switch (msg.what) {
		// msg.obj is the signed cover URL, or "" when no cover file existed.
		case MSG_START_LIVE:
			LogUtil.Log(TAG, "handleUiMessage MSG_START_LIVE");
			try {
				String title = mTitleEdit.getText().toString().trim();
				String imageUrl = (String) msg.obj;
				shareImgUrl = imageUrl;

				// This object is what the go-live paths pass to the live screen as
				// "OnlineVideoObject".
				videoObject = new OnlineVideoObject();
				videoObject.setAuthorObjectId(pf.getString("user_id", ""));
				videoObject.setCoverImageUrl(imageUrl);
				videoObject.setTitle(title);
				videoObject.setTypes(AppPref.getInstance().getString("user_location_address", ""));
				JSONObject jsonObject = new JSONObject();

				// Each string value is URL-encoded as UTF-8 before it goes into the JSON, so a
				// title "a b" is stored as "a+b"; only classify is put in unencoded.
				jsonObject.put("types", URLEncoder.encode(AppPref.getInstance().getString("user_location_address", ""), "UTF-8"));
				jsonObject.put("title", URLEncoder.encode(title, "UTF-8"));
				jsonObject.put("authorObjectId", URLEncoder.encode(pf.getString("user_id", ""), "UTF-8"));
				jsonObject.put("coverImageUrl", URLEncoder.encode(imageUrl, "UTF-8"));
				jsonObject.put("classify", Define.VIDEO_CLASSIFY);
				if (Define.IS_PLDROID) {
					// The user id is joined with the current milliseconds and the String hashCode
					// is kept as decimal text, which may be negative.
					hashId = (pf.getString("user_id", "") + System.currentTimeMillis()).hashCode() + "";
					jsonObject.put("hashed_id", hashId);
				}

				// getStreamId later sends this string as the playStream argument, so it must be
				// set before the go-live button is used.
				Config.TASK_OPAQUE = jsonObject.toString();
				// Pushing to fans is on unless the user turned "setting_push_notification" off.
				if (AppPref.getInstance().getBoolean("setting_push_notification", true)) {
					Message message = new Message();
					message.what = MSG_START_LIVE_PUSH;
					message.obj = title;
					sendBackgroundMessage(message);
				}
				// Dismissed here because the upload callback that led to this message does not
				// dismiss it.
				dismissLoadingDialog();
				// Auto-share to Weibo only in non-foreign builds, with the setting on (default
				// true) and a valid SinaWeibo authorization.
				if (!Define.IS_FOREIGN_VERSION && AppPref.getInstance().getBoolean("setting_weibo_notice_now", true) && ShareSDK.getPlatform(SinaWeibo.NAME).isAuthValid()) {
					ShareUtil.getInstance().shareToSinaWeibo(this, title, COVER_IMG_PATH, shareImgUrl, true);
				}
				// Start-now does not finish the activity; it swaps the form for the animated share
				// panel and waits for a go-live or share click.
				mContentView.setVisibility(View.GONE);
				Animation animation = AnimationUtils.loadAnimation(this, R.anim.activity_open_enter_animation);
				mShareView.startAnimation(animation);
				mShareView.setVisibility(View.VISIBLE);

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;
		// Booking: the title and cover URL are kept in preferences and one
		// AppointedOnlineVideoObject is saved through insertBatch with a single-element list.
		case MSG_LATER_LIVE: {
			String mTitle = mTitleEdit.getText().toString().trim();
			String imageUrl = (String) msg.obj;
			shareImgUrl = imageUrl;
			// These preference values are written before the save, so they stay even if the insert
			// fails.
			pf.putString("subscribe_user_id", UserManager.getUserId());
			pf.putString("subscribe_title", mTitle);
			pf.putString("subscribe_cover_image_url", imageUrl);
			final AppointedOnlineVideoObject object = new AppointedOnlineVideoObject();
			object.setAuthorObjectId(UserManager.getUserId());
			object.setTitle(mTitle);
			object.setCoverimageUrl(imageUrl);
			object.setTableName("AppointedOnlineVideoObject");
			object.setTypes(pf.getString("user_location_address", ""));
			// The appointed date is the current time, converted by
			// Utils.timeIntervalSinceReferenceDate.
			object.setAppointedDate(Utils.timeIntervalSinceReferenceDate(new Date(System.currentTimeMillis())));
			List<BmobObject> arrays = new ArrayList<BmobObject>();
			arrays.add(object);

			// On success the activity finishes; on failure it stays open so the user can try
			// again.
			object.insertBatch(this, arrays, new SaveListener() {
				@Override
				public void onSuccess() {
					mUiHandler.sendEmptyMessage(MSG_DISMISS_LOADING_DIALOG);
					SubscribeUtil.setReminder(PrepareLiveActivity.this, true);
					showToast(R.string.subscribe_success, true);
					if (AppPref.getInstance().getBoolean("setting_push_notification", true)) {
						Message message = new Message();
						message.what = MSG_LATER_LIVE_PUSH;
						message.obj = mTitle;
						sendBackgroundMessage(message);
					}
					pf.putBoolean("subscribe_has_create", true);
					// Stores now plus 6000 ms; the later-button guard subtracts this value, so a
					// new booking is refused for about 606 s after this save.
					pf.putLong("subscribe_time_create", System.currentTimeMillis() + 6000L);
					if (!Define.IS_FOREIGN_VERSION && AppPref.getInstance().getBoolean("setting_weibo_notice_later", true) && ShareSDK.getPlatform(SinaWeibo.NAME).isAuthValid()) {
						ShareUtil.getInstance().shareToSinaWeibo(PrepareLiveActivity.this, mTitle, COVER_IMG_PATH, shareImgUrl, false);
					}
					finish();
				}

				// Only the dialog is dismissed and a toast shown; nowOrLater stays false.
				@Override
				public void onFailure(int arg0, String arg1) {
					mUiHandler.sendEmptyMessage(MSG_DISMISS_LOADING_DIALOG);
					showToast(R.string.subscribe_fail, true);
				}
			});
			break;
		}
		case MSG_DISMISS_LOADING_DIALOG:
			dismissLoadingDialog();
			break;
		case MSG_SHOW_LOADING_DIALOG:
			showLoadingDialog(getString(R.string.please_wait), true);
			break;
		default:
			break;
		}
	}

	/**
	 * Handles every button on the form, the share panel and the photo menu dialog.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.prepare_live_cover:
			showPhotoDialog();
			break;
		// Start-now: with a cover file it uploads it, signs the URL and posts MSG_START_LIVE;
		// without one it posts MSG_START_LIVE with an empty URL at once.
		case R.id.prepare_live_now_btn:
			mTitleEdit.getText().toString().trim();
			nowOrLater = true;
			// The loading dialog is shown only in the upload branch; MSG_START_LIVE dismisses it
			// either way.
			if (FileUtil.isExist(COVER_IMG_PATH)) {
				coverPath = COVER_IMG_PATH;
				showLoadingDialog(getString(R.string.please_wait), true);
				BmobProFile.getInstance(this).upload(COVER_IMG_PATH, new UploadListener() {
					@Override
					public void onSuccess(String objectName, String url) {
						// The signed URL, not the raw upload URL, travels in the message and
						// becomes shareImgUrl.
						String imageUrl = BmobProFile.getInstance(PrepareLiveActivity.this).signURL(objectName, url, Define.BMOB_ACCESS_KEY, 0, null);
						Message message = new Message();
						message.what = MSG_START_LIVE;
						message.obj = imageUrl;
						mUiHandler.sendMessage(message);
					}

					@Override
					public void onProgress(int ratio) {
					}

					// An upload error shows a toast and hides the dialog; no live message is
					// posted, so nothing else changes.
					@Override
					public void onError(int statuscode, String errormsg) {
						showToast(getString(R.string.prepare_upload_img_fail), true);
						mUiHandler.sendEmptyMessage(MSG_DISMISS_LOADING_DIALOG);
					}
				});
			} else {
				Message message = new Message();
				message.what = MSG_START_LIVE;
				message.obj = "";
				mUiHandler.sendMessage(message);
			}

			break;
		// Booking: blocked while an earlier booking from this device is recent; otherwise it
		// uploads the cover if present and posts MSG_LATER_LIVE.
		case R.id.prepare_live_later_btn: {
			long currentCreateTime = pf.getLong("subscribe_time_create", 0);
			long currentTime = System.currentTimeMillis();
			// Example: saved at t, preference holds t+6000; a click at t+300000 gives 294000 <=
			// 600000, so the notice dialog shows and nothing is booked.
			if (pf.getBoolean("subscribe_has_create", false) && (currentTime - currentCreateTime) <= (1000 * 60 * 10)) {
				// Built only on the first blocked click, so later blocks show the title from that
				// first time.
				if (subscribeDialog == null) {
					subscribeDialog = new ButtonDialog(this);
					String title = pf.getString("subscribe_title", "");
					String text = "";
					if (TextUtils.isEmpty(title)) {
						text = (String) getText(R.string.subscribe_tip_text_all);
					} else {
						text = (String) getText(R.string.subscribe_tip_text_left) + title + (String) getText(R.string.subscribe_tip_text_right);
					}
					subscribeDialog.setContent(text);
					subscribeDialog.setShowSingleBtn();
					subscribeDialog.setPositiveButtonText(R.string.has_konw);
				}
				subscribeDialog.show();
				return;
			}
			// The dialog is shown before the branch; it is dismissed by the insert callbacks or by
			// an upload error.
			nowOrLater = false;
			showLoadingDialog(getString(R.string.subscribe_loading), true);
			// The success toast is shown on the upload callback, after the message is queued.
			if (FileUtil.isExist(COVER_IMG_PATH)) {
				BmobProFile.getInstance(this).upload(COVER_IMG_PATH, new UploadListener() {
					@Override
					public void onSuccess(String objectName, String url) {
						String imageUrl = BmobProFile.getInstance(PrepareLiveActivity.this).signURL(objectName, url, Define.BMOB_ACCESS_KEY, 0, null);
						Message message = new Message();
						message.what = MSG_LATER_LIVE;
						message.obj = imageUrl;
						mUiHandler.sendMessage(message);
						showToast(getString(R.string.prepare_upload_img_success), true);
					}

					@Override
					public void onProgress(int ratio) {
					}

					@Override
					public void onError(int statuscode, String errormsg) {
						showToast(getString(R.string.prepare_upload_img_fail), true);
						mUiHandler.sendEmptyMessage(MSG_DISMISS_LOADING_DIALOG);
					}
				});
			} else {
				Message message = new Message();
				message.what = MSG_LATER_LIVE;
				message.obj = "";
				mUiHandler.sendMessage(message);
			}
		}
			break;
		// Go-live needs a network; it then picks the CRTMP room chain, the HTTP stream request, or
		// a direct launch.
		case R.id.dialog_share_wechat_go_live: {
			if (!NetworkUtil.isNetworkConected(this)) {
				showToast(R.string.network_isnot_available, true);
				return;
			}
			// Both Define flags being set selects initRoom; IS_PLDROID alone selects getStreamId.
			if (Define.IS_PLDROID) {
				if (Define.IS_CRTMP) {
					initRoom();
				} else {
					getStreamId();
				}
			} else {
				// The direct path passes only the cover path and video object and finishes this
				// screen.
				Intent intent = new Intent(this, HdtvUtils.getLiveActivity());
				intent.putExtra("coverPath", coverPath);
				intent.putExtra("OnlineVideoObject", videoObject);
				startActivity(intent);
				finish();
			}
			break;
		}
		// The share buttons all read the current title text, so edits made after starting are
		// reflected in what is shared.
		case R.id.dialog_share_wechat_wechat:
			String wechatTitle = mTitleEdit.getText().toString().trim();
			ShareUtil.getInstance().shareWechat(this, wechatTitle, COVER_IMG_PATH, shareImgUrl, nowOrLater);
			break;
		case R.id.dialog_share_wechat_weibo:
			String weiboTitle = mTitleEdit.getText().toString().trim();
			ShareUtil.getInstance().shareToSinaWeiboClient(this, weiboTitle, COVER_IMG_PATH, shareImgUrl, nowOrLater);
			break;
		case R.id.dialog_share_wechat_moments:
			String wechatMomentsTitle = mTitleEdit.getText().toString().trim();
			ShareUtil.getInstance().shareMoments(this, wechatMomentsTitle, COVER_IMG_PATH, shareImgUrl, nowOrLater);
			break;
		case R.id.common_title_bar_back_img:
			finish();
			break;
		case R.id.dialog_share_twitter:
			String twitterTitle = mTitleEdit.getText().toString().trim();
			ShareUtil.getInstance().shareTwitter(this, twitterTitle, COVER_IMG_PATH, shareImgUrl, nowOrLater);
			break;
		case R.id.dialog_share_facebook:
			String facebookTitle = mTitleEdit.getText().toString().trim();
			ShareUtil.getInstance().shareFacebook(PrepareLiveActivity.this, facebookTitle, COVER_IMG_PATH, shareImgUrl, nowOrLater);
			break;
		// Camera and album options close the menu after launching their picker; the result arrives
		// in onActivityResult.
		case R.id.dialog_select_photo_from_carmera:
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
		}
	}

	/**
	 * Stops repeated clicks from sending more playStream requests; it is cleared only in
	 * onFailure.
	 */
	boolean isGetStream;

	/**
	 * Sends Config.TASK_OPAQUE through CameraService.playStream and, on success, opens
	 * LiveCameraActivity with the returned streamId, publishKey and publishUrl.
	 */
	private void getStreamId() {
		if (!isGetStream) {
			isGetStream = true;
			showLoadingDialog(new int[] { R.string.please_wait });
			CameraService service = new CameraService(this);
			service.playStream(Config.TASK_OPAQUE, new IDataListener() {

				@Override
				public void onSuccess(Object object, int code, String msg) {
					dismissLoadingDialog();
					JSONObject json = (JSONObject) object;
					LogUtil.Log(TAG, "开始直播成功 result = " + json.toString());
					// optString gives "" for missing keys, so streamId and publishKey may be empty
					// in the extras.
					String streamId = json.optString("streamId");

					String publishKey = json.optString("publishKey");
					JSONObject jobject = json.optJSONObject("publishUrl");
					// The publishUrl object is passed on whole, as JSON text, in the "ip" extra.
					String ip = jobject.toString();
					if (Utils.isEmpty(ip)) {
						showToast(R.string.request_service_fail);
					} else {
						// A new random id from 0 to 9999 is made for each launch on this path.
						videoId = "" + (int) (Math.random() * 10000);
						Intent intent = new Intent(PrepareLiveActivity.this, LiveCameraActivity.class);
						intent.putExtra("coverPath", coverPath);
						// Without a videoObject the launch is skipped; the loading dialog has
						// already been dismissed above.
						if (videoObject == null) {
							LogUtil.Log(TAG, "videoObject ==null");
							return;
						}
						intent.putExtra("OnlineVideoObject", videoObject);
						intent.putExtra("ip", ip);
						intent.putExtra("videoId", videoId);
						intent.putExtra("hashId", hashId);
						intent.putExtra("publishKey", publishKey);
						intent.putExtra("uploadId", streamId);
						startActivity(intent);
						finish();
					}
				}

				@Override
				public void onFailure(int code, String msg) {
					LogUtil.Log(TAG, "开始直播失败");
					dismissLoadingDialog();
					showToast(R.string.request_service_fail);
					isGetStream = false;
				}
			});
		}
	}

	/**
	 * Chains the cover pick: camera or album result opens the crop screen, and the crop result is
	 * compressed, shown and saved as a new cover file.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled pickers return other result codes and are ignored, leaving the previous cover
		// in place.
		if (resultCode == Activity.RESULT_OK) {
			Intent intent = null;
			switch (requestCode) {
			// The camera wrote to CAMERA_TEMP_IMG_PATH through EXTRA_OUTPUT, so the returned
			// intent is not read.
			case SELECT_PHOTO_FROM_CARMERA:
				intent = createCropIntent(this);
				intent.setData(Uri.fromFile(new File(CAMERA_TEMP_IMG_PATH)));
				startActivityForResult(intent, CROP_IMAGE_RESULT);
				break;
			case SELECT_PHOTO_FROM_ALBUM: {
				if (data != null) {
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						// The album picker returns the chosen file path in the "picPath" extra.
						String path = bundle.getString("picPath");

						intent = createCropIntent(this);
						intent.setData(Uri.fromFile(new File(path)));
						startActivityForResult(intent, CROP_IMAGE_RESULT);
					}
				}
			}
				break;
			case CROP_IMAGE_RESULT: {
				// A crop result without an intent leaves the cover unchanged.
				if (data == null) {
					showToast(R.string.crop_image_is_not_available, true);
					return;
				}
				String action = data.getAction();
				Bitmap bm = null;
				// The "inline-data" action carries the bitmap in the "data" extra; any other
				// action string is treated as a content Uri to read the image from.
				if (!TextUtils.isEmpty(action) && "inline-data".equals(action)) {
					Bundle bundle = data.getExtras();
					bm = (Bitmap) bundle.get("data");
					bm = CompressBitmapUtil.compressImage(bm);
				} else {
					// Read errors leave bm null, so the cover is not replaced.
					Uri originalUri = Uri.parse(action);
					ContentResolver resolver = getContentResolver();
					try {
						bm = MediaStore.Images.Media.getBitmap(resolver, originalUri);
						bm = CompressBitmapUtil.compressImage(bm);
					} catch (FileNotFoundException e) {
					} catch (IOException e) {
					}
					// The cropped image entry is removed from the resolver after reading, whether
					// or not the read worked.
					resolver.delete(originalUri, null, null);
				}
				if (bm != null) {
					mCoverImg.setImageBitmap(bm);
					// Each crop gets a new name, the cover folder plus the current milliseconds
					// plus ".jpg", and only this newest path is uploaded later.
					COVER_IMG_PATH = SDCardUtil.COVER_IMAGE_FOLDER + System.currentTimeMillis() + ".jpg";
					CropBitmapUtil.saveMyBitmap(COVER_IMG_PATH, bm);
				}
			}
				break;
			}
		}
	}

	/**
	 * Reuses the single menu dialog and shows it only if it is not already showing.
	 */
	private void showPhotoDialog() {
		if (photoDialog == null) {
			View view = LayoutInflater.from(this).inflate(R.layout.dialog_select_photo, null);
			TextView cancel = (TextView) view.findViewById(R.id.dialog_select_photo_cancel);
			TextView fromCamera = (TextView) view.findViewById(R.id.dialog_select_photo_from_carmera);
			TextView fromAlbum = (TextView) view.findViewById(R.id.dialog_select_photo_from_album);
			cancel.setOnClickListener(this);
			fromCamera.setOnClickListener(this);
			fromAlbum.setOnClickListener(this);
			photoDialog = MenuDialog.createNewDialog(this, view);
		}
		if (!photoDialog.isShowing()) {
			photoDialog.show();
		}
	}

	/**
	 * Skips dismissal while finishing or when the dialog was never built or is already hidden.
	 */
	private void dismissPhotoDialog() {
		if (!isFinishing() && (photoDialog != null) && photoDialog.isShowing()) {
			photoDialog.dismiss();
		}
	}

	/**
	 * The number is the request code echoed back to onActivityResult; the photo goes to picPath,
	 * not to the returned intent.
	 */
	public void takePicFromCamera(int number, String picPath) {
		// 删除已存在的文件
		FileUtil.deleteFile(picPath);
		Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 下面这句指定调用相机拍照后的照片存储的路径
		intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(picPath)));
		startActivityForResult(intentCamera, number);
	}

	/**
	 * The request code comes back with the chosen path in the "picPath" extra.
	 */
	public void takePicFromLibrary(int requestCode) {
		Intent intent = new Intent(this, ScanSinglePhotoActivity.class);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * A 69:53 ratio matches the cover view; 520 x 400 is 1.30 wide per tall, close to 69 / 53 =
	 * 1.302.
	 */
	public Intent createCropIntent(Activity context) {
		Intent intent = new Intent(context, CropImageActivity.class);
		intent.putExtra("aspectX", 69);
		intent.putExtra("aspectY", 53);
		intent.putExtra("outputX", 520); // 输出图片大小
		intent.putExtra("outputY", 400);
		intent.putExtra("scale", true);
		intent.putExtra("setWallpaper", false);
		intent.putExtra("noFaceDetection", true);
		return intent;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Starts the TCP room chain with a fresh random videoId; each later step is started from the
	 * previous one's success callback.
	 */
	private void initRoom() {
		showLoadingDialog(new String[] { "请稍候" });
		videoId = "" + (int) (Math.random() * 10000);
		gateway(null);
	}

	/**
	 * Stores the gateway address in MyUri for the following requests, then logs in.
	 */
	public void gateway(View view) {

		service.gateway(new IDataListener() {

			@Override
			public void onSuccess(Object data, int code, String msg) {
				GatewayResult result = (GatewayResult) data;
				System.out.println("ip=" + result.ip + " port=" + result.ports[0]);
				// The log prints ports[0], but the port stored for later use is ports[1].
				MyUri.IP = result.ip;
				MyUri.PORT = result.ports[1];
				// A gateway failure is only logged, so the loading dialog from initRoom stays
				// open.
				login(null);
			}

			@Override
			public void onFailure(int code, String msg) {
				System.out.println("gateway fail msg=" + msg);
			}
		});
	}

	/**
	 * 登录 鉴权
	 * 
	 * @param view
	 */
	public void login(View view) {
		// Logs in with videoId as the name; success moves on to getRoom, failure hides the dialog
		// and shows a toast.
		String name = videoId;
		String pwd = "123";
		service.login(name, pwd, new IDataListener() {

			@Override
			public void onSuccess(Object data, int code, String msg) {
				System.out.println("登录成功");
				getRoom();
			}

			@Override
			public void onFailure(int code, String msg) {
				System.out.println("登录失败 msg=" + msg);
				showFailMsg();
			}
		});
	}

	/**
	 * Sends a TCP ping through the shared service and ignores both outcomes.
	 */
	public void tcpPing(View view) {

		service.tcpPing(new IDataListener() {

			@Override
			public void onSuccess(Object data, int code, String msg) {

			}

			@Override
			public void onFailure(int code, String msg) {
			}
		});

	}

	/**
	 * 转发协议 主播握手
	 * 
	 * @param view
	 */
	public void handShake(View view) {
		// Sends the PLiveHandshake command through forwardToPlug; a "result" of "0" starts
		// publishStream, while any other value only logs.
		JSONObject json = new JSONObject();
		try {
			json.put("cmd", "PLiveHandshake");
		} catch (JSONException e1) {
			StringWriter sw = new StringWriter();
			e1.printStackTrace(new PrintWriter(sw, true));
			System.out.println("handShake 报错 =" + sw.toString());
		}
		forwardToPlug(json, new IDataListener() {

			@Override
			public void onSuccess(Object data, int code, String msg) {
				String resultData = (String) data;
				try {
					JSONObject jsonObject = new JSONObject(resultData);
					String result = jsonObject.optString("result");
					System.out.println("handShake 成功 result=" + result);
					if ("0".equals(result)) {
						publishStream(null);
					}
				} catch (JSONException e) {
					StringWriter sw = new StringWriter();
					e.printStackTrace(new PrintWriter(sw, true));
					System.out.println("handShake 失败" + sw.toString());
				}
			}

			@Override
			public void onFailure(int code, String msg) {
				System.out.println("handShake  失败");
				showFailMsg();
			}
		});
	}

	/**
	 * Frames a JSON command for the TCP service: request header, the JSON packed by
	 * stringTo32Byte, then a 4-byte length in front.
	 */
	private void forwardToPlug(JSONObject json, IDataListener listener) {
		byte[] body = BaseRequestService.getRequestHeader(MyUri.URI_FEATURE_REQUEST);
		body = BaseRequestService.addParam(body, BaseRequestService.stringTo32Byte(json.toString()));
		// The length counts its own 4 bytes, so a 40-byte body gets the value 44 and the full
		// frame is 44 bytes.
		int leng = body.length + 4;
		byte[] byte_len = BaseRequestService.intToByte(leng);
		body = BaseRequestService.byteMerger(byte_len, body);
		service.forwardToPlug(body, listener);
	}

	/**
	 * 转发协议 发布视频流
	 * 
	 * @param view
	 */
	public void publishStream(View view) {
		// Asks for a publish URL and turns it into the ip, uploadId and publishKey extras for the
		// live screen.
		JSONObject json = new JSONObject();
		try {
			json.put("cmd", "PPublishStream");
			// The videoid sent here is always "1", not the random videoId.
			json.put("videoid", "1");
		} catch (JSONException e1) {
			StringWriter sw = new StringWriter();
			e1.printStackTrace(new PrintWriter(sw, true));
			System.out.println("publishStream 报错 =" + sw.toString());
		}
		forwardToPlug(json, new IDataListener() {

			@Override
			public void onSuccess(Object data, int code, String msg) {
				String resultData = (String) data;
				try {
					JSONObject jsonObject = new JSONObject(resultData);
					String result = jsonObject.optString("result");
					String url = jsonObject.optString("url");
					System.out.println("publishStream 成功 result=" + result + " url=" + url);
					url = url.replace("rtmp://", "");
					int pos1 = url.indexOf("/");
					int pos2 = url.lastIndexOf("/");
					// A result other than "0" or a URL with no "/" after the scheme ends the chain
					// with the failure toast.
					if (!"0".equals(result) || pos1 < 0) {
						showFailMsg();
						return;
					}
					dismissLoadingDialog();
					Intent intent = new Intent(PrepareLiveActivity.this, HdtvUtils.getLiveActivity());
					intent.putExtra("coverPath", coverPath);
					intent.putExtra("OnlineVideoObject", videoObject);
					intent.putExtra("ip", url.substring(0, pos1));
					intent.putExtra("videoId", videoId);
					intent.putExtra("hashId", hashId);
					String uploadId = url.substring(pos2 + 1);
					intent.putExtra("uploadId", "z1.live." + uploadId);
					intent.putExtra("publishKey", "1234567");
					startActivity(intent);
					finish();
				} catch (JSONException e) {
					StringWriter sw = new StringWriter();
					e.printStackTrace(new PrintWriter(sw, true));
					System.out.println("publishStream 失败" + sw.toString());
				}
			}

			@Override
			public void onFailure(int code, String msg) {
				System.out.println("handShake  失败");
				showFailMsg();
			}
		});
	}

	/**
	 * Asks for the room named by videoId, then enters it and keeps its address in MyUri.roomIp and
	 * roomPort.
	 */
	public void getRoom() {
		String name = videoId;
		service.getRoom(name, new IDataListener() {
			@Override
			public void onSuccess(Object data, int code, String msg) {
				System.out.println("getRoom成功");
				GetRoomResult result = (GetRoomResult) data;
				// The room address is copied into MyUri only after enterRoom has been called.
				enterRoom(result.ip, result.ports[0]);
				MyUri.roomIp = result.ip;
				MyUri.roomPort = result.ports[0];
			}

			@Override
			public void onFailure(int code, String msg) {
				System.out.println("getRoom失败");
				showFailMsg();
			}
		});
	}

	/**
	 * Every failing step of the room chain except the gateway ends here, hiding the loading dialog
	 * and showing a toast.
	 */
	private void showFailMsg() {
		dismissLoadingDialog();
		showToast(R.string.request_service_fail);
	}

	/**
	 * Enters the room with the numeric videoId as both id arguments; the reply after the header
	 * holds this client's address, stored in MyUri.MY_IP.
	 */
	public void enterRoom(String ip, short port) {
		String name = videoId;
		// videoId holds only digits on this path, since initRoom sets it from an int.
		int uid = Integer.valueOf(name);
		service.enterRoom(ip, port, uid, uid, 0, new IDataListener() {

			@Override
			public void onSuccess(Object data, int code, String msg) {
				System.out.println("enterRoom成功");
				byte[] resultByte = (byte[]) data;
				// The address string starts right after the HEADER_LENGTH bytes of the reply
				// header.
				int len = service.HEADER_LENGTH;
				String myip = service.getStringFromBytes(resultByte, len);
				System.out.println("enterRoom成功 myip=" + myip);
				MyUri.MY_IP = myip;
				setVideoTheme();

			}

			@Override
			public void onFailure(int code, String msg) {
				System.out.println("enterRoom失败");
				showFailMsg();
			}
		});
	}

	/**
	 * Sends a fixed test title and image URL rather than the user's title and cover, then starts
	 * the handshake.
	 */
	public void setVideoTheme() {
		String name = videoId;
		int uid = Integer.valueOf(name);
		service.setVideoTheme("测试标题", "http://images.example/car_default_1.jpg", new IDataListener() {

			@Override
			public void onSuccess(Object data, int code, String msg) {
				System.out.println("setVideoTheme成功");
				handShake(null);
			}

			@Override
			public void onFailure(int code, String msg) {
				System.out.println("setVideoTheme失败");
				showFailMsg();
			}
		});
	}
}
