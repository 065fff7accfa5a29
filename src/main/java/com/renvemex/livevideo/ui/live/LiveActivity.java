/*
 * Runs the broadcaster's side of a live stream. It configures the xpai recording Manager, then
 * waits for the stream id the recorder reports and looks up the matching OnlineVideoObject row in
 * Bmob by hashed_id. Once that row is found, it creates audience, like and chat rows and writes
 * their ids onto the video row. It then subscribes to real-time updates of those three rows to
 * refresh the viewer list and comments. Two handlers drive timing: the background one saves and
 * uploads cover snapshots; the UI one runs a 30 s start watchdog with one retry, periodic
 * snapshots and a 5 s poll for forced closure. Most exits go through finishLive, which stops
 * recording, opens LiveFinishActivity and unsubscribes.
 */
package com.renvemex.livevideo.ui.live;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobRealTimeData;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.GetListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;
import cn.bmob.v3.listener.ValueEventListener;
import cn.com.xpai.core.Manager;
import cn.com.xpai.core.RecordMode;

import com.bmob.BmobProFile;
import com.bmob.btp.callback.UploadListener;
import com.renvemex.component.activity.BaseWorkerFragmentActivity;
import com.renvemex.component.debug.HDLog;
import com.renvemex.component.dialog.ButtonDialog;
import com.renvemex.component.preference.AppPref;
import com.renvemex.livevideo.R;
import com.renvemex.livevideo.bean.bmob.AudienceListBmobObject;
import com.renvemex.livevideo.bean.bmob.ChatListBmobObject;
import com.renvemex.livevideo.bean.bmob.LikeListObject;
import com.renvemex.livevideo.bean.bmob.OnlineVideoObject;
import com.renvemex.livevideo.help.Define;
import com.renvemex.livevideo.help.live.Config;
import com.renvemex.livevideo.help.live.XPHandler;
import com.renvemex.livevideo.ui.login.UserManager;
import com.renvemex.livevideo.utils.CompressBitmapUtil;
import com.renvemex.livevideo.utils.LogUtil;
import com.renvemex.livevideo.utils.SDCardUtil;
import com.renvemex.livevideo.utils.ScreenUtil;
import com.renvemex.livevideo.utils.Utils;
import com.renvemex.livevideo.widget.LiveCommentView;
import com.renvemex.livevideo.widget.LiveTopBar;
import com.renvemex.livevideo.widget.seeingUsersView.SeeingUsersView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;
import org.simple.eventbus.Subcriber;

public class LiveActivity extends BaseWorkerFragmentActivity implements View.OnClickListener {
    private static String TAG = "LiveActivity";

    /**
     * UI-handler code that makes startLoadingView visible; initView posts it once.
     */
    private static final int MSG_SHOW_LOADING_DIALOG = 1;

    /**
     * UI-handler code that hides startLoadingView; it is sent when a stream id arrives and again
     * when the video row update finishes.
     */
    private static final int MSG_DISMISS_LOADING_DIALOG = 2;

    /**
     * Background-handler code carrying the signed cover URL from a finished upload to the step
     * that writes it onto the video row.
     */
    private static final int MSG_UPDATE_COVER_IMG = 3;

    /**
     * Background-handler code carrying the path of a camera snapshot to be decoded, compressed,
     * rotated, saved and possibly uploaded.
     */
    private static final int MSG_SAVE_PICTURE_BG = 4;

    /**
     * UI-handler watchdog code, first posted 30 s after onCreate. If recording has not been marked
     * successful, the first firing restarts the Manager and the second offers to leave.
     */
    private static final int MSG_SHOW_LOADING_FAIL_DIALOG = 5;
    //定时检测直播是否被强制关闭
    protected static final int AUTO_CHECK_LIVE = 878;

    /**
     * Exit confirmation dialog, built lazily by showExitDialog and reused on later Back presses.
     */
    private ButtonDialog buttonDialog;

    private Preview mPreview;

    private ImageView iwantliveFlip, iwantliveMute, iwantliveComplete;

    private FrameLayout mainView;

    private Context context;

    /**
     * Dialog for a failed retry; its button tears recording down and calls finish() directly,
     * without opening LiveFinishActivity.
     */
    private ButtonDialog startFialDialog;

    /**
     * Network failure dialog shown on a recording failure; it cannot be dismissed by Back or an
     * outside touch, so its button, which calls finishLive, is the only way out.
     */
    private ButtonDialog liveFialDialog;

    /**
     * Static, so it outlives this activity; the onCreate thread polls it every 500 ms, and
     * initParams resets it to false.
     */
    public static boolean IS_LOGIN = false;

    private LinearLayout startLoadingView;

    private TextView startLoadingText;

    /**
     * Stream id from the latest receiveStreamId call; MSG_UPDATE_COVER_IMG uses it to find the
     * video row by hashed_id.
     */
    private String mStreamId;

    /**
     * Created only in initData, so it stays null if the start sequence fails; finishLive checks
     * for that before unsubscribing.
     */
    BmobRealTimeData rtd;

    /**
     * Starts as the intent extra, is replaced by the queried row in receiveStreamId, and is
     * replaced again by every successful poll in startAutoCheck.
     */
    private OnlineVideoObject videoObject = null;

    /**
     * Keeps the object passed in the intent; an empty cover URL on it is what allows snapshots to
     * be uploaded as the cover.
     */
    private OnlineVideoObject videoObjectTemp = null;

    private OrientationEventListener orientationListener;

    /**
     * UI code that runs takePicture. It is first posted 3 s after the video row is found, then 30
     * s after each upload or update outcome.
     */
    private static final int MSG_TAKE_PICTURE = 0x1001;

