/*
 * Holds one MediaPlayer for the process through a lazily created singleton. play stops any current
 * playback (firing that listener's onStop), then creates, prepares synchronously and starts a
 * player for the path. Completion, error and a failed start all go through stop(), which clears
 * both fields before releasing the player and then notifies the listener once.
 */
package com.renvemex.livevideo.help.voice;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * 共用的语音播放器: 同一时间只播放一段语音, 开始新的播放会先停止当前播放。播放结束 (播完、出错或被停止) 时回调 onStop。
 */
public class AudioHelper {

	public interface OnPlayListener {
		void onStop();
	}

	private static AudioHelper instance;

	private MediaPlayer mPlayer;
	private OnPlayListener mListener;

	public static synchronized AudioHelper getInstance() {
		if (instance == null) {
			instance = new AudioHelper();
		}
		return instance;
	}

	private AudioHelper() {
	}

	/** 播放path处的语音文件 */
	public void play(String path, OnPlayListener listener) {
		stop();
		mListener = listener;
		final MediaPlayer player = new MediaPlayer();
		mPlayer = player;
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Only the player that is still current may stop; callbacks from a replaced player
				// are ignored so they cannot stop its successor.
				if (mPlayer == player) {
					stop();
				}
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				if (mPlayer == player) {
					stop();
				}
				// Returning true marks the error as handled, so the completion listener is not
				// also called.
				return true;
			}
		});
		try {
			player.setDataSource(path);
			player.prepare();
			player.start();
		} catch (IOException e) {
			stop();
		} catch (IllegalStateException e) {
			stop();
		} catch (IllegalArgumentException e) {
			stop();
		}
	}

	/** 停止当前播放 */
	public void stop() {
		MediaPlayer player = mPlayer;
		OnPlayListener listener = mListener;
		// Fields are cleared before onStop runs, so a listener that calls play or isPlaying sees
		// no current playback.
		mPlayer = null;
		mListener = null;
		if (player != null) {
			player.release();
		}
		if (listener != null) {
			listener.onStop();
		}
	}

	/** listener 对应的播放是否正在进行 */
	public boolean isPlaying(OnPlayListener listener) {
		return mPlayer != null && mListener == listener;
	}
}
