/*
 * Runs a fragment's background work on a looper thread named after the concrete class. Subclasses
 * post to mBackgroundHandler and receive each message in handleBackgroundMessage, one at a time
 * and in order.
 */
package com.renvemex.component.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

/**
 * 带后台线程的 Fragment：发给 mBackgroundHandler 的消息在后台线程交给 handleBackgroundMessage，
 * 结果再经 mUiHandler 回到主线程。线程在 onCreate 建立，onDestroy 结束。
 */
public abstract class BaseWorkerFragment extends BaseFragment {

	private HandlerThread mBackgroundThread;
	protected Handler mBackgroundHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBackgroundThread = new HandlerThread(getClass().getSimpleName());
		mBackgroundThread.start();
		// getLooper blocks until the started thread has prepared its looper, so the handler is
		// bound to a running queue.
		Looper looper = mBackgroundThread.getLooper();
		mBackgroundHandler = new Handler(looper) {
			@Override
			public void handleMessage(Message msg) {
				handleBackgroundMessage(msg);
			}
		};
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Guards against the thread never having been created.
		if (mBackgroundThread != null) {
			mBackgroundThread.quit();
		}
	}

	protected abstract void handleBackgroundMessage(Message msg);
}
