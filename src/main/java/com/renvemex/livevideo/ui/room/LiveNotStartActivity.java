/*
 * Shows a waiting page for a live stream that has not started, built from the OnlineVideoObject
 * passed in the intent. onCreate sets up the views and fills them from that object. When the
 * object has an appointment, the page either runs a countdown in the tips text or reveals the
 * go-live button at once. From then on a UI message re-queries the author's streams every five
 * seconds, and the go-live button runs the same query on demand. Whichever first sees a stream
 * with state 0 opens the viewer activity for it, sets the shared liveStarted flag that ends
 * polling, and finishes this page.
 */
package com.renvemex.livevideo.ui.room;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bmob.v3.listener.FindListener;

import com.renvemex.component.activity.BaseFragmentActivity;
import com.renvemex.livevideo.R;
import com.renvemex.livevideo.bean.bmob.OnlineVideoObject;
import com.renvemex.livevideo.help.Define;
import com.renvemex.livevideo.ui.share.ShareUtil;
import com.renvemex.livevideo.utils.HdtvUtils;
import com.renvemex.livevideo.utils.LogUtil;
import com.renvemex.livevideo.utils.Utils;
import com.renvemex.livevideo.widget.LiveTopBar;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

import org.simple.eventbus.Subcriber;

/**
 * 直播还未开始
 */
public class LiveNotStartActivity extends BaseFragmentActivity implements View.OnClickListener {

	protected static final String TAG = "LiveNotStartActivity";

	private LiveTopBar topBarView;
	private TextView btnCallFriend;

	private TextView tvTips;
	private TextView tvGoLive;

	ImageView ivTopBg;

