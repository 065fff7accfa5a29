/*
 * Binds each SearchEntity to a search-result row: the head image or a default, then the nickname
 * and account with the first match of the search text coloured, with the weibo nickname and the
 * follow button hidden. The activity passes the search text through setSearchText before notifying
 * the list of changes. initConcernType looks up the follow relation between the signed-in user and
 * another user, sets the button's text and caches the relation in releationMaps; convert does not
 * call it.
 */
package com.renvemex.livevideo.ui.search;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bmob.v3.listener.GetListener;

import com.renvemex.livevideo.R;
import com.renvemex.livevideo.bean.bmob.ConcernObject;
import com.renvemex.livevideo.bean.bmob.UserDetailObject;
import com.renvemex.livevideo.entity.SearchEntity;
import com.renvemex.livevideo.help.Define;
import com.renvemex.livevideo.help.quickAdapter.BaseAdapterHelper;
import com.renvemex.livevideo.help.quickAdapter.QuickAdapter;
import com.renvemex.livevideo.ui.login.UserManager;
import com.renvemex.livevideo.utils.HdtvUtils;
import com.renvemex.livevideo.utils.ImageUtil;
import com.renvemex.livevideo.utils.Utils;

import java.util.HashMap;

public class SearchTestAdapter extends QuickAdapter<SearchEntity> {
	int layout;
	String mSearchText = "";
	/**
	 * Signed-in user id, read once in the constructor; it prefixes every key of releationMaps.
	 */
	String myUserId;

	/**
	 * Relation for each key made of myUserId followed by the other user's object id, written by
	 * initConcernType; convert does not read it.
	 */
	HashMap<String, ConcernObject.ConcernObjectType> releationMaps = new HashMap<String, ConcernObject.ConcernObjectType>();


	public SearchTestAdapter(Context context, int layoutResId) {
		super(context, layoutResId);
		layout = layoutResId;
		myUserId = UserManager.getUserId();
	}

	@Override
	public void convert(BaseAdapterHelper helper, SearchEntity item) {
		if (item != null) {
			View itemLayout = helper.retrieveView(R.id.item_user_layout);
			ImageView ivHead=helper.retrieveView(R.id.iv_head);
			if (Utils.isEmpty(item.headImageurl)) {
				ivHead.setImageResource(R.drawable.default_image);
			} else {
				ImageUtil.display(context, item.headImageurl, ivHead);
			}
			itemLayout.setTag(item);
			ForegroundColorSpan redSpan = new ForegroundColorSpan(context
					.getResources().getColor(R.color.orange_c1ff5c00));
			SpannableStringBuilder nickStyle = new SpannableStringBuilder(
					item.nick);
			int nickMatch = item.nick.indexOf(mSearchText);
			TextView tvNickname = helper
					.retrieveView(R.id.tv_name);
			if (nickMatch != -1) {
				nickStyle.setSpan(redSpan, nickMatch,
						nickMatch + mSearchText.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tvNickname.setText(nickStyle);
			} else {
				tvNickname.setText(item.nick);
			}
			// When account is empty, tv_hdid is cleared, so a recycled row keeps no other account.
			if (!Utils.isEmpty(item.account)) {
				SpannableStringBuilder hdIdStyle = new SpannableStringBuilder(
						item.account);
				int accountMatch = item.account.indexOf(mSearchText);
				TextView tvHdId = helper
						.retrieveView(R.id.tv_hdid);
				if (accountMatch != -1) {
					hdIdStyle.setSpan(redSpan, accountMatch,
							accountMatch + mSearchText.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					tvHdId.setText(hdIdStyle);
				} else {
					tvHdId.setText(item.account);
				}
			} else {
				helper.setText(R.id.tv_hdid, "");
			}
			View weiboNickLayout = helper.retrieveView(R.id.item_user_search_weibo_nickname);
			// Hidden whichever way Define.IS_FOREIGN_VERSION is set.
			if (Define.IS_FOREIGN_VERSION) {
				weiboNickLayout.setVisibility(View.GONE);
			} else {
				weiboNickLayout.setVisibility( View.GONE);
			}

			// The follow button is hidden on every row.
			Button btnAtten=helper.retrieveView(R.id.btn_function);
            btnAtten.setVisibility(View.GONE);
		}
	}

	/**
	 * Asks ConcernObject.relationBetweenUser for the relation from the signed-in user to
	 * userDetailObject.getRelateUserId(), then sets the button's text and stores the relation
	 * under myUserId plus userDetailObject.getObjectId(). A failure is only logged, leaving the
	 * button and the map as they were.
	 */
	public void initConcernType(final Button btnAtten, final UserDetailObject userDetailObject) {
		ConcernObject.relationBetweenUser(UserManager.getUserId(), userDetailObject.getRelateUserId(), new GetListener<ConcernObject.ConcernObjectType>() {

			@Override
			public void onSuccess(ConcernObject.ConcernObjectType relation) {
				HdtvUtils.setBtnAttenText(btnAtten, relation);
				releationMaps.put(myUserId + userDetailObject.getObjectId(), relation);
			}

			@Override
			public void onFailure(int arg0, String arg1) {
				Log.d(TAG, "relationBetweenUser error:" + arg1);

			}
		});
	}

	/**
	 * Used by rows bound from then on, so the activity sets it before calling
	 * notifyDataSetChanged.
	 */
	public void setSearchText(String searchText) {
		mSearchText = searchText;
	}

}
