/*
 * Gives each activity instance its own looper thread. onCreate starts a HandlerThread named after
 * the concrete class plus "-worker" and binds mBackgroundHandler to its looper. That handler
 * passes each message to handleBackgroundMessage, one at a time and in the order sent. onDestroy
 * quits the looper.
 */
package com.renvemex.component.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

/**
 * 带后台工作线程的Activity基类: messages sent with sendBackgroundMessage run one after another in
 * handleBackgroundMessage on a worker thread that lives from onCreate to onDestroy.
 */
public abstract class BaseWorkerFragmentActivity extends BaseFragmentActivity {

	protected Handler mBackgroundHandler;
	private HandlerThread mBackgroundThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBackgroundThread = new HandlerThread(getClass().getSimpleName() + "-worker");
		// The thread must be started before getLooper, which waits until the running thread has
		// prepared its looper.
		mBackgroundThread.start();
		mBackgroundHandler = new Handler(mBackgroundThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				handleBackgroundMessage(msg);
			}
		};
	}

	protected abstract void handleBackgroundMessage(Message msg);

	protected void sendBackgroundMessage(Message msg) {
		mBackgroundHandler.sendMessage(msg);
	}

	protected void sendEmptyBackgroundMessage(int what) {
		mBackgroundHandler.sendEmptyMessage(what);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// HandlerThread.quit drops messages still queued, so work that is pending at destroy time
		// is never handled.
		mBackgroundThread.quit();
	}
}