    /**
     * Static path of the most recently saved compressed snapshot, overwritten on each save.
     */
    public static String TAKE_PICTURE_IMG_PATH = "";

    private RelativeLayout takePictureView;

    /**
     * Message 1 carries a stream id for a delayed receiveStreamId retry. Any other code, such as
     * the 0 sent by the login thread in onCreate, starts a thread that waits 500 ms and then asks
     * hideloading to hide live_loading.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                String streamId = (String) msg.obj;
                receiveStreamId(streamId);
            }
            else {
                // The wait happens on a separate thread so this handler is not blocked; views are
                // only touched back through hideloading.
                new Thread() {
                    public void run() {
                        super.run();
                        try {
                            sleep(500);
                            Message msg = new Message();
                            hideloading.sendMessage(msg);
                        }
                        catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    ;
                }
                        .start();
            }
        }
    };

    /**
     * Stops preview and recording only while the preview is running, so a message sent when idle
     * does nothing.
     */
    private Handler handleStop = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (Manager.isPreviewing()) {
                Manager.stopPreview();
                Manager.stopRecord();
            }
        }
    };

    /**
     * Runs on the thread that created the activity, so worker threads hide live_loading through it
     * instead of touching the view directly.
     */
    private Handler hideloading = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            live_loading.setVisibility(View.GONE);
        }
    };

    /**
     * Blurred cover shown behind the preview until the video row is found, then set to GONE.
     */
    ImageView ivBlurBg;

    /**
     * Intent extra; when it is not empty, its image is blurred into ivBlurBg.
     */
    String coverPath;

    //顶部title 观众列表 评论列表布局
    public LiveCommentView commentView;

    public SeeingUsersView usersView;

    public LiveTopBar topBarView;

    /**
     * rlTopbar is slid in and out by translationY rather than by visibility; a tap on rlTouch
     * toggles it.
     */
    RelativeLayout rlTopbar, rlTouch,rlComment;

    /**
     * Each of these three starts as the locally built object and is replaced by the row read back
     * from the server after its insert.
     */
    AudienceListBmobObject audience;

    ChatListBmobObject chatObject;

    LikeListObject likeObject;

    /**
     * Each flag is set by its own read-back callback; doUpdateVideo acts only once all three are
     * true, whatever order they arrive in.
     */
    boolean isAudienceIdOk, isChatIdOk, isLikeIdOk;

    // 倒计时结束后自动收起顶部栏
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Hides the bar only if it is still on screen, so a bar the user already hid is not
         * animated further up.
         */
        @Override
        public void onFinish() {
            if (checkIsVisible()) {
                hideTopbar();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

    }

    /**
     * At most one countdown runs, because startTimer cancels the previous one before creating a
     * new one.
     */
    TimeCount autoHideTimer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, because Android refuses window
        // features once content has been set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_live);
        coverPath = getIntent().getStringExtra("coverPath");
        videoObject = (OnlineVideoObject) getIntent().getSerializableExtra("OnlineVideoObject");
        // The extra is read before initView because initView and initRoomView use coverPath and
        // videoObject.
        videoObjectTemp = videoObject;

        context = this;
        initView();
        initManager();
        // Polls IS_LOGIN every 500 ms and loops until it turns true. It then sends one empty
        // message (code 0), which only leads to live_loading being hidden.
        new Thread() {
            public void run() {
                super.run();
                while (true) {
                    try {
                        sleep(500);
                        if (IS_LOGIN) {
                            Message msg = new Message();
                            handler.sendMessage(msg);
                            break;
                        }
                    }
                    catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();

        // Start watchdog: if IS_START_RECORD_SUCCESS is still false after 30 s, handleUiMessage
        // retries or gives up.
        mUiHandler.sendEmptyMessageDelayed(MSG_SHOW_LOADING_FAIL_DIALOG, 30 * 1000);
    }

    private void initView() {
        ivBlurBg = (ImageView) findViewById(R.id.iv_blur);
        if (!Utils.isEmpty(coverPath)) {
            setImageViewBlurBitmap(ivBlurBg, coverPath);
            LogUtil.Log(TAG, "有封面 coverPath=" + coverPath);
        }
        else {
            LogUtil.Log(TAG, "没封面");
        }
        mPreview = (Preview) findViewById(R.id.preview_view);
        // With both flags false, the camera surface stays behind the activity's window, so the
        // views laid over it remain visible.
        mPreview.setZOrderMediaOverlay(false);
        mPreview.setZOrderOnTop(false);
        iwantliveFlip = (ImageView) findViewById(R.id.iwantlive_flip);
        iwantliveMute = (ImageView) findViewById(R.id.iwantlive_mute);
        iwantliveComplete = (ImageView) findViewById(R.id.iwantlive_complete);
        iwantliveComplete.setOnClickListener(new CompleteListener());
        iwantliveFlip.setOnClickListener(new FlipListener());
        iwantliveMute.setOnClickListener(new MuteListener());

        live_loading = (TextView) findViewById(R.id.live_loading);
        startLoadingView = (LinearLayout) findViewById(R.id.live_start_loading);
        startLoadingText = (TextView) findViewById(R.id.live_start_loading_text);

        mainView = (FrameLayout) findViewById(R.id.live_main_layout);

        takePictureView = (RelativeLayout) findViewById(R.id.live_take_picture_layout);
        FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) takePictureView.getLayoutParams();
        p.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The height is the screen width times 53/69, multiplied first so integer division loses
        // only the final fraction; for example, a 1080 px width gives 57240 / 69 = 829 px.
        p.height = ScreenUtil.getWidth(this) * 53 / 69;
        takePictureView.setLayoutParams(p);

        initRoomView();
        sendEmptyUiMessage(MSG_SHOW_LOADING_DIALOG);
    }

    //房间操作初始化
    private void initRoomView() {
        // The comment view stays hidden until initData. All three widgets are first initialised
        // with the intent's object and then again in initData with the queried row. startTimer
        // begins the 10 s auto-hide.
        rlTouch = (RelativeLayout) findViewById(R.id.rl_touch);
        rlTouch.setOnClickListener(this);

        rlTopbar = (RelativeLayout) findViewById(R.id.rl_topbar);

        topBarView = (LiveTopBar) findViewById(R.id.common_title_bar);
        usersView = (SeeingUsersView) findViewById(R.id.seeing_users);
        commentView = (LiveCommentView) findViewById(R.id.live_comment);


        commentView.setVisibility(View.GONE);

        topBarView.init(videoObject, this);
        usersView.init(videoObject, this);
        commentView.init(videoObject, this);
        startTimer();

    }

    /*
     * 初始化房间数据
     */
    private void initData() {
        // Reached only from doUpdateVideo's success, when videoObject already holds the audience,
        // chat and like row ids that the subscriptions below need.
        LogUtil.Log(TAG, "初始化房间数据");
        commentView.setVisibility(View.VISIBLE);
        topBarView.init(videoObject, this);
        usersView.init(videoObject, this);
        commentView.init(videoObject, this);
        rtd = new BmobRealTimeData();
        // Only updateRow events are handled. The tableName picks which widget refreshes, and other
        // actions or tables are ignored.
        rtd.start(this, new ValueEventListener() {
            @Override
            public void onDataChange(JSONObject data) {

                LogUtil.Log(TAG, "comment onDataChange(" + data.optString("action") + ")数据：" + data);

                String action = data.optString("action");
                String tableName = data.optString("tableName");
                if ("updateRow".equals(action)) {
                    JSONObject object = data.optJSONObject("data");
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

            @Override
            public void onConnectCompleted() {
                LogUtil.Log(TAG, "连接成功:" + rtd.isConnected());

                // Subscriptions are made only after the connection reports success, one per row id
                // written by doUpdateVideo.
                if (rtd.isConnected()) {
                    rtd.subRowUpdate("AudienceListBmobObject", videoObject.getAudienceListObjectId());
                    rtd.subRowUpdate("ChatListBmobObject", videoObject.getChatListObjectId());
                    rtd.subRowUpdate("LikeListObject", videoObject.getLikeListObjectId());
                }
            }
        });
        mUiHandler.sendEmptyMessageDelayed(AUTO_CHECK_LIVE, 3000);
        pf.putBoolean("subscribe_has_create", false);
    }

    @Override
    public void onClick(View v) {
        // Taps on the touch layer or the comment view both toggle the top bar; other ids fall
        // through and are ignored.
        switch (v.getId()) {
            case R.id.rl_touch:
                toggle(0);
                break;
            case R.id.live_comment:
                LogUtil.Log(TAG, "onClick R.id.live_comment");
                toggle(0);
                break;

        }

    }

    /**
     * Also reachable through the event bus under this tag. The int argument is ignored, and the
     * current state is read from the bar's on-screen position rather than its visibility.
     */
    @Subcriber(tag = "title_bar_toggle")
    public void toggle(int tag) {
        if (checkIsVisible()) {
            hideTopbar();
        }
        else {
            showTopbar();
        }
    }

    /**
     * Slides the bar from its own height above its place down to 0 over 500 ms; for example, a 120
     * px bar moves from -120 to 0. It then restarts the timer, so the bar stays for 10 s after
     * each show.
     */
    private void showTopbar() {
        LogUtil.Log(TAG, "toggle 显示");

        rlTopbar.requestFocus();
        rlTopbar.setVisibility(View.VISIBLE);
        ObjectAnimator anim = ObjectAnimator.ofFloat(rlTopbar, "TranslationY", -topBarView.getHeight(), 0);
        anim.setDuration(500);
        anim.addListener(new AnimatorListenerAdapter() {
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

        startTimer();

    }

    /**
     * Cancels any running countdown first, so that repeated shows extend the visible time instead
     * of stacking hides. The countdown is 10000 ms, and its 1000 ms ticks do nothing.
     */
    public void startTimer() {

        if (autoHideTimer != null) {
            autoHideTimer.cancel();
            autoHideTimer = null;
        }
        autoHideTimer = new TimeCount(10000, 1000);
        autoHideTimer.start();
    }

    /**
     * Moves the bar up by its height and leaves its visibility at VISIBLE, so the hidden state is
     * a position above the window. It does not restart the timer.
     */
    private void hideTopbar() {
        LogUtil.Log(TAG, "toggle 收起");
        ObjectAnimator anim = ObjectAnimator.ofFloat(rlTopbar, "TranslationY", 0, -topBarView.getHeight());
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
    }

    /**
     * The bar counts as visible only when its top in the window is below 0; for example, y = 60 is
     * shown, while after hideTopbar it ends at or above 0.
     */
    private boolean checkIsVisible() {
        int[] location = new int[2];
        rlTopbar.getLocationInWindow(location);
        if (location[1] > 0) {
            return true;
        }
        return false;
    }

    /**
     * Logs the bar's window position and visibility after each animation and changes nothing.
     */
    private void getTopbarLocation() {
        int[] location = new int[2];
        rlTopbar.getLocationInWindow(location);
        LogUtil.Log(TAG, "rlTopbar x坐标=" + location[0] + " y坐标=" + location[1] + " rlTopbar.getVisibility" + rlTopbar.getVisibility());
   }

    /**
     * Asks the XPHandler singleton to start recording by posting its START_RECORD message.
     */
    public void startlive() {
        Message msg = new Message();
        msg.what = XPHandler.START_RECORD;
        XPHandler.getInstance().sendMessage(msg);
    }

    /**
     * XPHandler is registered before Manager.init, which is given its instance, and all capture
     * settings come before initNet. The watchdog calls this again on its retry after deInit.
     */
    public void initManager() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        XPHandler.IS_FINISH_RECORD = false;
        XPHandler.register(this);
        if (Manager.init(this, XPHandler.getInstance()) != 0) {
            Log.e(TAG, "manager init failed");
        }

        Manager.forceAuthenMode(2);  //设置鉴权模式
        Manager.setVideoFpsRange(40, 80);  //设置录制帧率范围，即录制的时候每秒获取图像帧率的上下限
        Manager.setNetTimeout(Config.netTimeout);

        // A stored resolution from an earlier run is reused. If either side is 0, a new one is
        // chosen from the supported list below.
        Config.videoWidth = AppPref.getInstance().getInt("video_resolutions_width", 0);
        Config.videoHeight = AppPref.getInstance().getInt("video_resolutions_height", 0);

        if (Config.videoWidth == 0 || Config.videoHeight == 0) {
            final List<Manager.Resolution> res_list = Manager.getSupportedVideoResolutions();
            if (res_list != null && res_list.size() > 0) {
                // Only the first and last entries are compared, and the wider one wins; for
                // example, with 1920x1080 first and 640x480 last, 1920x1080 is used and saved.
                Manager.Resolution res1 = res_list.get(0);
                Manager.Resolution res2 = res_list.get(res_list.size() - 1);
                if (res2.width > res1.width) {
                    Config.videoWidth = res2.width;
                    Config.videoHeight = res2.height;
                }
                else {
                    Config.videoWidth = res1.width;
                    Config.videoHeight = res1.height;
                }
                AppPref.getInstance().putInt("video_resolutions_width", Config.videoWidth);
                AppPref.getInstance().putInt("video_resolutions_height", Config.videoHeight);

                HDLog.d("hdtvdev", "Config.videoWidth =" + Config.videoWidth + " Config.videoHeight =" + Config.videoHeight);
            }
            else {
                // With no supported list, both sizes stay 0 and are still passed to setPreviewSize
                // and setVideoResolution.
                Log.e(TAG, "cannot get supported resolutions");
            }
        }
        Manager.setPreviewSize(Config.videoWidth, Config.videoHeight);
        HDLog.d("hdtvdev", "Config.videoWidth = " + Config.videoWidth + " ---Config.videoHeight = " + Config.videoHeight);
        Manager.setVideoResolution(Config.videoWidth, Config.videoHeight);
        Manager.setDescentFpsParam(10240, 300);  //降帧率参数
        Manager.updateOrientation(90);  //App默认界面为竖屏，调整录制方向
        if (!Manager.forcePortrait(true)) {
            HDLog.d("hdtvdev","force portrait record fail");
        }
        // The port string goes through Integer.valueOf, which throws NumberFormatException if it
        // is not numeric. The timeout is multiplied by 1000 here but passed as is to
        // setNetTimeout, so 10 becomes 10000.
        Manager.initNet(Config.mvHost, Integer.valueOf(Config.mvPort), Config.netTimeout * 1000, Config.serviceCode, 0);
    }

    /**
     * Resets the static start state so the next attempt begins fresh: not logged in, three connect
     * and three login retries, not retrying. It runs on every teardown, including the watchdog's
     * retry.
     */
    public void initParams() {
        IS_LOGIN = false;
        Config.retryConnectTimes = 3;
        Config.retryLoginTimes = 3;
        IS_RETRY = false;
    }

    /**
     * Handles messages sent through sendBackgroundMessage and mBackgroundHandler: saving
     * snapshots, and writing the cover URL onto the video row.
     */
    @Override
    protected void handleBackgroundMessage(Message msg) {
        switch (msg.what) {
            case MSG_SAVE_PICTURE_BG: {
                String outPath = (String) msg.obj;

                // The snapshot is decoded, compressed and rotated by 90 degrees before saving,
                // matching the portrait recording set by updateOrientation(90).
                Bitmap bitmap = CompressBitmapUtil.decodeFile(outPath);
                bitmap = CompressBitmapUtil.compressImage(bitmap);
                bitmap=CompressBitmapUtil.rotaingImage(90,bitmap);

                // The millisecond timestamp gives each save its own file name, so earlier
                // snapshots are not overwritten.
                String imgPath = SDCardUtil.COVER_IMAGE_FOLDER + System.currentTimeMillis() + ".jpg";
                CompressBitmapUtil.saveBitmap(imgPath, bitmap);
                TAKE_PICTURE_IMG_PATH = imgPath;

                // Upload happens only when the intent's object had no cover. If it had one,
                // MSG_TAKE_PICTURE is never re-posted, so only a single snapshot is taken.
                if (videoObjectTemp != null && TextUtils.isEmpty(videoObjectTemp.getCoverImageUrl())) {
                    BmobProFile.getInstance(this).upload(imgPath, new UploadListener() {

                        @Override
                        public void onSuccess(String fileName, String url) {
                            // The upload result becomes a signed URL, which is handed to
                            // MSG_UPDATE_COVER_IMG on the background handler.
                            String imgUrl = BmobProFile.getInstance(LiveActivity.this)
                                    .signURL(fileName, url, Define.BMOB_ACCESS_KEY, 0, null);
                            Message message = new Message();
                            message.what = MSG_UPDATE_COVER_IMG;
                            message.obj = imgUrl;
                            mBackgroundHandler.sendMessage(message);
                            HDLog.d("hdtvdev","上传后得到的图片url="+imgUrl);
                        }

                        @Override
                        public void onError(int statuscode, String errormsg) {
                        	// A failed upload still schedules the next snapshot, so the cover
                        	// attempts continue every 30 s.
                        	mUiHandler.sendEmptyMessageDelayed(MSG_TAKE_PICTURE, 30 * 1000);
                        }

						//图片上传的进度
                        @Override
                        public void onProgress(int ratio) {
                        }
                    });
                }
            }
                break;
            case MSG_UPDATE_COVER_IMG:
                // Looks up the video row by the current stream id and writes the URL onto the
                // first match. Every outcome schedules the next snapshot in 30 s, except a
                // successful query with no rows, which ends the cycle.
                final String imgUrl = (String) msg.obj;
                BmobQuery<OnlineVideoObject> bmobQuery = new BmobQuery<>();
                bmobQuery.addWhereEqualTo("hashed_id", mStreamId);

                bmobQuery.findObjects(this, new FindListener<OnlineVideoObject>() {
                    @Override
                    public void onError(int errorCode, String errorMsg) {
                    	mUiHandler.sendEmptyMessageDelayed(MSG_TAKE_PICTURE, 30 * 1000);
                    }

                    @Override
                    public void onSuccess(List<OnlineVideoObject> list) {
                        if (!Utils.listIsNullOrEmpty(list)) {
                            OnlineVideoObject video = list.get(0);
                            video.setCoverImageUrl(imgUrl);
                            HDLog.d("hdtvdev","更新图片url=");
                            video.update(LiveActivity.this, video.getObjectId(), new UpdateListener() {
                                @Override
                                public void onSuccess() {
                                    mUiHandler.sendEmptyMessageDelayed(MSG_TAKE_PICTURE, 30 * 1000);
                                    HDLog.d("hdtvdev","更新图片url成功");
                                }

                                @Override
                                public void onFailure(int errorCode, String errorMsg) {
                                	mUiHandler.sendEmptyMessageDelayed(MSG_TAKE_PICTURE, 30 * 1000);
                                }
                            });
                        }
                    }
                });

                break;
        }
    }

    /**
     * Acts only while the preview runs. It starts with the first supported picture size and
     * switches to the first later size whose width is at most 640, then stops; for example, 1920,
     * 1280, 640, 320 gives 640.
     */
    private void takePicture() {
        boolean support_take_picture = false;
        Camera.Size picSize = null;
        if (Manager.isPreviewing()) {
            if (!support_take_picture) {
                List<Camera.Size> size_list = Manager.getSupportedPictureSizes();
                if (size_list != null) {
                    for (int i = 0; i < size_list.size(); i++) {
                        Camera.Size pic_size = size_list.get(i);
                        HDLog.d("hdtvdev", String.format("support picture size :%dx%d", pic_size.width, pic_size.height));
                        if (picSize == null) {
                            picSize = pic_size;
                        }
                        else if (pic_size.width <= 640) {
                            picSize = pic_size;
                            break;
                        }
                    }
                }
                else {
                    Log.w(TAG, "Can't supported take picture");
                }
            }
            if (picSize != null) {
                // The file goes into COVER_IMAGE_FOLDER, and its path comes back through the
                // msg_take_picture_success event.
                Manager.takePicture(SDCardUtil.COVER_IMAGE_FOLDER, picSize.width, picSize.height);
            }
        }
    }

    // 拍照成功的事件
    @Subcriber(tag = "msg_take_picture_success")
    private void takePictureSuccessMsg(String picPath) {
        // Moves the snapshot path to the background handler so that decoding and compressing
        // happen there.
        Message message = new Message();
        message.what = MSG_SAVE_PICTURE_BG;
        message.obj = picPath;
        sendBackgroundMessage(message);
        HDLog.d("hdtvdev","拍照生成的路径="+picPath);
    }

    // 录制失败的事件
    @Subcriber(tag = "msg_start_record_fail")
    private void startRecordFailMsg(boolean b) {
        // Also called directly by FlipListener when restarting recording fails. The dialog is
        // built once and shown only if it is not already showing and the activity is not
        // finishing.
        HDLog.d("hdtvdev", "XPHandler_网络连接失败——消息收到");
        HDLog.d("hdtvdev", "XPHandler_网络连接失败——网络优化停止消息");
        if (liveFialDialog == null) {
            liveFialDialog = new ButtonDialog(this);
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
        if (!liveFialDialog.isShowing() && !isFinishing()) {
            liveFialDialog.show();
        }
    }

    /**
     * Loading text over the preview, hidden either by the record-success event or 500 ms after
     * login.
     */
    private TextView live_loading;

    // 开始录制的事件
    @Subcriber(tag = "msg_start_record_success")
    private void startRecordMsg(boolean b) {
        live_loading.setVisibility(View.GONE);
    }


    /**
     * Static flag set once the video row is found, checked by the start watchdog and reset in
     * onDestroy.
     */
    public static boolean IS_START_RECORD_SUCCESS = false;

    /**
     * Static flag, true after the watchdog's first restart; the next watchdog firing then shows
     * startFialDialog instead of restarting again.
     */
    public static boolean IS_RETRY = false;

    // 收到流ID的事件
    @Subcriber(tag = "msg_stream_id_notify")
    private void receiveStreamId(String streamId) {
        // Called both by the stream id event and by handler code 1 retries. It hides the loading
        // view on every call, even before the row is found.
        sendEmptyUiMessage(MSG_DISMISS_LOADING_DIALOG);
        mStreamId = streamId;
        BmobQuery<OnlineVideoObject> bmobQuery = new BmobQuery<>();
        bmobQuery.addWhereEqualTo("hashed_id", streamId);
        LogUtil.Log(TAG, "startRecordMsg streamId=" + streamId);
        bmobQuery.findObjects(this, new FindListener<OnlineVideoObject>() {
            public void onSuccess(List<OnlineVideoObject> list) {
                if (!Utils.listIsNullOrEmpty(list)) {
                    HDLog.d("hdtvdev", "streamId查询成功");
                    ivBlurBg.setVisibility(View.GONE);
                    // The first cover snapshot is scheduled 3 s after the row is found, and the
                    // watchdog is satisfied from this point.
                    mUiHandler.sendEmptyMessageDelayed(MSG_TAKE_PICTURE, 3 * 1000);
                    IS_START_RECORD_SUCCESS = true;
                    videoObject = list.get(0);
                    LogUtil.Log(TAG, "查询成功");
                    audience = new AudienceListBmobObject();
                    audience.setAuthorObjectId(UserManager.getUserId());

                    List<BmobObject> listaudience = new ArrayList<BmobObject>();
                    listaudience.add(audience);
                    // The audience, like and chat rows are inserted at the same time, and their
                    // callbacks can arrive in any order. Each one reads back the most recently
                    // created row of its table by this user (limit 1, newest createdAt first), stores that
                    // objectId on videoObject, sets its flag and calls doUpdateVideo. Any failure
                    // leaves the live.
                    audience.insertBatch(LiveActivity.this, listaudience, new SaveListener() {
                        @Override
                        public void onSuccess() {
                            BmobQuery<AudienceListBmobObject> query = new BmobQuery<>();
                            query.addWhereEqualTo("authorObjectId", UserManager.getUserId());
                            query.setLimit(1);
                            query.order("-createdAt");
                            query.findObjects(LiveActivity.this, new FindListener<AudienceListBmobObject>() {
                                @Override
                                public void onError(int errorCode, String errorMsg) {
                                    showToast(R.string.start_live_fail);
                                    finishLive();
                                }

                                @Override
                                public void onSuccess(List<AudienceListBmobObject> results) {
                                    if (!Utils.listIsNullOrEmpty(results)) {
                                        audience = results.get(0);
                                        LogUtil.Log(TAG, "AudienceListBmobObject 插入 id=" + audience.getObjectId());
                                        videoObject.setAudienceListObjectId(audience.getObjectId());
                                        isAudienceIdOk = true;
                                        doUpdateVideo();
                                    }

                                }
                            });
                        }

                        @Override
                        public void onFailure(int arg0, String arg1) {
                            showToast(R.string.start_live_fail);
                            finishLive();
                            LogUtil.Log(TAG, "AudienceListBmobObject 插入失败 arg1=" + arg1);

                        }
                    });
                    likeObject = new LikeListObject();
                    likeObject.setAuthorObjectId(UserManager.getUserId());

                    List<BmobObject> listLike = new ArrayList<>();
                    listLike.add(likeObject);
                    likeObject.insertBatch(LiveActivity.this, listLike, new SaveListener() {
                        @Override
                        public void onSuccess() {
                            BmobQuery<LikeListObject> query = new BmobQuery<>();
                            query.addWhereEqualTo("authorObjectId", UserManager.getUserId());
                            query.setLimit(1);
                            query.order("-createdAt");
                            query.findObjects(LiveActivity.this, new FindListener<LikeListObject>() {
                                @Override
                                public void onError(int errorCode, String errorMsg) {
                                    showToast(R.string.start_live_fail);
                                    finishLive();
                                }

                                @Override
                                public void onSuccess(List<LikeListObject> results) {
                                    if (!Utils.listIsNullOrEmpty(results)) {
                                        likeObject = results.get(0);
                                        LogUtil.Log(TAG, "LikeListObject 插入 id=" + likeObject.getObjectId());
                                        videoObject.setLikeListObjectId(likeObject.getObjectId());
                                        isLikeIdOk = true;
                                        doUpdateVideo();
                                    }
                                }
                            });

                        }

                        @Override
                        public void onFailure(int arg0, String arg1) {
                            showToast(R.string.start_live_fail);
                            finishLive();
                            LogUtil.Log(TAG, "LikeListObject 插入失败 arg1=" + arg1);

                        }
                    });
                    chatObject = new ChatListBmobObject();
                    chatObject.setAuthorObjectId(UserManager.getUserId());

                    List<BmobObject> listChat = new ArrayList<BmobObject>();
                    listChat.add(chatObject);
                    chatObject.insertBatch(LiveActivity.this, listChat, new SaveListener() {
                        @Override
                        public void onSuccess() {
                            BmobQuery<ChatListBmobObject> query = new BmobQuery<>();
                            query.addWhereEqualTo("authorObjectId", UserManager.getUserId());
                            query.setLimit(1);
                            query.order("-createdAt");
                            query.findObjects(LiveActivity.this, new FindListener<ChatListBmobObject>() {
                                @Override
                                public void onError(int errorCode, String errorMsg) {
                                    showToast(R.string.start_live_fail);
                                    finishLive();
                                }

                                @Override
                                public void onSuccess(List<ChatListBmobObject> results) {
                                    if (!Utils.listIsNullOrEmpty(results)) {
                                        chatObject = results.get(0);
                                        LogUtil.Log(TAG, "ChatListBmobObject 插入 id=" + chatObject.getObjectId());
                                        videoObject.setChatListObjectId(chatObject.getObjectId());
                                        isChatIdOk = true;
                                        doUpdateVideo();
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFailure(int arg0, String arg1) {
                            showToast(R.string.start_live_fail);
                            finishLive();
                            LogUtil.Log(TAG, "ChatListBmobObject 插入失败 arg1=" + arg1);

                        }
                    });
                }
                else {
                    // The recorder can report the id before the row is visible, so the query is
                    // repeated every 500 ms until a row appears, as long as the activity is not
                    // destroyed.
                    Message msg = handler.obtainMessage();
                    msg.what = 1;
                    msg.obj = streamId;
                    if (!LiveActivity.this.isDestroyed()) {
                        handler.sendMessageDelayed(msg, 500);
                        LogUtil.Log(TAG, "查询无此数据 500后重试");
                        HDLog.d("hdtvdev", "streamId查询无此数据");
                    }
                }
            }

            @Override
            public void onError(int arg0, String arg1) {
                // A query error is only logged and not retried; IS_START_RECORD_SUCCESS stays
                // false, so the watchdog handles it.
                LogUtil.Log(TAG, "查询异常");
                HDLog.d("hdtvdev", "streamId查询异常");
            }
        });

    }

    private void doUpdateVideo() {
        // Only the last of the three read-back callbacks gets past this check, so the video row is
        // updated once, with all three ids and the classify value.
        if (isChatIdOk && isLikeIdOk && isAudienceIdOk) {
            videoObject.setClassify(Define.VIDEO_CLASSIFY);
            videoObject.update(this, videoObject.getObjectId(), new UpdateListener() {
                @Override
                public void onSuccess() {
                    // Only after the row carries the three list ids does initData subscribe to
                    // them and start the forced-close polling.
                    sendEmptyUiMessage(MSG_DISMISS_LOADING_DIALOG);
                    HDLog.d("hdtvdev", "streamId更新成功");
                    LogUtil.Log(TAG, "插入audienceId likeId chatId成功");
                    initData();
                }

                @Override
                public void onFailure(int arg0, String arg1) {
                    sendEmptyUiMessage(MSG_DISMISS_LOADING_DIALOG);
                    sendEmptyUiMessage(MSG_DISMISS_LOADING_DIALOG);
                    showToast(R.string.start_live_fail);
                    finishLive();
                    LogUtil.Log(TAG, "插入audienceId likeId chatId失败 arg1=" + arg1);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it always goes through the confirmation dialog.
        showExitDialog();
    }

    private void finishLive() {
        // Several failures of the same start can each call this; the first one leaves the live.
        if (isFinishing()) {
            return;
        }
        // Recording teardown sits in a try so that an exception from the Manager cannot stop
        // navigation to the finish screen.
        XPHandler.IS_FINISH_RECORD = true;
        try {
            Manager.stopRecord();
            Manager.deInit();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        initParams();
        dismissLoadingDialog();
        Intent intent = new Intent(this, LiveFinishActivity.class);
        // LiveFinishActivity receives the latest videoObject, which may be the copy refreshed by
        // startAutoCheck.
        intent.putExtra(Define.LIVE_BUNDLE, videoObject);
        startActivity(intent);
        // Unsubscribing happens only if initData created a connection and it is still open;
        // otherwise this step is skipped.
        if (rtd != null && rtd.isConnected()) {
            rtd.unsubRowUpdate("AudienceListBmobObject", videoObject.getAudienceListObjectId());
            rtd.unsubRowUpdate("ChatListBmobObject", videoObject.getChatListObjectId());
            rtd.unsubRowUpdate("LikeListObject", videoObject.getLikeListObjectId());
        }
        finish();
    }

    /**
     * Pending watchdog, snapshot and live-check messages are removed so they do not fire after
     * destroy. The success flag is static and would otherwise carry over to the next LiveActivity.
     */
    @Override
    protected void onDestroy() {

        mUiHandler.removeMessages(MSG_SHOW_LOADING_FAIL_DIALOG);
        mUiHandler.removeMessages(MSG_TAKE_PICTURE);
        mUiHandler.removeMessages(AUTO_CHECK_LIVE);
        IS_START_RECORD_SUCCESS = false;
        super.onDestroy();
        // Runs on every destroy, after super.onDestroy, including after finishLive has already
        // deinitialised the Manager.
        Manager.disconnect();
    }

    private void showExitDialog() {
        // Built once with confirm and cancel buttons; confirming calls finishLive, and the dialog
        // is never shown twice at once or while finishing.
        if (buttonDialog == null) {
            buttonDialog = new ButtonDialog(this);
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
        if (!buttonDialog.isShowing() && !isFinishing()) {
            buttonDialog.show();
        }
    }


    @Override
    protected void handleUiMessage(Message msg) {
        switch (msg.what) {
            case MSG_SHOW_LOADING_DIALOG:
                startLoadingView.setVisibility(View.VISIBLE);
                break;
            case MSG_DISMISS_LOADING_DIALOG:
                startLoadingView.setVisibility(View.GONE);
                break;
            case MSG_TAKE_PICTURE:
                takePicture();
                break;
            case MSG_SHOW_LOADING_FAIL_DIALOG:
                // Nothing happens once recording has been marked successful, so a late watchdog is
                // harmless.
                if (!IS_START_RECORD_SUCCESS) {
                    if (IS_RETRY) {
                        if (startFialDialog == null) {
                            startFialDialog = new ButtonDialog(this);
                            startFialDialog.setContent(R.string.network_is_exception);
                            startFialDialog.setPositiveButtonText(R.string.live_back_mainpage);
                            startFialDialog.setShowSingleBtn();
                            startFialDialog.setBackBtnDisable(true);
                            startFialDialog.setCanceledOnTouchOutside(false);
                            startFialDialog.setPositiveButtonClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // This path calls finish() without opening LiveFinishActivity
                                    // and without unsubscribing, which is safe here only because
                                    // initData never ran.
                                    XPHandler.IS_FINISH_RECORD = true;
                                    Manager.stopRecord();
                                    Manager.deInit();
                                    initParams();
                                    finish();
                                }
                            });
                        }
                        if (!startFialDialog.isShowing() && !isFinishing()) {
                            startFialDialog.show();
                        }
                    }
                    else {
                        // First failure: tear down, reset with initParams, pause 3 s, switch to
                        // software audio and video mode, re-init, then try again. IS_RETRY is set
                        // after initParams because initParams clears it.
                        XPHandler.IS_FINISH_RECORD = true;
                        Manager.stopRecord();
                        Manager.deInit();
                        initParams();
                        try {
                            Thread.sleep(3000);
                        }
                        catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        startLoadingText.setText(R.string.starting_live_retry);
                        Config.recordMode = RecordMode.SwAudioAndVideo;
                        initManager();
                        XPHandler.IS_FINISH_RECORD = false;
                        IS_RETRY = true;
                        // The second watchdog fires 10 * 1000 + 5 * 1000 = 15000 ms later.
                        mUiHandler.sendEmptyMessageDelayed(MSG_SHOW_LOADING_FAIL_DIALOG, 10 * 1000 + 5 * 1000);
                    }
                }
                break;
            default:
                break;
            case AUTO_CHECK_LIVE:
                // The periodic forced-close check; startAutoCheck posts the next one itself.
                startAutoCheck();
                break;

        }
    }

    /**
     * Event-bus exit request; the boolean is ignored, and the same confirmation as Back is shown.
     */
    @Subcriber(tag = "msg_live_page_exit")
    private void recordFinishedMsg(boolean b) {
        // 用户点击退出录像键
        showExitDialog();
    }

    public class FlipListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Switches to the camera after the current one in the Manager's list, wrapping to the
            // first; for example, with BACK and FRONT and FRONT current, the iterator runs out and
            // BACK is chosen.
            List<Manager.CameraID> list = Manager.inQuireCameras();
            // With no cameras, or only the current one, there is nothing to switch to.
            if (list.size() == 0 || (list.size() == 1 && list.get(0) == Manager.getCurrentCameraId())) {
                return;
            }

            Manager.CameraID new_id;
            Iterator<Manager.CameraID> it = list.iterator();
            while (it.hasNext()) {
                Manager.CameraID id = it.next();
                if (id == Manager.getCurrentCameraId()) {
                    break;
                }
            }
            if (it.hasNext()) {
                new_id = it.next();
            }
            else {
                // Reached when the current camera is last in the list or not in it at all; the
                // first camera is used in both cases.
                new_id = list.get(0);
            }
            Log.i(TAG, "switch camera to " + new_id.toString());

            // Recording is stopped before the camera id changes and restarted afterwards. The
            // bitrate passed is Config.videoBitRate times 1024, so 500 gives 512000. A failed
            // restart shows the recording failure dialog instead of the flip toast.
            Manager.stopRecord();
            Manager.setCameraId(new_id);
            if (!Manager.startRecord(Config.recordMode, Config.videoBitRate * 1024, false, false, Config.OUTPUT_TAG, Config.TASK_OPAQUE)) {
                startRecordFailMsg(true);
                return;
            }
            Toast toast = Toast.makeText(getApplicationContext(), "flip", Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    public class MuteListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Only logs the Manager's current uploading speed and changes nothing else.
            HDLog.d("hdtvdev", "Manager.getUploadingSpeed() = " + Manager.getUploadingSpeed());
        }
    }

    public class CompleteListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Only logs the number of bytes sent so far and changes nothing else.
            HDLog.d("hdtvdev", "当前发送字节 = " + Manager.getBytesSent());
        }
    }


    /**
     * Re-arms itself before querying, so a failed or slow query does not stop the 5 s polling. It
     * first runs 3 s after initData, and onDestroy removes the pending check.
     */
    private void startAutoCheck() {
        // Re-arming happens here, before the query, on every run.
        mUiHandler.sendEmptyMessageDelayed(AUTO_CHECK_LIVE, 5000);

        // Fetched without the cache, so the state reflects the server rather than a stored copy.
        OnlineVideoObject.objectWithObjectIdWithoutCache(videoObject.getObjectId(), new GetListener<OnlineVideoObject>() {
            @Override
            public void onSuccess(OnlineVideoObject onlineVideoObject) {
                videoObject = onlineVideoObject;
                // 状态3表示直播被强制关闭
                if (videoObject.getState() == 3) {
                    LogUtil.Log(TAG, "强制中止直播");
                    // The live is closed only while isOnScreen is true; otherwise the next poll 5
                    // s later checks again.
                    if (isOnScreen) {
                        showToast(R.string.live_report_force_close);
                        finishLive();
                    }
                }
            }

            // Failures are ignored because the already re-armed poll will query again.
            @Override
            public void onFailure(int i, String s) {

            }
        });
    }
}