	OnlineVideoObject videoObject;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_live_not_start);

		initUI();
		initData();

		// Starts the five-second poll handled in handleUiMessage; each poll reads the author id
		// from the videoObject loaded by initData.
		mUiHandler.sendEmptyMessageDelayed(MSG_CHECK_LIVE_START, 5000L);
	}

	private void initData() {
		// The page expects the stream object under Define.LIVE_BUNDLE; every later step reads it.
		videoObject = (OnlineVideoObject) getIntent().getExtras().get(Define.LIVE_BUNDLE);
		topBarView.init(videoObject, this);
		topBarView.setBackgroundColor(getResources().getColor(R.color.transparent));
		if (!Utils.isEmpty(videoObject.getTitle())) {
			tvTips.setText(videoObject.getTitle());
		}

		ivTopBg = (ImageView) findViewById(R.id.iv_blur);
		String coverUrl = videoObject.getCoverImageUrl();
		if (!Utils.isEmpty(coverUrl)) {
			setImageViewBlurBitmap(ivTopBg, coverUrl);
		}

		if (videoObject.appoint != null) {

			// The appointment's creation time is parsed with the long date format and compared
			// with the current time to decide how the page starts.
			String date = videoObject.appoint.getCreatedAt();
			try {
				if (!Utils.isEmpty(date)) {
					Date time = Utils.LONG_DATE_FORMATER.parse(date);
					Date curTime = new Date(System.currentTimeMillis());
					String curDate = Utils.LONG_DATE_FORMATER.format(curTime);
					LogUtil.Log(TAG, "title=" + videoObject.getTitle() + "date=" + date + " curDate=" + curDate);

					long differ = Utils.diffBetweenTwoTime(curTime, time);
					// A difference strictly between 0 and 10 minutes starts a countdown for the
					// rest of the 10 minutes. For example, differ 240000 ms gives countTime 600000
					// - 240000 = 360000 ms, ticking every second. A difference of zero, below zero
					// or of 10 minutes or more shows the go-live button immediately.
					if (differ > 0 && differ < 10 * 60 * 1000) { // 如果是10分钟内提示倒计时
						long countTime = 10 * 60 * 1000 - differ;
						MyTimer myCountDownTimer = new MyTimer(countTime, 1 * 1000, 0); // 开启倒计时
						myCountDownTimer.start();

						LogUtil.Log(TAG, "differ小于10分钟，开启计时器=" + differ);
					} else {
						LogUtil.Log(TAG, "differ大于10分钟=" + differ);
						timeCountFinish();
					}
				}
			} catch (ParseException e) {
				// A date that fails to parse leaves the tips and the button as the layout set
				// them.
				e.printStackTrace();
			}

		}
	}

	/**
	 * Countdown shown in tvTips. Each one-second tick writes the remaining time through
	 * Utils.secToTime, and the end swaps the tips for the go-live button.
	 */
	class MyTimer extends CountDownTimer {
		int pos;

		/*
		 * CountDownTimer(long millisInFuture, long countDownInterval) 构造
		 * CountDownTimer 类， 要求两个参数，一个是倒计时总长度，另一个是毎次倒计时走动一次的间隔。
		 */
		public MyTimer(long millisInFuture, long countDownInterval, int pos) {
			super(millisInFuture, countDownInterval);
			this.pos = pos;
		}

		@Override
		public void onFinish() { // 倒计时结束时调用
			timeCountFinish();
		}

		@Override
		public void onTick(long millisUntilFinished) { // 倒计时走动时调用，可获得剩余时长
			// The remaining milliseconds become whole seconds; for example, 359400 ms is passed as
			// 359.
			tvTips.setText(Utils.secToTime((int) millisUntilFinished / 1000));
		}

	}

	private void initUI() {

		topBarView = (LiveTopBar) findViewById(R.id.setting_titlebar);
		btnCallFriend = (TextView) findViewById(R.id.btn_call_friend);
		btnCallFriend.setOnClickListener(this);
		tvTips = (TextView) findViewById(R.id.tv_tips);

		tvGoLive = (TextView) findViewById(R.id.tv_go_live);
		tvGoLive.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_go_live: // 去直播
			checkStart();
			break;
		case R.id.btn_call_friend: { // 邀请朋友
			if (Define.IS_FOREIGN_VERSION) {
				ShareUtil.getInstance().showShareTwitterFacebookDialog(this, 3);
			} else {
				ShareUtil.getInstance().showShareWechatDialog(this, 3);
			}

			break;
		}
		default:
			break;
		}
	}

	/**
	 * Reveals the go-live button and hides the tips. It is used both when the countdown ends and
	 * when no countdown is needed.
	 */
	private void timeCountFinish() {
		tvGoLive.setVisibility(View.VISIBLE);
		tvTips.setVisibility(View.GONE);
	}

	// 定时查询直播是否已经开始
	private static final int MSG_CHECK_LIVE_START = 0x1;
	
	private boolean liveStarted = false;

	private void checkStart() {
		// 看主播的直播是否已经开始，选择不同的跳转
		showLoadingDialog(0);
		// The dialog covers the query, and both callbacks close it before acting.
		OnlineVideoObject.findObjectOfUser(0, videoObject.getAuthorObjectId(), new FindListener<OnlineVideoObject>() {
			@Override
			public void onError(int arg0, String arg1) {
				dismissLoadingDialog();
				showToast(R.string.network_isnot_available);
			}

			@Override
			public void onSuccess(List<OnlineVideoObject> list) {
				dismissLoadingDialog();
				if (!Utils.listIsNullOrEmpty(list)) {
					
					for (OnlineVideoObject object : list) {
						// Only a stream with state 0 is opened. Other streams are skipped, and the
						// first match ends the loop.
						if (object.state != 0) {
							continue;
						}
						LogUtil.Log(TAG, "已经开始直播=" + list.get(0).getObjectId());
						// 已经开始
						Intent intent = new Intent(LiveNotStartActivity.this, HdtvUtils.getSeeLiveActivity(object.getUrl()));
						intent.putExtra(Define.LIVE_BUNDLE, object);
						startActivity(intent);
						liveStarted = true;
						finish();
						break;
					}
					
					// liveStarted is still false only when no stream in the list had state 0, so
					// the user is told to check back soon.
					if (!liveStarted) {
						showToast(R.string.live_not_start_see_soon);
					}
					
				} else {
					showToast(R.string.live_not_start_see_soon);
				}

			}

		});
	}

	/**
	 * Closes this page whenever the msg_live_page_exit event is posted.
	 */
	@Subcriber(tag = "msg_live_page_exit")
	private void recordFinishedMsg(boolean tag) {
		finish();
	}

	@Override
	protected void handleUiMessage(Message msg) {
		switch (msg.what) {
		case MSG_CHECK_LIVE_START: // 查询直播是否已经开始
			// Once liveStarted is true the message is not posted again, which ends the polling
			// loop.
			if (!liveStarted) {
				OnlineVideoObject.findObjectOfUser(0, videoObject.getAuthorObjectId(), new FindListener<OnlineVideoObject>() {
					// A failed poll is ignored; the next message, already queued, tries again five
					// seconds later.
					@Override
					public void onError(int arg0, String arg1) {
					}

					@Override
					public void onSuccess(List<OnlineVideoObject> list) {
						if (!Utils.listIsNullOrEmpty(list)) {
							for (OnlineVideoObject object : list) {
								if (object.state != 0) {
									continue;
								}
								liveStarted = true;
								Intent intent = new Intent(LiveNotStartActivity.this, HdtvUtils.getSeeLiveActivity(object.getUrl()));
								intent.putExtra(Define.LIVE_BUNDLE, object);
								startActivity(intent);
								finish();
								break;
							}
						}

					}

				});

				// The next poll is queued right after the query is sent, not after its answer, so
				// polls keep a steady five-second pace even when a query is slow.
				mUiHandler.sendEmptyMessageDelayed(MSG_CHECK_LIVE_START, 5000L);
			}

			break;

		default:
			break;
		}
	}

}
