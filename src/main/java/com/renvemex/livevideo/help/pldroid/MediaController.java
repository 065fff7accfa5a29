/*
 * Draws a control bar over a video view and drives an Android MediaPlayerControl: the pause button
 * toggles start and pause, and the seek bar maps its 0..1000 range onto the player's duration.
 * show() makes the bar visible, starts a progress refresh that reposts itself each second while
 * mShowing is true, and schedules a hide; hide() cancels both callbacks. A drag keeps the refresh
 * from moving the thumb and cancels the pending hide until the touch ends. Until setMediaPlayer
 * gives it a player, each player call is skipped and the button shows the play icon.
 */
package com.renvemex.livevideo.help.pldroid;

import java.util.Locale;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renvemex.livevideo.R;

/**
 * 播放器控制条: 播放/暂停按钮, 进度条和时间。挂在播放器(setAnchorView)所在的父布局底部,
 * show() 后显示一段时间自动隐藏。直播时(disableProgressBar)不显示进度条和时间。
 */
public class MediaController extends FrameLayout {
	/**
	 * Milliseconds the bar stays visible after show(), a button click or the end of a drag.
	 */
	private static final int DEFAULT_TIMEOUT = 3000;
	/**
	 * Milliseconds between progress refreshes while the bar is showing.
	 */
	private static final int PROGRESS_INTERVAL = 1000;

	private android.widget.MediaController.MediaPlayerControl mPlayer;
	/**
	 * When true the player seeks on every user move of the thumb; otherwise it seeks only once,
	 * when the touch ends.
	 */
	private final boolean mUseFastForward;
	/**
	 * Fixed at construction; it also keeps the seek bar disabled in setEnabled and stops
	 * setProgress from reading the player.
	 */
	private final boolean mDisableProgressBar;
	/**
	 * Set by show and cleared by hide; the progress runnable stops reposting itself once this is
	 * false.
	 */
	private boolean mShowing;
	/**
	 * True from the start to the end of a thumb drag, so the periodic refresh does not move the
	 * thumb under the finger.
	 */
	private boolean mDragging;

	private ImageButton mPauseButton;
	private SeekBar mProgress;
	private TextView mCurrentTime;
	private TextView mEndTime;

