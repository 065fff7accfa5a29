/*
 * Runs the app's main screen: a drawer menu that switches the content area between the video list,
 * followed users and fans, and shows the signed-in user's name, avatar, counts and a blurred copy
 * of the avatar behind the menu. onCreate builds the views, wires the listeners, shows the home
 * fragment and then acts on the launch intent's action; onNewIntent does the same dispatch when
 * the activity is reused. refreshMineUI runs on resume, on drawer opening and after login; it
 * reloads the counts from remote queries and starts the avatar blur on a worker thread, whose
 * bitmap returns through EventBus to refreshBlurBg. The static self and isShowMenuBlurBg are
 * shared across instances. EventBus subscribers react to login, logout, count updates, screenshot
 * requests and exit requests posted elsewhere.
 */
package com.renvemex.livevideo.ui.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.datatype.BmobDate;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.GetListener;

import com.renvemex.component.activity.BaseWorkerFragmentActivity;
import com.renvemex.component.debug.HDLog;
import com.renvemex.component.dialog.ButtonDialog;
import com.renvemex.component.preference.AppPref;
import com.renvemex.component.views.RoundedImageView;
import com.renvemex.livevideo.R;
import com.renvemex.livevideo.app.AppControler;
import com.renvemex.livevideo.app.HdTvApplication;
import com.renvemex.livevideo.bean.bmob.AppointedOnlineVideoObject;
import com.renvemex.livevideo.bean.bmob.ConcernObject;
import com.renvemex.livevideo.bean.bmob.OnlineVideoObject;
import com.renvemex.livevideo.help.Define;
import com.renvemex.livevideo.help.live.Config;
import com.renvemex.livevideo.net.http.framework.IDataListener;
import com.renvemex.livevideo.net.http.service.CameraService;
import com.renvemex.livevideo.net.http.service.StatisticsUtil;
import com.renvemex.livevideo.ui.live.LiveCameraActivity;
import com.renvemex.livevideo.ui.login.LoginActivity;
import com.renvemex.livevideo.ui.login.PirateNumberDialog;
import com.renvemex.livevideo.ui.login.UserManager;
import com.renvemex.livevideo.ui.my.MyAttentionFragment;
import com.renvemex.livevideo.ui.my.MyFansFragment;
import com.renvemex.livevideo.ui.my.MyHomeActivity;
import com.renvemex.livevideo.ui.room.LiveNotStartActivity;
import com.renvemex.livevideo.ui.search.SearchActivity;
import com.renvemex.livevideo.ui.setting.SettingActivity;
import com.renvemex.livevideo.utils.HdtvUtils;
import com.renvemex.livevideo.utils.ImageUtil;
import com.renvemex.livevideo.utils.LogUtil;
import com.renvemex.livevideo.utils.ScreenUtil;
import com.renvemex.livevideo.utils.ToastUtil;
import com.renvemex.livevideo.utils.Utils;
import com.renvemex.livevideo.widget.ElasticScrollView.ElasticScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pgyersdk.update.PgyUpdateManager;
import com.umeng.update.UmengUpdateAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subcriber;

/**
 * Receives its own view clicks and drawer events; the drawer callbacks themselves do little
 * besides refreshing the profile when the drawer opens.
 */
