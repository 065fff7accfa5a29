/*
 * Plays a live room's stream in a pldroid VideoView and keeps the viewer's presence, chat, likes
 * and audience list in step with Bmob. onCreate reads an OnlineVideoObject from the intent, adds
 * the current user to the room's audience list, binds the top bar, audience and comment widgets to
 * that object, opens a Bmob realtime connection and starts playback; onDestroy undoes the
 * membership and the subscriptions. The first time playback reaches the screen, a polling loop
 * starts that refetches the room every 5 seconds through the Handler and opens the finish page
 * once the room's state is not 0. The field videoObject is shared by all these paths and is
 * replaced whenever a fetch returns a fresh copy, while the top bar slides in and out on taps and
 * hides itself after a 10-second countdown.
 */
package com.renvemex.livevideo.ui.room;

import android.content.Context;
import android.graphics.Bitmap;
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
import android.view.WindowManager;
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
import com.renvemex.livevideo.help.pldroid.MediaController;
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
import com.pili.pldroid.player.widget.VideoView;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.CenterLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.simple.eventbus.Subcriber;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 直播观看界面(rtmp)
 */
public class SeeLiveRtmpActivity extends BaseFragmentActivity implements MediaPlayer.OnInfoListener, MediaPlayer.OnErrorListener, View.OnClickListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnInfoListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnPreparedListener {
	private String TAG = "SeeLiveActivity";

	private String title;
	private String url;
	private String types;
	private String vs_id;

	/**
	 * Set to each newly created instance in onCreate and handed out by getInstance, so it refers
	 * to the most recently created room page.
	 */
	static SeeLiveRtmpActivity self;

	private String format;
	/**
	 * Kept in a field so the error path can remove a pending reconnect from the VideoView before
	 * posting a new one.
	 */
	private Runnable mVideoReconnect;
	private PowerManager.WakeLock wakeLock;

	private RelativeLayout relative_videoview;
	private LinearLayout video_play_livevideo_comment;
	private LinearLayout video_play_livevideo_personal;
	private LinearLayout video_play_livevideo_commentlist;

	private View mHideContainer;
	private ImageView fullScreen;

	// 直播视频相关控制的view
	private TextView tvVideoTitle;
	private Button btnReport;
	RelativeLayout rlTouch;
	RelativeLayout rlTopbar;
	private Button mBackBtn;
	FrameLayout flContainer;

	int childCount;
	Animation animOut;
	Animation animIn;

	public static SeeLiveRtmpActivity getInstance() {
		return self;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: getDetail fills videoObject and url, which initView, initData and
		// newPlayer all read, and initView must find the views that initData then touches, such as
		// tvVideoTitle.
		super.onCreate(savedInstanceState);
		self = this;
		setContentView(R.layout.activity_seelive_rtmp);
		getDetail();
		init();
		initView();
		initData();
		initAnim();
		newPlayer();
	}

	private void initData() {
		// A screen-dim wake lock is held while the room is in front: onPause releases it, onResume
		// takes it again, and onDestroy releases it only if it is still held.
		wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "demo");
		wakeLock.acquire();
		// An empty title leaves whatever text the layout gives tvVideoTitle.
		if (!Utils.isEmpty(videoObject.getTitle())) {
			tvVideoTitle.setText(videoObject.getTitle());
		}

		// 开启实时数据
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
		commentView.setVisibility(View.GONE);// 这里先隐藏
		// When any of the three list ids is empty, the room object is refetched and the widgets
		// are bound again to the fresh copy on success; initRoomViews below still runs at once
		// with the current copy, so the widgets may be initialised twice, and on failure they keep
		// the first binding.
		if (Utils.isEmpty(videoObject.getChatListObjectId()) || Utils.isEmpty(videoObject.getAudienceListObjectId()) || Utils.isEmpty(videoObject.getLikeListObjectId())) {
			LogUtil.Log(TAG, "没有操作id，刷新数据");
			OnlineVideoObject.findObjectById(videoObject.getObjectId(), new GetListener<OnlineVideoObject>() {

				@Override
				public void onSuccess(OnlineVideoObject arg0) {
					videoObject = arg0;
					initRoomViews();
				}

				@Override
				public void onFailure(int arg0, String arg1) {
				}
			});
		}
		initRoomViews();
		ivTopBg = (ImageView) findViewById(R.id.iv_blur);
		// The listener removes itself before doing anything, so the cover is fetched and blurred
		// only on the first draw, when ivTopBg already has its laid-out size; returning true lets
		// that draw go ahead.
		ivTopBg.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				ivTopBg.getViewTreeObserver().removeOnPreDrawListener(this);

