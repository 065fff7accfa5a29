/*
 * Builds the settings screen. Three toggles mirror boolean AppPref entries, rows open the feedback
 * screen, the about screen or a share dialog, and a badge marks unread developer replies. Stored
 * toggle states, on by default, are applied at startup, and each toggle change writes its new
 * state straight back. Define.IS_FOREIGN_VERSION decides which notification section is visible and
 * which share dialog opens. After the views are set up, onCreate syncs the feedback conversation
 * and shows the badge when developer replies arrive.
 */
package com.renvemex.livevideo.ui.setting;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvemex.component.activity.BaseWorkerFragmentActivity;
import com.renvemex.component.preference.AppPref;
import com.renvemex.component.views.ToggleButton;
import com.renvemex.livevideo.R;
import com.renvemex.livevideo.help.Define;
import com.renvemex.livevideo.help.voice.RecordButton;
import com.renvemex.livevideo.ui.share.ShareUtil;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;

import java.util.List;

public class SettingActivity extends BaseWorkerFragmentActivity implements View.OnClickListener{
	private FeedbackAgent agent;

	protected RecordButton recordBtn ; 
	
	private TextView mBackBtn ;
	private TextView mTitle ;
	private ToggleButton mLaterNoticeBtn ; 
	private ToggleButton mNowNoticeBtn ; 
	private ToggleButton mPushBtn ; 
	private View mFeedbackBtn ; 
	private View mShareBtn ; 
	private View mAboutAppBtn ; 
	private ImageView mFeedNewIcon ; 
	private View mSinaView  ; 
	private View mPushView ; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		
		// initView must come before initListener and the sync below, since both use the views it
		// finds, including the badge the sync callback may show.
		initView() ; 
		initListener() ; 
		
		agent = new FeedbackAgent(this);
		Conversation defaultConversation = agent.getDefaultConversation();
		defaultConversation
				.sync(new Conversation.SyncListener() {

					@Override
					public void onSendUserReply(
							List<Reply> replyList) {

					}

					@Override
					public void onReceiveDevReply(
							List<DevReply> replyList) {
						// Only a non-empty list of developer replies turns the badge on; an empty
						// or null list leaves it as it is.
						if (replyList != null
								&& replyList.size() > 0) {

							setNewRelay(true);
						}
					}
				});
	}
	
	private void initView(){
		mBackBtn = (TextView) findViewById(R.id.common_title_bar_back_img) ; 
		mTitle = (TextView) findViewById(R.id.common_title_bar_back_title) ; 
		mTitle.setText(R.string.setting_title);
		
		mLaterNoticeBtn = (ToggleButton) findViewById(R.id.setting_weibo_later_send_btn) ; 
		mNowNoticeBtn = (ToggleButton) findViewById(R.id.setting_weibo_now_send_btn) ; 
		mFeedbackBtn = findViewById(R.id.setting_feedback) ; 
		mFeedNewIcon = (ImageView) findViewById(R.id.setting_feedback_new_img) ; 
		// The badge starts hidden, and only the sync callback makes it visible.
		setNewRelay(false);
		mShareBtn = findViewById(R.id.setting_share_to_friends) ;
		mAboutAppBtn = findViewById(R.id.setting_about_app) ;
		mSinaView = findViewById(R.id.setting_weibo_notification_layout) ; 
		mPushView = findViewById(R.id.setting_push_notification_layout) ; 
		mPushBtn = (ToggleButton) findViewById(R.id.setting_push_notification_btn);
		// Each toggle reads its AppPref key with true as the default, so all three show on until
		// the user changes them.
		boolean flag = AppPref.getInstance().getBoolean("setting_weibo_notice_later", true) ; 
		if(flag){
			mLaterNoticeBtn.setToggleOn();
		}else{
			mLaterNoticeBtn.setToggleOff();
		}
		
		flag = AppPref.getInstance().getBoolean("setting_weibo_notice_now", true) ; 
		if(flag){
			mNowNoticeBtn.setToggleOn();
		}else{
			mNowNoticeBtn.setToggleOff();
		}		
		
		flag = AppPref.getInstance().getBoolean("setting_push_notification", true) ; 
		if(flag){
			mPushBtn.setToggleOn();
		}else{
			mPushBtn.setToggleOff();
		}				
		
		// Only one notification section is shown: the setting_weibo layout for the non-foreign
		// build, the push layout otherwise.
		if(Define.IS_FOREIGN_VERSION){
			mSinaView.setVisibility(View.GONE);
			mPushView.setVisibility(View.VISIBLE);
		}else{
			mSinaView.setVisibility(View.VISIBLE);
			mPushView.setVisibility(View.GONE);
		}
	}
	
	private void initListener(){
		mBackBtn.setOnClickListener(this);
		mFeedbackBtn.setOnClickListener(this);
		mShareBtn.setOnClickListener(this);
		mAboutAppBtn.setOnClickListener(this);
		
		mLaterNoticeBtn.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			
			@Override
			public void onToggle(boolean on) {
				// Each key written here must match the key read in initView, or the saved state
				// would not be restored.
				AppPref.getInstance().putBoolean("setting_weibo_notice_later", on) ;
			}
		});
		mNowNoticeBtn.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				AppPref.getInstance().putBoolean("setting_weibo_notice_now", on) ;
			}
		});
		
		mPushBtn.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				AppPref.getInstance().putBoolean("setting_push_notification", on) ;
			}
		});		
	}
	
	@Override
	protected void handleBackgroundMessage(Message msg) {
		// Nothing to do 
	}
	
	@Override
	public void finish() {
		// The close animation is applied after super.finish(), so the back control, which calls
		// finish(), also gets it.
		super.finish();
		overridePendingTransition(R.anim.activity_close_enter_animation, R.anim.activity_close_exit_animation);
	}
	
	/*************************************************/
	/************Click Listener***********************/
	/*************************************************/
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_feedback:
			startActivity(ConversationActivity.class) ; 
			// Opening feedback clears the badge, treating the replies as seen.
			setNewRelay(false);
			break;
		case R.id.setting_about_app:
			startActivity(AboutAppActivity.class) ; 
			break;
		case R.id.setting_share_to_friends:
			if(Define.IS_FOREIGN_VERSION){
				// The build flag picks the share dialog, just as it picks the notification section
				// in initView.
				ShareUtil.getInstance().showShareTwitterFacebookDialog(this, 2) ; 
			}else{
				ShareUtil.getInstance().showShareWechatDialog(this, 2) ; 
			}
			
			break;
		case R.id.common_title_bar_back_img:
			finish();
			break;

		default:
			break;
		}	
	}
	
	/**
	 * Shows or removes the badge; GONE also frees the space it takes in the layout.
	 */
	public void setNewRelay(boolean needNew) {
		if (needNew)
			mFeedNewIcon.setVisibility(View.VISIBLE);
		else
			mFeedNewIcon.setVisibility(View.GONE);
	}
}
