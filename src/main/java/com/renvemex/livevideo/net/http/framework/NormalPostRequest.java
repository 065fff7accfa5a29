/*
 * A Volley POST request that sends a string map as form parameters and parses the response body
 * into a JSONObject. The charset comes from the Content-Type header and falls back to utf-8.
 * Encoding or JSON failures become a ParseError for the error listener, and in DataLoad.doPost
 * that surfaces as the "访问失败" message.
 */
package com.renvemex.livevideo.net.http.framework;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.renvemex.livevideo.utils.LogUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NormalPostRequest extends Request<JSONObject> {
	private static final String TAG = "NormalPostRequest";
	private Response.Listener<JSONObject> mListener;
	private Map<String, String> mMap;

	public NormalPostRequest(String url, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener, Map<String, String> map) {
		super(Method.POST, url, errorListener);
		mListener = listener;
		mMap = map;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		// Volley form-encodes this map into the POST body; a null or empty map sends no body.
		return mMap;
	}

	// 重写该方法 服务器返回结果 在此封装
	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		Response<JSONObject> result = null;
		try {
			String jsonString = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers, "utf-8"));
			LogUtil.Log(TAG, "访问返回result="+jsonString);
			// A top-level JSON array makes the JSONObject constructor throw a JSONException, so it
			// ends up as a ParseError. parseCacheHeaders lets Volley cache the result according to
			// the response headers.
			result = Response.success(new JSONObject(jsonString),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			final StringWriter sw = new StringWriter();
			// The stack trace is captured into a string so LogUtil can log it as one message.
			e.printStackTrace(new PrintWriter(sw, true));
			LogUtil.Log(TAG, " UnsupportedEncodingException报错:" + sw.toString());
			result = Response.error(new ParseError(e));
		} catch (JSONException je) {
			final StringWriter sw = new StringWriter();
			je.printStackTrace(new PrintWriter(sw, true));
			LogUtil.Log(TAG, " JSONException报错:" + sw.toString());
			result = Response.error(new ParseError(je));
		}
		return result;
	}

	// 当前版本不能正常接受服务器返回类型为数组的json
	@Override
	protected void deliverResponse(JSONObject response) {
		mListener.onResponse(response);
	}
}
