/*
 * Turns a press-and-hold into a recording. ACTION_DOWN starts an AMR narrow-band MediaRecorder
 * writing to mSavePath and shows a dialog whose image follows the microphone level every 100 ms;
 * ACTION_MOVE switches a cancel state when the finger rises more than one button height above the
 * button. ACTION_UP, ACTION_CANCEL or detaching end it through finishRecording, which stops and
 * releases the recorder and then either deletes the file or reports it. A non-null mRecorder marks
 * a recording in progress and keeps each step from running twice.
 */
package com.renvemex.livevideo.help.voice;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvemex.livevideo.R;
import com.renvemex.livevideo.utils.ToastUtil;

import java.io.File;
import java.io.IOException;

/**
 * 按住录音的按钮: 按下开始用 MediaRecorder 录到 setSavePath 给出的文件, 松开结束并回调
 * onFinishedRecord(文件路径, 秒数)。按住时上滑超过按钮高度后松开则取消; 录音不足1秒不发送。
 */
public class RecordButton extends Button {

	public interface RecordEventListener {
		void onStartRecord();

		void onFinishedRecord(String audioPath, int secs);
	}

	/**
	 * Recordings shorter than this, timed with elapsedRealtime, are deleted instead of reported.
	 */
	private static final long MIN_RECORD_MILLIS = 1000;
	private static final int VOLUME_INTERVAL = 100;
	private static final int[] VOLUME_IMAGES = { R.drawable.chat_icon_voice0, R.drawable.chat_icon_voice1,
			R.drawable.chat_icon_voice2, R.drawable.chat_icon_voice3, R.drawable.chat_icon_voice4,
			R.drawable.chat_icon_voice5 };

	private String mSavePath;
	private RecordEventListener mListener;
	private MediaRecorder mRecorder;
	/**
	 * elapsedRealtime at start, which wall-clock changes do not affect.
	 */
	private long mStartTime;
	/**
	 * True while the finger is past the cancel line; it also stops the volume loop from
	 * overwriting the cancel image.
	 */
	private boolean mCancel;

	private Dialog mRecordDialog;
	private ImageView mVolumeImage;
	private TextView mHintText;

	private final Runnable mVolumeRunnable = new Runnable() {
		@Override
		public void run() {
			if (mRecorder == null) {
				return;
			}
			// getMaxAmplitude 范围 0..32767
			int level = Math.min(VOLUME_IMAGES.length - 1, mRecorder.getMaxAmplitude() * VOLUME_IMAGES.length / 32768);
			if (!mCancel) {
				mVolumeImage.setImageResource(VOLUME_IMAGES[level]);
			}
			// Keeps polling until finishRecording removes it or the recorder is gone.
			postDelayed(this, VOLUME_INTERVAL);
		}
	};

	public RecordButton(Context context) {
		this(context, null);
	}

	public RecordButton(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.buttonStyle);
	}

	public RecordButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setText(R.string.chat_bottom_record_layout_pressToRecord);
	}

	/** 录音文件保存路径 */
	public void setSavePath(String path) {
		mSavePath = path;
	}

	public void setRecordEventListener(RecordEventListener listener) {
		mListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startRecording();
			// Returning true claims the gesture, so the later MOVE and UP events come here even
			// when recording did not start.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mRecorder != null) {
				// getY is relative to the button's top, so a value below -getHeight means more
				// than one button height above it.
				setCancel(event.getY() < -getHeight());
			}
			return true;
		case MotionEvent.ACTION_UP:
			finishRecording(false);
			return true;
		case MotionEvent.ACTION_CANCEL:
			// A gesture cancelled by the system always discards the recording.
			finishRecording(true);
			return true;
		}
		return super.onTouchEvent(event);
	}

	private void startRecording() {
		// A press is ignored without a save path or while a recording is already running.
		if (mSavePath == null || mRecorder != null) {
			return;
		}
		File file = new File(mSavePath);
		File dir = file.getParentFile();
		// Parent directories are created and any old file removed so the recorder writes a fresh
		// file.
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		file.delete();
		MediaRecorder recorder = new MediaRecorder();
		try {
			// MediaRecorder needs source, then format, then encoder, then output file, then
			// prepare before start; any other order throws IllegalStateException.
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(mSavePath);
			recorder.prepare();
			recorder.start();
		} catch (IOException e) {
			recorder.release();
			return;
		} catch (RuntimeException e) {
			// 没有录音权限或麦克风被占用
			recorder.release();
			return;
		}
		// State is set only after start succeeds, so a failed start leaves mRecorder null and the
		// later UP event does nothing.
		mRecorder = recorder;
		mStartTime = SystemClock.elapsedRealtime();
		mCancel = false;
		showDialog();
		setText(R.string.chat_bottom_record_layout_releaseToSend);
		post(mVolumeRunnable);
		if (mListener != null) {
			mListener.onStartRecord();
		}
	}

	private void setCancel(boolean cancel) {
		mCancel = cancel;
		if (cancel) {
			mVolumeImage.setImageResource(R.drawable.chat_record_cancel);
			mHintText.setText(R.string.chat_record_button_releaseToCancel);
		} else {
			mHintText.setText(R.string.chat_record_button_slideUpToCancel);
		}
	}

	private void finishRecording(boolean cancel) {
		if (mRecorder == null) {
			return;
		}
		removeCallbacks(mVolumeRunnable);
		// Duration is taken before stop, so the time stop takes is not counted.
		long millis = SystemClock.elapsedRealtime() - mStartTime;
		boolean stopped = true;
		try {
			mRecorder.stop();
		} catch (RuntimeException e) {
			// 太短时 stop 会失败, 文件无效
			stopped = false;
		}
		// Release runs even when stop threw, so the recorder is always freed here.
		mRecorder.release();
		mRecorder = null;
		mRecordDialog.dismiss();
		setText(R.string.chat_bottom_record_layout_pressToRecord);

		// A cancel wins over a short recording; only a stopped recording of at least
		// MIN_RECORD_MILLIS reaches the listener.
		if (cancel || mCancel) {
			new File(mSavePath).delete();
			ToastUtil.showToastShort(getContext(), R.string.chat_cancelRecord);
		} else if (!stopped || millis < MIN_RECORD_MILLIS) {
			new File(mSavePath).delete();
			ToastUtil.showToastShort(getContext(), R.string.chat_record_button_pleaseSayMore);
		} else if (mListener != null) {
			// Seconds are rounded: 1,499 ms reports 1 and 2,500 ms reports 3.
			mListener.onFinishedRecord(mSavePath, (int) Math.round(millis / 1000.0));
		}
	}

	private void showDialog() {
		// The dialog and its views are built once and reused; mVolumeImage and mHintText stay null
		// until then, so setCancel relies on a recording having started.
		if (mRecordDialog == null) {
			mRecordDialog = new Dialog(getContext(), R.style.chat_record_button_toast_dialog_style);
			View view = LayoutInflater.from(getContext()).inflate(R.layout.chat_record_layout, null);
			mVolumeImage = (ImageView) view.findViewById(R.id.chat_record_volume);
			mHintText = (TextView) view.findViewById(R.id.chat_record_hint);
			mRecordDialog.setContentView(view);
		}
		mVolumeImage.setImageResource(VOLUME_IMAGES[0]);
		mHintText.setText(R.string.chat_record_button_slideUpToCancel);
		mRecordDialog.show();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Detaching mid-recording discards it; when nothing is recording this returns at once.
		finishRecording(true);
		super.onDetachedFromWindow();
	}
}
