/*
 * Collects query parameters in a LinkedHashMap, so insertion order is kept and putting an existing
 * key replaces its value in the same position; getParamString encodes each key and value and joins
 * them with '=' and '&'.
 */
package com.renvemex.livevideo.net.http.framework;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * GET 请求的参数，按加入顺序拼成查询串。
 */
public class AjaxParams {

	private final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

	public void put(String key, String value) {
		params.put(key, value);
	}

	/**
	 * "k1=v1&k2=v2"，键和值以 UTF-8 做 URL 编码；null 值作 ""。
	 */
	public String getParamString() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			// URLEncoder uses form encoding, so a space becomes '+': key q with value "a b" gives
			// q=a+b.
			sb.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
		}
		return sb.toString();
	}

	private static String encode(String s) {
		if (s == null) {
			return "";
		}
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this branch only turns the checked
			// exception into an unchecked one.
			throw new IllegalStateException(e);
		}
	}
}
