/*
 * Plays a live stream in a Vitamio MediaPlayer drawn on a SurfaceView, keeps the viewer registered
 * in the room's Bmob audience list, and refreshes the audience, chat and like views from Bmob
 * real-time row updates. onCreate reads the video object from the intent, asks to join the
 * audience, binds the views and opens the real-time connection; the player itself is built in
 * surfaceCreated. Playback starts only once both onPrepared and a nonzero onVideoSizeChanged have
 * arrived. After the first start, a handler loop refetches the video every 5 seconds and leaves
 * for the finish page when its state is 3. onDestroy clears pending messages, releases the player
 * and wake lock, and asks to remove the viewer from the audience.
 */
package com.renvemex.livevideo.ui.room;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.BmobRealTimeData;
import cn.bmob.v3.listener.GetListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;
import cn.bmob.v3.listener.ValueEventListener;

import com.renvemex.component.activity.BaseFragmentActivity;
import com.renvemex.component.dialog.ButtonDialog;
import com.renvemex.component.views.KeyboardListenFrameLayout;
import com.renvemex.livevideo.R;
import com.renvemex.livevideo.bean.bmob.AudienceListBmobObject;
import com.renvemex.livevideo.bean.bmob.IllegalReportObject;
import com.renvemex.livevideo.bean.bmob.OnlineVideoObject;
import com.renvemex.livevideo.bean.bmob.UserDetailObject;
import com.renvemex.livevideo.help.Define;
import com.renvemex.livevideo.utils.CompressBitmapUtil;
import com.renvemex.livevideo.utils.ImageUtil;
import com.renvemex.livevideo.utils.LogUtil;
import com.renvemex.livevideo.utils.SDCardUtil;
import com.renvemex.livevideo.utils.Utils;
import com.renvemex.livevideo.widget.LiveCommentView;
import com.renvemex.livevideo.widget.LiveTopBar;
import com.renvemex.livevideo.widget.ScreenLoadingView;
import com.renvemex.livevideo.widget.pop.ActionItem;
import com.renvemex.livevideo.widget.pop.ListPopupBottom;
import com.renvemex.livevideo.widget.pop.OnItemOnClickListener;
import com.renvemex.livevideo.widget.seeingUsersView.SeeingUsersView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.CenterLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.simple.eventbus.Subcriber;

/**
 * The activity is itself the player's listener and the surface callback, so every player and
 * surface event arrives on one of the methods below.
 */
