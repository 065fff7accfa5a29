/*
 * Shows the end-of-broadcast screen: it binds the views, reads the OnlineVideoObject passed in the
 * intent and refetches it to fill the audience, chat and like counts. The background image is set
 * once just before the first draw, then blurred through a background message, and the blurred
 * bitmap comes back through mUiHandler to handleUiMessage, which puts it on mBgImg. The share
 * button opens a share dialog chosen by Define.IS_FOREIGN_VERSION. On stop, the record's objectId
 * is posted on EventBus under "my_live_finish".
 */
package com.renvemex.livevideo.ui.live;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bmob.v3.listener.GetListener;

import com.renvemex.component.activity.BaseWorkerFragmentActivity;
import com.renvemex.livevideo.R;
import com.renvemex.livevideo.bean.bmob.OnlineVideoObject;
import com.renvemex.livevideo.help.Define;
import com.renvemex.livevideo.ui.share.ShareUtil;
import com.renvemex.livevideo.utils.CompressBitmapUtil;
import com.renvemex.livevideo.utils.FileUtil;
import com.renvemex.livevideo.utils.ImageUtil;
import com.renvemex.livevideo.utils.LogUtil;

import org.simple.eventbus.EventBus;

/**
 * 
 * 功能描述：结束直播界面
 */
public class LiveFinishActivity extends BaseWorkerFragmentActivity implements View.OnClickListener{

	protected static final String TAG = "LiveFinishActivity";
	private static final int MSG_SETTING_BG = 1;
	private static final int MSG_SETTING_BG_SUCCESS = 2;
	
	private LinearLayout mPageView = null;
	private TextView mBackBtn = null;
	private TextView mTitleText = null;
	private TextView mCallFriendBtn = null;
	private ImageView mBgImg = null;
	private TextView tvAudience;
	private TextView tvSpeak;
	private TextView tvLike;
	OnlineVideoObject videoObject;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_live_finish);
		// initView must run before initData and before the listener below, because both use the
		// views it binds.
		initView();
		initData();
		
		// One-shot hook: it fills the image as the view is about to draw, builds its drawing cache
		// and removes itself so it does not repeat every frame. It then requests the blur and
		// returns true so the draw goes ahead.
		mBgImg.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
            	LogUtil.Log(TAG, "onPreDraw");
            	// Uses the photo saved by the camera screen when that file exists, and the bundled
            	// default background otherwise.
            	if (FileUtil.isExist(LiveCameraActivity.TAKE_PICTURE_IMG_PATH)) {
            		mBgImg.setImageBitmap(CompressBitmapUtil.decodeFile(LiveCameraActivity.TAKE_PICTURE_IMG_PATH));
            	} else {
            		mBgImg.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.search_bg));
            	}
            	// This drawing cache is what handleBackgroundMessage reads with getDrawingCache,
            	// so it must be built before the message is sent.
            	mBgImg.buildDrawingCache();
                mBgImg.getViewTreeObserver().removeOnPreDrawListener(this);
                sendEmptyBackgroundMessage(MSG_SETTING_BG);
                return true;
            }
        });
	}
	
	private void initData(){
		// Assumes the launching intent carries extras; a null bundle throws here.
		Bundle bundle=getIntent().getExtras();
		videoObject=(OnlineVideoObject) bundle.get(Define.LIVE_BUNDLE);
		if (videoObject!=null) {
			// Refetches the record by id without the cache so the counts are current. On failure
			// the text views keep their layout values and videoObject stays the passed copy.
			OnlineVideoObject.objectWithObjectIdWithoutCache(videoObject.getObjectId(), new GetListener<OnlineVideoObject>() {

				@Override
				public void onFailure(int arg0, String arg1) {
					LogUtil.Log(TAG, "objectWithObjectIdWithoutCache onFailure="+arg1);
				}

				@Override
				public void onSuccess(OnlineVideoObject arg0) {
					LogUtil.Log(TAG, "objectWithObjectIdWithoutCache 成功");
					videoObject=arg0;
					tvAudience.setText(""+videoObject.getAudienceCount());
					tvSpeak.setText(""+videoObject.getChatCount());
					tvLike.setText(""+videoObject.getLikeCount());
				}
			});
		}
	}

	private void initView() {
		mPageView = (LinearLayout) findViewById(R.id.live_finish_layout);
		mBgImg = (ImageView) findViewById(R.id.live_finish_layout_img);
		
		mBackBtn = (TextView) findViewById(R.id.common_title_bar_back_img);
		mBackBtn.setOnClickListener(this);
		mTitleText = (TextView) findViewById(R.id.common_title_bar_back_title);
		mTitleText.setText(R.string.live_finish);
		
		mCallFriendBtn=(TextView) findViewById(R.id.live_finish_call_friend);
		mCallFriendBtn.setOnClickListener(this);
		tvAudience=(TextView) findViewById(R.id.live_finish_audience);
		tvLike=(TextView) findViewById(R.id.live_finish_like);
		tvSpeak=(TextView) findViewById(R.id.live_finish_speak);
	}

	@Override
	protected void handleBackgroundMessage(Message msg) {
		switch (msg.what) {
		case MSG_SETTING_BG:
			// The blurred bitmap travels in a new message to mUiHandler, and handleUiMessage sets
			// it on mBgImg.
			Bitmap bgBmp = ImageUtil.getBlurBitmap(mBgImg.getDrawingCache(), mBgImg, this);
			Message message = new Message();
			message.what = MSG_SETTING_BG_SUCCESS;
			message.obj = bgBmp;
			mUiHandler.sendMessage(message);
			break;

		default:
			break;
		}
	}

	@Override
	protected void handleUiMessage(Message msg) {
		switch (msg.what) {
		case MSG_SETTING_BG_SUCCESS:
			Bitmap bitmap = (Bitmap) msg.obj;
			mBgImg.setImageBitmap(bitmap);
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_title_bar_back_img:
			finish();
			break;
			
		case R.id.live_finish_call_friend:
			// IS_FOREIGN_VERSION picks the dialog: Twitter/Facebook when true, WeChat otherwise.
			if (Define.IS_FOREIGN_VERSION) {
				ShareUtil.getInstance().showShareTwitterFacebookDialog(this,1);
			} else {
				ShareUtil.getInstance().showShareWechatDialog(this,1);
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		// Runs on every stop, not only on finish, and posts only while isOnScreen is set and a
		// record exists.
		if (EventBus.getDefault()!=null&&isOnScreen&&videoObject!=null) {
			EventBus.getDefault().post(videoObject.getObjectId(), "my_live_finish");
		}
		super.onStop();
	}

}
