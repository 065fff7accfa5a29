/*
 * Builds the header bar of a live video page: the author's avatar and nickname, a follow button, a
 * location button and a close button that posts an exit event on the EventBus. The constructors
 * inflate the layout and wire clicks, but init must be called next, because it stores the video
 * and activity, decides whether the signed-in user owns the stream, and starts the lookups that
 * fill the bar. Location text replaces the title for three seconds, after which a REFRESH_TITLE
 * message restores it. The follow button keeps the last known relation in type and changes it
 * locally after each successful request.
 */
package com.renvemex.livevideo.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bmob.v3.listener.DeleteListener;
import cn.bmob.v3.listener.GetListener;
import cn.bmob.v3.listener.SaveListener;

import com.baidu.location.BDLocation;
import com.renvemex.component.activity.BaseFragmentActivity;
import com.renvemex.component.dialog.TipsDialog;
import com.renvemex.component.preference.AppPref;
import com.renvemex.livevideo.R;
import com.renvemex.livevideo.app.HdTvApplication;
import com.renvemex.livevideo.bean.bmob.ConcernObject;
import com.renvemex.livevideo.bean.bmob.OnlineVideoObject;
import com.renvemex.livevideo.bean.bmob.UserDetailObject;
import com.renvemex.livevideo.bean.bmob.UserObject;
import com.renvemex.livevideo.utils.HdtvUtils;
import com.renvemex.livevideo.utils.ImageUtil;
import com.renvemex.livevideo.utils.LogUtil;
import com.renvemex.livevideo.utils.ProfileUtil;
import com.renvemex.livevideo.utils.ToastUtil;
import com.renvemex.livevideo.utils.Utils;

import org.simple.eventbus.EventBus;

public class LiveTopBar extends RelativeLayout implements View.OnClickListener {
	protected static final String TAG = "LiveTopBar";
	/**
	 * Null until init runs; the click handlers and setTitleLocation read it, so init must come
	 * before any user interaction.
	 */
	OnlineVideoObject video;
	AppPref pf;
	View view;
	TextView tvTitle;
	Button tvAttention;
	ImageView ivHead, ivClose, ivLocation;
	UserDetailObject authorUser;
	/**
	 * Relation from the signed-in user to the author; it stays null until relationBetweenUser
	 * answers, and doAttention does nothing while it is null.
	 */
	ConcernObject.ConcernObjectType type;
	BaseFragmentActivity activity;
	/**
	 * True when the id stored in preferences under user_id equals the video's author id; it
	 * selects own-stream behavior everywhere in this class.
	 */
	boolean isMine;
	private static final int REFRESH_TITLE = 1;
	TipsDialog loadingDialog;
	/**
	 * Built without a looper argument, so it posts to the thread that creates the view, where the
	 * TextView may be touched after the delay.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REFRESH_TITLE:
				refreshTitle();
				break;

			default:
				break;
			}
		}
	};
	Context context;

	public LiveTopBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initUI();
	}

	public LiveTopBar(Context context) {
		super(context);
		this.context = context;
		initUI();
	}

	public void init(OnlineVideoObject video, BaseFragmentActivity activity) {
		this.video = video;
		this.activity = activity;

		LogUtil.Log(TAG, "video.getAuthorObjectId()=" + video.getAuthorObjectId()
				+ " pf.getString(Keys.USER_ID)=" + pf.getString("user_id", ""));
		if (video.getAuthorObjectId().equals(pf.getString("user_id", ""))) {
			isMine = true;
		} else {
			isMine = false;
		}

		// isMine must be set before this call because initData branches on it.
		initData();
	}

	/**
	 * Called from both constructors; pf is assigned here so init can read preferences afterwards.
	 */
	private void initUI() {
		pf = AppPref.getInstance();
		view = LayoutInflater.from(context).inflate(R.layout.view_live_top_bar, null);
		// The inflated layout becomes a child of this view, so the findViewById calls below search
		// inside it.
		addView(view);
		tvTitle = (TextView) findViewById(R.id.common_titlebar_text);
		tvAttention = (Button) findViewById(R.id.tv_attention);
		ivHead = (ImageView) findViewById(R.id.iv_head);
		ivClose = (ImageView) findViewById(R.id.iv_close);
		ivLocation = (ImageView) findViewById(R.id.iv_location);
		tvAttention.setOnClickListener(this);
		ivClose.setOnClickListener(this);
		ivLocation.setOnClickListener(this);
		ivHead.setOnClickListener(this);
	}

