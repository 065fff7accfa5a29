/*
 * Thin typed wrapper over one private SharedPreferences file; subclasses choose the file name
 * through the protected constructor. Each put opens its own editor and applies a single key.
 */
package com.renvemex.component.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 对一个 SharedPreferences 文件的读写封装。写入用 apply()，之后的读取立即可见。
 */
public class PreferenceOpenHelper {

	private final SharedPreferences mPreferences;

	protected PreferenceOpenHelper(Context context, String prefName) {
		// MODE_PRIVATE keeps the file readable only by this app.
		mPreferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
	}

	public String getString(String key, String defValue) {
		// Returns defValue when the key is missing; a value stored under another type makes
		// SharedPreferences throw ClassCastException.
		return mPreferences.getString(key, defValue);
	}

	public void putString(String key, String value) {
		// Each put is its own apply, so several puts are not written as one unit.
		mPreferences.edit().putString(key, value).apply();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return mPreferences.getBoolean(key, defValue);
	}

	public void putBoolean(String key, boolean value) {
		mPreferences.edit().putBoolean(key, value).apply();
	}

	public int getInt(String key, int defValue) {
		return mPreferences.getInt(key, defValue);
	}

	public void putInt(String key, int value) {
		mPreferences.edit().putInt(key, value).apply();
	}

	public long getLong(String key, long defValue) {
		return mPreferences.getLong(key, defValue);
	}

	public void putLong(String key, long value) {
		mPreferences.edit().putLong(key, value).apply();
	}

	public void putFloat(String key, float value) {
		mPreferences.edit().putFloat(key, value).apply();
	}
}
