package com.renvemex.component.base;

import android.app.Application;

/**
 * Application 基类：保存当前进程的 Application 实例，子类通过 mApplication 取用。
 */
public class BaseApplication extends Application {

	protected static Application mApplication;

	@Override
	public void onCreate() {
		super.onCreate();
		mApplication = this;
	}
}
