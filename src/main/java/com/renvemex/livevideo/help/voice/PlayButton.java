/*
 * Binds an ImageView to the shared AudioHelper: a click either stops the playback this button owns
 * or, when a path is set, posts the pause event, starts a 300 ms icon loop and plays the file with
 * itself as listener. AudioHelper calls onStop when that playback ends by any route, which stops
 * the loop, restores the idle icon and posts the resume event. Until setAudioHelper is called,
 * clicks do nothing.
 */
package com.renvemex.livevideo.help.voice;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.renvemex.livevideo.R;
import com.renvemex.livevideo.help.SubcriberTag;
import com.renvemex.livevideo.utils.ToastUtil;
import com.renvemex.livevideo.utils.Utils;

import org.simple.eventbus.EventBus;

/**
 * 语音消息的播放按钮: 点击用 AudioHelper 播放 setPath 给出的语音文件, 再点击停止。播放中图标轮换,
 * 并让直播画面的声音变小 ("pause_video_voice"), 结束时恢复 ("resume_video_voice")。
 */
public class PlayButton extends ImageView implements View.OnClickListener, AudioHelper.OnPlayListener {

	private static final int FRAME_DELAY = 300;
	private static final int[] FRAMES = { R.drawable.chat_voice_right1, R.drawable.chat_voice_right2,
			R.drawable.chat_voice_right3 };

	private AudioHelper mAudioHelper;
	private String mPath;
	private int mFrame;

	private final Runnable mFrameRunnable = new Runnable() {
		@Override
		public void run() {
			// Cycles 0, 1, 2, 0 and so on; since a click resets mFrame to 0, the first frame shown
			// is index 1.
			mFrame = (mFrame + 1) % FRAMES.length;
			setImageResource(FRAMES[mFrame]);
			postDelayed(this, FRAME_DELAY);
		}
	};

	public PlayButton(Context context) {
		this(context, null);
	}

	public PlayButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setImageResource(R.drawable.chat_voice_right);
		setOnClickListener(this);
	}

	public void setAudioHelper(AudioHelper audioHelper) {
		mAudioHelper = audioHelper;
	}

	/** 语音文件路径; 列表复用时换路径会停止本按钮的播放 */
	public void setPath(String path) {
		// Only a path change while this button owns the playback stops it, so binding a recycled
		// row to the same path keeps it playing.
		if (mAudioHelper != null && mAudioHelper.isPlaying(this) && !Utils.isEmpty(mPath) && !mPath.equals(path)) {
			mAudioHelper.stop();
		}
		mPath = path;
	}

	@Override
	public void onClick(View v) {
		if (mAudioHelper == null) {
			return;
		}
		if (mAudioHelper.isPlaying(this)) {
			mAudioHelper.stop();
			return;
		}
		if (Utils.isEmpty(mPath)) {
			ToastUtil.showToastShort(getContext(), R.string.voice_downloading);
			return;
		}
		// Posted before play, so if play fails at once its onStop posts the resume event after
		// this pause event.
		EventBus.getDefault().post(0, SubcriberTag.PAUSE_VIDEO_VOICE);
		mFrame = 0;
		// Removing first keeps a single icon loop running.
		removeCallbacks(mFrameRunnable);
		post(mFrameRunnable);
		mAudioHelper.play(mPath, this);
	}

	@Override
	public void onStop() {
		removeCallbacks(mFrameRunnable);
		setImageResource(R.drawable.chat_voice_right);
		EventBus.getDefault().post(0, SubcriberTag.RESUME_VIDEO_VOICE);
	}
}
