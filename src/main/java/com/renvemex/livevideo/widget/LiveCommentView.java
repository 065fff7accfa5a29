/*
 * Runs the comment strip laid over a live video: a short rolling chat list, a like button with a
 * rising-heart animation, a share button and a text or voice input. Each constructor calls initUI,
 * which inflates the layout and wires the listeners. init(video, activity) must run next, because
 * clicks, loading and sending all use those two fields. initData and the public refresh methods
 * fetch chats and likes newer than comeinDate. Every item, whether the user's own local echo, a
 * fetched chat or a fetched like, passes through checkAddItem. checkAddItem caps chatList at
 * MAX_COMMENT and counts likes, and it starts a TimeCount that removes the item after ten seconds
 * and records its id in hasShowIds so later fetches do not show it again.
 */
package com.renvemex.livevideo.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.GetListener;
import cn.bmob.v3.listener.UpdateListener;

import com.bmob.BmobProFile;
import com.bmob.btp.callback.DownloadListener;
import com.bmob.btp.callback.UploadListener;
import com.renvemex.component.activity.BaseFragmentActivity;
import com.renvemex.component.dialog.TipsDialog;
import com.renvemex.component.preference.AppPref;
import com.renvemex.livevideo.R;
import com.renvemex.livevideo.app.HdTvApplication;
import com.renvemex.livevideo.bean.bmob.ChatBmobObject;
import com.renvemex.livevideo.bean.bmob.LikeObject;
import com.renvemex.livevideo.bean.bmob.OnlineVideoObject;
import com.renvemex.livevideo.bean.bmob.UserDetailObject;
import com.renvemex.livevideo.help.Define;
import com.renvemex.livevideo.help.voice.PlayButton;
import com.renvemex.livevideo.help.voice.RecordButton;
import com.renvemex.livevideo.net.http.framework.IDataListener;
import com.renvemex.livevideo.ui.main.MainActivity;
import com.renvemex.livevideo.ui.room.LiveChatAdapter;
import com.renvemex.livevideo.ui.share.ShareUtil;
import com.renvemex.livevideo.utils.FileUtil;
import com.renvemex.livevideo.utils.HdtvUtils;
import com.renvemex.livevideo.utils.LogUtil;
import com.renvemex.livevideo.utils.ToastUtil;
import com.renvemex.livevideo.utils.Utils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.simple.eventbus.EventBus;

public class LiveCommentView extends RelativeLayout implements View.OnClickListener {
	protected static final String TAG = "LiveCommentView";
	/**
	 * Also used as the page size for findChatList and findLikeList, so each fetch asks for at most
	 * this many records.
	 */
	private static final int MAX_COMMENT = 8;// 显示在屏幕最多的评论数

	AppPref pf;
	ListView lvComment;
	EditText etComment;
	Button btnSend;
	Button ivLike;
	public ImageView ivShare;
	public ImageView ivRedHeart;
	BaseFragmentActivity activity;
	OnlineVideoObject video;
	LiveChatAdapter chatAdapter;
	TipsDialog loadingDialog;
	Date comeinDate;
	LinearLayout llLvContainer;
	RelativeLayout view;
	/**
	 * Ids whose ten-second display has ended, added only in TimeCount.onFinish; checkAddItem
	 * refuses these so a repeated fetch does not bring an expired message back.
	 */
	HashSet<String> hasShowIds = new HashSet<String>();
	/**
	 * Ids of voice items whose download has been started; entries are only added, so each voice
	 * item is requested at most once for the life of this view.
	 */
	HashSet<String> downFileIds = new HashSet<String>();
	protected View chatTextLayout;
	protected View chatAudioLayout;
	protected View turnToTextBtn;
	protected RecordButton recordBtn;
	protected View turnToAudioBtn;
	protected View sendBtn;
	Context context;
	/**
	 * isMine is true when the logged-in user is the video's author and hides share and voice
	 * input; isLike blocks a second like until a failed server call resets it.
	 */
	boolean isMine, isLike;
	/**
	 * Starts at the video's like count in init and is raised by checkAddItem for every praise item
	 * shown; it is the number written on ivLike.
	 */
	private long praiseCount;
	public LiveCommentView(Context context) {
		super(context);
		// Must be assigned before initUI, which inflates the layout with this context.
		this.context = context;
		initUI();
		
	}

