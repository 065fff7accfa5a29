/*
 * Base class for Gson response models: subclasses inherit the errCode and errMessage fields, which
 * Gson fills by JSON key name.
 */
package com.renvemex.livevideo.net.http.framework;

import com.google.gson.Gson;

import java.io.Serializable;

public class GsonResult implements Serializable {

	public String errCode;
	public String errMessage;
	/**
	 * 根据class 反射转换(data)、外层json也是自己转换
	 * @param data
	 * @return
	 */
	public static <T> T dataToResult(Object data, Class<T> mClazz) {
		Gson mGson = new Gson();
		return mGson.fromJson(data.toString(), mClazz);
	}
}
