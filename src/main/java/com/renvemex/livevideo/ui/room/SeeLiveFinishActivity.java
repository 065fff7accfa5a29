/*
 * Shows the end-of-live screen with a title, tips and an invite button over a blurred background
 * image. The title and tips come from intent extras, with a default title string. The background
 * is set in a pre-draw callback, which then asks handleBackgroundMessage, through
 * sendEmptyBackgroundMessage, to blur it. The blurred result is sent to mUiHandler and shown in
 * handleUiMessage.
 */
package com.renvemex.livevideo.ui.room;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvemex.component.activity.BaseWorkerFragmentActivity;
import com.renvemex.livevideo.R;
import com.renvemex.livevideo.help.Define;
import com.renvemex.livevideo.ui.share.ShareUtil;
import com.renvemex.livevideo.utils.CompressBitmapUtil;
import com.renvemex.livevideo.utils.FileUtil;
import com.renvemex.livevideo.utils.ImageUtil;
import com.renvemex.livevideo.utils.LogUtil;
import com.renvemex.livevideo.utils.Utils;

/**
 * 直播结束显示
 *
 */
public class SeeLiveFinishActivity extends BaseWorkerFragmentActivity implements View.OnClickListener {

	protected static final String TAG = "SeeLiveFinishActivity";

	private TextView btnCallFriend;
	private TextView tvTips;

	private TextView ivBack;

	/** 标题 */
	private TextView tvTitle;


	private ImageView mBgImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seelive_finish);

		initUI();
		initData();
	}

	private void initData() {
		String tips = getIntent().getStringExtra("tips");
		if (!Utils.isEmpty(tips)) {
			tvTips.setText(tips);
		}

		String title = getIntent().getStringExtra("title");
		if (!Utils.isEmpty(title)) {
			tvTitle.setText(title);
		} else {
			// Without a title extra the page falls back to the live_finish string.
			tvTitle.setText(R.string.live_finish);
		}
		
		
		mBgImg = (ImageView) findViewById(R.id.iv_blur);
		/// 1. 设置背景
		mBgImg.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			// Runs just before the view is drawn. It shows the snapshot saved at
			// SeeLiveActivity.TAKE_SEE_PICTURE_IMG_PATH if that file exists, and otherwise the
			// bundled search_bg image.
			@Override
			public boolean onPreDraw() {
				LogUtil.Log(TAG, "onPreDraw");
				if (FileUtil.isExist(SeeLiveActivity.TAKE_SEE_PICTURE_IMG_PATH)) {
					mBgImg.setImageBitmap(CompressBitmapUtil.decodeFile(SeeLiveActivity.TAKE_SEE_PICTURE_IMG_PATH));
				} else {
					mBgImg.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.search_bg));
				}
				
				// The drawing cache is built here so handleBackgroundMessage can read a bitmap of
				// what the view now shows.
				mBgImg.buildDrawingCache();
				// Removing the listener makes this run only once. Otherwise each redraw, including
				// the one after the blurred bitmap is set, would reload the image and blur it
				// again.
				mBgImg.getViewTreeObserver().removeOnPreDrawListener(this);
				// 去模糊
				sendEmptyBackgroundMessage(MSG_SETTING_BG);
				
				// Returning true lets the current draw go ahead.
				return true;
			}
		});
		
		
	}

	// 后台模糊背景图
	private static final int MSG_SETTING_BG = 0x01;
	@Override
	protected void handleBackgroundMessage(Message msg) {
		switch (msg.what) {
		case MSG_SETTING_BG:
			// Blurs the captured cache and sends the bitmap in a MSG_SETTING_BG_SUCCESS message to
			// mUiHandler, since the ImageView is updated only in handleUiMessage.
			Bitmap blurBitmap = ImageUtil.getBlurBitmap(mBgImg.getDrawingCache(), mBgImg, SeeLiveFinishActivity.this);
			Message message = new Message();
			message.what = MSG_SETTING_BG_SUCCESS;
			message.obj = blurBitmap;
			mUiHandler.sendMessage(message);
			break;
		}
	}

	// 模糊完成，显示背景图
	private static final int MSG_SETTING_BG_SUCCESS = 0x02;

	@Override
	protected void handleUiMessage(Message msg) {
		switch (msg.what) {
		case MSG_SETTING_BG_SUCCESS:
			Bitmap bitmap = (Bitmap) msg.obj;
			// Replaces the unblurred image with the blurred one.
			mBgImg.setImageBitmap(bitmap);
			break;
		}
	}

	private void initUI() {
		btnCallFriend = (TextView) findViewById(R.id.btn_call_friend);
		btnCallFriend.setOnClickListener(this);
		tvTips = (TextView) findViewById(R.id.tv_tips);

		ivBack = (TextView) findViewById(R.id.common_title_bar_back_img);
		 tvTitle = (TextView) findViewById(R.id.common_title_bar_back_title);
		ivBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_call_friend: { // 邀请朋友
			if (Define.IS_FOREIGN_VERSION) {
				ShareUtil.getInstance().showShareTwitterFacebookDialog(this, 1);
			} else {
				ShareUtil.getInstance().showShareWechatDialog(this, 1);
			}

			break;
		}
		case R.id.common_title_bar_back_img: {
			finish();
		}
		default:
			break;
		}
	}

}
