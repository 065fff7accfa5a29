/*
 * Keeps one static Volley RequestQueue, created and started on the first addRequest with a disk
 * cache under the application cache directory and an HttpURLConnection-based network. addRequest
 * tags the request when a tag is given, and cancelAll cancels matching requests on that same
 * queue.
 */
package com.renvemex.livevideo.net.http.framework;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.renvemex.livevideo.app.HdTvApplication;

import java.io.File;

/**
 * 全局的 Volley 请求队列，第一次加入请求时建立。请求以 tag（调用的页面）标记，页面关闭时按 tag 取消。
 * 队列如 Volley.newRequestQueue 在 SDK 9 以上所建（HurlStack、缓存目录下的 volley），但不经过 Volley 类：
 * 它引用的 org.apache.http 在没有该库的运行环境（JVM 上的 Robolectric）里无法加载。
 */
public class RequestManager {

	private static RequestQueue mRequestQueue;

	private static synchronized RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			// Creation and start run under the class lock, so concurrent first calls build one
			// queue.
			mRequestQueue = new RequestQueue(new DiskBasedCache(new File(HdTvApplication.getContext().getCacheDir(), "volley")),
					new BasicNetwork(new HurlStack()));
			mRequestQueue.start();
		}
		return mRequestQueue;
	}

	public static void addRequest(Request<?> request, Object tag) {
		// A null tag leaves the request's own tag unchanged.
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
