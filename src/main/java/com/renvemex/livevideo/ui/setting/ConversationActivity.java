/*
 * Runs a feedback chat screen over a Umeng FeedbackAgent and its default Conversation. onCreate
 * builds the agent, binds ReplyListAdapter to the list and syncs. The send button appends the
 * typed text as a user reply and syncs again, and the sync listener refreshes the list when user
 * replies are sent. The adapter shows a fixed welcome row first, then each reply, with developer
 * replies in the left layout and user replies in the right one. Three seconds after creation a
 * timer adds the stored location and the current network type to the agent's user info.
 */
package com.renvemex.livevideo.ui.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvemex.component.activity.BaseWorkerFragmentActivity;
import com.renvemex.component.preference.AppPref;
import com.renvemex.livevideo.R;
import com.renvemex.livevideo.utils.NetworkType;
import com.renvemex.livevideo.utils.NetworkUtil;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;
import com.umeng.fb.model.UserInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ConversationActivity extends BaseWorkerFragmentActivity {
	/**
	 * Key in the private fb preferences file that holds the time shown on the welcome row.
	 */
	public static String FIRST_INTO_FB = "first_into_fb";

	private FeedbackAgent agent;
	private Conversation defaultConversation;
	private ListView replyListView;// 数据列表
	private ReplyListAdapter adapter;// 数据适配器
	private TextView butBack;
	public static ConversationActivity instance = null;
	private ImageView toWriteContact;
	private TextView mTitle;

	/**
	 * View type codes returned by getItemViewType; getViewTypeCount reports two types, matching
	 * the values 0 and 1.
	 */
	private static final int USERREALY = 0;
	private static final int DEVREALY = 1;

	/**
	 * Key under which the user's plain-text contact is read from the user info contact map.
	 */
	private final String KEY_UMENG_CONTACT_INFO_PLAIN_TEXT = "plain";

	private EditText userReplyContentEdit;// 用于记录用户反馈数据
	RelativeLayout header;
	int headerHeight;
	int headerPaddingOriginal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.umeng_fb_activity_conversation);

		// Keeps the soft keyboard closed when the window opens, until the user taps the input.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		instance = this;

		// A failure while creating the agent, loading the conversation or binding views prints the
		// trace and closes the screen.
		try {
			agent = new FeedbackAgent(this);
			defaultConversation = agent.getDefaultConversation();
			replyListView = (ListView) findViewById(R.id.umeng_fb_reply_list);

			adapter = new ReplyListAdapter(this);
			replyListView.setAdapter(adapter);
			sync();

			butBack = (TextView) findViewById(R.id.umeng_action_bar_back_btn);
			mTitle = (TextView) findViewById(R.id.umeng_action_bar_title);
			mTitle.setText(R.string.setting_feedback);
			toWriteContact = (ImageView) findViewById(R.id.umeng_action_bar_right);
			userReplyContentEdit = (EditText) findViewById(R.id.umeng_fb_reply_content);

			toWriteContact.setVisibility(View.GONE);
			toWriteContact
					.setImageResource(R.drawable.umeng_but_set_contact_selector);

			butBack.setOnClickListener(onClickListener);
			toWriteContact.setOnClickListener(onClickListener);
			findViewById(R.id.umeng_fb_send).setOnClickListener(onClickListener);

		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}

		// The task runs once, on the Timer's own background thread, 3000 ms after onCreate.
		Timer timer4Location = new Timer();
		timer4Location.schedule(new TimerTask() {
			@Override
			public void run() {
				putLocationInUserInfo();
			}
		}, 3000);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.umeng_action_bar_back_btn:// 回到反馈主页面
				try {
					hideSoftInputNow(ConversationActivity.this);
				} catch (Exception e) {
				}
				finish();
				break;
			case R.id.umeng_action_bar_right:// 打开联系方式设置的界面
				Intent intent = new Intent();
				intent.setClass(ConversationActivity.this,
						ContactActivity.class);
				startActivity(intent);
				break;
			case R.id.umeng_fb_send:
				String content = userReplyContentEdit.getEditableText()
						.toString().trim();
				// Blank or whitespace-only input only shows a toast, and the break skips the sync
				// and keyboard hiding below.
				if (TextUtils.isEmpty(content)) {
					showToast(R.string.umeng_no_content);
					break;
				} else if (NetworkUtil.isNetworkConected(ConversationActivity.this)) {
					userReplyContentEdit.getEditableText()
							.clear();
					// After the reply is added, the sync below runs with the listener that
					// refreshes the list on onSendUserReply.
					defaultConversation.addUserReply(content);
					String contact = null;
					if (agent.getUserInfo() != null) {
						if (agent.getUserInfo().getContact() != null) {
							contact = agent.getUserInfo().getContact()
									.get(KEY_UMENG_CONTACT_INFO_PLAIN_TEXT);
						}

					}
					showToast(R.string.umeng_thanks_submit);
				} else {
					showToast(R.string.network_isnot_available);
				}
				sync();

				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (inputMethodManager != null) {
					inputMethodManager.hideSoftInputFromWindow(
							userReplyContentEdit.getWindowToken(), 0);
				}
				break;
			}
		}
	};

	/**
	 * Hides the keyboard for whichever view of this activity has focus; when no view has focus it
	 * does nothing.
	 */
	protected void hideSoftInputNow(Context context) {
		InputMethodManager manager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		View currentFocus = getCurrentFocus();
		if (currentFocus != null)
			manager.hideSoftInputFromWindow(currentFocus.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Starts a sync of the default conversation. Only sent user replies refresh the list; the
	 * listener ignores the developer replies it receives.
	 */
	void sync() {
		Conversation.SyncListener listener = new Conversation.SyncListener() {

			@Override
			public void onSendUserReply(List<Reply> replyList) {
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onReceiveDevReply(List<DevReply> replyList) {
			}

		};
		defaultConversation.sync(listener);
	} // end of sync

	/**
	 * Row 0 is the welcome entry, so conversation reply i is shown at row i + 1.
	 */
	class ReplyListAdapter extends BaseAdapter {
		LayoutInflater mInflater;
		Context mContext;

		public ReplyListAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			List<Reply> replyList = defaultConversation.getReplyList();
			// A null reply list still yields the single welcome row; for example, 3 replies give 4
			// rows.
			if (replyList == null) {
				return 1;
			} else {
				return replyList.size() + 1;
			}
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Reply reply = null;
			// Position 0 has no reply object; position 2 reads reply index 1.
			if (position > 0) {
				reply = defaultConversation.getReplyList().get(position - 1);
			}
			ViewHolder holder;
			// The layout is chosen only when a new row is inflated. Recycled rows are reused as
			// they are, which fits because the list only hands back a row of the same type from
			// getItemViewType.
			if (convertView == null) {

				if (reply instanceof DevReply || position == 0) {
					convertView = mInflater.inflate(
							R.layout.umeng_fb_list_item_left, null);
				} else {
					convertView = mInflater.inflate(
							R.layout.umeng_fb_list_item_right, null);
				}

				holder = new ViewHolder();
				holder.replyDate = (TextView) convertView
						.findViewById(R.id.umeng_fb_reply_date);
				holder.replyContent = (TextView) convertView
						.findViewById(R.id.umeng_fb_reply_content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			SimpleDateFormat dateformat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm");

			// The welcome row's time is stored the first time it is shown and reused after that,
			// so the row keeps the time feedback was first opened.
			if (position == 0) {
				String time = getIntoFBTime();
				if (TextUtils.isEmpty(time)) {
					time = dateformat.format(new Date());
					putIntoFBTime(time);
				}
				holder.replyDate.setText(time);
				holder.replyContent.setText(getString(R.string.umeng_fb_welcome));
			} else {
				holder.replyDate.setText(dateformat.format(reply.getDatetime()));
				holder.replyContent.setText(reply.getContent());
			}
			return convertView;
		}

		@Override
		public Object getItem(int position) {
			// Returns the reply for rows after 0, and the Integer 0 for the welcome row.
			return position > 0 ? defaultConversation.getReplyList().get(
					position - 1) : 0;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			// The welcome entry at position 0 is shown like a developer reply
			if (position == 0)
				return DEVREALY;
			Reply reply = defaultConversation.getReplyList().get(position - 1);

			return (reply instanceof DevReply) ? DEVREALY : USERREALY;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		class ViewHolder {
			TextView replyDate;
			TextView replyContent;
		}

	}

	/**
	 * Stores the welcome-row time under FIRST_INTO_FB through putString, which commits
	 * synchronously.
	 */
	public void putIntoFBTime(String date) {
		putString(FIRST_INTO_FB, date);
	}

	public String getIntoFBTime() {
		return getString(FIRST_INTO_FB, "");
	}

	/**
	 * Every preference read and write in this class goes to the private file named fb, separate
	 * from AppPref.
	 */
	private SharedPreferences getSharedPreferences() {
		return getSharedPreferences("fb",
				Context.MODE_PRIVATE);
	}

	public boolean putString(String key, String value) {
		return getSharedPreferences().edit().putString(key, value).commit();
	}

	public String getString(String key, String defaultValue) {
		return getSharedPreferences().getString(key, defaultValue);
	}

	/**
	 * Merges into the existing user info and contact map, so earlier contact entries are kept. The
	 * imsi entry gets the stored location address or AppPref's default text, and network gets the
	 * detected type, falling back to unknow for any other code.
	 */
	private void putLocationInUserInfo() {
		UserInfo info = agent.getUserInfo();
		if (info == null)
			info = new UserInfo();
		Map<String, String> contactMap = info.getContact();
		if (contactMap == null)
			contactMap = new HashMap<String, String>();
		contactMap.put(
				"imsi",
				AppPref.getInstance().getString("user_location_address",
						"未定位"));
		// Network type codes as returned by NetworkUtil.getNetWorkType
		int type = NetworkUtil.getNetWorkType(this);
		if (type == NetworkType.NET_WIFI_INT) {
			contactMap.put(
					"network",
					"wifi");
		} else if (type == NetworkType.NET_2G_INT) {
			contactMap.put("network", "2G");
		} else if (type == NetworkType.NET_3G_INT) {
			contactMap.put("network", "3G");
		} else if (type == NetworkType.NET_4G_INT) {
			contactMap.put("network", "4G");
		} else {
			contactMap.put("network", "unknow");
		}
		info.setContact(contactMap);
		agent.setUserInfo(info);
	}

	@Override
	protected void handleBackgroundMessage(Message msg) {
		// Nothing to do
	}
}
