/*
 * Edits the contact detail attached to feedback through FeedbackAgent's user info. onCreate
 * prefills the field from the "plain" entry of the stored contact map. The right action-bar button
 * writes the trimmed text back and closes the screen, and back closes without saving.
 */
package com.renvemex.livevideo.ui.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renvemex.component.activity.BaseFragmentActivity;
import com.renvemex.livevideo.R;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 反馈的联系方式：用户填写的联系方式存入反馈用户信息（UserInfo 的 contact，键 "plain"），
 * ConversationActivity 发送反馈时读取。
 */
public class ContactActivity extends BaseFragmentActivity implements View.OnClickListener {
	private static final String KEY_UMENG_CONTACT_INFO_PLAIN_TEXT = "plain";

	private FeedbackAgent agent;
	private EditText contactEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.umeng_fb_activity_contact);
		agent = new FeedbackAgent(this);

		((TextView) findViewById(R.id.umeng_action_bar_title)).setText(R.string.umeng_fb_contact_title);
		findViewById(R.id.umeng_action_bar_back_btn).setOnClickListener(this);
		findViewById(R.id.umeng_action_bar_right).setOnClickListener(this);
		contactEdit = (EditText) findViewById(R.id.umeng_fb_contact_info);

		// A missing user info, contact map or "plain" entry leaves the field empty.
		UserInfo info = agent.getUserInfo();
		if (info != null && info.getContact() != null) {
			String contact = info.getContact().get(KEY_UMENG_CONTACT_INFO_PLAIN_TEXT);
			if (contact != null) {
				contactEdit.setText(contact);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.umeng_action_bar_back_btn:
			finish();
			break;
		case R.id.umeng_action_bar_right:// 保存联系方式
			// A new UserInfo or map is created only when none exists. Otherwise the stored one is
			// reused, so any other contact entries survive and only "plain" is replaced.
			UserInfo info = agent.getUserInfo();
			if (info == null) {
				info = new UserInfo();
			}
			Map<String, String> contactMap = info.getContact();
			if (contactMap == null) {
				contactMap = new HashMap<String, String>();
			}
			// Surrounding spaces are trimmed. An empty field is stored as "".
			contactMap.put(KEY_UMENG_CONTACT_INFO_PLAIN_TEXT, contactEdit.getText().toString().trim());
			info.setContact(contactMap);
			agent.setUserInfo(info);
			finish();
			break;
		default:
			break;
		}
	}
}
