package com.renvemex.livevideo.net.http.framework;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.renvemex.livevideo.app.HdTvApplication;

/**
 * 全局的 Volley 请求队列，第一次加入请求时建立。请求以 tag（调用的页面）标记，页面关闭时按 tag 取消。
 */
public class RequestManager {

	private static RequestQueue mRequestQueue;

	private static synchronized RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(HdTvApplication.getContext());
		}
		return mRequestQueue;
	}

	public static void addRequest(Request<?> request, Object tag) {
		if (tag != null) {
			request.setTag(tag);
		}
		getRequestQueue().add(request);
	}

	/**
	 * 取消带 tag 的所有请求；还没有队列时什么也不做。
	 */
	public static synchronized void cancelAll(Object tag) {
		if (mRequestQueue != null) {
			mRequestQueue.cancelAll(tag);
		}
	}
}
