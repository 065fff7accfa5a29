/*
 * Runs the broadcaster side of a live room. It builds a camera streaming manager from stream JSON
 * passed in the launching intent, and when the streaming listener reports the streaming state, it
 * polls the backend for the video row keyed on hashId. Once that row is found, it creates
 * audience, like and chat list rows, writes their ids back into the video row, then subscribes to
 * real-time updates of those rows and starts a 5-second loop that ends the live if the row's state
 * turns 3. UI work goes through mUiHandler and handleUiMessage, uploads go through
 * handleBackgroundMessage, and other components talk to it through EventBus tags. The static
 * IS_START_RECORD_SUCCESS flag gates room setup for the activity's lifetime.
 */
package com.renvemex.livevideo.ui.live;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobRealTimeData;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.GetListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;
import cn.bmob.v3.listener.ValueEventListener;

import com.bmob.BmobProFile;
import com.bmob.btp.callback.UploadListener;
import com.renvemex.component.activity.BaseWorkerFragmentActivity;
import com.renvemex.component.debug.HDLog;
import com.renvemex.component.dialog.ButtonDialog;
import com.renvemex.livevideo.R;
import com.renvemex.livevideo.bean.bmob.AudienceListBmobObject;
import com.renvemex.livevideo.bean.bmob.ChatListBmobObject;
import com.renvemex.livevideo.bean.bmob.LikeListObject;
import com.renvemex.livevideo.bean.bmob.OnlineVideoObject;
import com.renvemex.livevideo.help.Define;
import com.renvemex.livevideo.help.live.XPHandler;
import com.renvemex.livevideo.net.http.framework.IDataListener;
import com.renvemex.livevideo.net.http.service.CameraService;
import com.renvemex.livevideo.net.tcp.AccountService;
import com.renvemex.livevideo.net.tcp.BaseRequestService;
import com.renvemex.livevideo.net.tcp.MyUri;
import com.renvemex.livevideo.ui.login.UserManager;
import com.renvemex.livevideo.utils.LogUtil;
import com.renvemex.livevideo.utils.ScreenUtil;
import com.renvemex.livevideo.utils.Utils;
import com.renvemex.livevideo.widget.LiveCommentView;
import com.renvemex.livevideo.widget.LiveTopBar;
import com.renvemex.livevideo.widget.MyGLSurfaceView;
import com.renvemex.livevideo.widget.seeingUsersView.SeeingUsersView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.pili.pldroid.streaming.CameraStreamingManager;
import com.pili.pldroid.streaming.CameraStreamingSetting;
import com.pili.pldroid.streaming.StreamingProfile;
import com.pili.pldroid.streaming.widget.AspectFrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subcriber;

/**
 * Acts as the listener for streaming state changes and as the click handler for the touch overlay;
 * the streaming state decides when room setup and cover snapshots begin.
 */
public class LiveCameraActivity extends BaseWorkerFragmentActivity implements CameraStreamingManager.StreamingStateListener, View.OnClickListener {
	private static String TAG = "LiveCameraActivity";
	/**
	 * IS_LOGIN and IS_RETRY are both reset to false by initParams whenever the live is left.
	 */
	public static boolean IS_LOGIN = false;
	/**
	 * Holds the path of the most recent snapshot, written by takePictureSuccessMsg.
	 */
	public static String TAKE_PICTURE_IMG_PATH = "";
	/** 记录是否开播成功, 服务器返回后给它赋值 **/
	public static boolean IS_START_RECORD_SUCCESS = false;
	public static boolean IS_RETRY = false;
	/**
	 * Intent extras; uploadId and the video row's object id are sent back to the server when the
	 * stream is closed.
	 */
	String uploadId;
	String hashId;
	/**
	 * Despite its name, ip carries the stream description as JSON text, which openCamera parses
	 * into the streaming profile.
	 */
	String ip;
	String videoId;
	String coverPath;
	String publishKey;
	private Context context;
	/**
	 * Starts as the intent's copy, then is replaced by the row found in receiveStreamId and again
	 * by each fetch in startAutoCheck.
	 */
	private OnlineVideoObject videoObject = null;
	/**
	 * Keeps the intent's copy unchanged, so the cover check in MSG_SAVE_PICTURE_BG always looks at
	 * the cover the live started with.
	 */
	private OnlineVideoObject videoObjectTemp = null;
	public LiveTopBar topBarView;
	public SeeingUsersView usersView;
	RelativeLayout rlTouch;
	RelativeLayout rlTopbar;
	RelativeLayout rlComment;
	LinearLayout llCamera;
	AudienceListBmobObject audience;
	/**
	 * Handled by mHandler rather than by the inherited UI handler.
	 */
	protected static final int MSG_UPDATE_SHUTTER_BUTTON_STATE = 0;

	private RelativeLayout takePictureView;
	private TextView startLoadingText;
	private FrameLayout mainView;
	private String mStreamId;
	private OrientationEventListener orientationListener;

	ImageView ivBlurBg;

	private ButtonDialog liveFialDialog;

	public LiveCommentView commentView;

	BmobRealTimeData rtd;
	ChatListBmobObject chatObject;
	LikeListObject likeObject;