public class SeeLiveActivity extends BaseFragmentActivity implements
		MediaPlayer.OnInfoListener, MediaPlayer.OnErrorListener, View.OnClickListener,
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback {
	private String TAG = SeeLiveActivity.class.getSimpleName();
	/**
	 * Holds the most recently created instance that passed the Vitamio check in onCreate;
	 * getInstance returns it, and onDestroy does not reset it.
	 */
	static SeeLiveActivity self;
	private Number playCount;
	private String format;
	private String url;
	private OnlineVideoObject videoObject;
	private String title;
	private String types;
	private String svod_url;
	private int mVideoHeight;
	private int mVideoWidth;
	private InputMethodManager manager;
	private SurfaceView mPreview;
	private SurfaceHolder holder;
	private PowerManager.WakeLock wakeLock;
	private LiveTopBar topBarView;
	private SeeingUsersView usersView;
	private LiveCommentView commentView;
	private String vs_id;
	private String isExpired;

	// 是否可以播放
	private boolean mIsVideoSizeKnown = false;
	private boolean mIsVideoReadyToBePlayed = false;
	private View mHideContainer;
	/** 评论或留言输入框 */
	RelativeLayout rlComment;
	RelativeLayout rlTopbar;
	KeyboardListenFrameLayout rlKeyboard;
	RelativeLayout rlTouch;
	FrameLayout flContainer;
	BmobRealTimeData rtd;
	ListPopupBottom reportPop;// 选择举报信息的列表
	String sReportSex;
	String sReportPolitice;
	String sReportOther;
	private Button btnReport;// 举报按钮
	private TextView tvVideoTitle;
	ImageView ivTopBg;
	int childCount;

	private ScreenLoadingView screenLoadingView;
	private LinearLayout video_play_livevideo_personal;
	private LinearLayout video_play_livevideo_comment;
	private LinearLayout video_play_livevideo_commentlist;
	/**
	 * 用于画面的内容 用rule进行定位显示位置
	 */
	CenterLayout frameContainer;
	/**
	 * 视频
	 */
	MediaPlayer player;
	/**
	 * 全屏按钮
	 */
	private ImageView fullScreen;
	private boolean isLand = false;
	private String authorObjectId;

	public static SeeLiveActivity getInstance() {
		return self;
	}

	Animation animIn;
	Animation animOut;
	/** 自动隐藏标题栏 Timer */
	TimeCount autoHideTimer;
	/** 延迟检测直播是否结束 */
	protected static final int AUTO_CHECK_LIVE = 878;
	/** 消息通知：获取当前帧 */
	private static final int GET_CURRENT_FRAME = 234323;
	/** 保存获取到的帧 */
	public static final String TAKE_SEE_PICTURE_IMG_PATH = SDCardUtil.COVER_IMAGE_FOLDER
			+ "takeSeePictureImg.jpg";

	private GestureDetector gestureDetector = null;

	/**
	 * getDetail must run before initView and initData, because both read videoObject. If the
	 * Vitamio check fails, the method returns before any layout is set.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!LibsChecker.checkVitamioLibs(this)){
			return;
		}
		self = this;
		setContentView(R.layout.activity_seelive);
		getDetail();
		init();
		initView();
		initData();
		initAnim();

		// The surface callback is registered last; its surfaceCreated is the step that builds and
		// prepares the player.
		mPreview = (SurfaceView) findViewById(R.id.surface);
		holder = mPreview.getHolder();
		holder.addCallback(this);
		holder.setFormat(PixelFormat.RGBA_8888);

		frameContainer = (CenterLayout) findViewById(R.id.video_play_livevideo_view);
		frameContainer.setOnClickListener(this);

	}

	private void initData() {
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// The wake lock is held while the page is in front: onPause releases it, onResume takes it
		// again, and onDestroy releases it only if it is still held.
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "demo");
		wakeLock.acquire();

		// The title is set only when it is non-empty, so the layout's own text stays otherwise.
		if (!Utils.isEmpty(videoObject.getTitle())) {
			tvVideoTitle.setText(videoObject.getTitle());
		}

		// Only the connection is opened here; the row subscriptions are made in onConnectCompleted
		// once it reports a connection.
		rtd = new BmobRealTimeData();
		rtd.start(this, myValueEvenListener);
	}

	private void initView() {
		tvVideoTitle = (TextView) findViewById(R.id.tv_video_title);

		btnReport = (Button) findViewById(R.id.btn_report);
		btnReport.setOnClickListener(this);

		rlTouch = (RelativeLayout) findViewById(R.id.rl_touch);
		rlTouch.setOnClickListener(this);

		flContainer = (FrameLayout) findViewById(R.id.fl_container);

		rlTopbar = (RelativeLayout) findViewById(R.id.rl_topbar);

		screenLoadingView = (ScreenLoadingView) findViewById(R.id.seelive_screen_loading);
		topBarView = (LiveTopBar) findViewById(R.id.common_title_bar);
		usersView = (SeeingUsersView) findViewById(R.id.seeing_users);
		commentView = (LiveCommentView) findViewById(R.id.live_comment);

		commentView.setVisibility(View.GONE);

		// If any of the three list ids is missing, the video is fetched again and the room views
		// are bound a second time on success. The call below always binds them right away with the
		// current object, so the views may be initialized twice.
		if (Utils.isEmpty(videoObject.getChatListObjectId())
				|| Utils.isEmpty(videoObject.getAudienceListObjectId())
				|| Utils.isEmpty(videoObject.getLikeListObjectId())) {
			LogUtil.Log(TAG, "没有操作id，刷新数据");

			OnlineVideoObject.findObjectById(videoObject.getObjectId(),
					new GetListener<OnlineVideoObject>() {

						@Override
						public void onSuccess(OnlineVideoObject video) {
							videoObject = video;
							initRoomViews();
						}

						@Override
						public void onFailure(int code, String msg) {

						}
					});

		}
		initRoomViews();

		// 高斯模糊
		ivTopBg = (ImageView) findViewById(R.id.iv_blur);
		// The listener removes itself on first use, so the cover is loaded and blurred only once,
		// after the view has been measured; the blur works from the view's drawing cache at that
		// size.
		ivTopBg.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {

					@Override
					public boolean onPreDraw() {
						ivTopBg.getViewTreeObserver()
								.removeOnPreDrawListener(this);

						String coverUrl = videoObject.getCoverImageUrl();
						LogUtil.Log(TAG, "有封面 coverUrl=" + coverUrl);
						if (!Utils.isEmpty(coverUrl)) {
							ImageLoader.getInstance().loadImage(coverUrl,
									new ImageLoadingListener() {

										@Override
										public void onLoadingStarted(
												String arg0, View arg1) {
										}

										@Override
										public void onLoadingFailed(
												String arg0, View arg1,
												FailReason arg2) {
										}

										@Override
										public void onLoadingComplete(
												String url, View view,
												Bitmap bitmap) {
											LogUtil.Log(TAG,
													"onLoadingComplete url="
															+ url);
											ivTopBg.setImageBitmap(bitmap);
											// The drawing cache must be built so getDrawingCache
											// returns the cover as it is drawn in the view; the
											// blurred result then replaces the sharp image.
											ivTopBg.buildDrawingCache();
											Bitmap blurBitmap = ImageUtil.getBlurBitmap(
													ivTopBg.getDrawingCache(),
													ivTopBg, SeeLiveActivity.this);

											ivTopBg.setImageBitmap(blurBitmap);

										}

										@Override
										public void onLoadingCancelled(
												String arg0, View arg1) {
										}
									});
						}
						return true;
					}
				});
	}

	/**
	 * Binds the top bar, audience strip and comment area to the same videoObject and activity; it
	 * runs again whenever videoObject is replaced by a fresh fetch.
	 */
	private void initRoomViews() {
		topBarView.init(videoObject, SeeLiveActivity.this);
		usersView.init(videoObject, SeeLiveActivity.this);
		commentView.init(videoObject, SeeLiveActivity.this);
	}

	/**
	 * 获取上一个页面传递过来的数据，并加入观众列表
	 */
	private void getDetail() {
		Bundle bundle = getIntent().getExtras();
		videoObject = (OnlineVideoObject) bundle.get(Define.LIVE_BUNDLE);
		if (videoObject != null) {
			title = videoObject.getTitle();
			url = videoObject.getUrl();// 这是直播的地址
			videoObject.getAudienceListObject(new GetListener<AudienceListBmobObject>() {

				@Override
				public void onSuccess(final AudienceListBmobObject object) {
					if (object != null) {
						LogUtil.Log(TAG,
								"my_user_id=" + pf.getString("user_id", ""));
						new UserDetailObject().objectWithRelatedObjectId(
								pf.getString("user_id", ""),
								new GetListener<UserDetailObject>() {

									@Override
									public void onSuccess(UserDetailObject user) {
										object.addAudience(user,
												new UpdateListener() {

													@Override
													public void onSuccess() {
														LogUtil.Log(TAG,
																"进入房间成功");
														// A null listener is passed, so the result of the
														// count increment is not observed.
														videoObject.incrementAudienceCount(null);
													}

													@Override
													public void onFailure(
															int arg0,
															String arg1) {
														LogUtil.Log(
																TAG,
																"进入房间失败 error="
																		+ arg1);
													}
												});
									}

									@Override
									public void onFailure(int arg0, String arg1) {

									}
								});
					}

				}

				@Override
				public void onFailure(int arg0, String arg1) {
					LogUtil.Log(TAG, "进入房间失败");
				}
			});
		}
	}

	private void init() {

	}

	/**
	 * Opens the finish page with the given title and tip, then closes this page so Back does not
	 * return to the stream.
	 */
	private void jumpToFinish(String title, String tips) {
		Bundle bd = new Bundle();
		bd.putString("title", title);
		bd.putString("tips", tips);
		startActivity(SeeLiveFinishActivity.class, bd);
		finish();

	}

	/**
	 * With an empty url only a toast is shown and player stays null; the null checks elsewhere
	 * cover that case. setDisplay must come before prepareAsync so the decoder has a surface to
	 * draw on.
	 */
	private void newPlayer() {
		LogUtil.Log(TAG, "播放地址=" + url);
		if (Utils.isEmpty(url)) {
			showToast(getString(R.string.no_live_url),true);
		}
		else {
			player = new MediaPlayer(this);
			player.setOnErrorListener(this);
			try {
				player.setDataSource(url);
			} catch (Exception e) {
				e.printStackTrace();
				// The url cannot be opened: the read-failure message leaves for the finish page.
				handler.sendEmptyMessage(12);
				return;
			}
			player.setDisplay(holder);

			player.prepareAsync();
			player.setOnBufferingUpdateListener(this);
			player.setOnCompletionListener(this);
			player.setOnPreparedListener(this);
			player.setOnVideoSizeChangedListener(this);
			// The hardware volume keys then adjust the media stream while this page is in front.
			setVolumeControlStream(AudioManager.STREAM_MUSIC);

			// The loading spinner runs until startVideoPlayback hides it.
			if (screenLoadingView != null) {
				screenLoadingView.startRoll();
				screenLoadingView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {

	}

	/**
	 * For a repeat video the finished player is discarded and a new one is prepared from the same
	 * url, which goes through the same prepare-and-size handshake. Otherwise the viewer is sent to
	 * the finish page.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		Log.d(TAG, "onCompletion called");
		LogUtil.Log(TAG, "onCompletion isRepeat=" + videoObject.isRepeat());
		if (videoObject.isRepeat()) {
			releaseMediaPlayer();
			doCleanUp();
			newPlayer();
		} else {
			jumpToFinish(
					getString(R.string.live_has_finish),
					getString(R.string.welcome_next_time));
		}
	}

	/**
	 * The player is stretched to the full screen width and its height follows the source aspect
	 * ratio. For example, a 640x360 source on a 1080-pixel-wide screen gives scale 0.5625 and a
	 * height of (int) 607.5 = 607.
	 */
	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		Log.v(TAG, "onVideoSizeChanged called");
		// A zero width would make the scale infinite and a zero height would give a zero-height
		// surface, so such reports are ignored and the size flag stays false.
		if (width == 0 || height == 0) {
			Log.e(TAG, "invalid video width(" + width + ") or height(" + height
					+ ")");
			return;
		}
		mIsVideoSizeKnown = true;

		DisplayMetrics metric = new DisplayMetrics(); // 用于存放手机屏幕的宽高
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int widthScreen = metric.widthPixels;
		int heightScreen = metric.heightPixels;

		float scale = (float) height / (float) width;
		LogUtil.Log(TAG, "scale=" + scale);
		mVideoWidth = widthScreen;
		mVideoHeight = (int) (mVideoWidth * scale);
		System.out.println("源 width=" + width + " height=" + height + "\n"
				+ " 屏幕 width=" + widthScreen + " height=" + heightScreen + "\n"
				+ " 播放器 width=" + mVideoWidth + " height=" + mVideoHeight);
		// Size and prepare callbacks can come in either order; whichever arrives second starts
		// playback, and the isPlaying check keeps a later size change from restarting it.
		if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown && !player.isPlaying()) {
			startVideoPlayback();
		}

	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		Log.d(TAG, "onPrepared called");
		// The same start rule as in onVideoSizeChanged; if the size is not yet known, playback
		// waits for that callback.
		mIsVideoReadyToBePlayed = true;
		if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown && !player.isPlaying()) {
			startVideoPlayback();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {
		Log.d(TAG, "surfaceChanged called");

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		Log.d(TAG, "surfaceDestroyed called");
	}

	/**
	 * Every time a surface is created, any old player is released, its flags are cleared and a new
	 * player is prepared against the new surface.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d(TAG, "surfaceCreated called");
		LogUtil.Log(TAG, "surfaceCreated called");
		releaseMediaPlayer();
		doCleanUp();
		newPlayer();
	}

	private void startVideoPlayback() {

		Log.v(TAG, "startVideoPlayback");
		LogUtil.Log(TAG, "startVideoPlayback");
		frameContainer.setVisibility(View.VISIBLE);
		commentView.setVisibility(View.VISIBLE);
		if (screenLoadingView != null) {
			screenLoadingView.stopRoll();
			screenLoadingView.setVisibility(View.GONE);
		}
		System.out.println("屏幕 width=" + mVideoWidth + " mVideoHeight="
				+ mVideoHeight);
		// Fixes the surface buffer to the size worked out in onVideoSizeChanged, so the picture
		// keeps the source aspect ratio.
		holder.setFixedSize(mVideoWidth, mVideoHeight);
		player.start();
		// A frame is captured 3 seconds after each start, including the restarts of a repeat
		// video.
		handler.sendEmptyMessageDelayed(GET_CURRENT_FRAME, 3000);
		// 首次播放时开启直播状态检查
		if (!isStartAutoCheck) {
			isStartAutoCheck = true;
			startAutoCheck();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		LogUtil.Log(TAG, "onError what=" + what + " extra=" + extra);
		return false;
	}

	// 缓冲消息
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		LogUtil.Log(TAG, "onInfo what=" + what + " extra=" + extra);
		if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
			showLoadingDialog(R.string.media_buffering);
		} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
			dismissLoadingDialog();
		}
		return false;
	}

	/**
	 * The 2-second sleep runs on the calling thread, which for the handler path is the main
	 * thread, before a new player is built.
	 */
	private void reOpenPlayer() {
		showLoadingDialog(getString(R.string.faild_reopen_video), true);
		Log.i(TAG, "reoOpenPlayer");
		try {
			Thread.currentThread().sleep(2000);
		} catch (Exception e) {
		}
		newPlayer();
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			// isPlaying can throw IllegalStateException on a player in a bad state, so the pause
			// is wrapped and the error only logged.
			if (player != null && player.isPlaying()) {
				LogUtil.Log(TAG, "暂停播放");
				player.pause();
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (wakeLock != null && !wakeLock.isHeld()) {
			wakeLock.acquire();
		}

		// Only a player that has already been prepared is restarted, so a player still preparing
		// is left to the normal start rule.
		if (player != null && mIsVideoReadyToBePlayed && !player.isPlaying()) {
			player.start();
			LogUtil.Log(TAG, "恢复播放");
		}
	}

	/** 释放播放器 */
	private void releaseMediaPlayer() {

		if (player != null) {
			player.release();
			player = null;
		}
	}

	/** 清空播放器状态 */
	private void doCleanUp() {
		mVideoWidth = 0;
		mVideoHeight = 0;
		mIsVideoReadyToBePlayed = false;
		mIsVideoSizeKnown = false;
	}

	@Override
	public void onDestroy() {
		// 停止直播状态检查, 离开后不再跳转结束页
		handler.removeCallbacksAndMessages(null);
		releaseMediaPlayer();
		doCleanUp();

		if (screenLoadingView != null) {
			screenLoadingView.stopRoll();
			screenLoadingView.setVisibility(View.GONE);
		}
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}

		// Unsubscribing is tried only while the real-time connection is up; it uses the same three
		// table and row ids that onConnectCompleted subscribed to.
		if (rtd != null && rtd.isConnected()) {
			rtd.unsubRowUpdate("AudienceListBmobObject",
					videoObject.getAudienceListObjectId());
			rtd.unsubRowUpdate("ChatListBmobObject",
					videoObject.getChatListObjectId());
			rtd.unsubRowUpdate("LikeListObject",
					videoObject.getLikeListObjectId());
		}
		
		if (videoObject != null) {
			// Leaving the room repeats the same steps as joining, with delAudience, and then lowers
			// the live count. It is asynchronous, so it finishes after the activity is gone.
			videoObject.getAudienceListObject(new GetListener<AudienceListBmobObject>() {

				@Override
				public void onSuccess(final AudienceListBmobObject object) {
					if (object != null) {
						LogUtil.Log(TAG,
								"my_user_id=" + pf.getString("user_id", ""));
						new UserDetailObject().objectWithRelatedObjectId(
								pf.getString("user_id", ""),
								new GetListener<UserDetailObject>() {

									@Override
									public void onSuccess(UserDetailObject user) {
										object.delAudience(user,
												new UpdateListener() {

													@Override
													public void onSuccess() {
														LogUtil.Log(TAG,
																"退出房间成功");
														videoObject.reduceAudienceCount(null);
													}

													@Override
													public void onFailure(
															int arg0,
															String arg1) {
														LogUtil.Log(TAG,
																"退出房间失败");
													}
												});
									}

									@Override
									public void onFailure(int arg0, String arg1) {

									}
								});
					}

				}

				@Override
				public void onFailure(int arg0, String msg) {
					LogUtil.Log(TAG, "退出房间失败");
				}
			});
		}
		super.onDestroy();
	}

	/**
	 * Every tap area, including the video area, toggles the top bar; only the report button does
	 * something else.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.rl_touch:
			toggle(0);
			break;
		case R.id.rl_topbar:
			LogUtil.Log(TAG, "onClick R.id.rl_topbar");
			toggle(0);
			break;
		case R.id.live_comment:
			LogUtil.Log(TAG, "onClick R.id.live_comment");
			toggle(0);
			break;
		case R.id.video_play_livevideo_view:
			LogUtil.Log(TAG, "onClick R.id.video_play_livevideo_view");
			toggle(0);
			break;
		case R.id.btn_report:
			showReportPopu();
			break;
		}

	}

	/**
	 * The popup and its three report items are built on first use and reused afterwards. A chosen
	 * item is sent only when its title is non-empty and a video is loaded.
	 */
	private void showReportPopu() {
		if (reportPop == null) {
			sReportSex = getString(R.string.report_sex);
			sReportPolitice = getString(R.string.report_politics);
			sReportOther = getString(R.string.report_other);
			ArrayList<ActionItem> mActionItems = new ArrayList<ActionItem>();
			mActionItems.add(new ActionItem(sReportSex));
			mActionItems.add(new ActionItem(sReportPolitice));
			mActionItems.add(new ActionItem(sReportOther));

			reportPop = new ListPopupBottom(SeeLiveActivity.this, mActionItems);
			reportPop.setOnItemClickListener(new OnItemOnClickListener() {

				@Override
				public void onItemClick(ActionItem item, int position,
						View rootView) {
					if (!Utils.isEmpty(item.mTitle) && videoObject != null) {

						sendReport(item.mTitle);

					}
				}

			});
		}
		// The popup is anchored to the share icon of the comment area.
		reportPop.show(commentView.ivShare);
	}

	/**
	 * Saves one report row, linked to the current video's object id with the chosen item's title
	 * as its type, as a one-element batch insert; the user sees a toast for either outcome.
	 */
	private void sendReport(String mTitle) {
		IllegalReportObject report = new IllegalReportObject();
		report.setRelatedVideoObjectId(videoObject.getObjectId());
		report.setType(mTitle);

		List<BmobObject> list = new ArrayList<BmobObject>();
		list.add(report);

		report.insertBatch(SeeLiveActivity.this, list, new SaveListener() {

			@Override
			public void onSuccess() {
				showToast(R.string.report_success);
			}

			@Override
			public void onFailure(int arg0, String arg1) {
				LogUtil.Log(TAG, "举报失败 arg1=" + arg1);
				showToast(R.string.report_fail);
			}
		});

	}

	/**
	 * A countdown used only to hide the top bar once its time runs out; onTick does nothing.
	 */
	class TimeCount extends CountDownTimer {

		private TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔s
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Hides the bar only if it is still shown, so a bar the user already hid is not
			// animated again.
			if (checkIsVisible()) {
				hideTopbar();
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示

		}
	}

	/**
	 * The old timer is cancelled before a new one starts, so only one hide is pending and each
	 * call restarts the full 10-second window.
	 */
	private void startTimer() {
		if (autoHideTimer != null) {
			autoHideTimer.cancel();
			autoHideTimer = null;
		}
		autoHideTimer = new TimeCount(10 * 1000, 1000);
		autoHideTimer.start();
	}

	private void initAnim() {
		startTimer();
	}

	/**
	 * Called from the tap areas and from event-bus posts tagged title_bar_toggle; the tag argument
	 * is ignored and each call flips the bar's state.
	 */
	@SuppressWarnings("unused")
	@Subcriber(tag = "title_bar_toggle")
	public void toggle(int tag) {
		if (checkIsVisible()) {
			hideTopbar();
		} else {
			showTopbar();
		}
	}

	/**
	 * Slides the bar down from minus the top bar height to its rest place over 500 ms. The report
	 * button appears only when the slide ends, and the 10-second hide timer restarts.
	 */
	private void showTopbar() {
		rlTopbar.requestFocus();
		rlTopbar.setVisibility(View.VISIBLE);
		ObjectAnimator anim = ObjectAnimator.ofFloat(
				rlTopbar,
				"TranslationY",
				new float[] { -topBarView.getHeight(), 0 });
		anim.setDuration(500);
		anim.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);

				rlTopbar.requestLayout();
				getTopbarLocation();
				tvVideoTitle.setVisibility(View.GONE);
				btnReport.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
			}
		});
		anim.start();

		startTimer();
	}

	/**
	 * The title and report button are hidden at once, while the bar slides up by the top bar
	 * height over 500 ms.
	 */
	private void hideTopbar() {
		ObjectAnimator anim = ObjectAnimator.ofFloat(rlTopbar, "TranslationY",
				new float[] { 0, -topBarView.getHeight() });
		anim.setDuration(500);
		anim.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);

				rlTopbar.requestLayout();
				getTopbarLocation();
			}
		});
		anim.start();

		tvVideoTitle.setVisibility(View.GONE);
		btnReport.setVisibility(View.GONE);
	}

	/**
	 * A bar whose top edge, in window coordinates, is at 0 or less counts as hidden.
	 */
	private boolean checkIsVisible() {
		int[] location = new int[2];
		rlTopbar.getLocationInWindow(location);// 获取在当前窗口内的绝对坐标

		return location[1] > 0;
	}

	private void getTopbarLocation() {
	}

	/**
	 * An event-bus post tagged msg_live_page_exit closes the page; the boolean is ignored.
	 */
	@SuppressWarnings("unused")
	@Subcriber(tag = "msg_live_page_exit")
	private void recordFinishedMsg(boolean tag) {
		finish();
	}

	private ButtonDialog buttonDialog;

	/**
	 * The dialog is built once; its positive button closes the page, and show is skipped while it
	 * is already on screen.
	 */
	private void showExitDialog() {
		if (buttonDialog == null) {
			buttonDialog = new ButtonDialog(this);
			buttonDialog.setContent(R.string.seelive_ask_to_exit);
			buttonDialog.setPositiveButtonText(R.string.sure);
			buttonDialog.setNeutralButtonText(R.string.cancel);
			buttonDialog.setPositiveButtonClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();

				}
			});
		}
		if (!buttonDialog.isShowing())

			buttonDialog.show();
	}

	/**
	 * Created while the activity is built on the main thread, so messages are handled there. Its
	 * playCount counts only message 17 and hides the activity's field of the same name.
	 */
	private Handler handler = new Handler() {
		int playCount = 0;
		boolean retry = false;

		@Override
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				// Every message except 14 is logged.
				if (msg.what != 14) {
					LogUtil.Log(TAG, "receive msg : " + msg.what);
				}
				switch (msg.what) {
				case AUTO_CHECK_LIVE:
					startAutoCheck();
					break;
				// This path starts a status check of its own, without looking at isStartAutoCheck.
				case 13:
					LogUtil.Log(TAG, "读取视频文件成功: " + url);
					frameContainer.setVisibility(View.VISIBLE);
					dismissLoadingDialog();

					startAutoCheck();
					break;
				case 12:
					LogUtil.Log(TAG, "读取视频文件失败: " + url);
					// retry starts false and nothing shown sets it, so this case goes to the
					// finish page.
					if (retry) {
						reOpenPlayer();
					} else {
						jumpToFinish(
								getString(R.string.live_finish),
								getString(R.string.live_exception_exit));
					}
					break;

				case 17:
					jumpToFinish(
							getString(R.string.live_finish),
							getString(R.string.welcome_next_time));

					playCount++;
					Log.d(TAG, String.format(
							"--------------------- play count: %d ------------",
							playCount));
					break;

				case 19:
					jumpToFinish(
							getString(R.string.live_finish),
							getString(R.string.live_exception_exit));
					break;

				case GET_CURRENT_FRAME:// 获取当前帧
					saveCurrentFrame();
					break;
				}
			}

			super.handleMessage(msg);
		};

		/** 保存当前的视频画面 */
		private void saveCurrentFrame() {
			new Thread(new Runnable() {

				@Override
				public void run() {
					if (isOnScreen && player != null) {
						// 获取当前的视频帧
						Bitmap frameBmp = player.getCurrentFrame();
						if (frameBmp != null) {
							// 保存当前视频帧到文件
							boolean result = CompressBitmapUtil.saveBitmap(
									TAKE_SEE_PICTURE_IMG_PATH, frameBmp);
							LogUtil.Log(TAG, "saveCurrentFrame result="
									+ result);
						}
						else{
							LogUtil.Log(TAG, "getCurrentFrame result=null");
						}
					}

				}
			}).start();
		}
	};

	/**
	 * Receives the Bmob real-time events; only row updates are acted on, and the table name
	 * chooses which view reloads.
	 */
	ValueEventListener myValueEvenListener = new ValueEventListener() {

		@Override
		public void onDataChange(JSONObject dataJson) {
			LogUtil.Log(TAG, "comment onDataChange("
					+ dataJson.optString("action") + ")数据：" + dataJson);
			String action = dataJson.optString("action");
			String tableName = dataJson.optString("tableName");
			if ("updateRow".equals(action)) {
				dataJson.optJSONObject("data");
				if ("AudienceListBmobObject".equals(tableName)) {
					LogUtil.Log(TAG, "刷新观众列表");
					// 刷新观众列表
					usersView.refreshData();
				}
				if ("ChatListBmobObject".equals(tableName)) {
					LogUtil.Log(TAG, "刷新评论列表");
					// 刷新评论列表
					commentView.refreshData();
				}
				if ("LikeListObject".equals(tableName)) {
					LogUtil.Log(TAG, "刷新赞列表");
					// 刷新赞列表
					commentView.refreshLikeData();
				}
			}
		}

		// Subscribes to the three rows once per activity, using isSubscibe as the guard. A
		// completed but unconnected attempt starts the connection again with this same listener.
		@Override
		public void onConnectCompleted() {
			LogUtil.Log(TAG, "连接成功:" + rtd.isConnected());
			if (rtd.isConnected()) {
				if (!isSubscibe) {
					isSubscibe = true;
					// 订阅AudienceListBmobObject 刷新观众列表
					rtd.subRowUpdate("AudienceListBmobObject",
							videoObject.getAudienceListObjectId());
					// 订阅ChatListBmobObject 刷新评论列表
					rtd.subRowUpdate("ChatListBmobObject",
							videoObject.getChatListObjectId());
					// 订阅LikeListObject 刷新赞列表
					rtd.subRowUpdate("LikeListObject",
							videoObject.getLikeListObjectId());
				}

			} else {
				LogUtil.Log(TAG, "连接失败:" + rtd.isConnected());
				rtd.start(SeeLiveActivity.this, myValueEvenListener);
			}
		}
	};
	boolean isSubscibe = false;
	boolean isStartAutoCheck;

	/**
	 * Fetches the video without the cache each time, so a state change on the server is seen. A
	 * fetch that is not yet ended schedules the next check in 5 seconds through AUTO_CHECK_LIVE; a
	 * failed fetch schedules nothing, which stops the loop.
	 */
	private void startAutoCheck() {
		OnlineVideoObject.objectWithObjectIdWithoutCache(
				videoObject.getObjectId(),
				new GetListener<OnlineVideoObject>() {

					@Override
					public void onSuccess(OnlineVideoObject video) {
						LogUtil.Log(TAG, "objectWithObjectIdWithoutCache 成功");
						// A fetch that answers after the page is destroyed starts no further check.
						if (isDestroyed()) {
							return;
						}
						videoObject = video;
						// A state of 3 sends the viewer to the finish page; any other state keeps
						// polling.
						if (videoObject.getState() == 3) {
							jumpToFinish(
									getString(R.string.live_finish),
									getString(R.string.welcome_next_time));
						} else {
							handler.sendEmptyMessageDelayed(AUTO_CHECK_LIVE,
									5000);
						}
					}

					@Override
					public void onFailure(int code, String msg) {
						LogUtil.Log(TAG,
								"objectWithObjectIdWithoutCache onFailure="
										+ msg);
					}
				});
	}

	@Override
	public void onBackPressed() {
		// Back closes the page directly; onDestroy then does the leave-room steps.
		finish();
	};

	/** 调低视频播放声音 */
	@SuppressWarnings("unused")
	@Subcriber(tag = "pause_video_voice")
	public void pauseVideoVoice(int tag) {
		LogUtil.Log(TAG, "pauseVideoVoice");
		if (player != null && player.isPlaying()) {
			LogUtil.Log(TAG, "暂停视频播放声音");
			player.setVolume(0.1f, 0.1f);
		}
	}

	/** 恢复视频播放声音 */
	@SuppressWarnings("unused")
	@Subcriber(tag = "resume_video_voice")
	public void resumeVideoVoice(int tag) {
		LogUtil.Log(TAG, "resumeVideoVoice");
		if (player != null && player.isPlaying()) {
			LogUtil.Log(TAG, "恢复视频播放声音");
			player.setVolume(1f, 1f);
		}
	}
}
