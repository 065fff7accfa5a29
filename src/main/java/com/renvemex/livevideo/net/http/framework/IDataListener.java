/*
 * DataLoad calls onSuccess with the response JSON or onFailure with a message.
 */
package com.renvemex.livevideo.net.http.framework;

/**
 * 
 * 此接口作用于任何网络请求的listener。
 *
 */
public interface IDataListener {
	void onSuccess(Object result, int action, String msg);

	void onFailure(int error, String msg);
}
