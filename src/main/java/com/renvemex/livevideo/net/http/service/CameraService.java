/*
 * Wraps the stream calls to PLAY_STREAM, using the Context given at construction. playStream POSTs
 * a single jsonInfo form field, and closeStream GETs the same endpoint with streamId and
 * onlineVideoObjectId in the query. The caller's listener gets the raw JSON result.
 */
package com.renvemex.livevideo.net.http.service;

import android.content.Context;

import com.renvemex.livevideo.net.http.DataLoad;
import com.renvemex.livevideo.net.http.LoadUrl;
import com.renvemex.livevideo.net.http.framework.AjaxParams;
import com.renvemex.livevideo.net.http.framework.IDataListener;

import java.util.HashMap;

public class CameraService {
	protected static final String TAG = "UserService";
	Context context;

	public CameraService(Context context) {
		this.context = context;
	}


	/**
	 * 播放流
	 * @param jsonInfo
	 * @param listener
	 */
	public void playStream(String jsonInfo, IDataListener listener) {
		HashMap<String, String> params = new HashMap<String, String>();
		// jsonInfo is sent as one form value, so the caller must pass already-serialised text.
		params.put("jsonInfo", jsonInfo);
		
		DataLoad.doPost(context, listener, params, LoadUrl.PLAY_STREAM);
	}
	
	/**
	 * 关闭流
	 * @param streamId - 流id
	 * @param onlineVideoObjectId - 视频id
	 * @param listener
	 */
	public void closeStream(String streamId, String onlineVideoObjectId, IDataListener listener) {
		AjaxParams params = new AjaxParams();
		params.put("streamId", streamId);
		params.put("onlineVideoObjectId", onlineVideoObjectId);
		
		// Same URL as playStream; on the client side only the GET method and the query parameters
		// differ.
		DataLoad.doGet(context, listener, params, LoadUrl.PLAY_STREAM);
	}
}