	public LiveCommentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initUI();
		
	}
	/**
	 * Must be called once after construction and before any interaction. The author id is compared
	 * with the stored "user_id", which defaults to an empty string when no one is logged in.
	 */
	public void init( OnlineVideoObject video, BaseFragmentActivity activity) {
		this.video = video;
		this.activity = activity;
		if (video.getAuthorObjectId().equals(pf.getString("user_id", ""))) {
			this.isMine = true;
		}else {
			this.isMine = false;
		}
		ivLike.setText(""+video.getLikeCount());
		// Keeps the counter in step with the button text so later praise items count up from the
		// server's like count.
		this.praiseCount = video.getLikeCount();
		initData();
	}
	
	private void initUI() {
		pf  = AppPref.getInstance();
		// Inflated without a parent and then added as this layout's only child, so the
		// findViewById calls below search inside it.
		view = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.view_live_comment, null);
		this.addView(view);
		ivRedHeart = (ImageView) findViewById(R.id.iv_red_heart);
		ivLike = (Button) findViewById(R.id.iv_like);
		ivLike.setOnClickListener(this);
		ivShare = (ImageView) findViewById(R.id.iv_share);
		ivShare.setOnClickListener(this);
		
		lvComment = (ListView) findViewById(R.id.lv_comment);
		lvComment.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LogUtil.Log(TAG, "onItemClick");
				// position indexes chatList, the same list handed to the adapter through setList.
				ChatBmobObject item = chatList.get(position);
				if (item.getType() == 1) {//语音
					
					int firstVisiblePosition = lvComment.getFirstVisiblePosition();
					// ListView only holds views for visible rows, so the child index is the
					// position minus the first visible position; for example, position 5 with
					// first visible 3 is child 2. A row that is not visible gives null and nothing
					// plays.
					int index = position - firstVisiblePosition;
					if (index >= 0) {  
			            View viewItem = lvComment.getChildAt(index); 
			            
			            if(viewItem != null) {  
			                PlayButton playButton = (PlayButton)viewItem.findViewById(R.id.playBtn);  
			                playButton.onClick(playButton);
			                LogUtil.Log(TAG, "点击播放");
			            }  
			        }
				}else {
					// Taps on non-voice rows toggle the title bar on the same EventBus tag as
					// tapping the empty container.
					EventBus.getDefault().post(0, "title_bar_toggle");
				}
			}
		});
		llLvContainer = (LinearLayout) findViewById(R.id.ll_lv_container);
		llLvContainer.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LogUtil.Log(TAG, "OnClickListener R.id.ll_lv_container");
				EventBus.getDefault().post(0, "title_bar_toggle");
			}
		});
		
		chatAdapter = new LiveChatAdapter(context);
		lvComment.setAdapter(chatAdapter);
		
		etComment = (EditText) findViewById(R.id.et_comment);
		// Multi-line input that wraps instead of scrolling sideways.
		etComment.setSingleLine(false);
		etComment.setHorizontallyScrolling(false);
		btnSend = (Button) findViewById(R.id.btn_send);
		// The send button stays hidden until the watcher below sees text.
		btnSend.setVisibility(View.GONE);
		btnSend.setOnClickListener(this);
		etComment.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				String text = s.toString();
				// Empty text hides send and brings share back, except for the author, who never
				// sees share; any text shows send in place of share.
				if (Utils.isEmpty(text)) {
					btnSend.setVisibility(View.GONE);
					if (isMine)
						ivShare.setVisibility(View.GONE);
						
					else
						ivShare.setVisibility(View.VISIBLE);
				} else {
					btnSend.setVisibility(View.VISIBLE);
					ivShare.setVisibility(View.GONE);
				}
				
			}
		});
		
		chatTextLayout = findViewById(R.id.chatTextLayout);
		chatAudioLayout = findViewById(R.id.chatRecordLayout);
		turnToAudioBtn = findViewById(R.id.turnToAudioBtn);
		turnToTextBtn = findViewById(R.id.turnToTextBtn);
		
		recordBtn = (RecordButton) findViewById(R.id.recordBtn);
		
		initRecordBtn();
		
		sendBtn = findViewById(R.id.sendBtn);
		turnToAudioBtn.setOnClickListener(this);
		turnToTextBtn.setOnClickListener(this);
		sendBtn.setOnClickListener(this);
		// The view always starts in text-input mode.
		showTextLayout();
		
	}


	private void showLoadingDialog(String msg, boolean cancelDisable) {
		if (loadingDialog == null)
			loadingDialog = new TipsDialog(activity);
		loadingDialog.startLoading(msg, cancelDisable);
	}

	private void dismissLoadingDialog() {
		loadingDialog.stopLoading();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_like:
			addLike();
			break;
			case R.id.turnToTextBtn:
				showTextLayout();
				break;
			case R.id.turnToAudioBtn:
				showAudioLayout();
				break;
			// The two send buttons, one per input layout, share the same text path.
			case R.id.sendBtn:
				addComment();
				break;
		case R.id.iv_share:
			showSharePop();
			break;
		case R.id.btn_send:
			addComment();
			break;
		}
	}

	private void showTextLayout() {
		chatTextLayout.setVisibility(View.VISIBLE);
		chatAudioLayout.setVisibility(View.GONE);
	}
	private void showAudioLayout() {
		chatTextLayout.setVisibility(View.GONE);
		chatAudioLayout.setVisibility(View.VISIBLE);
		// Uses activity, so this needs init to have run first.
		activity.hideSoftInput(activity);
	}

	
	


	/**
	 * Fetches the author's user record only to get the nickname for the share dialog; the dialog
	 * variant follows Define.IS_FOREIGN_VERSION, and a failure or null record shows nothing.
	 */
	private void showSharePop() {
		String authorId = video.getAuthorObjectId();
		new UserDetailObject().objectWithRelatedObjectId(authorId, new GetListener<UserDetailObject>() {
			
			@Override
			public void onSuccess(UserDetailObject item) {
				if (item != null) {
					if (Define.IS_FOREIGN_VERSION) {
						ShareUtil.getInstance().showShareTFDialogForAudience(context, video,item.getNickName());
					}else {
						ShareUtil.getInstance().showShareDialogForAudience(context, video,item.getNickName());
					}
				}
			}
			
			@Override
			public void onFailure(int arg0, String arg1) {
				
			}
		});
		
	}

	private void addLike() {
		if (video == null) {
			ToastUtil.showToastShort(context, R.string.has_no_live);
			return;
		}
		// isLike allows one like per view; it is cleared only when the server call fails.
		if (isLike) {
			ToastUtil.showToastShort(context, R.string.already_like);
			return;
		}
		isLike = true;
		// The like appears in the chat list as a message with the add_a_like text, marked as
		// praise so checkAddItem raises the counter.
		String sComment = context.getString(R.string.add_a_like);
		// 自动添加评论到list中
		UserDetailObject myUser = getMyUser();
		// The like is shown and animated before the server answers. On failure a toast appears,
		// the shown item stays, and a later tap may like again.
		autoAddCommentToList(sComment, myUser,true);

		// Stores a like record with the user's id, nickname and avatar; the like-count increment
		// and user lookup that follow on success ignore their own results.
		video.addLike(pf.getString("user_id", ""), video.getObjectId(), pf.getString("user_nickname", ""), pf.getString("user_head_url", ""), new UpdateListener() {

			@Override
			public void onSuccess() {
				LogUtil.Log(TAG, "点赞成功");
				video.incrementLikeCount(new UpdateListener() {

					@Override
					public void onSuccess() {
					}

					@Override
					public void onFailure(int arg0, String arg1) {
					}
				});
				UserDetailObject object = new UserDetailObject();
				object.objectWithRelatedObjectId(pf.getString("user_id", ""), new GetListener<UserDetailObject>() {

					@Override
					public void onSuccess(UserDetailObject item) {
					}

					@Override
					public void onFailure(int arg0, String arg1) {
					}
				});

			}

			@Override
			public void onFailure(int arg0, String arg1) {
				isLike = false;
				ToastUtil.showToastLong(context, R.string.like_fail);
			}
		});
		// Runs as soon as the request is sent, whatever its outcome.
		startLikeAnim();
	}
	
	private void startLikeAnim(){
		// Raises only the local video object's count; the number shown on ivLike comes from
		// praiseCount in checkAddItem.
		video.setLikeCount(video.getLikeCount() + 1);
		int[] mLocation = new int[2];
		Rect mRect = new Rect();
		ivLike.getLocationOnScreen(mLocation);
		mRect.set(mLocation[0], mLocation[1], mLocation[0] + ivLike.getWidth(), mLocation[1] + ivLike.getHeight());
		ivRedHeart.setVisibility(VISIBLE);
		// Centres the heart over the like button: button left + half its width − half the heart's
		// width, e.g. 600 + 40 − 20 = 620 for an 80 px button and a 40 px heart.
		float startX = mLocation[0]+ivLike.getWidth()/2 - ivRedHeart.getWidth()/2;
		ivRedHeart.setX(startX);
		// The heart starts 60 dp above the screen bottom and rises 50 dp over 500 ms.
		float startY = HdTvApplication.getInstance().screenHeight -Utils.dp2px(getContext(), 60);
		ObjectAnimator anim = ObjectAnimator.ofFloat(ivRedHeart, "y", startY,startY-Utils.dp2px(getContext(), 50));
		int center = Utils.dp2px(getContext(), 40);
		LogUtil.Log(TAG, "startY="+startY+" center="+center+" height="+HdTvApplication.getInstance().screenHeight);
		anim.setDuration(500);
		// The heart is shown only while the animation runs and is hidden again when it ends.
		anim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				ivRedHeart.setVisibility(INVISIBLE);
			}
			
			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
				ivRedHeart.setVisibility(VISIBLE);
				
			}
		});
		anim.start();
		
	}

	private void addComment() {
		final String sComment = etComment.getText().toString();
		// The checks run in order: empty text, then login, then a loaded video; the first one to
		// fail shows its message and stops.
		if (Utils.isEmpty(sComment)) {
			ToastUtil.showToastShort(context, R.string.please_enter_content);
			return;
		}
		// 检查是否登录
		boolean isLogin = HdtvUtils.getIsLogin();
		if (!isLogin) {
			HdtvUtils.showLoginDialog(context);
			return;
		}

		if (video == null) {
			ToastUtil.showToastShort(context, R.string.has_no_live);
			return;
		}

		UserDetailObject myUser = getMyUser();
		// Echoes the message locally at once, then sends it as type 0 with empty file url and
		// name.
		autoAddCommentToList(sComment, myUser,false);
		doAddComment(sComment,0, "", "");
		

	}

	/**
	 * Builds the current user from stored preferences; a missing nickname falls back to the
	 * nick_name string, while a missing id or avatar becomes an empty string.
	 */
	private UserDetailObject getMyUser() {
		UserDetailObject myUser = new UserDetailObject();
		myUser.setObjectId(pf.getString("user_id", ""));
		myUser.setNickName(pf.getString("user_nickname", context.getString(R.string.nick_name)));
		myUser.setAvatarImageUrl(pf.getString("user_head_url", ""));
		return myUser;
	}

	/**
	 * Shared by text and voice sending (voice calls it from the upload callback): clears the input
	 * and hides the keyboard before the server call, so a failed send leaves nothing in the box.
	 */
	private void doAddComment(final String sComment,int type,String fileUrl,String fileName) {
		etComment.setText("");
		activity.hideSoftInput(activity);
		UserDetailObject myUser = getMyUser();
		video.addChatfromUser(myUser, sComment, video.getAuthorObjectId(),type,fileUrl,fileName, new UpdateListener() {

			@Override
			public void onSuccess() {
				LogUtil.Log(TAG, "评论成功  ");
				// A message whose text equals the add_a_like string is not counted as a comment.
				if (!sComment.equals(activity.getResources().getString(R.string.add_a_like))) {
					video.incrementChatCount(null);//点赞消息不计入评论数
				}
				
			}

			@Override
			public void onFailure(int arg0, String arg1) {
				LogUtil.Log(TAG, "评论失败 msg=" + arg1);
				ToastUtil.showToastShort(context, R.string.comment_fail);
			}

		});
	}

	int skipChatList = 0;
	/**
	 * Builds the local echo. Its id is the user id plus the current milliseconds, so it never
	 * matches a server id; loadData instead skips the user's own messages by sender id.
	 */
	private void autoAddCommentToList(String sComment, UserDetailObject myUser,boolean isPraise) {
		LogUtil.Log(TAG, "autoAddCommentToList  ");
		final ChatBmobObject chatBmobObject = new ChatBmobObject();
		
		chatBmobObject.setMessage(sComment);
		chatBmobObject.setSenderObjectId(myUser.getObjectId());
		chatBmobObject.setSenderNickname(myUser.getNickName());
		chatBmobObject.setReceiverNickname(context.getString(R.string.anchor));
		chatBmobObject.setObjectId(myUser.getObjectId() + System.currentTimeMillis());
		chatBmobObject.setReceiverObjectId(video.getAuthorObjectId());
		chatBmobObject.setSenderAvatarUrl(pf.getString("user_head_url", ""));
		chatBmobObject.setIsPraise(isPraise);
		
		checkAddItem(chatBmobObject);
	}

	

	public void refreshData() {
		loadData();
	}
	
	public void refreshLikeData(){
		loadLikeData();
	}

	private void initData() {

		// Device time is used until the server time arrives; if the server answers after loadData
		// starts, the first fetch uses the device time.
		comeinDate = new Date(System.currentTimeMillis());
		HdTvApplication.getInstance().getServerTimeNow(new IDataListener() {

			@Override
			public void onSuccess(Object data, int code, String msg) {
				Date dt = (Date) data;
				if (dt != null)
					comeinDate = dt;
			}

			@Override
			public void onFailure(int code, String msg) {
			}
		});
		AppPref.getInstance().getString("user_id", "5f0dd8a064");
		loadData();
		// The author does not share or record voice, so those controls are hidden.
		if (isMine){
			ivShare.setVisibility(View.GONE);
			chatAudioLayout.setVisibility(View.GONE);
			turnToAudioBtn.setVisibility(View.GONE);
		}
		
	}

	private void loadLikeData() {
		// Fetches up to MAX_COMMENT likes newer than comeinDate and turns other users' likes into
		// praise items; the user's own like was already echoed by addLike.
		video.findLikeList(MAX_COMMENT, comeinDate, new FindListener<LikeObject>() {
			
			@Override
			public void onSuccess(List<LikeObject> list) {
				for (LikeObject item : list) {
					boolean flag = false;
					LogUtil.Log(TAG, "item.getLikerId()="+item.getLikerId()+" user_id="+pf.getString("user_id", ""));
					//自己的赞不显示
					if (!item.getLikerId().equals(pf.getString("user_id", ""))) {
						// A linear scan is enough because chatList never holds more than
						// MAX_COMMENT items.
						for (ChatBmobObject bmobObject : chatList) {
							if (bmobObject.getObjectId().equals(item.getObjectId())) {
								flag = true;
							}
						}
						if (!flag) {
							ChatBmobObject chatBmobObject = new ChatBmobObject();
							chatBmobObject.setObjectId(item.getObjectId());
							String like = context.getString(R.string.add_a_like);
							chatBmobObject.setMessage(like);
							chatBmobObject.setSenderAvatarUrl(item.getLikerAvatarUrl());
							String name = context.getString(R.string.anonymous);
							// Likes with no stored name are shown under the anonymous string.
							if (!Utils.isEmpty(item.getLikername())) {
									name = item.getLikername();
							}
							
							chatBmobObject.setSenderNickname(name);
							chatBmobObject.setIsPraise(true);
							checkAddItem(chatBmobObject);
						}
						
					}
					
				}
				LogUtil.Log(TAG, "赞列表="+list.size());
				chatAdapter.setList(chatList);
				// Scrolls to the newest row; on an empty list this passes -1.
				lvComment.setSelection(chatList.size() - 1);
				
			}
			
			@Override
			public void onError(int code, String msg) {
				LogUtil.Log(TAG, "findChatList失败 msg=" + msg);
			}
		});
		
	}
	
	/**
	 * Voice items are added to the list only after their file is downloaded, so the row has a
	 * local path to play.
	 */
	private void downFile(final ChatBmobObject item){
		if (downFileIds.contains(item.getObjectId())) {
			LogUtil.Log(TAG, "已在下载列表中 url="+item.getFilePath());
		} else {	//开始下载
			LogUtil.Log(TAG, "开始下载下载列表中 url="+item.getFilePath()+" fileName="+item.getFileName());
			downFileIds.add(item.getObjectId());
			// Downloads by the stored file name, not by the url, and uses the main activity
			// instance as the context.
			BmobProFile.getInstance(MainActivity.getInstance()).download(item.getFileName(), new DownloadListener() {
				
				@Override
				public void onSuccess(String fullPath) {
					LogUtil.Log(TAG, "下载语音成功 fullPath="+fullPath);
					item.setLocalPath(fullPath);
					// Goes through checkAddItem like any other item, so a voice message whose id
					// already expired is still skipped here.
					checkAddItem(item);
					chatAdapter.notifyDataSetChanged();
				}
				
				@Override
				public void onProgress(String localPath, int percent) {
				}

				@Override
				public void onError(int statuscode, String errormsg) {
					LogUtil.Log(TAG, "下载语音出错："+statuscode+"--"+errormsg);
				}
			});
		}
	}

	private void loadData() {
		// Fetches up to MAX_COMMENT chats newer than comeinDate; each new item from another user
		// is added directly, or downloaded first if it is voice.
		video.findChatList(MAX_COMMENT, comeinDate, new FindListener<ChatBmobObject>() {

			@Override
			public void onSuccess(List<ChatBmobObject> list) {

				for (ChatBmobObject item : list) {
					boolean flag = false;
					// The user's own messages are skipped because they were echoed locally under a
					// different id.
					if (!item.getSenderObjectId().equals(pf.getString("user_id", ""))) {
						for (ChatBmobObject bmobObject : chatList) {
							if (bmobObject.getObjectId().equals(item.getObjectId())) {
								LogUtil.Log(TAG, "onSuccess id存在=" + item.getObjectId() + " content=" + item.getMessage());
								flag = true;
							}
						}
						if (!flag) {
							if (item.getType() == 1) {//语音类型
								downFile(item);
							}else {
								checkAddItem(item);
							}
							
						}
					}
				}

				LogUtil.Log(TAG, "评论列表=" + list.size());
				chatAdapter.setList(chatList);
				lvComment.setSelection(chatList.size() - 1);
			}

			@Override
			public void onError(int code, String msg) {
				LogUtil.Log(TAG, "findChatList失败 msg=" + msg);
			}
		});

	}

	/**
	 * The single list that every path adds to and each TimeCount removes from; checkAddItem keeps
	 * it at most MAX_COMMENT long.
	 */
	List<ChatBmobObject> chatList = new ArrayList<ChatBmobObject>();

	/**
	 * 插入消息存活10s
	 * @param item
	 */
	private void checkAddItem(final ChatBmobObject item) {

		// Only expired ids are held in hasShowIds; an item still on screen is not, so callers
		// check chatList themselves to avoid duplicates.
		if (!hasShowIds.contains(item.getObjectId())) {
			// Trims while the list is full, so it settles at MAX_COMMENT. At 8 one is removed and
			// the add makes 8 again; at 7 nothing is removed and the add makes 8.
			if (chatList.size() >= MAX_COMMENT) {
				LogUtil.Log(TAG, "列表多于8条去除最旧的");
				chatList.remove(0);
			}
				
			chatList.add(item);
			chatAdapter.setList(chatList);
			
			// Each praise item adds one to the shown count, e.g. 12 from the server plus the
			// user's own like shows 13.
			if (item.getIsPraise()) {
				praiseCount++;
				ivLike.setText(""+praiseCount);
			}
			//10s后移除消息
			new TimeCount(10 * 1000, 1000,item).start();
			LogUtil.Log(TAG, "checkAddItem id 插入=" + item.getObjectId() + " content=" + item.getMessage());
		} else {
			LogUtil.Log(TAG, "checkAddItem id存在=" + item.getObjectId() + " content=" + item.getMessage());
		}
	}

	/**
	 * One-shot countdown bound to a single chat item; only its finish callback does work.
	 */
	class TimeCount extends CountDownTimer {
		ChatBmobObject item;

		/**
		 * @param millisInFuture
		 *            调用 start() 方法时，倒计时的总毫秒数
		 * @param countDownInterval
		 *            接收 onTick(long) 回调的间隔时间
		 */
		private TimeCount(long millisInFuture, long countDownInterval, ChatBmobObject item) {
			super(millisInFuture, countDownInterval);
			this.item = item;
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}

		@Override
		public void onFinish() {// timer完成时 操作
			// The id is recorded first, so any later fetch skips it, and then the item is removed
			// from the shared list and the adapter is refreshed.
			hasShowIds.add(item.getObjectId());
			chatList.remove(item);
			chatAdapter.notifyDataSetChanged();
		}

	}
	
	/** 显示出软键盘 */
	private void onKeyboardShown() {
		// 隐藏分享和点赞按钮
		ivShare.setVisibility(View.GONE);
		ivLike.setVisibility(View.GONE);
		btnSend.setVisibility(View.VISIBLE);
	}

	/** 软键盘隐藏 */
	private void onKeyBoardHidden() {
		ivShare.setVisibility(View.VISIBLE);
		ivLike.setVisibility(View.VISIBLE);
		btnSend.setVisibility(View.GONE);
	}
	
	/** 隐藏键盘 */
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (activity.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (activity.getCurrentFocus() != null)
				imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/**
	 * Sets where recordings are saved. When recording ends, the voice is echoed locally at once,
	 * then uploaded; only a successful upload posts it as a type 1 chat with the returned url and
	 * file name. An upload error is only logged, and the local echo stays until its timer ends.
	 */
	public void initRecordBtn() {
		// 语音文件保存路径

		recordBtn.setSavePath(FileUtil.getRecordTmpPath());

		recordBtn.setRecordEventListener(new RecordButton.RecordEventListener() {
			@Override
			public void onStartRecord() {
			}

			/**
			 * 录音完毕, 发送语音
			 * @param audioPath
			 *            录音保存路径
			 * @param secs
			 *            录音时长, 单位秒
			 */
			@Override
			public void onFinishedRecord(final String audioPath, int secs) {
				autoAddVoiceToList(audioPath,getMyUser());

				LogUtil.Log(TAG, "上传文件 audioPath="+audioPath);
				BmobProFile.getInstance(HdTvApplication.getInstance()).upload(audioPath, new UploadListener() {

					@Override
					public void onSuccess(String fileName, String url) {
						
						LogUtil.Log(TAG, "文件已上传成功：fileName="+fileName+" url="+url);
						doAddComment("[语音]", 1, url, fileName);
					}
					
					@Override
					public void onProgress(int progress) {
					}
					
					@Override
					public void onError(int statuscode, String errormsg) {
						LogUtil.Log(TAG, "上传出错："+errormsg+" statuscode="+statuscode);
					}
				});

			}
		});
	}

	/**
	 * Like the text echo but typed as voice with the local recording path, so the user can play it
	 * before the upload ends; it is not marked as praise.
	 */
	private void autoAddVoiceToList(String audioPath, UserDetailObject myUser) {
		LogUtil.Log(TAG, "autoAddCommentToList  ");
		final ChatBmobObject chatBmobObject = new ChatBmobObject();
		chatBmobObject.setLocalPath(audioPath);
		chatBmobObject.setType(1);
		String content = "[语音]";
		chatBmobObject.setMessage(content);
		chatBmobObject.setSenderObjectId(myUser.getObjectId());
		chatBmobObject.setSenderNickname(myUser.getNickName());
		chatBmobObject.setReceiverNickname(context.getString(R.string.anchor));
		chatBmobObject.setObjectId(myUser.getObjectId() + System.currentTimeMillis());
		chatBmobObject.setReceiverObjectId(video.getAuthorObjectId());
		chatBmobObject.setSenderAvatarUrl(pf.getString("user_head_url", ""));
		
		checkAddItem(chatBmobObject);
	}
}
