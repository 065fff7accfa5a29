// Stand-in for Umeng's FeedbackAgent: gives the device's feedback conversation (see
// model.Conversation) and keeps the user's contact info on the device.
package com.umeng.fb;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FeedbackAgent {

	private final Context context;
	private final SharedPreferences prefs;

	public FeedbackAgent(Context context) {
		this.context = context;
		this.prefs = context.getSharedPreferences("umeng_fb_user_info", Context.MODE_PRIVATE);
	}

	public Conversation getDefaultConversation() {
		return Conversation.getDefault(context);
	}

	/** Null until setUserInfo was called. */
	public UserInfo getUserInfo() {
		String saved = prefs.getString("contact", null);
		if (saved == null) {
			return null;
		}
		UserInfo info = new UserInfo();
		try {
			JSONObject json = new JSONObject(saved);
			Map<String, String> contact = new HashMap<String, String>();
			for (Iterator<String> keys = json.keys(); keys.hasNext();) {
				String key = keys.next();
				contact.put(key, json.getString(key));
			}
			info.setContact(contact);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return info;
	}

	public void setUserInfo(UserInfo info) {
		Map<String, String> contact = info.getContact();
		JSONObject json = new JSONObject(contact == null ? new HashMap<String, String>() : contact);
		prefs.edit().putString("contact", json.toString()).commit();
	}
}