	private void initData() {
		if (video != null) {
			if (isMine) {
				// The owner cannot follow themselves, so the button is hidden but keeps its place
				// in the layout.
				tvAttention.setVisibility(View.INVISIBLE);
				// 判断是否有自己的位置
				refreshTitle();
				// false means that once a location is found, only the title is refreshed and the
				// place is not shown.
				saveLocation(false);

			} else {
				String authorId = video.getAuthorObjectId();
				// 作者的用户信息
				UserDetailObject detailObject = new UserDetailObject();
				// Fetches the author's profile asynchronously; viewers see the nickname and avatar
				// only after this succeeds.
				detailObject.objectWithRelatedObjectId(authorId, new GetListener<UserDetailObject>() {
					@Override
					public void onSuccess(UserDetailObject uo) {
						if (uo != null) {
							authorUser = uo;
							ImageUtil.display(context, authorUser.getAvatarImageUrl(), ivHead,
									R.drawable.default_avatar);

							refreshTitle();
						}
					}

					@Override
					public void onFailure(int i, String msg) {
						LogUtil.Log(TAG, "获取用户详情失败" + " msg=" + msg);
					}
				});

				// 检查和用户的关系，以便确定关注按钮字
				ConcernObject.relationBetweenUser(pf.getString("user_id", ""), authorId,
						new GetListener<ConcernObject.ConcernObjectType>() {
							@Override
							public void onSuccess(ConcernObject.ConcernObjectType type) {
								// Stored so doAttention knows which request to send; the button
								// text comes from the same value.
								LiveTopBar.this.type = type;
								HdtvUtils.setBtnAttenText(tvAttention, type);
							}

							@Override
							public void onFailure(int code, String msg) {
								System.out.println("获取关注关系失败");
							}
						});

			}
		}
	}

	/**
	 * For the owner the title is a fixed string plus the cached avatar; for viewers it is the
	 * nickname once loaded, and left as it is before that.
	 */
	private void refreshTitle() {

		if (isMine) {
			tvTitle.setText(R.string.live_topbar_one);
			String head = pf.getString("user_head_url", "");
			if (!Utils.isEmpty(head)) {
				ImageUtil.display(context, head, ivHead, R.drawable.default_avatar);
			}
		} else if (authorUser != null) {
			tvTitle.setText(authorUser.getNickName());

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_head:
			if (!isMine && authorUser != null) {
				ProfileUtil.getInstance().showProfileDialog(context, authorUser);
			}

			break;
		case R.id.iv_close:
			// Posts true under the msg_live_page_exit tag on the default EventBus and does nothing
			// else here.
			EventBus.getDefault().post(true, "msg_live_page_exit");
			break;
		case R.id.iv_location:
			LogUtil.Log(TAG, "onClick iv_location");
			if (isMine) {
				// The owner sees their current device location in the title.
				saveLocation(true);
			} else {
				// For viewers the stream's location is kept in the video's types field.
				String location = video.getTypes();
				if (Utils.isEmpty(location)) {
					// 本地数据没有位置时，重新获取该条数据
					OnlineVideoObject.objectWithObjectIdWithoutCache(video.getObjectId(),
							new GetListener<OnlineVideoObject>() {
								@Override
								public void onSuccess(OnlineVideoObject videoObject) {
									if (videoObject != null) {
										LogUtil.Log(TAG, "刷新video成功=" + videoObject.getTypes() + " url="
												+ videoObject.getUrl());
										// The fresh copy replaces the cached one, so a later click
										// finds the location without another fetch.
										video = videoObject;
										setTitleLocation(videoObject.getTypes());
									}

								}

								@Override
								public void onFailure(int i, String s) {
									LogUtil.Log(TAG, "刷新video失败=" + s);
								}
							});

				} else {
					setTitleLocation(location);
				}

			}
			break;
		case R.id.tv_attention:
			doAttention();
			break;
		default:
			break;
		}
	}

	/**
	 * Uses the application's last location if it yields a non-empty short place; otherwise shows a
	 * waiting title and registers a callback. Either way checkLocation gets the same isShow flag.
	 */
	public void saveLocation(final boolean isShow) {
		BDLocation curLocation = HdTvApplication.getInstance().getCurLocation();
		if (curLocation != null && !Utils.isEmpty(HdtvUtils.getShortPlace(curLocation))) {
			String location = HdtvUtils.getShortPlace(curLocation);
			LogUtil.Log(TAG, "已有地址 =" + location);
			checkLocation(isShow, curLocation);
		} else {
			// 未获取到定位数据则等待定位回调
			tvTitle.setText(R.string.live_topbar_three);
			// The listener replaces whatever was registered before on the application object; a
			// null location is only logged and leaves the waiting title in place.
			HdTvApplication.getInstance().setGetLocationListener(new HdTvApplication.GetLocationListener() {

				@Override
				public void onReceiveLocation(BDLocation curLocation) {
					if (curLocation != null) {
						String location = HdtvUtils.getShortPlace(curLocation);
						LogUtil.Log(TAG, "返回地址 =" + location);
						checkLocation(isShow, curLocation);
					} else {
						LogUtil.Log(TAG, "curLocation==null");
					}
				}
			});
		}
	}