				String coverUrl = videoObject.getCoverImageUrl();
				LogUtil.Log(TAG, "有封面 coverUrl=" + coverUrl);

				if (!Utils.isEmpty(coverUrl)) {
					ImageLoader.getInstance().loadImage(coverUrl, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String arg0, View arg1) {
						}

						@Override
						public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {

						}

						// The bitmap is shown first so the view's drawing cache holds it at view
						// size; that cache is what gets blurred and put back, and a failed or
						// cancelled load leaves the view unchanged.
						@Override
						public void onLoadingComplete(String url, View arg1, Bitmap bitmap) {
							LogUtil.Log(TAG, "onLoadingComplete url=" + url);
							ivTopBg.setImageBitmap(bitmap);
							ivTopBg.buildDrawingCache();
							Bitmap blurBitmap = ImageUtil.getBlurBitmap(ivTopBg.getDrawingCache(), ivTopBg, SeeLiveRtmpActivity.this);
							ivTopBg.setImageBitmap(blurBitmap);
						}

						@Override
						public void onLoadingCancelled(String arg0, View arg1) {
						}
					});
				}
				return true;
			}
		});
	}

	/**
	 * Passes the current videoObject to the three widgets; it is called again after a refetch so
	 * they see the new list ids.
	 */
	private void initRoomViews() {
		topBarView.init(videoObject, this);
		usersView.init(videoObject, this);
		commentView.init(videoObject, this);
	}

	/**
	 * Reads the room from the extras under Define.LIVE_BUNDLE and then joins the room in three
	 * chained async steps: fetch the audience list, fetch the user detail for the id returned by
	 * pf.getString for "user_id", then add that user to the list. The audience count is
	 * incremented only after the add succeeds, and a failure at any step ends the chain with no
	 * retry; onDestroy runs the mirror chain to leave.
	 */
	private void getDetail() {
		Bundle bundle = getIntent().getExtras();
		videoObject = (OnlineVideoObject) bundle.get(Define.LIVE_BUNDLE);
		if (videoObject != null) {
			title = videoObject.getTitle();
			url = videoObject.getUrl();

			videoObject.getAudienceListObject(new GetListener<AudienceListBmobObject>() {

				@Override
				public void onSuccess(final AudienceListBmobObject object) {
					if (object != null) {
						LogUtil.Log(TAG, "my_user_id=" + pf.getString("user_id", ""));
						UserDetailObject user = new UserDetailObject();
						user.objectWithRelatedObjectId(pf.getString("user_id", ""), new GetListener<UserDetailObject>() {

							@Override
							public void onSuccess(UserDetailObject arg0) {
								object.addAudience(arg0, new UpdateListener() {

									@Override
									public void onSuccess() {
										LogUtil.Log(TAG, "进入房间成功");
										videoObject.incrementAudienceCount(null);
									}

									@Override
									public void onFailure(int arg0, String arg1) {
										LogUtil.Log(TAG, "进入房间失败 error=" + arg1);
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
	 * The finish page gets the two strings as "title" and "tips"; finishing this page afterwards
	 * triggers onDestroy, which stops polling and removes the viewer from the audience list.
	 */
	private void jumpToFinish(String title, String tips) {
		Bundle bd = new Bundle();
		bd.putString("title", title);
		bd.putString("tips", tips);
		startActivity(SeeLiveFinishActivity.class, bd);
		finish();
	}

	/**
	 * Both flags must be true before the MediaPlayer callbacks start playback, so whichever of
	 * onPrepared and onVideoSizeChanged arrives second is the one that calls startVideoPlayback;
	 * doCleanUp clears them.
	 */
	private boolean mIsVideoSizeKnown = false;
	private boolean mIsVideoReadyToBePlayed = false;

	private String mVideoPath;

	private VideoView mVideoView;

	private MediaController mMediaController;

	private boolean isLand = false;

	/**
	 * Saved by onPause and used by onResume to seek back, only when it is not 0 and mIsLiveStream
	 * is false.
	 */
	private long mLastPosition = 0;

	private boolean mIsLiveStream = false;

	/**
	 * Delay before a posted reconnect; it starts at REQ_DELAY_MILLS (3000 ms), grows by 200 ms
	 * each time a reconnect is posted, and is set back to 3000 by onResume and by onPrepared, so
	 * successive reconnects wait 3000, 3200, 3400 ms until playback prepares again.
	 */
	private int mReqDelayMills = REQ_DELAY_MILLS;

	/**
	 * Set by the IMediaPlayer completion callback before the finish page opens; onError reads it.
	 */
	private boolean mIsCompleted = false;
	/**
	 * Released and set to null by releaseMediaPlayer, so the repeated release calls from
	 * surfaceCreated, onCompletion and onDestroy do nothing once it is gone; frame capture reads
	 * it only while it is not null.
	 */
	MediaPlayer player;
	private int mVideoWidth;
	private int mVideoHeight;
	private SurfaceView mPreview;
	private OnlineVideoObject videoObject;

	/**
	 * Shows only a toast when url is empty; otherwise it binds a new MediaController (no
	 * fast-forward, progress bar disabled) to the VideoView, registers this activity for error,
	 * completion, info and prepared events, starts playback and shows the loading view. The
	 * emptiness check reads the url copied in getDetail, while the path comes from the current
	 * videoObject, which a refetch may have replaced.
	 */
	private void newPlayer() {
		LogUtil.Log(TAG, "播放地址=" + url);
		/** 开始设置播放地址 */
		if (Utils.isEmpty(url)) {
			showToast(getString(R.string.no_live_url), true);
		} else {
			boolean useFastForward = false;
			boolean disableProgressBar = true;
			mVideoPath = videoObject.getUrl();
			mMediaController = new MediaController(this, useFastForward, disableProgressBar);
			mVideoView = (VideoView) findViewById(R.id.video_view);
			mMediaController.setMediaPlayer(mVideoView);
			mVideoView.setMediaController(mMediaController);

			LogUtil.Log(TAG, "播放地址=" + mVideoPath);
			mVideoView.setVideoPath(mVideoPath);
			mVideoView.setOnErrorListener(this);
			mVideoView.setOnCompletionListener(this);
			mVideoView.setOnInfoListener(this);
			mVideoView.setOnPreparedListener(this);

			mVideoView.requestFocus();
			mVideoView.start();
			startLoading();
		}

	}

	/*********************** mediaPlayerCallback start **************************/
	@Override
	public void onBufferingUpdate(MediaPlayer arg0, int percent) {
	}

	/**
	 * A room flagged as repeating is torn down and started over from its url; any other room ends
	 * on the finish page.
	 */
	@Override
	public void onCompletion(MediaPlayer arg0) {
		Log.d(TAG, "onCompletion called");
		LogUtil.Log(TAG, "onCompletion isRepeat=" + videoObject.isRepeat());
		if (videoObject.isRepeat()) {
			releaseMediaPlayer();
			doCleanUp();
			newPlayer();
		} else {
			jumpToFinish(getString(R.string.live_has_finish), getString(R.string.welcome_next_time));
		}
	}

	/**
	 * A zero width or height is logged and dropped, leaving mIsVideoSizeKnown false. Otherwise the
	 * video is scaled to the screen width keeping its aspect ratio: a 640x360 source on a
	 * 1080-pixel-wide screen gives scale 0.5625 and a 1080x607 target, as the int cast drops the
	 * 0.5.
	 */
	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		Log.v(TAG, "onVideoSizeChanged called");
		if (width == 0 || height == 0) {
			Log.e(TAG, "invalid video width(" + width + ") or height(" + height + ")");
			return;
		}
		mIsVideoSizeKnown = true;

		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int widthScreen = metric.widthPixels;
		int heightScreen = metric.heightPixels;
		float scale = (float) height / width;

		LogUtil.Log(TAG, "scale=" + scale);
		mVideoWidth = widthScreen;
		mVideoHeight = (int) (widthScreen * scale);

		System.out.println("源 width=" + width + " height=" + height + "\n 屏幕 width=" + widthScreen + " height=" + heightScreen + "\n 播放器 width=" + mVideoWidth + " height=" + mVideoHeight);

		if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
			if (!player.isPlaying()) {
				startVideoPlayback();
			}
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		Log.d(TAG, "onPrepared called");
		mIsVideoReadyToBePlayed = true;

		if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
			if (!player.isPlaying()) {
				startVideoPlayback();
			}
		}
	}

	/*********************** mediaPlayerCallback end **************************/

	/*********************** surfaceHolderCallback start **************************/

	@Override
	public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {
		Log.d(TAG, "surfaceChanged called");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		Log.d(TAG, "surfaceDestroyed called");
	}

	/**
	 * Each new surface tears the player down, clears the readiness flags and builds playback again
	 * from the url.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d(TAG, "surfaceCreated called");
		LogUtil.Log(TAG, "surfaceCreated called");

		releaseMediaPlayer();
		doCleanUp();
		newPlayer();
	}

	/*********************** surfaceHolderCallback end **************************/

	/**
	 * 开始播放：显示评论，停止加载动画，首次时开启直播状态检查
	 */
	private void startVideoPlayback() {
		Log.v(TAG, "startVideoPlayback");
		LogUtil.Log(TAG, "startVideoPlayback");
		commentView.setVisibility(View.VISIBLE);
		stopLoading();
		mVideoView.setVisibility(View.VISIBLE);
		// The guard lets only the first call start polling; startAutoCheck reschedules itself, so
		// later buffering ends or prepares would otherwise start a second, parallel loop.
		if (!isStartAutoCheck) {
			startAutoCheck();
			isStartAutoCheck = true;
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		LogUtil.Log(TAG, "onError what=" + what + " extra=" + extra);
		return false;
	}

	/**
	 * Buffering start and end show and dismiss a loading dialog.
	 */
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		LogUtil.Log(TAG, "onInfo what=" + what + " extra=" + extra);
		if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
			showLoadingDialog(new int[] { R.string.media_buffering });
		} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
			dismissLoadingDialog();
		}
		return false;
	}

	/**
	 * Sets the activity's retry flag that retryPlay reads, so after one reopen further retryPlay
	 * calls reopen again instead of leaving the room. It shows a dialog and then blocks the
	 * calling thread for 2 seconds before newPlayer builds a fresh player.
	 */
	private void reOpenPlayer() {
		retry = true;
		showLoadingDialog(getString(R.string.faild_reopen_video), true);
		Log.i(TAG, "reoOpenPlayer");
		try {
			Thread.currentThread().sleep(2000);
		} catch (Exception e) {
		}
		newPlayer();
	}

	/**
	 * The position is stored before pausing so onResume can seek back to it; the keep-screen-on
	 * flag and the wake lock are both dropped while the page is in the background.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (mVideoView != null) {
			mLastPosition = mVideoView.getCurrentPosition();
			mVideoView.pause();
		}
		super.onPause();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (wakeLock.isHeld()) {
			wakeLock.release();
		}
	}

	/**
	 * The wake lock is taken again only if onPause released it, so the acquire in initData and
	 * this one don't stack; a stored position other than 0 is sought back to and playback
	 * restarted.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (!wakeLock.isHeld()) {
			wakeLock.acquire();
		}
		// Resetting the delay here means reconnects after a resume start again from 3000 ms.
		mReqDelayMills = REQ_DELAY_MILLS;
		if (mVideoView != null && !mIsLiveStream && mLastPosition != 0) {
			mVideoView.seekTo(mLastPosition);
			mVideoView.start();
		}
	}

	/**
	 * 释放播放器
	 */
	private void releaseMediaPlayer() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	/**
	 * 还原标志位
	 */
	private void doCleanUp() {
		mVideoWidth = 0;
		mVideoHeight = 0;

		mIsVideoReadyToBePlayed = false;
		mIsVideoSizeKnown = false;
	}

	/**
	 * Removing all handler messages first keeps a queued AUTO_CHECK_LIVE from starting another
	 * fetch, and the isDestroyed check in startAutoCheck drops a fetch already in flight. The
	 * three row subscriptions are cancelled only while the realtime connection is up, and the
	 * viewer then leaves the audience list by the same three-step chain getDetail uses to join,
	 * with the count reduced only after the removal succeeds.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// 停止直播状态检查, 离开后不再跳转结束页
		handler.removeCallbacksAndMessages(null);
		releaseMediaPlayer();
		doCleanUp();
		stopLoading();
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
		if (rtd != null && rtd.isConnected()) {
			rtd.unsubRowUpdate("AudienceListBmobObject", videoObject.getAudienceListObjectId());
			rtd.unsubRowUpdate("ChatListBmobObject", videoObject.getChatListObjectId());
			rtd.unsubRowUpdate("LikeListObject", videoObject.getLikeListObjectId());
		}
		// 退出房间的时候从列表中删除
		if (videoObject != null) {
			videoObject.getAudienceListObject(new GetListener<AudienceListBmobObject>() {

				@Override
				public void onSuccess(final AudienceListBmobObject object) {
					if (object != null) {
						LogUtil.Log(TAG, "my_user_id=" + pf.getString("user_id", ""));
						UserDetailObject user = new UserDetailObject();
						user.objectWithRelatedObjectId(pf.getString("user_id", ""), new GetListener<UserDetailObject>() {

							@Override
							public void onSuccess(UserDetailObject arg0) {
								object.delAudience(arg0, new UpdateListener() {

									@Override
									public void onSuccess() {
										LogUtil.Log(TAG, "退出房间成功");
										videoObject.reduceAudienceCount(null);
									}

									@Override
									public void onFailure(int arg0, String arg1) {
										LogUtil.Log(TAG, "退出房间失败");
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
					LogUtil.Log(TAG, "退出房间失败");

				}
			});
		}
	}

	/**
	 * Hides the blurred cover together with the spinner; startLoading does not bring the cover
	 * back, so it only shows until playback first starts.
	 */
	private void stopLoading() {
		if (screenLoadingView != null) {
			screenLoadingView.stopRoll();
			screenLoadingView.setVisibility(View.GONE);
			ivTopBg.setVisibility(View.GONE);
		}
	}

	private void startLoading() {
		if (screenLoadingView != null) {
			screenLoadingView.startRoll();
			screenLoadingView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Every handled id except btn_report toggles the top bar; the 0 passed to toggle is not read
	 * by it.
	 */
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.rl_touch:
			// 点击黑屏打开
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
		default:
			break;
		}
	}

	/**
	 * The popup and its three labels are built once, on the first report tap, and reused
	 * afterwards.
	 */
	ListPopupBottom reportPop;
	String sReportSex;
	String sReportPolitice;
	String sReportOther;

	/**
	 * The chosen item's title is sent as the report type; an empty title or a missing room object
	 * sends nothing. The popup is anchored at the comment widget's ivShare view.
	 */
	private void showReportPopu() {
		if (reportPop == null) {
			sReportSex = getString(R.string.report_sex);
			sReportPolitice = getString(R.string.report_politics);
			sReportOther = getString(R.string.report_other);
			ArrayList<ActionItem> mActionItems = new ArrayList<>();
			mActionItems.add(new ActionItem(sReportSex));
			mActionItems.add(new ActionItem(sReportPolitice));
			mActionItems.add(new ActionItem(sReportOther));
			// 举报的底部弹出式窗口
			reportPop = new ListPopupBottom(this, mActionItems);
			// 设置监听
			reportPop.setOnItemClickListener(new OnItemOnClickListener() {

				@Override
				public void onItemClick(ActionItem item, int position, View rootVIew) {
					if (!Utils.isEmpty(item.mTitle) && videoObject != null) {
						sendReport(item.mTitle);
					}
				}
			});
		}
		reportPop.show(commentView.ivShare);
	}

	/**
	 * A single IllegalReportObject tied to the room's object id is saved through insertBatch with
	 * a one-element list; the outcome is only shown as a toast.
	 */
	private void sendReport(String mTitle) {
		IllegalReportObject report = new IllegalReportObject();
		report.setRelatedVideoObjectId(videoObject.getObjectId());
		report.setType(mTitle);
		List<BmobObject> list = new ArrayList<>();
		list.add(report);
		report.insertBatch(this, list, new SaveListener() {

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

	// 隐藏topbar
	TimeCount autoHideTimer;

	// 实时数据
	BmobRealTimeData rtd;
	/**
	 * Realtime updates are routed by table name to the widget that shows that table: audience rows
	 * refresh the users view, chat rows the comments and like rows the like data. Actions other
	 * than "updateRow" are ignored.
	 */
	ValueEventListener myValueEvenListener = new ValueEventListener() {

		@Override
		public void onDataChange(JSONObject data) {
			LogUtil.Log(TAG, "comment onDataChange(" + data.optString("action") + ")数据：" + data);
			String action = data.optString("action");
			String tableName = data.optString("tableName");
			if ("updateRow".equals(action)) {
				data.optJSONObject("data");
				if ("AudienceListBmobObject".equals(tableName)) {
					LogUtil.Log(TAG, "刷新观众列表");
					usersView.refreshData();
				}
				if ("ChatListBmobObject".equals(tableName)) {
					LogUtil.Log(TAG, "刷新评论列表");
					commentView.refreshData();
				}
				if ("LikeListObject".equals(tableName)) {
					LogUtil.Log(TAG, "刷新赞列表");
					commentView.refreshLikeData();
				}
			}

		}

		// On a live connection the three rows are subscribed once, using the list ids of
		// videoObject at that moment; if the connection is not up, it is started again with the
		// same listener.
		@Override
		public void onConnectCompleted() {
			LogUtil.Log(TAG, "连接成功:" + rtd.isConnected());
			if (rtd.isConnected()) {
				// rtd订阅表更新事件
				if (!isSubscibe) {
					isSubscibe = true;
					rtd.subRowUpdate("AudienceListBmobObject", videoObject.getAudienceListObjectId());
					rtd.subRowUpdate("ChatListBmobObject", videoObject.getChatListObjectId());
					rtd.subRowUpdate("LikeListObject", videoObject.getLikeListObjectId());
				}
			} else {
				LogUtil.Log(TAG, "连接失败:" + rtd.isConnected());
				rtd.start(SeeLiveRtmpActivity.this, myValueEvenListener);
			}

		}
	};
	private SeeingUsersView usersView;
	private LiveCommentView commentView;
	private LiveTopBar topBarView;
	/**
	 * Set once and never cleared, so a later connect callback does not subscribe the rows a second
	 * time.
	 */
	boolean isSubscibe = false;
	ImageView ivTopBg;
	private ScreenLoadingView screenLoadingView;

	/**
	 * Any running countdown is cancelled first so only one timer can hide the bar; the new one
	 * runs 10 s with 1 s ticks, and since onTick does nothing only onFinish matters. showTopbar
	 * calls this too, so each showing gets a fresh 10 s.
	 */
	private void startTimer() {
		if (autoHideTimer != null) {
			autoHideTimer.cancel();
			autoHideTimer = null;
		}
		autoHideTimer = new TimeCount(10000, 1000);// 构造CountDownTimer对象
		autoHideTimer.start();
	}

	class TimeCount extends CountDownTimer {
		/**
		 * 参数 millisInFuture The number of millis in the future from the call to
		 * {@link #start()} until the countdown is done and {@link #onFinish()} is
		 * called. countDownInterval The interval along the way to receive
		 * {@link #onTick(long)} callbacks.
		 */
		private TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		/**
		 * Hides only if the bar is still showing, so a bar the user already hid is not animated
		 * upward a second time.
		 */
		@Override
		public void onFinish() {// 计时完毕时触发
			if (checkIsVisible()) {
				hideTopbar();
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}
	}

	private void initAnim() {
		// 开始倒计时
		startTimer();
	}

	/**
	 * Also registered for the event bus tag "title_bar_toggle"; the argument is ignored and the
	 * direction follows checkIsVisible.
	 */
	@Subcriber(tag = "title_bar_toggle")
	public void toggle(int tag) {
		if (checkIsVisible()) {
			hideTopbar();
		} else {
			showTopbar();
		}
	}

	/**
	 * The bar slides from minus topBarView's height to 0 in 500 ms; only when the slide ends is
	 * the title hidden and the report button shown, while the auto-hide countdown restarts at
	 * once.
	 */
	private void showTopbar() {
		rlTopbar.requestFocus();
		rlTopbar.setVisibility(View.VISIBLE);
		ObjectAnimator anim = ObjectAnimator.ofFloat(rlTopbar, "TranslationY", new float[] { -topBarView.getHeight(), 0f });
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
		});// 设置动画监听器
		anim.start();// 启动
		startTimer();
	}

	/**
	 * The bar slides back up by topBarView's height in 500 ms, while the title and report button
	 * disappear at the start of the slide rather than at its end.
	 */
	private void hideTopbar() {
		ObjectAnimator anim = ObjectAnimator.ofFloat(rlTopbar, "TranslationY", new float[] { 0f, -topBarView.getHeight() });
		anim.setDuration(500);
		anim.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				rlTopbar.requestLayout();
				getTopbarLocation();
			}
		});// 设置动画监听器
		anim.start();// 启动

		tvVideoTitle.setVisibility(View.GONE);
		btnReport.setVisibility(View.GONE);
	}

	/**
	 * 判断topBar是否可见
	 * 
	 * @return false 不可见 true 可见
	 */
	private boolean checkIsVisible() {
		int[] location = new int[2];
		rlTopbar.getLocationInWindow(location);
		return location[1] > 0;
	}

	private void getTopbarLocation() {
	}

	/**
	 * Event bus handler for "msg_live_page_exit" that closes the page whatever boolean it
	 * receives.
	 */
	@Subcriber(tag = "msg_live_page_exit")
	private void recordFinishedMsg(boolean tag) {
		finish();
	}

	private ButtonDialog buttonDialog;

	/**
	 * Built once and reused; it is shown only if not already open, so repeated calls don't stack
	 * dialogs, and its positive button closes the page.
	 */
	private void showExitDialog() {
		if (buttonDialog == null) {
			buttonDialog = new ButtonDialog(this);
			buttonDialog.setContent(R.string.seelive_ask_to_exit);
			buttonDialog.setPositiveButtonText(R.string.sure);
			buttonDialog.setNeutralButtonText(R.string.cancel);
			buttonDialog.setPositiveButtonClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		if (!buttonDialog.isShowing()) {
			buttonDialog.show();
		}
	}

	/**
	 * Message code the handler answers by calling startAutoCheck; onDestroy clears it along with
	 * every other pending message.
	 */
	protected static final int AUTO_CHECK_LIVE = 878;

	/**
	 * Polls the live state without cache. A state other than 0 ends on the finish page; state 0
	 * schedules the next check in 5 s through AUTO_CHECK_LIVE. A failed fetch schedules nothing,
	 * so polling stops there, and so does a fetch that answers after the page is destroyed.
	 */
	private void startAutoCheck() {
		OnlineVideoObject.objectWithObjectIdWithoutCache(videoObject.getObjectId(), new GetListener<OnlineVideoObject>() {

			@Override
			public void onFailure(int arg0, String arg1) {
				LogUtil.Log(TAG, "objectWithObjectIdWithoutCache onFailure=" + arg1);
			}

			@Override
			public void onSuccess(OnlineVideoObject arg0) {
				LogUtil.Log(TAG, "objectWithObjectIdWithoutCache 成功");
				if (isDestroyed()) {
					return;
				}
				// Replacing the shared object means later reads, such as the report id, the player
				// path and the leave chain in onDestroy, use the fresh copy.
				videoObject = arg0;
				if (videoObject.getState() != 0) {
					jumpToFinish(getString(R.string.live_finish), getString(R.string.welcome_next_time));
				} else {
					handler.sendEmptyMessageDelayed(AUTO_CHECK_LIVE, 5000);
				}
			}
		});
	}

	/**
	 * Message code that makes the handler save the current frame.
	 */
	private static final int GET_CURRENT_FRAME = 234323;
	/**
	 * Base reconnect delay in milliseconds that mReqDelayMills returns to.
	 */
	private static final int REQ_DELAY_MILLS = 3000;

	private Number playCount;

	/**
	 * Fixed file under SDCardUtil.COVER_IMAGE_FOLDER, so each saved frame overwrites the previous
	 * one.
	 */
	public static final String TAKE_SEE_PICTURE_IMG_PATH = SDCardUtil.COVER_IMAGE_FOLDER + "takeSeePictureImg.jpg";
	private SurfaceHolder holder;
	/**
	 * Set by the first startVideoPlayback so polling starts only once per page.
	 */
	boolean isStartAutoCheck;

	private String svod_url;
	private String authorObjectId;
	private String isExpired;

	private InputMethodManager manager;
	RelativeLayout rlComment;
	KeyboardListenFrameLayout rlKeyboard;

	CenterLayout frameContainer;

	/**
	 * Unlike the MediaPlayer version, this completion ignores the repeat flag and always opens the
	 * finish page, after setting mIsCompleted.
	 */
	@Override
	public void onCompletion(IMediaPlayer mp) {
		Log.d(TAG, "onCompletion");
		mIsCompleted = true;
		LogUtil.Log(TAG, "onCompletion 播放结束");
		jumpToFinish(getString(R.string.live_has_finish), getString(R.string.welcome_next_time));
	}

	/**
	 * Only what == -10000 is acted on: extras -2 and -541478725, and also -875574520 and -5, go to
	 * retryPlay, and other extras are only logged. Returning true in every case reports the error
	 * as handled to the player.
	 */
	@Override
	public boolean onError(IMediaPlayer mp, int what, int extra) {
		Log.d(TAG, "onError what=" + what + ", extra=" + extra);
		System.out.println(TAG + "onError what=" + what + ", extra=" + extra);
		if (what == -10000) {
			if (extra != -2 && extra != -541478725) {
				if (mIsCompleted && extra == -541478725) {
					Log.d(TAG, "mVideoView reconnect!!!");
					mVideoView.removeCallbacks(mVideoReconnect);
					mVideoReconnect = new Runnable() {

						@Override
						public void run() {
							mVideoView.setVideoPath(mVideoPath);
						}
					};
					mVideoView.postDelayed(mVideoReconnect, mReqDelayMills);
					mReqDelayMills = mReqDelayMills + 200;
				} else if (extra == -875574520) {
					retryPlay();
				} else if (extra == -5) {
					retryPlay();
				}
			} else {
				retryPlay();
			}
		}
		return true;
	}

	boolean retry = false;

	/**
	 * With retry still false, as it starts, an error ends on the finish page with the exception
	 * tip; once reOpenPlayer has set it, errors reopen the player instead.
	 */
	private void retryPlay() {
		if (retry) {
			reOpenPlayer();
		} else {
			jumpToFinish(getString(R.string.live_finish), getString(R.string.live_exception_exit));
		}
	}

	/**
	 * Buffering start brings back the loading spinner, and buffering end goes through
	 * startVideoPlayback, which hides it, shows the comments and may start polling.
	 */
	@Override
	public boolean onInfo(IMediaPlayer mp, int what, int extra) {
		System.out.println(TAG + "onInfo what=" + what + ", extra=" + extra);
		Log.d(TAG, "onInfo what=" + what + ", extra=" + extra);
		if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
			Log.i(TAG, "onInfo: (MEDIA_INFO_BUFFERING_START)");
			startLoading();
		} else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
			Log.i(TAG, "onInfo: (MEDIA_INFO_BUFFERING_END)");
			startVideoPlayback();
		}
		return true;
	}

	/**
	 * Preparing also resets the reconnect delay to 3000 ms.
	 */
	@Override
	public void onPrepared(IMediaPlayer mp) {
		Log.d(TAG, "onPrepared");
		LogUtil.Log(TAG, "onPrepared");
		startVideoPlayback();
		mReqDelayMills = REQ_DELAY_MILLS;
	}

	/**
	 * Leaves at once without showing the exit dialog.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * Runs on the thread that creates the activity. Its own playCount and retry are separate from
	 * the activity fields of the same names, and message 12 reads this retry, not the one
	 * reOpenPlayer sets.
	 */
	private Handler handler = new Handler() {
		int playCount = 0;
		boolean retry = false;

		@Override
		public void handleMessage(Message msg) {

			// Every message but code 14 is logged before dispatch; codes 12, 17 and 19 end on the
			// finish page (12 may reopen instead), and 13 shows frameContainer, dismisses the
			// dialog and starts a live check.
			if (!Thread.currentThread().isInterrupted()) {
				if (msg.what != 14) {
					LogUtil.Log(TAG, "receive msg : " + msg.what);
				}
				switch (msg.what) {
				case AUTO_CHECK_LIVE:
					startAutoCheck();
					break;
				case 12:
					LogUtil.Log(TAG, "读取视频文件失败: " + url);
					if (retry) {
						reOpenPlayer();
					} else {
						jumpToFinish(getString(R.string.live_finish), getString(R.string.live_exception_exit));
					}
					break;
				case 13:
					LogUtil.Log(TAG, "读取视频文件成功: " + url);
					frameContainer.setVisibility(View.VISIBLE);
					dismissLoadingDialog();
					startAutoCheck();
					break;
				case GET_CURRENT_FRAME:
					saveCurrentFrame();
					break;
				case 17:
					jumpToFinish(getString(R.string.live_finish), getString(R.string.welcome_next_time));
					// Counts only for the log line; the page has already been asked to finish.
					playCount++;
					Log.d(TAG, String.format("--------------------- play count: %d ------------", playCount));
					break;
				case 19:
					jumpToFinish(getString(R.string.live_finish), getString(R.string.live_exception_exit));
					break;
				default:
					break;
				}
			}

			super.handleMessage(msg);
		}

		// The frame is grabbed and written on a new thread so compressing and writing it stays off
		// the handler's thread; it runs only while isOnScreen is set and player is not null, and
		// the result is only logged.
		private void saveCurrentFrame() {
			new Thread(new Runnable() {

				@Override
				public void run() {
					if (isOnScreen && player != null) {
						Bitmap currentFrame = player.getCurrentFrame();
						if (currentFrame != null) {
							boolean result = CompressBitmapUtil.saveBitmap(TAKE_SEE_PICTURE_IMG_PATH, currentFrame);
							LogUtil.Log(TAG, "saveCurrentFrame result=" + result);
						} else {
							LogUtil.Log(TAG, "getCurrentFrame result=null");
						}
					}
				}
			}).start();
		}
	};

	private GestureDetector gestureDetector = null;

}