	public MediaController(Context context, boolean useFastForward, boolean disableProgressBar) {
		super(context);
		mUseFastForward = useFastForward;
		mDisableProgressBar = disableProgressBar;
		View bar = LayoutInflater.from(context).inflate(R.layout.mediacontroller, this, false);
		addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		mPauseButton = (ImageButton) bar.findViewById(R.id.mediacontroller_play_pause);
		mProgress = (SeekBar) bar.findViewById(R.id.mediacontroller_seekbar);
		mCurrentTime = (TextView) bar.findViewById(R.id.mediacontroller_time_current);
		mEndTime = (TextView) bar.findViewById(R.id.mediacontroller_time_total);
		if (mDisableProgressBar) {
			mProgress.setVisibility(View.GONE);
			mCurrentTime.setVisibility(View.GONE);
			mEndTime.setVisibility(View.GONE);
		}
		// Progress is kept in thousandths of the duration, so position = duration * progress /
		// 1000.
		mProgress.setMax(1000);
		mPauseButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPlayer == null) {
					return;
				}
				if (mPlayer.isPlaying()) {
					mPlayer.pause();
				} else {
					mPlayer.start();
				}
				updatePausePlay();
				// Restarts the hide timer so the bar stays up for a full timeout after the click.
				show(DEFAULT_TIMEOUT);
			}
		});
		mProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStartTrackingTouch(SeekBar bar) {
				mDragging = true;
				// Cancels the pending hide so the bar cannot vanish mid-drag; onStopTrackingTouch
				// schedules it again.
				removeCallbacks(mHideRunnable);
			}

			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				if (!fromUser || mPlayer == null) {
					return;
				}
				// The cast to long comes before the multiply so the product cannot overflow int: a
				// 7,200,000 ms duration at progress 500 gives 3,600,000,000 / 1000 = 3,600,000 ms,
				// shown as 1:00:00.
				long newPosition = (long) mPlayer.getDuration() * progress / 1000L;
				if (mUseFastForward) {
					// 拖动中就跟着跳转
					mPlayer.seekTo((int) newPosition);
				}
				mCurrentTime.setText(stringForTime(newPosition));
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
				if (mPlayer != null && !mUseFastForward) {
					mPlayer.seekTo((int) ((long) mPlayer.getDuration() * bar.getProgress() / 1000L));
				}
				mDragging = false;
				show(DEFAULT_TIMEOUT);
			}
		});
		// The bar starts hidden; only show() makes it visible.
		setVisibility(View.GONE);
	}

	/** 被控制的播放器 */
	public void setMediaPlayer(android.widget.MediaController.MediaPlayerControl player) {
		mPlayer = player;
		updatePausePlay();
	}

	/** 把控制条放到播放器所在父布局的底部 */
	public void setAnchorView(View anchor) {
		// Detaches from any previous parent first, since a view can belong to only one parent.
		if (getParent() instanceof ViewGroup) {
			((ViewGroup) getParent()).removeView(this);
		}
		// The bar fills the anchor's parent and its bottom-gravity child sits at that parent's
		// bottom; an anchor without a ViewGroup parent leaves the bar unattached.
		if (anchor != null && anchor.getParent() instanceof ViewGroup) {
			((ViewGroup) anchor.getParent()).addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	public void show() {
		show(DEFAULT_TIMEOUT);
	}

	/** 显示控制条, timeout 毫秒后隐藏 (0 不隐藏) */
	public void show(int timeout) {
		mShowing = true;
		setVisibility(View.VISIBLE);
		updatePausePlay();
		// Removing before posting keeps repeated show calls from running two refresh loops.
		removeCallbacks(mProgressRunnable);
		post(mProgressRunnable);
		removeCallbacks(mHideRunnable);
		// A timeout of 0 keeps the bar up until hide() is called.
		if (timeout != 0) {
			postDelayed(mHideRunnable, timeout);
		}
	}

	public void hide() {
		mShowing = false;
		removeCallbacks(mProgressRunnable);
		removeCallbacks(mHideRunnable);
		setVisibility(View.GONE);
	}

	public boolean isShowing() {
		return mShowing;
	}

	@Override
	public void setEnabled(boolean enabled) {
		mPauseButton.setEnabled(enabled);
		mProgress.setEnabled(enabled && !mDisableProgressBar);
		super.setEnabled(enabled);
	}

	private final Runnable mHideRunnable = new Runnable() {
		@Override
		public void run() {
			hide();
		}
	};

	private final Runnable mProgressRunnable = new Runnable() {
		@Override
		public void run() {
			if (!mShowing) {
				return;
			}
			if (!mDragging) {
				setProgress();
			}
			// Reposts itself every PROGRESS_INTERVAL until mShowing is false or hide removes it.
			postDelayed(this, PROGRESS_INTERVAL);
		}
	};

	private void setProgress() {
		if (mPlayer == null || mDisableProgressBar) {
			return;
		}
		long position = mPlayer.getCurrentPosition();
		long duration = mPlayer.getDuration();
		if (duration > 0) {
			// Example: position 30,000 of duration 120,000 gives 1000 * 30000 / 120000 = 250, a
			// quarter of the bar; a zero or negative duration leaves the thumb where it was.
			mProgress.setProgress((int) (1000L * position / duration));
		}
		// The buffer percentage 0..100 times 10 fits the bar's 0..1000 range.
		mProgress.setSecondaryProgress(mPlayer.getBufferPercentage() * 10);
		mEndTime.setText(stringForTime(duration));
		mCurrentTime.setText(stringForTime(position));
	}

	private void updatePausePlay() {
		if (mPlayer != null && mPlayer.isPlaying()) {
			mPauseButton.setImageResource(R.drawable.mediacontroller_pause);
		} else {
			mPauseButton.setImageResource(R.drawable.mediacontroller_play);
		}
	}

	/**
	 * Gives h:mm:ss for an hour or more, else mm:ss: 3,725,000 ms is 3725 s, so 1:02:05, and
	 * 65,000 ms gives 01:05.
	 */
	private static String stringForTime(long millis) {
		long totalSeconds = millis / 1000;
		long seconds = totalSeconds % 60;
		long minutes = (totalSeconds / 60) % 60;
		long hours = totalSeconds / 3600;
		if (hours > 0) {
			return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format(Locale.US, "%02d:%02d", minutes, seconds);
	}
}