public class MainActivity extends BaseWorkerFragmentActivity implements
		View.OnClickListener, DrawerLayout.DrawerListener {

	protected static final String TAG = "MainActivity";

	/**
	 * These what codes are handled by handleUiMessage. MSG_SHOW_LOADING_DIALOG is also used as the
	 * message code for mHeadImghandler, which ignores the value, so no dialog appears there.
	 */
	private static final int MSG_SHOW_LOADING_DIALOG = 1;
	private static final int MSG_DISMISS_LOADING_DIALOG = 2;

	private ElasticScrollView mElasticScrollView;

	private ImageView mMenuBtn;
	private ImageView mSearchBtn;

	private DrawerLayout mDrawerLayout;
	private RelativeLayout mDrawerView;

	private ImageView mSettingBtn;
	private RoundedImageView mUserImg;
	private TextView mUserName;

	private TextView mHomePageCount;
	private TextView mAttentionCount;
	private TextView mFansCount;
	private TextView mLiveCount;
	private TextView mPraiseCount;

	private View mHomePageView;
	private View mAttentionView;
	private View mFansView;

	private TextView mHomePageTitle;
	private TextView mAttentionTitle;
	private TextView mFansTitle;

	/**
	 * Set in onCreate and onResume, so getInstance returns the most recently created or resumed
	 * instance, and null before the first onCreate.
	 */
	private static MainActivity self;
	private ImageView ivLeftMenuBg;
	/**
	 * Static, so its value carries across instances: refreshBlurBg sets it, onCreate and
	 * loginSuccessMsg reset it, and refreshMineUI reads it to decide whether to blur again.
	 */
	public static boolean isShowMenuBlurBg = false;

	private TextView tvSubTitle;

	public static MainActivity getInstance() {
		return self;
	}

	/**
	 * Handles a reused activity with the same three actions as onCreate: subscribe shows the
	 * go-live dialog, registration success shows a dialog after two seconds, and a push opens a
	 * live room.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		HDLog.d("main_debug", "MainActivity--onNewIntent");
		// Replaces the stored intent so later getIntent calls see this one rather than the one
		// that first created the activity.
		setIntent(intent);
		// An intent with no action matches no branch, so nothing is shown.
		if (intent != null && intent.getAction() != null) {
			if (intent.getAction().equals(
					"com.renvemex.livevideo.subscribe.action")) {
				showSubscribeDialog();
			} else if (intent.getAction().equals(
					"msg_user_regist_success")) {
				// mUiHandler comes from the base class; the dialog appears 2000 ms after the
				// intent arrives rather than at once.
				mUiHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						PirateNumberDialog.createNewDialog(MainActivity.this)
								.show();
					}
				}, 2000);
			} else if (intent.getAction().equals(
					"push.to.live.room.action")) {
				// The bundle carries the user_id, message_type and live_object_id keys that
				// goLiveRoom reads.
				Bundle bundle = intent
						.getBundleExtra("push_to_live_room_bundle");
				goLiveRoom(bundle);
			}
		}
	}

	/**
	 * The order matters: initView finds the views and sets fragmentManager and tvSubTitle,
	 * initListener attaches handlers to those views, and initData's changeFragment uses both.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HDLog.d("main_debug", "MainActivity--onCreate");
		setContentView(R.layout.activity_main);
		self = this;
		// This instance's menu has no blurred background yet.
		isShowMenuBlurBg = false;
		initView();
		initListener();
		initData();
		// A cold start goes through the same action dispatch as onNewIntent.
		Intent intent = getIntent();
		if (intent != null && intent.getAction() != null) {
			if (intent.getAction().equals(
					"com.renvemex.livevideo.subscribe.action")) {
				showSubscribeDialog();
			} else if (intent.getAction().equals(
					"msg_user_regist_success")) {
				mUiHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						PirateNumberDialog.createNewDialog(MainActivity.this)
								.show();
					}
				}, 2000);
			} else if (intent.getAction().equals(
					"push.to.live.room.action")) {
				Bundle bundle = intent
						.getBundleExtra("push_to_live_room_bundle");
				goLiveRoom(bundle);
			}
		}
		checkAppUpdate();
	}

	/**
	 * When the PUBLISH_PLATFORM string resource is "1", registers with the Pgyer update manager
	 * using the app id at index Define.VIDEO_CLASSIFY; any other value uses the Umeng update
	 * agent.
	 */
	private void checkAppUpdate() {
		String publishPlatform = getString(R.string.PUBLISH_PLATFORM);
		if ("1".equals(publishPlatform)) {
			PgyUpdateManager.register(this,
					Define.PGY_APPIDS[Define.VIDEO_CLASSIFY]);
		} else {
			UmengUpdateAgent.update(this);
		}
	}

	/**
	 * Refreshes the drawer each time the activity returns to the foreground, so name, avatar and
	 * counts changed on other screens are shown.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		self = this;
		refreshMineUI();
	}

	/**
	 * Empty input hides the subtitle and resets its text to welcome_see; any other text is shown.
	 * initView calls this with "", so the subtitle starts hidden.
	 */
	public void changeSubTitle(String subTitle) {
		if (Utils.isEmpty(subTitle)) {
			tvSubTitle.setVisibility(View.GONE);
			tvSubTitle.setText(R.string.welcome_see);
		} else {
			tvSubTitle.setVisibility(View.VISIBLE);
			tvSubTitle.setText(subTitle);
		}
	}

	/**
	 * Does nothing when logged out; logoutSuccessMsg resets those views instead. When logged in,
	 * it sets the nickname from preferences (falling back to a fixed default) and defers the
	 * avatar work to the next pre-draw of the menu background, so the view is laid out before its
	 * drawing cache is captured.
	 */
	private void refreshMineUI() {
		if (UserManager.getIsLogin()) {
			mUserName.setText(AppPref.getInstance().getString("user_nickname",
					"海盗TV用户"));
			ivLeftMenuBg.getViewTreeObserver().addOnPreDrawListener(
					new ViewTreeObserver.OnPreDrawListener() {
						@Override
						public boolean onPreDraw() {
							// The listener removes itself first, so it runs once per refreshMineUI
							// call; each call registers a fresh one.
							ivLeftMenuBg.getViewTreeObserver()
									.removeOnPreDrawListener(this);
							String headUrl = AppPref.getInstance().getString(
									"user_head_url", "");
							// With no stored avatar URL, neither the avatar nor the blurred
							// background changes.
							if (!Utils.isEmpty(headUrl)) {
								ImageUtil.display(MainActivity.this, headUrl,
										mUserImg);
								// isShowMenuBlurBg is static and becomes true only in
								// refreshBlurBg. After the first blurred background, later
								// refreshes skip the blur; a new instance or a new login
								// clears the flag and blurs again.
								if (!isShowMenuBlurBg) {
									ImageLoader.getInstance().loadImage(
											headUrl, new ImageLoadingListener() {
												@Override
												public void onLoadingStarted(
														String s, View view) {

												}

												@Override
												public void onLoadingFailed(
														String s, View view,
														FailReason failReason) {

												}

												@Override
												public void onLoadingComplete(
														String s, View view,
														Bitmap bitmap) {
													// The raw avatar is shown and captured into the
													// view's drawing cache first; the worker thread then
													// blurs that cached rendering, sized to the view,
													// rather than the downloaded bitmap.
													ivLeftMenuBg
															.setImageBitmap(bitmap);
													ivLeftMenuBg
															.buildDrawingCache();
													// 设置背景图片毛玻璃
													new Thread(new Runnable() {
														@Override
														public void run() {
															// The blur runs off the main thread; its result is
															// not applied here but posted under the
															// refresh_blur_main_left_menu tag for refreshBlurBg.
															Bitmap bitmap = ImageUtil
																	.getBlurBitmap(
																			ivLeftMenuBg
																					.getDrawingCache(),
																			ivLeftMenuBg,
																			MainActivity.this);
															EventBus.getDefault()
																	.post(bitmap,
																			"refresh_blur_main_left_menu");
														}
													}).start();

												}

												@Override
												public void onLoadingCancelled(
														String s, View view) {

												}
											});
								}
							}
							// Returning true lets the current frame draw normally.
							return true;
						}
					});

			// Every refresh issues three remote queries, two in loadAttention and one in
			// loadLiveAndPraiseCount, whose callbacks update the counters as they arrive.
			loadAttention();
			loadLiveAndPraiseCount();
		}
	}

	/**
	 * The home fragment is selected at startup, which matches the orange home title set in
	 * initView.
	 */
	private void initData() {
		changeFragment(R.id.main_user_home_page);
	}

	/**
	 * Runs two independent queries keyed by the stored user_id: users this user follows and users
	 * following this user. Each result list is stored on the application object and its size
	 * shown, e.g. three records show "3" and an empty list shows "0". Errors are ignored, so the
	 * labels keep their previous values.
	 */
	private void loadAttention() {
		ConcernObject.findAllConcernListofUser(
				pf.getString("user_id", ""),
				new FindListener<ConcernObject>() {
					@Override
					public void onSuccess(List<ConcernObject> concernList) {
						HdTvApplication.getMyApplication().attentionList = concernList;
						if (concernList.size() > 0) {
							mAttentionCount.setText("" + concernList.size());
						} else {
							mAttentionCount.setText("0");
						}
					}

					@Override
					public void onError(int code, String msg) {
					}
				});
		ConcernObject.findAllFansListofUser(
				pf.getString("user_id", ""),
				new FindListener<ConcernObject>() {
					@Override
					public void onSuccess(List<ConcernObject> resultList) {
						HdTvApplication.getMyApplication().fansList = resultList;
						if (resultList.size() > 0) {
							mFansCount.setText("" + resultList.size());
						} else {
							mFansCount.setText("0");
						}
					}

					@Override
					public void onError(int code, String msg) {
					}
				});
	}

	/**
	 * Counts the user's broadcasts and sums their likes: three records with 2, 0 and 5 likes give
	 * a live count of 3 and a praise count of 7. Both totals go into AppPref so initView can show
	 * them on the next start before this query returns. An empty result or an error leaves the
	 * shown and cached values unchanged.
	 */
	private void loadLiveAndPraiseCount() {
		BmobQuery<OnlineVideoObject> query = new BmobQuery<>();
		query.addWhereEqualTo("authorObjectId", UserManager.getUserId());
		query.findObjects(this, new FindListener<OnlineVideoObject>() {
			@Override
			public void onSuccess(List<OnlineVideoObject> list) {
				if (!Utils.listIsNullOrEmpty(list)) {
					int praiseCount = 0;
					int liveCount = list.size();
					for (OnlineVideoObject onlineVideoObject : list) {
						praiseCount += onlineVideoObject.getLikeCount();
					}
					AppPref.getInstance().putInt("my_praise_cnt",
							praiseCount);
					AppPref.getInstance().putInt("my_live_cnt",
							liveCount);
					mPraiseCount.setText(String.valueOf(praiseCount));
					mLiveCount.setText(String.valueOf(liveCount));
				}
			}

			@Override
			public void onError(int i, String s) {

			}
		});
	}

	/**
	 * The title bar; it gets a click listener, and showTitleBlur switches its background.
	 */
	private RelativeLayout rlTitle;

	/**
	 * Finds every view the rest of the activity uses, sizes the drawer and sets the initial
	 * titles, colours and counts; it must run before initListener and initData.
	 */
	private void initView() {
		rlTitle = (RelativeLayout) findViewById(R.id.main_titlebar_layout2);
		rlTitle.setOnClickListener(this);

		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels; // 屏幕宽度（像素）
		int height = metric.heightPixels; // 屏幕高度（像素）
		float density = metric.density; // 屏幕密度（0.75 / 1.0 / 1.5）
		int densityDpi = metric.densityDpi; // 屏幕密度DPI（120 / 160 / 240）

		// The screen size is published to static fields on the application class; showTitleBlur
		// reads screenWidth from there.
		HdTvApplication.screenWidth = width;
		HdTvApplication.screenHeight = height;

		// Must be set before initData, since changeFragment and retrieveFromCache use it.
		fragmentManager = getSupportFragmentManager();
		mDrawerLayout = (DrawerLayout) findViewById(R.id.main_drawerlayout);
		mDrawerView = (RelativeLayout) findViewById(R.id.main_drawer);
		mElasticScrollView = (ElasticScrollView) mDrawerView
				.findViewById(R.id.main_drawer_scrollview);
		ivLeftMenuBg = (ImageView) mDrawerView.findViewById(R.id.iv_left_menu_bg);
		// Together with mUserImg, these two layouts are click targets that open MyHomeActivity.
		mHeadViewLayout = mDrawerView.findViewById(R.id.main_user_relativelayout);
		mHeadCountLayout = (LinearLayout) mDrawerView.findViewById(R.id.main_user_linearlayout2);
		mPraiseCount = (TextView) mDrawerView
				.findViewById(R.id.main_user_praise_count);
		mLiveCount = (TextView) mDrawerView
				.findViewById(R.id.main_user_live_count);

		mMenuBtn = (ImageView) findViewById(R.id.common_titlebar_menu);
		mMenuBtn.setImageResource(R.drawable.menu);
		mSearchBtn = (ImageView) findViewById(R.id.common_titlebar_search);
		mSearchBtn.setVisibility(View.VISIBLE);

		mUserImg = (RoundedImageView) mDrawerView
				.findViewById(R.id.main_user_head_img);
		mUserName = (TextView) mDrawerView.findViewById(R.id.main_user_name);

		mSettingBtn = (ImageView) mDrawerView
				.findViewById(R.id.main_user_setting);

		mHomePageView = mDrawerView.findViewById(R.id.main_user_home_page);
		mAttentionView = mDrawerView.findViewById(R.id.main_user_my_attention);
		mFansView = mDrawerView.findViewById(R.id.main_user_my_fans);

		mHomePageTitle = (TextView) mHomePageView
				.findViewById(R.id.main_drawer_item_title);
		mHomePageCount = (TextView) mHomePageView
				.findViewById(R.id.main_drawer_item_number);

		mAttentionTitle = (TextView) mAttentionView
				.findViewById(R.id.main_drawer_item_title);
		mAttentionCount = (TextView) mAttentionView
				.findViewById(R.id.main_drawer_item_number);

		mFansTitle = (TextView) mFansView
				.findViewById(R.id.main_drawer_item_title);
		mFansCount = (TextView) mFansView
				.findViewById(R.id.main_drawer_item_number);

		mHomePageTitle.setText(R.string.main_page_title);

		mHomePageCount.setVisibility(View.INVISIBLE);

		mAttentionTitle.setText(R.string.my_attention_title);
		mAttentionCount.setText("0");

		mFansTitle.setText(R.string.my_fans_title);
		mFansCount.setText("0");

		// The drawer is sized to 70% of the screen width, e.g. 1080 px gives 756 px. The params
		// are changed in place during onCreate, before the first layout, so the drawer is measured
		// with these values.
		DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) mDrawerView.getLayoutParams();
		params.height = ViewGroup.LayoutParams.MATCH_PARENT;
		double multiple = 0.7d;
		params.width = (int) (width * multiple);

		// Home starts highlighted, matching the fragment initData selects.
		mHomePageTitle.setTextColor(getResources().getColor(R.color.orange));
		mAttentionTitle.setTextColor(getResources().getColor(
				R.color.main_drawer_text_color));
		mFansTitle.setTextColor(getResources().getColor(
				R.color.main_drawer_text_color));

		tvSubTitle = (TextView) findViewById(R.id.tv_sub_title);
		changeSubTitle("");

		// Cached totals from the last loadLiveAndPraiseCount are shown until a new query returns.
		mPraiseCount.setText(String.valueOf(AppPref.getInstance().getInt(
				"my_praise_cnt", 0)));
		mLiveCount.setText(String.valueOf(AppPref.getInstance().getInt(
				"my_live_cnt", 0)));

	}

	/**
	 * A logged-out user cannot swipe the drawer open because it is locked closed; the menu button
	 * sends them to LoginActivity instead, and the login and logout subscribers switch the lock
	 * mode later.
	 */
	private void initListener() {
		mDrawerLayout.setDrawerListener(this);

		mMenuBtn.setOnClickListener(this);
		mSearchBtn.setOnClickListener(this);
		mUserImg.setOnClickListener(this);
		mSettingBtn.setOnClickListener(this);
		mHomePageView.setOnClickListener(this);
		mAttentionView.setOnClickListener(this);
		mFansView.setOnClickListener(this);
		mHeadCountLayout.setOnClickListener(this);
		mHeadViewLayout.setOnClickListener(this);

		if (UserManager.getIsLogin()) {
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		} else {
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}
		// 侧边栏回弹动画部分↓
		mHeadDefaultWidth = ScreenUtil.dipToPx(this, 80);
		mHeadMaxWidth = ScreenUtil.dipToPx(this, 150);

		// Sizes are in pixels converted from 80 dp and 150 dp. Pulling the scroll view enlarges
		// the avatar, and releasing it animates the avatar back through mHeadImghandler.
		mElasticScrollView
				.setOverScrollTinyListener(new ElasticScrollView.OverScrollTinyListener() {

					@Override
					public void scrollLoosen() {
						// The shrink is split into 25 integer steps: 300 px current and 200 px
						// default gives 4 px per step. A difference below 25 px yields 0, which
						// the handler treats as nothing to do.
						if (mHeadCurrentWidth > mHeadDefaultWidth) {
							// 分25步缩回默认宽度
							mHeadDifWidth = (mHeadCurrentWidth - mHeadDefaultWidth) / 25;
							mHeadImghandler.sendEmptyMessageDelayed(
									MSG_SHOW_LOADING_DIALOG, 10);
						}
					}

					@Override
					public void scrollDistance(int tinyDistance,
							int totalDistance) {
						// Only zero or negative totals (a pull downward) resize the avatar.
						if (totalDistance <= 0) {
							RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) mUserImg
									.getLayoutParams();
							// totalDistance为负数，头像宽度为默认宽度加上-totalDistance/2
							int currentSize = mHeadDefaultWidth
									+ (-totalDistance / 2);
							// The avatar grows by half the pull distance: default 200 px and a
							// total of -100 give 250 px. Sizes outside the default-to-maximum
							// range are ignored, so the avatar stays at its last in-range size.
							if (currentSize >= mHeadDefaultWidth
									&& currentSize <= mHeadMaxWidth) {
								// Recorded so scrollLoosen knows how far to shrink back.
								mHeadCurrentWidth = currentSize;
								params.width = currentSize;
								params.height = currentSize;
								mUserImg.setLayoutParams(params);
							}
						}
					}
				});
	}

	/**
	 * goLiveRoom shows and dismisses its loading dialog through these messages rather than
	 * directly, including from its query callbacks.
	 */
	@Override
	protected void handleUiMessage(Message msg) {
		switch (msg.what) {
		case MSG_SHOW_LOADING_DIALOG:
			showLoadingDialog(R.string.please_wait);
			break;
		case MSG_DISMISS_LOADING_DIALOG:
			dismissLoadingDialog();
			break;
		}
	}

	@Override
	protected void handleBackgroundMessage(Message msg) {
	}

	/**
	 * Timestamps of the latest and the previous back press, used for the press-twice-to-exit
	 * check.
	 */
	private long exit_time_new;
	private long exit_time_old;

	@Override
	public void onBackPressed() {
		// A second press within 2000 ms exits. With a first press at 10,000 ms, a press at 11,500
		// ms (gap 1,500) exits, while one at 12,500 ms (gap 2,500) only shows the toast and
		// restarts the window. exit_time_old starts at 0, so the first press always shows the
		// toast.
		exit_time_new = System.currentTimeMillis();
		if ((exit_time_new - exit_time_old) < 2000
				&& (exit_time_new - exit_time_old) > 0) {
			// Logged-in users are reported as logged out before the app closes.
			if (UserManager.getIsLogin()) {
				StatisticsUtil.reportUserLogout(this);
			}
			finish();
			AppControler.getInstance().exit();
		} else {
			exit_time_old = exit_time_new;
			ToastUtil.showToastShort(this, R.string.exit_app);
		}
	}

	@Override
	@SuppressLint("NewApi")
	public void onDrawerSlide(View drawerView, float slideOffset) {
	}

	/**
	 * Each opening reloads profile and counts, so they are current whenever the drawer is visible.
	 */
	@Override
	public void onDrawerOpened(View drawerView) {
		LogUtil.Log(TAG, "onDrawerOpened 刷新头像");
		refreshMineUI();
	}

	@Override
	public void onDrawerClosed(View drawerView) {
	}

	@Override
	public void onDrawerStateChanged(int newState) {
	}

	/**
	 * Drawer-item clicks swap the fragment and highlight only the chosen title in orange; the
	 * profile areas open MyHomeActivity or LoginActivity depending on login state.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_titlebar_menu:
			if (UserManager.getIsLogin()) {
				mDrawerLayout.openDrawer(mDrawerView);
			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.common_titlebar_search:
			// The screenshot event is handled by takeScreenShoot, whose capture runs 10 ms later
			// on this activity's own window; the result is posted under
			// msg_take_screen_shoot_success.
			EventBus.getDefault().post(1, "msg_take_screen_shoot");
			startActivity(SearchActivity.class);
			break;

		case R.id.main_user_setting:
			startActivity(new Intent(this, SettingActivity.class));
			MainActivity.this.overridePendingTransition(
					R.anim.activity_open_enter_animation,
					R.anim.activity_open_exit_animation);
			// The drawer closes 500 ms after the next screen starts opening rather than
			// immediately.
			mUiHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mDrawerLayout.closeDrawer(mDrawerView);
				}
			}, 500);
			break;
		case R.id.main_user_relativelayout:
		case R.id.main_user_head_img:
		case R.id.main_user_linearlayout2:
			if (HdtvUtils.getIsLogin()) {
				startActivity(new Intent(this, MyHomeActivity.class));
				MainActivity.this.overridePendingTransition(
						R.anim.activity_open_enter_animation,
						R.anim.activity_open_exit_animation);
				mUiHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mDrawerLayout.closeDrawer(mDrawerView);
					}
				}, 500);
			} else {
				startActivity(LoginActivity.class);
			}
			break;
		case R.id.main_user_home_page:
			changeFragment(R.id.main_user_home_page);
			mHomePageTitle.setTextColor(getResources().getColor(R.color.orange));
			mAttentionTitle.setTextColor(getResources().getColor(
					R.color.main_drawer_text_color));
			mFansTitle.setTextColor(getResources().getColor(
					R.color.main_drawer_text_color));
			break;
		case R.id.main_user_my_attention:
			changeFragment(R.id.main_user_my_attention);
			mHomePageTitle.setTextColor(getResources().getColor(
					R.color.main_drawer_text_color));
			mAttentionTitle.setTextColor(getResources().getColor(
					R.color.orange));
			mFansTitle.setTextColor(getResources().getColor(
					R.color.main_drawer_text_color));
			break;
		case R.id.main_user_my_fans:
			changeFragment(R.id.main_user_my_fans);
			mHomePageTitle.setTextColor(getResources().getColor(
					R.color.main_drawer_text_color));
			mAttentionTitle.setTextColor(getResources().getColor(
					R.color.main_drawer_text_color));
			mFansTitle.setTextColor(getResources().getColor(R.color.orange));
			break;
		}
	}

	FragmentManager fragmentManager;

	/**
	 * Looks through the fragments the manager currently holds for one whose class matches exactly
	 * (a subclass does not match) and returns the first; null when none matches or the list is
	 * null or empty.
	 */
	private Fragment retrieveFromCache(Class fragmentClass) {
		if (!Utils.listIsNullOrEmpty(fragmentManager.getFragments())) {
			for (Fragment item : fragmentManager.getFragments()) {
				if (item != null && fragmentClass.equals(item.getClass())) {
					return item;
				}
			}
		}
		return null;
	}

	/**
	 * Reuses a matching fragment if the manager already holds one, otherwise creates it and adds
	 * the transaction to the back stack. For the home page the subtitle is hidden on first
	 * creation and shown on reuse; the other two always hide it. An unknown id leaves fragment
	 * null, so the transaction is never committed and the drawer stays as it was.
	 */
	private void changeFragment(int viewId) {
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		Fragment fragment = null;
		switch (viewId) {
		case R.id.main_user_home_page:
			fragment = retrieveFromCache(OnlineVideoListFragment.class);
			if (fragment == null) {
				fragment = OnlineVideoListFragment.getInstance();
				fragmentTransaction.addToBackStack(null);
				tvSubTitle.setVisibility(View.GONE);
			} else {
				tvSubTitle.setVisibility(View.VISIBLE);
			}
			setTitle(R.string.app_name);
			tvTitle.setText(R.string.app_name);
			break;
		case R.id.main_user_my_attention:
			setTitle(R.string.my_attention_title);
			fragment = retrieveFromCache(MyAttentionFragment.class);
			if (fragment == null) {
				fragment = MyAttentionFragment.getInstance();
				fragmentTransaction.addToBackStack(null);
			}
			tvSubTitle.setVisibility(View.GONE);
			tvTitle.setText(R.string.my_attention_title);
			break;
		case R.id.main_user_my_fans:
			setTitle(R.string.my_fans_title);
			fragment = retrieveFromCache(MyFansFragment.class);
			if (fragment == null) {
				fragment = MyFansFragment.getInstance();
				fragmentTransaction.addToBackStack(null);
			}
			tvSubTitle.setVisibility(View.GONE);
			tvTitle.setText(R.string.my_fans_title);
			break;
		}

		if (fragment != null) {
			// Replacing clears whatever is in content_frame; the drawer then closes so the new
			// content is visible.
			fragmentTransaction.replace(R.id.content_frame, fragment).commit();
			mDrawerLayout.closeDrawer(mDrawerView);
		}
	}

	/**
	 * Unlocks the drawer, which initListener locked closed for logged-out users.
	 */
	@Subcriber(tag = "msg_user_login_success")
	private void loginSuccessMsg(int result) {
		// The menu background is blurred again from the new user's avatar.
		isShowMenuBlurBg = false;
		refreshMineUI();
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
	}

	/**
	 * Resets name and avatar and locks the drawer closed; the counts and the blurred background
	 * are left as they were.
	 */
	@Subcriber(tag = "msg_user_logout_success")
	private void logoutSuccessMsg(int result) {
		mUserName.setText(R.string.unlogin);
		mUserImg.setImageResource(R.drawable.user_default_head);
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}

	/**
	 * Other screens push new counts through EventBus instead of waiting for the next refreshMineUI
	 * query.
	 */
	@Subcriber(tag = "refresh_attention_count")
	private void refreshAttenCount(int count) {
		mAttentionCount.setText(String.valueOf(count));
	}

	@Subcriber(tag = "refresh_fans_count")
	private void refreshFansCnt(int count) {
		mFansCount.setText(String.valueOf(count));
	}

	/**
	 * Only acts when a user is logged in and the stored subscribe_user_id belongs to that user.
	 * The confirm button builds a broadcast from the stored subscribe title, cover and location,
	 * sends its URL-encoded JSON to CameraService.playStream, and on a reply with streamId and
	 * publishKey starts LiveCameraActivity with the stream details as extras.
	 */
	private void showSubscribeDialog() {
		if (!UserManager.getIsLogin()) {
			return;
		}
		final String userId = pf.getString("subscribe_user_id", "");
		if (!UserManager.getUserId().equals(userId)) {
			return;
		}
		ButtonDialog buttonDialog = new ButtonDialog(MainActivity.this);
		buttonDialog.setContent(R.string.is_start_live_now_tips);
		buttonDialog.setPositiveButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String title;
				try {
					title = pf.getString("subscribe_title", "");
					String coverImgUrl = pf.getString(
							"subscribe_cover_image_url", "");
					OnlineVideoObject videoObject = new OnlineVideoObject();
					videoObject.setAuthorObjectId(userId);
					videoObject.setTitle(title);
					videoObject.setCoverImageUrl(coverImgUrl);
					videoObject.setTypes(pf.getString(
							"user_location_address", ""));
					JSONObject obj = new JSONObject();
					obj.put("authorObjectId",
							URLEncoder.encode(userId, "UTF-8"));
					obj.put("title", URLEncoder.encode(title, "UTF-8"));
					obj.put("coverImageUrl",
							URLEncoder.encode(coverImgUrl, "UTF-8"));
					obj.put("types", URLEncoder.encode(pf.getString(
							"user_location_address", ""), "UTF-8"));
					obj.put("classify", Define.VIDEO_CLASSIFY);
					String hashId = "";
					if (Define.IS_PLDROID) {
						// The id is the decimal form of the 32-bit hash of user_id plus the
						// current time, so it can be negative.
						String hashSource = pf.getString("user_id",
								"") + System.currentTimeMillis();
						hashId = "" + hashSource.hashCode();
						obj.put("hashed_id", hashId);
					}
					final String hashIdCopy = hashId;
					// The request JSON is kept in the static Config.TASK_OPAQUE and also passed to
					// playStream.
					Config.TASK_OPAQUE = obj.toString();
					showLoadingDialog(R.string.please_wait);
					CameraService cameraService = new CameraService(
							MainActivity.this);
					cameraService.playStream(Config.TASK_OPAQUE,
							new IDataListener() {
								@Override
								public void onSuccess(Object data, int code,
										String msg) {
									dismissLoadingDialog();
									JSONObject jo = (JSONObject) data;
									String uploadId = jo.optString("streamId");
									String publishKey = jo
											.optString("publishKey");
									// optString returns an empty string for a missing key, so the
									// emptiness checks are what reject an incomplete reply.
									if (uploadId == null
											|| Utils.isEmpty(uploadId)
											|| publishKey == null
											|| Utils.isEmpty(publishKey)) {
										showToast(R.string.request_service_fail);
										return;
									}
									// Math.random() times 10000, truncated, gives an id from 0 to
									// 9999.
									String videoId = ""
											+ (int) (Math.random() * 10000);
									Intent intent = new Intent(
											MainActivity.this,
											LiveCameraActivity.class);
									intent.putExtra("coverPath", "");
									intent.putExtra("OnlineVideoObject",
											videoObject);
									intent.putExtra("ip", jo.optJSONObject(
											"publishUrl").toString());
									intent.putExtra("videoId",
											videoId);
									intent.putExtra("hashId",
											hashIdCopy);
									intent.putExtra("publishKey", publishKey);
									intent.putExtra("uploadId",
											uploadId);
									startActivity(intent);
								}

								@Override
								public void onFailure(int code, String msg) {
									LogUtil.Log(TAG, "开始直播失败");
									dismissLoadingDialog();
									showToast(R.string.request_service_fail);
								}
							});
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		buttonDialog.show();
	}

	/**
	 * Avatar sizes in pixels shared by the scroll callbacks and mHeadImghandler: the step, the
	 * current pulled size, the 80 dp default and the 150 dp limit.
	 */
	private int mHeadDifWidth;
	private int mHeadCurrentWidth;
	private int mHeadDefaultWidth;
	private int mHeadMaxWidth;

	private LinearLayout mHeadCountLayout;
	private View mHeadViewLayout;

	/**
	 * Shrinks the avatar by mHeadDifWidth per pass until it reaches mHeadDefaultWidth. The size is
	 * clamped to the default, never below it. Each pass runs in its own message, 10 ms apart, so
	 * every step is drawn.
	 */
	private Handler mHeadImghandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (mHeadDifWidth != 0) {
				RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) mUserImg
						.getLayoutParams();
				// With default 200 px, current 300 px and step 4 px, sizes go 296, 292 and so on
				// down to 204; the next step reaches 200, which is clamped and ends the chain.
				int currentSize = params.width - mHeadDifWidth;
				if (currentSize <= mHeadDefaultWidth) {
					params.width = mHeadDefaultWidth;
					params.height = mHeadDefaultWidth;
					mUserImg.setLayoutParams(params);
					return;
				}
				params.width = currentSize;
				params.height = currentSize;
				mUserImg.setLayoutParams(params);
				sendEmptyMessageDelayed(msg.what, 10);
			}
		};
	};

	// 剪裁好的照片
	Bitmap screenshot;
	/**
	 * Built once by showTitleBlur and reused on later calls; both bitmaps are recycled in
	 * onDestroy.
	 */
	Bitmap bitmapTitleBlur;
	Bitmap bitmapMenu;

	/**
	 * The blurred background is made once from a translucent dark colour (alpha 60 of 255), sized
	 * to the screen width by the title bar height, and reused; false makes the title bar
	 * transparent.
	 */
	public void showTitleBlur(boolean isShow) {
		if (isShow) {
			if (bitmapTitleBlur == null) {
				int colors = Color.argb(60, 3, 3, 3);
				bitmapTitleBlur = ImageUtil.getBlurBitmap(colors,
						HdTvApplication.getInstance().screenWidth,
						(int) getResources().getDimension(
								R.dimen.title_bar_height), this);
			}
			rlTitle.setBackgroundDrawable(new BitmapDrawable(bitmapTitleBlur));
		} else {
			rlTitle.setBackgroundColor(getResources().getColor(
					R.color.transparent));
		}
	}

	/**
	 * Receives the blurred bitmap posted by refreshMineUI's worker thread; setting the flag stops
	 * later refreshes from blurring again until onCreate or login resets it.
	 */
	@Subcriber(tag = "refresh_blur_main_left_menu")
	private void refreshBlurBg(Bitmap bitmap) {
		LogUtil.Log(TAG, "刷新毛玻璃背景");
		ivLeftMenuBg.setImageBitmap(bitmap);
		isShowMenuBlurBg = true;
	}

	/**
	 * Each bitmap is recycled only if present and not already recycled; the field is then set to
	 * null, so a later showTitleBlur call would build a new one.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bitmapTitleBlur != null && !bitmapTitleBlur.isRecycled()) {
			bitmapTitleBlur.recycle();
			bitmapTitleBlur = null;
		}
		if (bitmapMenu != null && !bitmapMenu.isRecycled()) {
			bitmapMenu.recycle();
			bitmapMenu = null;
		}
	}

	/**
	 * Triggered by the search button's post, or by any other code posting the same tag.
	 */
	@Subcriber(tag = "msg_take_screen_shoot")
	private void takeScreenShoot(int tag) {
		onClick_CaptureScreen();
	}

	/**
	 * Captures the window's decor view 10 ms later on the calling thread's looper, crops off the
	 * status bar and posts the result. On a 1080 by 1920 screen with a 60 px status bar, the crop
	 * starts at y = 60 and is 1080 by 1860. The height is first capped to the captured bitmap's
	 * height.
	 */
	public void onClick_CaptureScreen() {
		new Handler().postDelayed(new Runnable() {
			@SuppressLint("NewApi")
			@Override
			public void run() {
				View v = getWindow().getDecorView();
				v.setDrawingCacheEnabled(true);
				v.buildDrawingCache();
				Bitmap srcBitmap = v.getDrawingCache();

				// 去掉状态栏
				Rect frame = new Rect();
				getWindow().getDecorView()
						.getWindowVisibleDisplayFrame(frame);
				// The top of the visible display frame is taken as the status bar height; it is
				// dropped to 0 if it exceeds the usable height.
				int statusBarHeight = frame.top;

				int startY = 0;
				int usedHeight = 0;

				Point size = new Point();
				getWindowManager().getDefaultDisplay().getSize(size);

				int screenWidth = size.x;
				int screenHeight = size.y;

				if (screenHeight > srcBitmap.getHeight()) {
					screenHeight = srcBitmap.getHeight();
				}

				if (screenHeight - statusBarHeight < 0) {
					statusBarHeight = 0;
				}

				int bottomBarHeight = 0;

				Bitmap bitmap = Bitmap.createBitmap(srcBitmap, 0, startY
						+ statusBarHeight, screenWidth, screenHeight
						- statusBarHeight - usedHeight - bottomBarHeight);

				v.destroyDrawingCache();
				EventBus.getDefault().post(bitmap, "msg_take_screen_shoot_success");
			}
		}, 10);
	}
	
	/**
	 * Any code can close the app by posting this tag; it finishes this activity and then calls
	 * AppControler's exit.
	 */
	@Subcriber(tag = "msg_exit_app")
	private void exitApp(boolean tag) {
		finish();
		AppControler.getInstance().exit();
	}

	/**
	 * Missing bundle keys are treated as empty strings. Type "1" opens the current broadcast of
	 * user_id, type "2" does the same but falls back to a recent appointment, and type "0" opens a
	 * broadcast by live_object_id. The loading dialog is shown first, and every path, including
	 * errors and empty ids, sends MSG_DISMISS_LOADING_DIALOG.
	 */
	private void goLiveRoom(Bundle bundle) {
		String id = "";
		String message_type = "";
		String liveObjectId = "";
		if (bundle.containsKey("user_id")) {
			id = bundle.getString("user_id");
		}
		final String userId = id;
		if (bundle.containsKey("message_type")) {
			message_type = bundle.getString("message_type");
		}
		if (bundle.containsKey("live_object_id")) {
			liveObjectId = bundle.getString("live_object_id");
		}
		sendEmptyUiMessage(MSG_SHOW_LOADING_DIALOG);
		if (message_type.equals("1")) {// 为1时则要启动直播窗口userId
			if (!TextUtils.isEmpty(userId)) {
				BmobQuery<OnlineVideoObject> query = new BmobQuery<OnlineVideoObject>();
				BmobQuery<OnlineVideoObject> query2 = new BmobQuery<OnlineVideoObject>();
				BmobQuery<OnlineVideoObject> query3 = new BmobQuery<OnlineVideoObject>();

				// Both conditions are combined with and(): a broadcast by this author whose state
				// is 0. Only the first match is used.
				query2.addWhereEqualTo("authorObjectId", userId);
				query3.addWhereEqualTo("state", 0);

				List<BmobQuery<OnlineVideoObject>> queries = new ArrayList<BmobQuery<OnlineVideoObject>>();
				queries.add(query2);
				queries.add(query3);

				query.and(queries);
				query.findObjects(this, new FindListener<OnlineVideoObject>() {
					@Override
					public void onSuccess(List<OnlineVideoObject> list) {
						if (list.size() > 0) {
							final OnlineVideoObject object = list.get(0);
							sendEmptyUiMessage(MSG_DISMISS_LOADING_DIALOG);
							// The confirm dialog appears only for state 0 with a non-empty URL;
							// the URL also decides which viewer activity HdtvUtils returns.
							if (object.getState() == 0
									&& !Utils.isEmpty(object.getUrl())) {
								ButtonDialog buttonDialog = new ButtonDialog(
										MainActivity.this);
								buttonDialog
										.setContent(R.string.goto_live_room_sure);
								buttonDialog
										.setPositiveButtonText(R.string.sure);
								buttonDialog.setNeutralButtonText(R.string.cancel);
								buttonDialog
										.setPositiveButtonClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												Intent intent = new Intent(
														MainActivity.this,
														HdtvUtils.getSeeLiveActivity(object
																.getUrl()));
												intent.putExtra(
														Define.LIVE_BUNDLE,
														object);
												startActivity(intent);
											}
										});
								buttonDialog.show();
							}
						} else {
							// No matching broadcast shows the live-has-finished toast.
							sendEmptyUiMessage(MSG_DISMISS_LOADING_DIALOG);
							showToast(R.string.live_has_finish);
						}
					}

					@Override
					public void onError(int i, String s) {
						sendEmptyUiMessage(MSG_DISMISS_LOADING_DIALOG);
					}
				});
			} else {
				sendEmptyUiMessage(MSG_DISMISS_LOADING_DIALOG);
			}
		} else if (message_type.equals("2")) {// 2为发送预约消息，这里要获取条满足条件的预约并显示预约界面。
			if (!TextUtils.isEmpty(userId)) {
				BmobQuery<OnlineVideoObject> query = new BmobQuery<OnlineVideoObject>();
				BmobQuery<OnlineVideoObject> query2 = new BmobQuery<OnlineVideoObject>();
				BmobQuery<OnlineVideoObject> query3 = new BmobQuery<OnlineVideoObject>();

				query2.addWhereEqualTo("authorObjectId", userId);
				query3.addWhereEqualTo("state", 0);

				List<BmobQuery<OnlineVideoObject>> queries = new ArrayList<BmobQuery<OnlineVideoObject>>();
				queries.add(query2);
				queries.add(query3);

				query.and(queries);
				query.findObjects(this, new FindListener<OnlineVideoObject>() {
					@Override
					public void onSuccess(List<OnlineVideoObject> list) {
						if (list.size() > 0) {
							final OnlineVideoObject object = list.get(0);
							sendEmptyUiMessage(MSG_DISMISS_LOADING_DIALOG);
							if (object.getState() == 0
									&& !Utils.isEmpty(object.getUrl())) {
								ButtonDialog buttonDialog = new ButtonDialog(
										MainActivity.this);
								buttonDialog
										.setContent(R.string.goto_live_room_sure);
								buttonDialog
										.setPositiveButtonText(R.string.sure);
								buttonDialog.setNeutralButtonText(R.string.cancel);
								buttonDialog
										.setPositiveButtonClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												Intent intent = new Intent(
														MainActivity.this,
														HdtvUtils.getSeeLiveActivity(object
																.getUrl()));
												intent.putExtra(
														Define.LIVE_BUNDLE,
														object);
												startActivity(intent);
											}
										});
								buttonDialog.show();
							}
						} else {
							// Without a running broadcast, looks for this author's appointment
							// created in the last ten minutes, that is between now minus 600,000
							// ms and now.
							BmobQuery<AppointedOnlineVideoObject> query = new BmobQuery<AppointedOnlineVideoObject>();
							query.addWhereEqualTo("authorObjectId", userId);
							BmobQuery<AppointedOnlineVideoObject> query1 = new BmobQuery<AppointedOnlineVideoObject>();
							Date now = new Date(
									System.currentTimeMillis());
							BmobDate nowDate = new BmobDate(now);
							query1.addWhereLessThanOrEqualTo("createdAt",
									nowDate);
							BmobQuery<AppointedOnlineVideoObject> query2 = new BmobQuery<AppointedOnlineVideoObject>();
							Date start = new Date(
									System.currentTimeMillis() - 10*60*1000);
							BmobDate startDate = new BmobDate(start);
							query2.addWhereGreaterThanOrEqualTo("createdAt",
									startDate);
							List<BmobQuery<AppointedOnlineVideoObject>> queries = new ArrayList<BmobQuery<AppointedOnlineVideoObject>>();
							queries.add(query);
							queries.add(query1);
							queries.add(query2);
							BmobQuery<AppointedOnlineVideoObject> query3 = new BmobQuery<AppointedOnlineVideoObject>();
							query3.and(queries);
							// Without an application context the lookup is skipped and only the
							// dialog is dismissed.
							if (HdTvApplication.context() == null) {
								sendEmptyUiMessage(MSG_DISMISS_LOADING_DIALOG);
								return;
							}
							query3.findObjects(MainActivity.this,new  FindListener<AppointedOnlineVideoObject>() {
								@Override
								public void onSuccess(
										List<AppointedOnlineVideoObject> list) {
									if (list.size() > 0) {
										sendEmptyUiMessage(MSG_DISMISS_LOADING_DIALOG);
										AppointedOnlineVideoObject appoint = list
												.get(0);
										OnlineVideoObject onlineAppointed = new OnlineVideoObject();
										onlineAppointed.setObjectId(appoint
												.getObjectId());
										// The appointment is wrapped in an OnlineVideoObject; its
										// sort type marks it as the current user's own appointment
										// when the author matches the stored user_id, and as a
										// friend's otherwise, before LiveNotStartActivity receives
										// it.
										onlineAppointed.sortType = (appoint
												.getAuthorObjectId().equals(
														pf.getString(
																"user_id",
																"")) ? OnlineVideoObject.SORTYPE_MY_APPOINTMENT : OnlineVideoObject.SORTYPE_FRIEND_APPOINTMENT);
										onlineAppointed
												.setAuthorObjectId(appoint
														.getAuthorObjectId());
										onlineAppointed.setCoverImageUrl(appoint
												.getCoverimageUrl());
										onlineAppointed.appoint = appoint;
										onlineAppointed.setTitle(appoint.getTitle());
										Intent intent = new Intent(
												MainActivity.this,
												LiveNotStartActivity.class);
										intent.putExtra(Define.LIVE_BUNDLE, onlineAppointed);
										startActivity(intent);
									} else {
										sendEmptyUiMessage(MSG_DISMISS_LOADING_DIALOG);
										showToast(R.string.live_has_finish);
									}
								}

								@Override
								public void onError(int i, String s) {
									sendEmptyUiMessage(MSG_DISMISS_LOADING_DIALOG);								}
							});
						}
					}

					@Override
					public void onError(int i, String s) {
						sendEmptyUiMessage(MSG_DISMISS_LOADING_DIALOG);
					}
				});
			} else {
				sendEmptyUiMessage(MSG_DISMISS_LOADING_DIALOG);
			}
		} else if (message_type.equals("0") && !TextUtils.isEmpty(liveObjectId)) {// 为0时按直播对象ID打开直播间
			BmobQuery<OnlineVideoObject> query = new BmobQuery<OnlineVideoObject>();
			query.getObject(this, liveObjectId,
					new GetListener<OnlineVideoObject>() {
						@Override
						public void onSuccess(final OnlineVideoObject object) {
							sendEmptyUiMessage(MSG_DISMISS_LOADING_DIALOG);
							if (object != null
									&& object.getState() == 0
									&& !Utils.isEmpty(object.getUrl())) {
								ButtonDialog buttonDialog = new ButtonDialog(
										MainActivity.this);
								buttonDialog
										.setContent(R.string.goto_live_room_sure);
								buttonDialog
										.setPositiveButtonText(R.string.sure);
								buttonDialog.setNeutralButtonText(R.string.cancel);
								buttonDialog
										.setPositiveButtonClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												Intent intent = new Intent(
														MainActivity.this,
														HdtvUtils.getSeeLiveActivity(object
																.getUrl()));
												intent.putExtra(
														Define.LIVE_BUNDLE,
														object);
												startActivity(intent);
											}
										});
								buttonDialog.show();
							}
						}

						@Override
						public void onFailure(int code, String msg) {
							sendEmptyUiMessage(MSG_DISMISS_LOADING_DIALOG);
						}
					});
		} else {
			sendEmptyUiMessage(MSG_DISMISS_LOADING_DIALOG);
		}
	}
}
