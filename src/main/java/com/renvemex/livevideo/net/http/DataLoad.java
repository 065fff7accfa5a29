/*
 * Sends HTTP requests through Volley and reports each outcome to an IDataListener. doGet and
 * doPost first check connectivity, then either turn AjaxParams into a query string (GET) or pass a
 * form map to NormalPostRequest (POST), and queue the request with RequestManager. A successful
 * response reaches the listener as the raw JSONObject, always with action 0 and an empty message.
 * Callers then turn that object into typed models with the dataToResult overloads and check its
 * errCode with isSuccess, which also raises the relogin event.
 */
package com.renvemex.livevideo.net.http;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.renvemex.livevideo.R;
import com.renvemex.livevideo.net.http.framework.AjaxParams;
import com.renvemex.livevideo.net.http.framework.GsonResult;
import com.renvemex.livevideo.net.http.framework.IDataListener;
import com.renvemex.livevideo.net.http.framework.NormalPostRequest;
import com.renvemex.livevideo.net.http.framework.RequestManager;
import com.renvemex.livevideo.utils.LogUtil;
import com.renvemex.livevideo.utils.NetworkUtil;
import com.renvemex.livevideo.utils.Utils;

import java.util.HashMap;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class DataLoad {
	public static final String UTF_8 = "UTF-8";
	public static final String GBK = "GBK";
	public static final String TAG = "DataLoad";
	public static final String CODE_TOKEN_FALI = "-201";// - token验证失败
	public static final String CODE_TOKEN_NOT_EXIST = "-202";// -token不存在
	public static final String CODE_NONE_USER = "-204";// -该用户不存在
	public static final String CODE_WRONG_PASSWORD = "-206";// -密码错误

	public static final int LOAD_DATA_FAIL = -1;
	public static final int LOAD_DATA_SUCCESS = 1;
	public static final int TOKEN_VERIFY_FAIL = -202;
	public static final int NONE_USER = -204;
	public static final int WRONG_PASSWORD = -206;

	public static final int NO_NETWORK = -567;

	public static void doGet(final Context context,
			final IDataListener listener, AjaxParams params, String url) {
		// With no connection, onFailure runs at once on the caller's thread and nothing is queued.
		if (!NetworkUtil.isNetworkConected(context)) {
			listener.onFailure(
					0,
					context.getResources().getString(
							R.string.network_isnot_available));
			return;
		}

		// A null request body makes Volley send this as a GET.
		JsonObjectRequest jsonReq = new JsonObjectRequest(getUrlWithQueryString(url, params), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject result) {
						listener.onSuccess(result, 0, "");
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						LogUtil.Log(TAG, "error="+error.getLocalizedMessage());
						// Every Volley error (timeout, HTTP status or parse failure) reaches the
						// listener as code 0 with the no-network text, so the real cause appears
						// only in the log.
						listener.onFailure(
								0,
								context.getResources().getString(
										R.string.network_isnot_available));
					}
				});
		
		RequestManager.addRequest(jsonReq, context);
	}

	public static void doPost(final Context context, final IDataListener listener,
			HashMap<String, String> params, String url) {
		if (!NetworkUtil.isNetworkConected(context)) {
			listener.onFailure(
					0,
					context.getResources().getString(
							R.string.network_isnot_available));
			return;
		}
		NormalPostRequest jsonReq = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject result) {
						listener.onSuccess(result, 0, "");
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						listener.onFailure(0, "访问失败");
						LogUtil.Log(TAG, " onErrorResponse 报错:" + error.toString());
					}
				}, params);

		// 15000 ms first timeout, one retry, backoff multiplier 1: the retry's timeout grows to
		// 15000 + 15000 × 1 = 30000 ms, so a request makes at most two attempts.
		jsonReq.setRetryPolicy(new DefaultRetryPolicy(15 * 1000, 1, 1f));
		RequestManager.addRequest(jsonReq, context);
	}

	// 把参数加入url
	/**
	 * Returns a URL with query parameter GET format
	 * 
	 * @param url
	 *            the string for url
	 * @param params
	 *            the query parameter list
	 * @return the string for a URL with specified query parameters
	 */
	public static String getUrlWithQueryString(String url, AjaxParams params) {
		// A null params leaves the url unchanged; otherwise "base" with params "a=1" becomes
		// "base?a=1".
		if (params != null) {
			String paramString = params.getParamString();
			url += "?" + paramString;
		}

		return url;
	}

	private static boolean checkSuccess(JSONObject result) {
		// A missing errCode defaults to "0", so a response without one counts as success.
		String errCode = result.optString("errCode", "0");
		if (Utils.isEmpty(errCode) || "0".equals(errCode)) {
			return true;
		}
		return false;
	}

	private static boolean loginFail(JSONObject result) {
		String errCode = result.optString("errCode", "0");
		if ("-1".equals(errCode)) {
			return true;
		}
		return false;
	}

	public static GsonResult dataToResult(Object data) {
		GsonResult gson = new GsonResult();
		JSONObject result = (JSONObject) data;
		// Here a missing errCode defaults to "-1", so passing it to isSuccess returns false and
		// posts the relogin event.
		gson.errCode = result.optString("errCode", "-1");
		gson.errMessage = result.optString("errMessage", "");
		return gson;
	}

	/**
	 * 根据class 反射转换(data)、外层json也是自己转换
	 * 
	 * @param data
	 * @return
	 */
	public static <T> T dataToResult(Object data, Class<T> mClazz) {
		// A new Gson is built per call; toString() serializes a JSONObject back to text, so data
		// may be a JSONObject or a JSON string.
		Gson mGson = new Gson();
		LogUtil.Log(TAG, "dataToResult data=" + data.toString());
		return mGson.fromJson(data.toString(), mClazz);
	}

	/**
	 * 判断返回是否成功以及通用异常的处理
	 * 
	 * @param errCode
	 */
	public static boolean isSuccess(String errCode) {
		// "0" or empty returns true. "-1" posts "重新登陆" under the tag "do_relogin" on the default
		// EventBus and returns false. Any other code returns false and does nothing else.
		if (Utils.isEmpty(errCode) || "0".equals(errCode)) {
			return true;
		} else if ("-1".equals(errCode)) {
			EventBus.getDefault().post("重新登陆", "do_relogin");
		}
		return false;
	}

}
