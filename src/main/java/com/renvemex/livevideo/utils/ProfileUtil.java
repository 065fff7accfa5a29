/*
 * Shows a user profile dialog. The avatar and nickname are filled at once, then three asynchronous
 * Bmob requests fill the live and praise counts, the fans count and the follow relation. The
 * follow button adds or removes the relation and updates a locally kept relation type, so each
 * click picks its action from the latest known state.
 */
package com.renvemex.livevideo.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvemex.component.dialog.CenterDialog;
import com.renvemex.livevideo.R;
import com.renvemex.livevideo.bean.bmob.ConcernObject;
import com.renvemex.livevideo.bean.bmob.OnlineVideoObject;
import com.renvemex.livevideo.bean.bmob.UserDetailObject;
import com.renvemex.livevideo.bean.bmob.UserObject;
import com.renvemex.livevideo.ui.login.UserManager;

import java.util.List;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.CountListener;
import cn.bmob.v3.listener.DeleteListener;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.GetListener;
import cn.bmob.v3.listener.SaveListener;

/**
 * 用户资料框: avatar, nickname, live / fans / praise counts of a user and a follow button.
 */
public class ProfileUtil {

	/**
	 * Holds no state besides the instance; each dialog keeps its own state in local captures.
	 */
	private static ProfileUtil instance;

	public static synchronized ProfileUtil getInstance() {
		if (instance == null) {
			instance = new ProfileUtil();
		}
		return instance;
	}

	public void showProfileDialog(final Context context, UserDetailObject user) {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_profile_layout, null);
		final Dialog dialog = CenterDialog.makeNewDialog(context, view);

		ImageView ivHead = (ImageView) view.findViewById(R.id.dialog_profile_head_img);
		TextView tvNick = (TextView) view.findViewById(R.id.dialog_profile_nick_name);
		final TextView tvLive = (TextView) view.findViewById(R.id.dialog_profile_live_count);
		final TextView tvFans = (TextView) view.findViewById(R.id.dialog_profile_fans_count);
		final TextView tvPraise = (TextView) view.findViewById(R.id.dialog_profile_praise_count);
		final Button btnAttention = (Button) view.findViewById(R.id.dialog_profile_attention);

		// The default avatar shows while loading, for an empty url and on failure.
		ImageUtil.display(context, user.getAvatarImageUrl(), ivHead, R.drawable.default_avatar);
		tvNick.setText(user.getNickName());
		view.findViewById(R.id.dialog_profile_cancel_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// This id is used for the video query, the fans count, the relation lookup and the follow
		// actions.
		final String userId = user.getRelateUserId();
		// 直播数和获赞数: the user's lives and the sum of their likes
		BmobQuery<OnlineVideoObject> query = new BmobQuery<OnlineVideoObject>();
		// Every video whose author is this user. For three lives with 5, 0 and 12 likes, the
		// dialog shows 3 and 17.
		query.addWhereEqualTo("authorObjectId", userId);
		query.findObjects(context, new FindListener<OnlineVideoObject>() {
			@Override
			public void onSuccess(List<OnlineVideoObject> list) {
				int praiseCount = 0;
				for (OnlineVideoObject video : list) {
					praiseCount += video.getLikeCount();
				}
				tvLive.setText(String.valueOf(list.size()));
				tvPraise.setText(String.valueOf(praiseCount));
			}

			// On failure the count views keep their text from the layout.
			@Override
			public void onError(int code, String msg) {
			}
		});
		ConcernObject.fansNumberofUser(userId, new CountListener() {
			@Override
			public void onSuccess(int count) {
				tvFans.setText(String.valueOf(count));
			}

			@Override
			public void onFailure(int code, String msg) {
			}
		});

		// 关注按钮: its text follows the relation between the two users once that is known
		final ConcernObject.ConcernObjectType[] type = new ConcernObject.ConcernObjectType[1];
		ConcernObject.relationBetweenUser(UserManager.getUserId(), userId,
				new GetListener<ConcernObject.ConcernObjectType>() {
					@Override
					public void onSuccess(ConcernObject.ConcernObjectType t) {
						type[0] = t;
						HdtvUtils.setBtnAttenText(btnAttention, t);
					}

					@Override
					public void onFailure(int code, String msg) {
					}
				});
		btnAttention.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A user who is not logged in gets the login dialog before anything else is
				// checked.
				if (!HdtvUtils.getIsLogin()) {
					HdtvUtils.showLoginDialog(context);
					return;
				}
				// Clicks do nothing until the relation is known, which also holds when the lookup
				// failed.
				if (type[0] == null) {
					return;
				}
				// following is true for Concerned or EachOther, and fans for Fans or EachOther.
				final boolean following = type[0] == ConcernObject.ConcernObjectType.ConcernObjectTypeConcerned
						|| type[0] == ConcernObject.ConcernObjectType.ConcernObjectTypeEachOther;
				final boolean fans = type[0] == ConcernObject.ConcernObjectType.ConcernObjectTypeFans
						|| type[0] == ConcernObject.ConcernObjectType.ConcernObjectTypeEachOther;
				String myId = UserObject.getInstance().getObjectId();
				if (following) {
					ConcernObject.cancelConcern(myId, userId, new DeleteListener() {
						@Override
						public void onSuccess() {
							// Removing the follow turns EachOther into Fans and Concerned into
							// None.
							type[0] = fans ? ConcernObject.ConcernObjectType.ConcernObjectTypeFans
									: ConcernObject.ConcernObjectType.ConcernObjectTypeNone;
							btnAttention.setText(R.string.attention);
						}

						@Override
						public void onFailure(int code, String msg) {
							// The type is unchanged on failure, so the next click retries the same
							// action.
							ToastUtil.showToastShort(context, R.string.network_isnot_available);
						}
					});
				} else {
					ConcernObject.addConcern(myId, userId, new SaveListener() {
						@Override
						public void onSuccess() {
							// Adding the follow turns Fans into EachOther and None into Concerned.
							type[0] = fans ? ConcernObject.ConcernObjectType.ConcernObjectTypeEachOther
									: ConcernObject.ConcernObjectType.ConcernObjectTypeConcerned;
							btnAttention.setText(R.string.attention_cancel);
						}

						@Override
						public void onFailure(int code, String msg) {
							ToastUtil.showToastShort(context, R.string.network_isnot_available);
						}
					});
				}
			}
		});

		dialog.show();
	}
}
