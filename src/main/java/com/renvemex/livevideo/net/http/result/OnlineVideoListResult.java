/*
 * Gson model for a live video list response whose items sit under info.data. getList returns null,
 * rather than throwing, when info is absent.
 */
package com.renvemex.livevideo.net.http.result;

import com.renvemex.livevideo.bean.bmob.OnlineVideoObject;
import com.renvemex.livevideo.net.http.framework.GsonResult;

import java.util.List;

/**
 * 在线视频列表
 *
 */
public class OnlineVideoListResult extends GsonResult {
	public Info info;
	
	public List<OnlineVideoObject> getList() {
		if (info != null) {
			return info.data;
		} else {
			return null;
		}
	}
	
	public static class Info {
		public List<OnlineVideoObject> data;
		public String message;
	}
}