	/**
	 * Each flag is set when its list row's id has been read back; doUpdateVideo waits until all
	 * three are true.
	 */
	boolean isAudienceIdOk;
	boolean isLikeIdOk;
	boolean isChatIdOk;
	/**
	 * cameraService closes the stream on the server; service carries the framed commands built by
	 * forwardToPlug.
	 */
	CameraService cameraService = new CameraService(this);
	AccountService service = AccountService.getInstance(this);

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_live_camera);
		// Every extra is read before initView, because initView uses coverPath and videoObject.
		ip = getIntent().getStringExtra("ip");
		videoId = getIntent().getStringExtra("videoId");
		hashId = getIntent().getStringExtra("hashId");
		uploadId = getIntent().getStringExtra("uploadId");
		publishKey = getIntent().getStringExtra("publishKey");
		coverPath = getIntent().getStringExtra("coverPath");
		videoObject = (OnlineVideoObject) getIntent().getSerializableExtra("OnlineVideoObject");
		LogUtil.Log(TAG, "videoId=" + videoId + " hashId=" + hashId + " ip=" + ip + "  uploadId=" + uploadId);
		videoObjectTemp = videoObject;
		context = this;
		// initView must run before initPldroid and openCamera; initPldroid looks up the preview
		// views that openCamera passes to the streaming manager.
		initView();
		initPldroid();
		LogUtil.Log(TAG, "ip=" + ip);
		openCamera(ip);
	}
	
	//初始化界面
	private void initView()
	{
		ivBlurBg = (ImageView) findViewById(R.id.iv_blur);
		// While the stream starts, a blurred copy of the cover is shown behind the preview;
		// MSG_DISMISS_LOADING_DIALOG hides it.
		if(!Utils.isEmpty(coverPath)) {
			setImageViewBlurBitmap(ivBlurBg, coverPath);
			LogUtil.Log(TAG,"有封面 coverPath="+coverPath);
		}
		else {
			LogUtil.Log(TAG,"没封面");
		}
		live_loading = (TextView) findViewById(R.id.live_loading);
		startLoadingView = (LinearLayout) findViewById(R.id.live_start_loading);
		this.startLoadingText = (TextView) findViewById(R.id.live_start_loading_text);
		this.mainView = (FrameLayout) findViewById(R.id.live_main_layout);
		this.takePictureView = (RelativeLayout) findViewById(R.id.live_take_picture_layout);
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) takePictureView.getLayoutParams();
		layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
		// Gives the snapshot area a 69:53 width-to-height ratio. Multiplying before dividing keeps
		// the integer result close to the real value: a 1080-pixel-wide screen gives 1080*53/69 =
		// 829.
		layoutParams.height = ScreenUtil.getWidth(this) * 53 / 69;
		takePictureView.setLayoutParams(layoutParams);

		initRoomView();
		// The loading view stays up until a MSG_DISMISS_LOADING_DIALOG arrives, either from
		// playStream or from room setup.
		sendEmptyUiMessage(MSG_SHOW_LOADING_DIALOG);
	}

	/**
	 * Binds the overlay views with the intent's video object and hides the comment list until
	 * initData shows it; the first auto-hide countdown starts here, so the top bar folds away
	 * after 10 s.
	 */
	private void initRoomView() {
		rlTouch = (RelativeLayout) findViewById(R.id.rl_touch);
		rlTouch.setOnClickListener(this);

		rlTopbar = (RelativeLayout) findViewById(R.id.rl_topbar);

		topBarView = (com.renvemex.livevideo.widget.LiveTopBar) findViewById(R.id.common_title_bar);
		usersView = (SeeingUsersView) findViewById(R.id.seeing_users);
		commentView = (LiveCommentView) findViewById(R.id.live_comment);
		commentView.setVisibility(View.GONE);
		
		topBarView.init(videoObject,this);
		usersView.init(videoObject,this);
		commentView.init(videoObject,this);//点赞    评论列表 
		startTimer();
	}
	
	/**
	 * Runs once doUpdateVideo has saved the three list ids. The views are initialised again with
	 * the queried video object, which now holds those ids, and then the real-time subscription is
	 * opened.
	 */
	private void initData() {
		LogUtil.Log(TAG, "初始化房间数据");
		commentView.setVisibility(View.VISIBLE);
		//给topbar赋值
		topBarView.init(videoObject,this);
		usersView.init(videoObject,this);
		commentView.init(videoObject,this);//点赞    评论列表 
        //开始订阅消息
		rtd = new BmobRealTimeData();
		//连接成功时，需要先执行订阅操作
		rtd.start(this, new ValueEventListener() {
			
			@Override
			public void onDataChange(JSONObject data) {
				LogUtil.Log(TAG, "comment onDataChange("+data.optString("action")+")数据："+data);
				String action=data.optString("action");
				String tableName=data.optString("tableName");
				if("updateRow".equals(action)){
					    data.optJSONObject("data");
					    
					    if("AudienceListBmobObject".equals(tableName)){ //直播人员
					    	LogUtil.Log(TAG, "刷新观众列表");
					    	usersView.refreshData();
					    }
					    
					    if("ChatListBmobObject".equals(tableName)){ //评论
					    	LogUtil.Log(TAG,"刷新评论列表");
					    	commentView.refreshData();
					    }
					    
					    if("LikeListObject".equals(tableName)){//点赞
					    	LogUtil.Log(TAG,"刷新赞列表");
					    	commentView.refreshLikeData();
					    }

				}
			}
			
			@Override
			public void onConnectCompleted() {
				LogUtil.Log(TAG, "连接成功:"+rtd.isConnected());
				//订阅某条记录
				if(rtd.isConnected()){
					 rtd.subRowUpdate("AudienceListBmobObject", videoObject.getAudienceListObjectId());
					 rtd.subRowUpdate("ChatListBmobObject", videoObject.getChatListObjectId());
					 rtd.subRowUpdate("LikeListObject", videoObject.getLikeListObjectId());
				}
			}
		});

		// Starts the forced-close check loop 3 s after setup; startAutoCheck then schedules itself
		// every 5 s.
		this.mUiHandler.sendEmptyMessageDelayed(AUTO_CHECK_LIVE, 3000);//3秒后开始自动检查(死循环)
		pf.putBoolean("subscribe_has_create", false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
			case R.id.rl_touch :
			{
				LogUtil.Log(TAG, " onClick rl_touch");
				toggle(0);
				break;
			}
			case R.id.live_comment:{
				LogUtil.Log(TAG,"onClick R.id.live_comment");
				break;
			}
		}
	}
	/**
	 * Reached both from the overlay tap, with 0, and from the title_bar_toggle event; the argument
	 * is not used. The bar's on-screen position decides whether to show or hide it.
	 */
	@Subcriber(tag="title_bar_toggle")
	public void toggle(int tag) {
		LogUtil.Log(TAG, "checkIsVisible="+checkIsVisible());
		if(checkIsVisible()){
			hideTopbar();
		}else{
			showTopbar();
		}
	}

	/**
	 * Makes the bar visible and slides it down from one bar height above its place to 0 over 500
	 * ms, then restarts the 10 s auto-hide countdown.
	 */
	private void showTopbar()
	{
		LogUtil.Log(TAG, "toggle 显示");
		rlTopbar.requestFocus();
		rlTopbar.setVisibility(View.VISIBLE);
		ObjectAnimator anim = ObjectAnimator.ofFloat(rlTopbar,
				"TranslationY",
				new float[]{-topBarView.getHeight(),0});
		anim.setDuration(500);
		anim.addListener(new AnimatorListenerAdapter()
		{
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				rlTopbar.requestLayout();
				getTopbarLocation();
			}

			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
			}
		});
		anim.start();
		// 自动隐藏
		startTimer();
	}

	TimeCount autoHideTimer;
	/**
	 * Cancels any running countdown first, so only one hide is ever pending; each show pushes the
	 * hide back to a full 10 s from now.
	 */
	public void startTimer() {
		if(autoHideTimer!=null){
			autoHideTimer.cancel();
			autoHideTimer=null;
		}
		autoHideTimer = new TimeCount(10000, 1000);//构造CountDownTimer对象
		autoHideTimer.start();  
	}  
	
	/**
	 * A 10000 ms countdown with 1000 ms ticks; the ticks do nothing and only onFinish acts.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
		  super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
		}
		@Override
		public void onFinish() {//计时完毕时触发
		  // Hides only if the bar is still showing, so a bar the user has already hidden is not
		  // animated again.
		  if(checkIsVisible()){
			  hideTopbar();
		  }
		}
		@Override
		public void onTick(long millisUntilFinished) {
		}
	}

	/**
	 * Slides the bar up by its own height but leaves it VISIBLE. The off-window position is what
	 * checkIsVisible later reads as hidden.
	 */
	private void hideTopbar()
	{
		LogUtil.Log(TAG, "toggle 收起");
		ObjectAnimator anim = ObjectAnimator.ofFloat(rlTopbar,
				"TranslationY",
				new float[]{0,-topBarView.getHeight()});
		anim.setDuration(500);
		anim.addListener(new AnimatorListenerAdapter()
		{
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				rlTopbar.requestLayout();
				getTopbarLocation();
			}
		});
		anim.start();
	}

	//检测控制条是否显示出来了
	private boolean checkIsVisible() {
		// The window y of the bar is used as its state: at 0 or below the top of the window it
		// counts as shown, and once hideTopbar's translation has moved it above the window it
		// counts as hidden.
		int[] location=new int[2];
		rlTopbar.getLocationInWindow(location);
		if(location[1]>=0){
			return true;
		}else{
			return false;
		}
	}
	
	//检测控制条的位置
	private void getTopbarLocation(){
		int[] location=new int[2];
		rlTopbar.getLocationInWindow(location);
		LogUtil.Log(TAG, "rlTopbar x坐标="+location[0]+" y坐标="+location[1]+" rlTopbar.getVisibility"+rlTopbar.getVisibility());
	}

	/**
	 * Asks the XPHandler singleton to start recording by posting START_RECORD to it.
	 */
	public void startlive(){
		Message msg = new Message();
		msg.what = XPHandler.START_RECORD;
		XPHandler.getInstance().sendMessage(msg);
	}

	/**
	 * Returns the static login and retry state to its starting values, with 3 retries each for
	 * connect and login, before the live is left.
	 */
	public void initParams(){
		IS_LOGIN = false;
		com.renvemex.livevideo.help.live.Config.retryConnectTimes = 3;
		com.renvemex.livevideo.help.live.Config.retryLoginTimes = 3;
		IS_RETRY = false;
	}

	/**
	 * Codes 1, 2, 5, 878, 879 and 4097 go to handleUiMessage, 3 and 4 to handleBackgroundMessage,
	 * and 0 and 1212 to mHandler. Because the queues are separate, values that repeat across them
	 * do not collide.
	 */
	protected static final int CHANGE_BUTTON_PRESSED = 1212;
	protected static final int AUTO_CHECK_LIVE = 878;
	protected static final int CHECK_VIDEO_START = 879;
	private TextView live_loading;
	private LinearLayout startLoadingView;
	private static final int MSG_DISMISS_LOADING_DIALOG = 2;
	private static final int MSG_UPDATE_COVER_IMG = 3;
	private static final int MSG_SAVE_PICTURE_BG = 4;
	private static final int MSG_SHOW_LOADING_FAIL_DIALOG = 5;
	private static final int MSG_SHOW_LOADING_DIALOG = 1;
	private static final int MSG_TAKE_PICTURE = 4097;

	/**
	 * A message with what 1 carries a stream id into receiveStreamId. Any other message starts a
	 * thread that waits 500 ms and then asks hideloading to hide the loading text.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				receiveStreamId((String) msg.obj);
			} else {
				//500毫秒后隐藏加载提示
				new Thread() {
					@Override
					public void run() {
						super.run();
						try {
							sleep(500);
							Message hide = new Message();
							hideloading.sendMessage(hide);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}.start();
			}
		}
	};

	/**
	 * Hides live_loading on the thread that created this handler.
	 */
	private Handler hideloading = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			live_loading.setVisibility(View.GONE);
		}
	};

	/**
	 * Bound to the main looper, so its cases can touch the shutter button directly.
	 */
	protected Handler mHandler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_UPDATE_SHUTTER_BUTTON_STATE: {
					// Each toggle message flips the pressed state. Going to pressed starts
					// streaming on a new thread and posts the result back as
					// CHANGE_BUTTON_PRESSED; going to unpressed stops streaming right here.
					mShutterButtonPressed = !mShutterButtonPressed;
					mShutterButton.setPressed(mShutterButtonPressed);
					if (mShutterButtonPressed) {

						new Thread(new Runnable() {
							public 	void run() {
								boolean res = mCameraStreamingManager.startStreaming();
								Message msg = mHandler.obtainMessage();
								msg.obj = res;
								msg.what = CHANGE_BUTTON_PRESSED;
								sendMessage(msg);
							}
						}).start();
					} else {
						mCameraStreamingManager.stopStreaming();
					}
					break;
				}
				case CHANGE_BUTTON_PRESSED: {
					boolean res = (Boolean) msg.obj;
					Log.i(TAG, "res:" + res);
					// A false result from startStreaming flips the state back, so the button does
					// not stay pressed when no stream started.
					if (!res) {
						mShutterButtonPressed = !mShutterButtonPressed;
						mShutterButton.setPressed(mShutterButtonPressed);
					}
					break;
				}
				default:
					Log.e(TAG, "Invalid message");
					break;
			}
		}
	};

	/**
	 * Receives the event that onStateChanged posts when streaming begins, and hides the loading
	 * text.
	 */
	@Subcriber(tag = "msg_start_record_success")
	private void startRecordMsg(boolean success){
		live_loading.setVisibility(View.GONE);

	}

	//服务器开始录 消息
	@Subcriber(tag = "msg_stream_id_notify")
	private void receiveStreamId(final String streamId) {
		// The lookup is keyed on hashId. An empty result or a query error is not final:
		// CHECK_VIDEO_START fires 500 ms later, posts videoId back to msg_stream_id_notify and so
		// re-enters this method, polling until the row exists. Once the room is set up, a later
		// streaming state (a reconnect or a return to the page) finds IS_START_RECORD_SUCCESS set
		// and sets nothing up again.
		BmobQuery<OnlineVideoObject> bmobQuery = new BmobQuery<>();
		bmobQuery.addWhereEqualTo("hashed_id", hashId);
		LogUtil.Log(TAG, "startRecordMsg hashId=" + hashId);
		bmobQuery.findObjects(this, new FindListener<OnlineVideoObject>() {
			@Override
			public void onSuccess(List<OnlineVideoObject> list) {
				if (IS_START_RECORD_SUCCESS) {
					return;
				}
				if (!Utils.listIsNullOrEmpty(list)) {
					sendEmptyUiMessage(MSG_DISMISS_LOADING_DIALOG);
					HDLog.d("xiaoyulong", "streamId查询成功");
					ivBlurBg.setVisibility(View.GONE);
					// The first cover snapshot is taken 3 s after the row is found; the upload
					// path then repeats it every 30 s.
					mUiHandler.sendEmptyMessageDelayed(MSG_TAKE_PICTURE, 3 * 1000);  //3秒后拍照
					LiveCameraActivity.IS_START_RECORD_SUCCESS = true;
					// The server row replaces the intent copy, so its object id is the one that
					// doUpdateVideo updates and startAutoCheck fetches.
					videoObject = list.get(0);
					LogUtil.Log(TAG, "直播videoObject查询成功");
					//插入3个表
					audience = new AudienceListBmobObject();
					// The three list rows are inserted in parallel, each owned by the current
					// user. After each insert, the user's newest row of that table by createdAt is
					// read back to learn its object id. A failure at either step ends the broadcast
					// through finishLive.
					audience.setAuthorObjectId(UserManager.getUserId());
					List<BmobObject> listaudience = new ArrayList<BmobObject>();
					listaudience.add(audience);
					audience.insertBatch(LiveCameraActivity.this, listaudience, new SaveListener() {
						@Override
						public void onSuccess() {
							BmobQuery<AudienceListBmobObject> query = new BmobQuery<AudienceListBmobObject>();
							query.addWhereEqualTo("authorObjectId", UserManager.getUserId());
							query.setLimit(1);
							query.order("-createdAt");
							query.findObjects(LiveCameraActivity.this, new FindListener<AudienceListBmobObject>() {
								@Override
								public void onSuccess(List<AudienceListBmobObject> list) {
									// An empty read-back sets no flag and calls no failure path,
									// so doUpdateVideo never proceeds past its check.
									if (!Utils.listIsNullOrEmpty(list)) {
										audience = list.get(0);
										LogUtil.Log(TAG, "AudienceListBmobObject 插入 id=" + audience.getObjectId());
										videoObject.setAudienceListObjectId(audience.getObjectId());
										isAudienceIdOk = true;
										doUpdateVideo();
									}
								}
								@Override
								public void onError(int i, String s) {
									showToast(R.string.start_live_fail);
									finishLive();
								}
							});
						}

						@Override
						public void onFailure(int i, String s) {
							showToast(R.string.start_live_fail);
							finishLive();
							LogUtil.Log(TAG, "AudienceListBmobObject 插入失败 arg1=" + s);
						}
					});
					likeObject = new LikeListObject();
					likeObject.setAuthorObjectId(UserManager.getUserId());
					List<BmobObject> listLike = new ArrayList<BmobObject>();
					listLike.add(likeObject);
					likeObject.insertBatch(LiveCameraActivity.this, listLike, new SaveListener() {
						@Override
						public void onSuccess() {
							BmobQuery<LikeListObject> query = new BmobQuery<LikeListObject>();
							query.addWhereEqualTo("authorObjectId", UserManager.getUserId());
							query.setLimit(1);
							query.order("-createdAt");
							query.findObjects(LiveCameraActivity.this, new FindListener<LikeListObject>() {
								@Override
								public void onSuccess(List<LikeListObject> list) {
									if (!Utils.listIsNullOrEmpty(list)) {
										likeObject = list.get(0);
										LogUtil.Log(TAG, "LikeListObject 插入 id=" + likeObject.getObjectId());
										videoObject.setLikeListObjectId(likeObject.getObjectId());
										isLikeIdOk = true;
										doUpdateVideo();
									}
								}

								@Override
								public void onError(int i, String s) {
									showToast(R.string.start_live_fail);
									finishLive();

								}
							});
						}

						@Override
						public void onFailure(int i, String s) {
							showToast(R.string.start_live_fail);
							finishLive();
							LogUtil.Log(TAG, "LikeListObject 插入失败 arg1=" + s);
						}
					});
					chatObject = new ChatListBmobObject();
					chatObject.setAuthorObjectId(UserManager.getUserId());
					List<BmobObject> listChat = new ArrayList<BmobObject>();
					listChat.add(chatObject);
					chatObject.insertBatch(LiveCameraActivity.this, listChat, new SaveListener() {
						@Override
						public void onSuccess() {
							BmobQuery<ChatListBmobObject> query = new BmobQuery<ChatListBmobObject>();
							query.addWhereEqualTo("authorObjectId", UserManager.getUserId());
							query.setLimit(1);
							query.order("-createdAt");
							query.findObjects(LiveCameraActivity.this, new FindListener<ChatListBmobObject>() {
								@Override
								public void onSuccess(List<ChatListBmobObject> list) {
									if (!Utils.listIsNullOrEmpty(list)) {
										chatObject = list.get(0);
										LogUtil.Log(TAG, "ChatListBmobObject 插入 id=" + chatObject.getObjectId());
										videoObject.setChatListObjectId(chatObject.getObjectId());
										isChatIdOk = true;
										doUpdateVideo();
									}
								}

								@Override
								public void onError(int i, String s) {
									showToast(R.string.start_live_fail);
									finishLive();
								}
							});
						}

						@Override
						public void onFailure(int i, String s) {
							showToast(R.string.start_live_fail);
							finishLive();
							LogUtil.Log(TAG, "ChatListBmobObject 插入失败 arg1=" + s);
						}
					});
				} else {
					mUiHandler.sendEmptyMessageDelayed(CHECK_VIDEO_START, 500);
				}
			}

			@Override
			public void onError(int i, String s) {
				LogUtil.Log(TAG, "查询异常");
				HDLog.d("xiaoyulong", "streamId查询异常");
				mUiHandler.sendEmptyMessageDelayed(CHECK_VIDEO_START, 500);
			}
		});
	}

	/**
	 * Each of the three read-backs calls this, and only the call that finds all flags set does
	 * anything. If the chat, like and audience ids arrive in that order, the first two calls
	 * return at once and the third saves the classify value and the ids in one update.
	 */
	private void doUpdateVideo(){
		if(isChatIdOk && isLikeIdOk && isAudienceIdOk){
			videoObject.setClassify(Define.VIDEO_CLASSIFY);
			videoObject.update(LiveCameraActivity.this, videoObject.getObjectId(), new UpdateListener() {
				@Override
				public void onSuccess() {
					sendEmptyUiMessage(MSG_DISMISS_LOADING_DIALOG);
					HDLog.d("xiaoyulong", "streamId更新成功");
					LogUtil.Log(TAG, "插入audienceId likeId chatId成功");
					initData();//初始化房间数据
				}
				@Override
				public void onFailure(int i, String s) {
					sendEmptyUiMessage(MSG_DISMISS_LOADING_DIALOG);
					sendEmptyUiMessage(MSG_DISMISS_LOADING_DIALOG);
					showToast(R.string.start_live_fail);
					finishLive();
					LogUtil.Log(TAG, "插入audienceId likeId chatId失败 arg1=" + s);
				}

			});
		}
	}

	@Override
	public void onBackPressed() {
		showExitDialog();
	}
	private ButtonDialog buttonDialog;
	private void finishLive() {
		// Several failures of the same start can each call this; the first one leaves the live.
		if (isFinishing()) {
			return;
		}
		// Marks recording as finished for XPHandler and resets the retry state, then opens the
		// finish page with the current video object before closing this one.
		XPHandler.IS_FINISH_RECORD = true;
		initParams();
		dismissLoadingDialog();
		Intent intent = new Intent(LiveCameraActivity.this, LiveFinishActivity.class);
		intent.putExtra(Define.LIVE_BUNDLE,videoObject);
		startActivity(intent);
		// Unsubscribes only when initData opened a connection and it is still connected.
		if(rtd!=null&&rtd.isConnected()){
			rtd.unsubRowUpdate("AudienceListBmobObject", videoObject.getAudienceListObjectId());
			rtd.unsubRowUpdate("ChatListBmobObject", videoObject.getChatListObjectId());
			rtd.unsubRowUpdate("LikeListObject", videoObject.getLikeListObjectId());
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		// Removes the pending failure dialog and snapshot messages so neither fires after
		// destruction. AUTO_CHECK_LIVE is guarded by isDestroyed in handleUiMessage instead.
		mUiHandler.removeMessages(MSG_SHOW_LOADING_FAIL_DIALOG);
		mUiHandler.removeMessages(MSG_TAKE_PICTURE);

		// Resetting the static flag lets the next launch of this activity set up its room again.
		IS_START_RECORD_SUCCESS = false;

		super.onDestroy();
		if (mCameraStreamingManager != null) {
			mCameraStreamingManager.onDestroy();
		}
		// Tells the server to close the stream by uploadId and the row's object id, but only when
		// a video object exists.
		if (videoObject != null) {
			cameraService.closeStream(uploadId, videoObject.getObjectId(), new IDataListener() {
				@Override
				public void onSuccess(Object data, int code, String msg) {
					LogUtil.Log(TAG, "closeStream成功");
				}

				@Override
				public void onFailure(int code, String msg) {
					LogUtil.Log(TAG, "closeStream失败");
				}
			});
		}

	}

	/**
	 * Sends the same close-stream request as onDestroy, with no check on videoObject.
	 */
	private void closeStream() {
		cameraService.closeStream(uploadId, videoObject.getObjectId(), new IDataListener() {
			@Override
			public void onSuccess(Object data, int code, String msg) {
				LogUtil.Log(TAG, "closeStream成功");
			}

			@Override
			public void onFailure(int code, String msg) {
				LogUtil.Log(TAG, "closeStream失败");
			}
		});
	}

	/**
	 * Builds the confirmation dialog once and reuses it. Confirming ends the live through
	 * finishLive, and the dialog is not shown again while it is already up or the activity is
	 * finishing.
	 */
	private void showExitDialog() {
		if(buttonDialog == null) {
			buttonDialog = new ButtonDialog(LiveCameraActivity.this);
			buttonDialog.setContent(R.string.live_ask_to_exit);
			buttonDialog.setPositiveButtonText(R.string.sure);
			buttonDialog.setNeutralButtonText(R.string.cancel);
			buttonDialog.setPositiveButtonClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finishLive();
				}
			});
		}
		if(!buttonDialog.isShowing() && !isFinishing()) {
			buttonDialog.show();
		}
	}


	/**
	 * The msg_live_page_exit event leads to the same confirmation as the back key.
	 */
	@Subcriber(tag = "msg_live_page_exit")
	private void recordFinishedMsg(boolean success) {
		showExitDialog();
	}

	/**
	 * Sets the GL view's printOptionEnable flag and asks it to render a frame; requestRender works
	 * through the GLSurfaceView render loop.
	 */
	private void takePicture(){
		LogUtil.Log(TAG,"takePicture");
		glSurfaceView.printOptionEnable=true;
		glSurfaceView.requestRender();
	}

	@Override
	protected void handleUiMessage(Message msg) {
		switch (msg.what) {
			case MSG_SHOW_LOADING_DIALOG: {
				startLoadingView.setVisibility(View.VISIBLE);
				break;
			}
			case MSG_DISMISS_LOADING_DIALOG: {
				startLoadingView.setVisibility(View.GONE);
				ivBlurBg.setVisibility(View.GONE);
				break;
			}
			case AUTO_CHECK_LIVE:
			{//检测自己的直播是否被强制中止
				// The check stops rescheduling itself once the activity is destroyed, which ends
				// the 5-second loop.
				if(!isDestroyed()){
					startAutoCheck();
				}
				break;
			}
			case CHECK_VIDEO_START: {
				// The posted videoId reaches receiveStreamId, which ignores its argument and
				// queries by hashId. This is the polling step of the start sequence.
				EventBus.getDefault().post(videoId, "msg_stream_id_notify");
				break;
			}
			case MSG_TAKE_PICTURE:
			{
				 takePicture();
				break;
			}
			case MSG_SHOW_LOADING_FAIL_DIALOG:{
				//显示初始化失败对话框
				if(!IS_START_RECORD_SUCCESS){
					if(startFialDialog == null) {
						startFialDialog = new ButtonDialog(LiveCameraActivity.this);
						startFialDialog.setContent(R.string.network_is_exception);
						startFialDialog.setPositiveButtonText(R.string.live_back_mainpage);
						startFialDialog.setShowSingleBtn();
						startFialDialog.setBackBtnDisable(true);
						startFialDialog.setCanceledOnTouchOutside(false);
						startFialDialog.setPositiveButtonClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								XPHandler.IS_FINISH_RECORD = true;
								initParams();
								finish();
							}
						});
					}
					if(!startFialDialog.isShowing() && !isFinishing()){
						startFialDialog.show();
					}
				}
				break;
			}
		}
	}

	private ButtonDialog startFialDialog;
	@Subcriber(tag = "msg_take_picture_success")
	private void takePictureSuccessMsg(String imgPath) {
		TAKE_PICTURE_IMG_PATH = imgPath;
		Message message = new Message();
		message.what = MSG_SAVE_PICTURE_BG;
		message.obj = imgPath;
		sendBackgroundMessage(message);
		HDLog.d("xiaoyulong","拍照生成的路径="+imgPath);
	}

	@Subcriber(tag = "msg_start_record_fail")
	private void startRecordFailMsg(boolean success) {
		HDLog.d("xiaoyulong", "XPHandler_网络连接失败——消息收到");
			HDLog.d("xiaoyulong", "XPHandler_网络连接失败——网络优化停止消息");
			if(liveFialDialog == null) {
				liveFialDialog = new ButtonDialog(LiveCameraActivity.this);
				liveFialDialog.setContent(R.string.network_is_exception);
				liveFialDialog.setPositiveButtonText(R.string.sure);
				liveFialDialog.setShowSingleBtn();
				liveFialDialog.setBackBtnDisable(true);
				liveFialDialog.setCanceledOnTouchOutside(false);
				liveFialDialog.setPositiveButtonClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finishLive();
					}
				});
			}
			if(!liveFialDialog.isShowing() && !isFinishing()) {
				liveFialDialog.show();
			}
	}

	//检测自己的直播是否被强制中止
	private void startAutoCheck() {
		// The next check is scheduled before the fetch, so a failed fetch, which does nothing,
		// still leaves the loop running.
		mUiHandler.sendEmptyMessageDelayed(AUTO_CHECK_LIVE, 5000);      //5秒 死循环
		OnlineVideoObject.objectWithObjectIdWithoutCache(videoObject.getObjectId(), new GetListener<OnlineVideoObject>() {
			@Override
			public void onSuccess(OnlineVideoObject video) {
				videoObject = video;
				if (videoObject.getState() == 3) {
					// 3表示违规被强制关闭
					LogUtil.Log(TAG, "强制中止直播");
					// A forced close is acted on only while the inherited isOnScreen flag is true.
					// Otherwise the next 5-second fetch finds state 3 again and retries.
					if (isOnScreen) {
						showToast(R.string.live_report_force_close);
						finishLive();
					}
				}
			}

			@Override
			public void onFailure(int code, String msg) {
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mCameraStreamingManager != null){
			mCameraStreamingManager.onResume();
		}
		// The keep-screen-on flag follows the resume/pause cycle, paired with the clear in
		// onPause.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clearing the pressed state means the next toggle message flips it to true and starts
		// streaming again.
		mShutterButtonPressed = false;
		if (mCameraStreamingManager != null) {
			mCameraStreamingManager.onPause();
		}
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected void handleBackgroundMessage(Message msg)
	{
		switch (msg.what)
		{
			case MSG_SAVE_PICTURE_BG:
			{
				// 拍照的图片上传到bmob
				final String imgPath=(String)msg.obj;
				// Only a live that started without a cover gets snapshot covers. If the intent's
				// object had one, nothing is uploaded and no further snapshot is scheduled.
				if(TextUtils.isEmpty(videoObjectTemp.getCoverImageUrl())){ //没有封面 才存
					BmobProFile.getInstance(this).upload(imgPath, new UploadListener() {
						@Override
						public void onSuccess(String fileName, String url) {
							// The uploaded file's signed URL is passed to MSG_UPDATE_COVER_IMG on
							// the same background handler; an upload error only schedules another
							// snapshot in 30 s (30 * 1000 ms).
							String imageUrl = BmobProFile.getInstance(LiveCameraActivity.this).signURL(fileName, url, Define.BMOB_ACCESS_KEY, 0, null);
							Message message = new Message();
							message.what = MSG_UPDATE_COVER_IMG;
							message.obj = imageUrl;
							mBackgroundHandler.sendMessage(message);
							HDLog.d("xiaoyulong", "上传后得到的图片url=" + imageUrl);
						}
						@Override
						public void onProgress(int ratio) {}
						@Override
						public void onError(int statusCode, String errorMsg) {
							mUiHandler.sendEmptyMessageDelayed(MSG_TAKE_PICTURE, 30 * 1000);
						}
					});
				}
				break;
			}
			case MSG_UPDATE_COVER_IMG:
			{//上传bmob成功 获取返回的图片地址 更新直播封面
				final String imgUrl = (String) msg.obj;
				// Fetches the row again by hashId and sets the new cover URL on it. Success,
				// update failure and query error each schedule the next snapshot 30 s later; an
				// empty result schedules nothing, which ends the cycle.
				BmobQuery<OnlineVideoObject> bmobQuery = new BmobQuery<>();
				bmobQuery.addWhereEqualTo("hashed_id", hashId);
				bmobQuery.findObjects(this, new FindListener<OnlineVideoObject>() {
					@Override
					public void onSuccess(List<OnlineVideoObject> list) {
						if (!Utils.listIsNullOrEmpty(list)) {
							OnlineVideoObject video = list.get(0);
							video.setCoverImageUrl(imgUrl);
							HDLog.d("xiaoyulong", "更新图片url=");
							LogUtil.Log(TAG, "更新图片 url=" + imgUrl);
							video.update(LiveCameraActivity.this, video.getObjectId(), new UpdateListener() {
								@Override
								public void onSuccess() {
									mUiHandler.sendEmptyMessageDelayed(MSG_TAKE_PICTURE, 30 * 1000);    //30秒以后拍照
									HDLog.d("xiaoyulong", "更新图片url成功");
									LogUtil.Log(TAG, "更新图片url成功");
								}

								@Override
								public void onFailure(int i,String s) {
									mUiHandler.sendEmptyMessageDelayed(MSG_TAKE_PICTURE, 30 * 1000);    //30秒以后拍照
								}
							});
						}
					}

					@Override
					public void onError(int i, String s) {
						mUiHandler.sendEmptyMessageDelayed(MSG_TAKE_PICTURE, 30 * 1000); //30秒以后拍照
					}
				});
				break;
			}
		}
	}

	private void initPldroid(){

		// Fullscreen, keep-screen-on and portrait are set before the camera manager is created.
		// onPause clears keep-screen-on and onResume sets it again.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// The preview container and GL surface found here are the ones openCamera hands to the
		// streaming manager; the null checks only log.
		afl = (AspectFrameLayout)findViewById(R.id.cameraPreview_afl);
		glSurfaceView = (MyGLSurfaceView) findViewById(R.id.cameraPreview_surfaceView);
		if(afl!=null) {
			LogUtil.Log(TAG, "afl不为空");
		}else{
			LogUtil.Log(TAG,"afl为空");
		}
		if(glSurfaceView!=null) {
			LogUtil.Log(TAG, "glSurfaceView不为空");
		}else {
			LogUtil.Log(TAG, "glSurfaceView为空");
		}
		mShutterButton = (Button)findViewById(R.id.toggleRecording_button);
		mSatusTextView = (TextView)findViewById(R.id.streamingStatus);
		mTorchBtn = (Button) findViewById(R.id.torch_btn);
		mCameraSwitchBtn = (Button) findViewById(R.id.camera_switch_btn); //摄像头转换按钮
		mShutterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onShutterButtonClick();
			}
		});
		mTorchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The torch and camera-switch calls run on new threads, and the label update is
				// posted back through runOnUiThread. The torch state is flipped before the call,
				// and the label names the next action: once the light is on it shows the flash-off
				// text.
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (!mIsTorchOn) {
							mIsTorchOn = true;
							mCameraStreamingManager.turnLightOn();
						} else {
							mIsTorchOn = false;
							mCameraStreamingManager.turnLightOff();
						}
						setTorchEnabled(mIsTorchOn);
					}
				}).start();
			}
		});
		mCameraSwitchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						mCameraStreamingManager.switchCamera();
					}
				}).start();
			}
		});

	}

	private void openCamera(String ip) {
		HDLog.d("xiaoyulong", "uploadId = " + uploadId);
		int index = uploadId.lastIndexOf(".");
		uploadId.substring(index+1);
		// The ip extra is parsed as the stream JSON. A parse error is logged and execution goes on
		// with whatever mJSONObject already holds.
		String streamJsonStrFromServer = ip;
		System.out.println("openCamera参数="+streamJsonStrFromServer);
		try {
			mJSONObject=new JSONObject(streamJsonStrFromServer);
		} catch (JSONException e) {
			StringWriter sw=new StringWriter();
			e.printStackTrace(new PrintWriter(sw, true));
			LogUtil.Log(TAG,"openCamera JSONObject报错:"+sw.toString());
		}
		// Quality comes from the QUALITY extra, defaulting to Define.STREAM_QUALITY; video and
		// audio quality are fixed at 20.
		int quality=getIntent().getIntExtra("QUALITY",Define.STREAM_QUALITY);
		StreamingProfile.Stream stream = new StreamingProfile.Stream(mJSONObject);
		StreamingProfile mProfile = new StreamingProfile();
		mProfile.setQuality(quality).setStream(stream).setVideoQuality(
				20).setAudioQuality(20);
		System.out.println("画质 quality="+quality);
		setting = new CameraStreamingSetting();
		// Uses the back camera with continuous focus and a medium-size 16:9 preview.
		setting.setCameraId(Camera.CameraInfo.CAMERA_FACING_BACK)   //后置
				.setContinuousFocusModeEnabled(true)
				.setStreamingProfile(mProfile)
				.setCameraPrvSizeLevel(CameraStreamingSetting.PREVIEW_SIZE_LEVEL.MEDIUM)
				.setCameraPrvSizeRatio(CameraStreamingSetting.PREVIEW_SIZE_RATIO.RATIO_16_9);

		// The manager is built on the preview views, prepared with the setting, and only then
		// given this activity as its state listener. onResume, onPause and onDestroy forward to it
		// whenever it exists.
		mCameraStreamingManager = new CameraStreamingManager(this,afl,glSurfaceView);
		mCameraStreamingManager.onPrepare(setting);
		mCameraStreamingManager.setStreamingStateListener(this);
	}


	protected JSONObject mJSONObject;
	protected boolean mShutterButtonPressed = false;
	protected TextView mSatusTextView;
	protected String mStatusMsgContent;
	protected Button mShutterButton;
	private Button mTorchBtn;
	private Button mCameraSwitchBtn;
	private boolean mIsTorchOn = false;
	AspectFrameLayout afl;
	MyGLSurfaceView glSurfaceView;
	protected CameraStreamingManager mCameraStreamingManager;
	CameraStreamingSetting setting;

	/**
	 * Both setters post their work through runOnUiThread, so they can be called from any thread.
	 */
	protected void setShutterButtonPressed(final boolean pressed) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mShutterButtonPressed = pressed;
				mShutterButton.setPressed(pressed);
			}
		});
	}


	protected void setShutterButtonEnabled(final boolean enable) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mShutterButton.setFocusable(enable);
				mShutterButton.setClickable(enable);
				mShutterButton.setEnabled(enable);
			}
		});
	}

	protected void onShutterButtonClick() {
		// Removes any pending toggle before posting a new one 50 ms later, so clicks that come
		// close together cause a single flip. Two clicks 20 ms apart leave one message, due 70 ms
		// after the first click.
		mHandler.removeMessages(MSG_UPDATE_SHUTTER_BUTTON_STATE);
		mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_UPDATE_SHUTTER_BUTTON_STATE), 50);
	}
	
	private void setTorchEnabled(final boolean enabled) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String flashLightText = enabled ? LiveCameraActivity.this.getString(R.string.flash_light_off) : LiveCameraActivity.this.getString(R.string.flash_light_on);
				mTorchBtn.setText(flashLightText);
			}
		});
	}
	/**
	 * Maps each state code to a status string and acts on a few of them: 1 triggers the shutter
	 * toggle, which starts streaming without a tap; 3 posts the success event and starts the
	 * stream-id polling through playStream; 7 clears the pressed flag; 8 shows or hides the torch
	 * button according to its Boolean extra.
	 */
	public void onStateChanged(int state, Object extra) {
		switch (state) {
			case -1:
				mStatusMsgContent = getString(R.string.string_state_ready);
				break;
			case 2:
				mStatusMsgContent = getString(R.string.string_state_connecting);
				break;
			case 4:
				mStatusMsgContent = getString(R.string.string_state_ready);
				break;
			case 3:
				mStatusMsgContent = getString(R.string.string_state_streaming);
				EventBus.getDefault().post(true, "msg_start_record_success"); //开始录制 即连接成功
				playStream(null);   //播放视频
				break;
			case 5:
				mStatusMsgContent = getString(R.string.string_state_ready);
				break;
			case 0:
				mStatusMsgContent = getString(R.string.string_state_preparing);
				break;
			case 6:
				mStatusMsgContent = getString(R.string.string_state_netblocking);
				break;
			case 1:
				mStatusMsgContent = getString(R.string.string_state_ready);
				onShutterButtonClick();
				break;
			case 7: {
				mShutterButtonPressed = false;
				if (extra != null) {
					Log.i(TAG, "current camera id:" + extra);
				}
				Log.i(TAG, "camera switched");
				break;
			}
			case 8:
				if (extra != null) {
					final boolean isSupportedTorch = (Boolean) extra;
					Log.i(TAG, "isSupportedTorch=" + isSupportedTorch);
					if (isSupportedTorch) {
						mTorchBtn.setVisibility(View.VISIBLE);
					} else {
						mTorchBtn.setVisibility(View.GONE);
					}
				}
				break;
		}
		// The status text is set through runOnUiThread; an unhandled code leaves mStatusMsgContent
		// unchanged, so the previous text is shown again.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mSatusTextView.setText(mStatusMsgContent);
			}
		});
	}


	public void playStream(View view) {
		// Starts the receiveStreamId polling 500 ms later and drops the loading view. The
		// PStartStream command with Config.TASK_OPAQUE is sent only when Define.IS_CRTMP is set,
		// and its reply is only printed.
		mUiHandler.sendEmptyMessageDelayed(CHECK_VIDEO_START, 500);
		sendEmptyUiMessage(MSG_DISMISS_LOADING_DIALOG);
		if (Define.IS_CRTMP) {
			JSONObject json = new JSONObject();
			try
			{
				json.put("cmd", "PStartStream");
				json.put("titleinfo", com.renvemex.livevideo.help.live.Config.TASK_OPAQUE);
			} catch (JSONException e)
			{
				StringWriter sw=new StringWriter();
				e.printStackTrace(new PrintWriter(sw, true));
				System.out.println("PStartStream 报错 ="+sw.toString());
			}
			LogUtil.Log(TAG,"PStartStream json="+json.toString());
			forwardToPlug(json, new IDataListener()
			{
				public void onSuccess(Object data, int code, String msg)
				{
					String resultData=(String)data;
					try
					{
						JSONObject json=new JSONObject(resultData);
						String result=json.optString("result");
						String url=json.optString("url");
						System.out.println("PPlayStream 成功 result="+result+" url="+url);
					} catch (JSONException e)
					{
						StringWriter sw=new StringWriter();
						e.printStackTrace(new PrintWriter(sw, true));
						System.out.println("PPlayStream 失败"+sw.toString());
					}
				}

				public void onFailure(int code, String msg)
				{
					System.out.println("PPlayStream  失败");
				}
			});
		}

	}

	/**
	 * Sends the stopStream command through the same framing as PStartStream; the reply's result
	 * field is only printed.
	 */
	public void stopStream(View view) {
		JSONObject json = new JSONObject();
		try
		{
			json.put("cmd", "stopStream");
		} catch (JSONException e)
		{
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw, true));
			System.out.println("stopStream 报错 =" + sw.toString());
		}
		forwardToPlug(json, new IDataListener()
		{
			public void onSuccess(Object data, int code, String msg)
			{
				String resultData = (String) data;
				try
				{
					JSONObject json = new JSONObject(resultData);
					String result = json.optString("result");
					System.out.println("stopStream 成功 result=" + result);
				} catch (JSONException e)
				{
					StringWriter sw = new StringWriter();
					e.printStackTrace(new PrintWriter(sw, true));
					System.out.println("stopStream 失败" + sw.toString());
				}
			}

			public void onFailure(int code, String msg)
			{
				System.out.println("stopStream  失败");
			}
		});
	}

	/**
	 * Frames a command as the URI_FEATURE_REQUEST header, then the JSON text added as a parameter
	 * via stringTo32Byte, then a length value placed in front. The length counts the body plus 4,
	 * so a 100-byte body is prefixed with the value 104.
	 */
	private void forwardToPlug(JSONObject json,IDataListener listener){
		byte[] msg=BaseRequestService.getRequestHeader(MyUri.URI_FEATURE_REQUEST);   //playstream stopstream 命令
		msg=BaseRequestService.addParam(msg,BaseRequestService.stringTo32Byte(json.toString()));   //需要参数 json
		int length =msg.length+4;
		msg=BaseRequestService.byteMerger(BaseRequestService.intToByte(length),msg);
		service.forwardToPlug(msg, listener);
	}
	/**
	 * 截屏
	 */
	public void onClick_CaptureScreen() {
		// The capture runs 1.5 s later on the looper of the calling thread, so it must be called
		// from a thread with a looper.
		new Handler().postDelayed(new Runnable() {//1.5秒后进行截屏
			@SuppressLint("NewApi")
			public void run() {				
				//得到屏幕的大小
				View v=getWindow().getDecorView();   
				v.setDrawingCacheEnabled(true);
				v.buildDrawingCache();
				Bitmap tmp=v.getDrawingCache();
				Rect frame = new Rect();
				getWindow().getDecorView()
								.getWindowVisibleDisplayFrame(frame);
				// Crops the status bar off the top of the window drawing. With a 1080x1920 display
				// and a 72-pixel status bar, the bitmap starts at y 72 and is 1080x1848.
				int statusHeight = frame.top;
				Point outSize = new Point();
				getWindowManager().getDefaultDisplay().getSize(outSize);
				int width = outSize.x;
				int height = outSize.y;
				Bitmap bitmap = Bitmap.createBitmap(tmp, 0, statusHeight, width, height
								- statusHeight);
				v.destroyDrawingCache();
				LogUtil.Log(TAG,"目录="+Define.IMAGE_CACHE_PATH);
				try{
					// 保存bitmap文件
					File file = null;
					File filePath=new File(Define.IMAGE_CACHE_PATH);
					if(!filePath.exists()&&!filePath.isDirectory()){      
						System.out.println("//不存在 创建");  
						filePath.mkdirs();
					}else {
						System.out.println("//目录存在");
					}
					// createTempFile adds a generated part to the capture prefix, so each capture
					// gets a new file in the cache directory, which is created first if missing.
					file = File.createTempFile("capture", ".jpg", new File(Define.IMAGE_CACHE_PATH));
					FileOutputStream fos = new FileOutputStream(file);
					if (null != fos) {
						bitmap.compress(Bitmap.CompressFormat.PNG,
								90, fos);
						fos.flush();
						LogUtil.Log(TAG,"保存成功 file="+file.getAbsolutePath());
						// The saved path is posted on msg_take_picture_success, the tag that
						// takePictureSuccessMsg subscribes to and that starts the cover upload.
						EventBus.getDefault().post(file.getAbsolutePath(), "msg_take_picture_success");
					} else {
						LogUtil.Log(TAG,"保存失败 fos==null");
					}
					fos.close();
				}catch (IOException e) {
					StringWriter sw=new StringWriter();
					e.printStackTrace(new PrintWriter(sw, true));
					LogUtil.Log(TAG,"截屏失败="+sw.toString());
				}
			}  
		}, 1500);
	}

}