	/**
	 * isShow true puts the place in the title; false only restores the normal title.
	 */
	private void checkLocation(boolean isShow, BDLocation curLocation) {
		String location = HdtvUtils.getShortPlace(curLocation);
		if (isShow) {
			setTitleLocation(location);
		} else {
			// 地址的刷新返回 如果拿到位置有值了 刷新一下不带地址
			refreshTitle();
		}
	}

	/**
	 * Shows the place, writes it into the video's types and saves it with update, then restores
	 * the title three seconds later. An empty place stores the no-location string instead, so a
	 * later viewer click finds a non-empty value and skips the refetch.
	 */
	private void setTitleLocation(String location) {
		if (!Utils.isEmpty(location)) {
			tvTitle.setText(location);
			video.setTypes(location);
			video.update(activity);
			// Each call queues its own message, so several quick clicks queue several restores.
			handler.sendEmptyMessageDelayed(REFRESH_TITLE, 3000);
		} else {
			tvTitle.setText(R.string.no_location_data);
			video.setTypes(activity.getResources().getString(R.string.no_location_data));
			video.update(activity);
			handler.sendEmptyMessageDelayed(REFRESH_TITLE, 3000);
		}
	}

	/**
	 * Sends add or cancel based on the cached relation and updates type only on success, so a
	 * failed request leaves the state unchanged.
	 */
	private void doAttention() {
		if (type != null) {
			// Login is checked only after the relation is known.
			if (!HdtvUtils.getIsLogin()) {
				HdtvUtils.showLoginDialog(activity);
			} else {
				switch (type) {
				// One-way following: cancelling returns the state to None.
				case ConcernObjectTypeConcerned:
					// 取消关注的情况。
					ConcernObject.cancelConcern(UserObject.getInstance().getObjectId(),
							video.getAuthorObjectId(), new DeleteListener() {
								@Override
								public void onSuccess() {
									dismissLoadingDialog();
									tvAttention.setText(R.string.attention);
									type = ConcernObject.ConcernObjectType.ConcernObjectTypeNone;
								}

								@Override
								public void onFailure(int code, String msg) {
									dismissLoadingDialog();
									Log.d(TAG, "cancelConcern error:" + msg);
									ToastUtil.showToastShort(context, R.string.network_isnot_available);
								}
							});
					break;
				// Mutual following: after cancelling, the author still follows us, so the state
				// becomes Fans.
				case ConcernObjectTypeEachOther:
					// 取消关注的情况。
					ConcernObject.cancelConcern(UserObject.getInstance().getObjectId(),
							video.getAuthorObjectId(), new DeleteListener() {
								@Override
								public void onSuccess() {
									dismissLoadingDialog();
									tvAttention.setText(R.string.attention);
									type = ConcernObject.ConcernObjectType.ConcernObjectTypeFans;
								}

								@Override
								public void onFailure(int code, String msg) {
									dismissLoadingDialog();
									Log.d(TAG, "cancelConcern error:" + msg);
									ToastUtil.showToastShort(context, R.string.network_isnot_available);
								}
							});

					// 直播的button就只有关注或取消关注的操作
					break;
				// Only the author follows us: adding makes the relation mutual.
				case ConcernObjectTypeFans:
					// 关注的情况。
					ConcernObject.addConcern(UserObject.getInstance().getObjectId(), video.getAuthorObjectId(),
							new SaveListener() {

								@Override
								public void onSuccess() {
									dismissLoadingDialog();
									tvAttention.setText(R.string.attention_cancel);
									type = ConcernObject.ConcernObjectType.ConcernObjectTypeEachOther;
								}

								@Override
								public void onFailure(int code, String msg) {
									dismissLoadingDialog();
									ToastUtil.showToastShort(context, R.string.network_isnot_available);
								}
							});

					break;
				// No relation: adding makes it a one-way follow.
				case ConcernObjectTypeNone:
					// 关注的情况。
					ConcernObject.addConcern(UserObject.getInstance().getObjectId(), video.getAuthorObjectId(),
							new SaveListener() {

								@Override
								public void onSuccess() {
									dismissLoadingDialog();
									tvAttention.setText(R.string.attention_cancel);
									type = ConcernObject.ConcernObjectType.ConcernObjectTypeConcerned;
								}

								@Override
								public void onFailure(int code, String msg) {
									dismissLoadingDialog();
									ToastUtil.showToastShort(context, R.string.network_isnot_available);
								}
							});

					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * 显示加载
	 * 
	 * @param msg
	 */
	private void showLoadingDialog(int... msg) {
		if (loadingDialog == null) {
			loadingDialog = new TipsDialog(context);
		}
		String text;
		if (msg != null && msg.length > 0 && msg[0] > 0) {
			text = context.getString(msg[0]);
		} else {
			text = context.getString(R.string.please_wait);
		}
		loadingDialog.startLoading(text, false);
	}

	/**
	 * 消除加载
	 */
	private void dismissLoadingDialog() {
		// Does nothing when no dialog was ever created, so every request callback can call it.
		if (loadingDialog != null) {
			loadingDialog.stopLoading();
		}
	}

}
