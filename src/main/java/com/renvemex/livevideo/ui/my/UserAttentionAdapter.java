/*
 * Binds user detail objects into list rows: avatar, nickname, an optional search highlight, and a
 * follow button whose label reflects the logged-in user's relation to that row's user. Relation
 * types are cached in releationMaps under myUserId plus the row's objectId. A bind with no cached
 * type hides the button and asks the server through initConcernType, which fills the cache. Button
 * clicks read the cached type, call add or cancel on the server, and on success move the cache to
 * the next type. Rows may be recycled, so each async reply relabels a button only while its tag is
 * still the same item.
 */
package com.renvemex.livevideo.ui.my;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bmob.v3.listener.DeleteListener;
import cn.bmob.v3.listener.GetListener;
import cn.bmob.v3.listener.SaveListener;

import com.renvemex.livevideo.R;
import com.renvemex.livevideo.bean.bmob.ConcernObject;
import com.renvemex.livevideo.bean.bmob.ConcernObject.ConcernObjectType;
import com.renvemex.livevideo.bean.bmob.UserDetailObject;
import com.renvemex.livevideo.bean.bmob.UserObject;
import com.renvemex.livevideo.help.Define;
import com.renvemex.livevideo.help.quickAdapter.BaseAdapterHelper;
import com.renvemex.livevideo.help.quickAdapter.QuickAdapter;
import com.renvemex.livevideo.ui.login.UserManager;
import com.renvemex.livevideo.utils.HdtvUtils;
import com.renvemex.livevideo.utils.ImageUtil;
import com.renvemex.livevideo.utils.LogUtil;
import com.renvemex.livevideo.utils.ToastUtil;
import com.renvemex.livevideo.utils.Utils;

import java.util.HashMap;

public class UserAttentionAdapter extends QuickAdapter<UserDetailObject> {

	String mSearchText = "";//高亮搜索结果字符串
	/**
	 * Layout the adapter was built with; the search-row layout turns on highlighting and the Weibo
	 * line.
	 */
	int layout;

	public UserAttentionAdapter(Context context, int layoutResId) {
		super(context, layoutResId);
		this.layout = layoutResId;
		// Read once; cache keys and the own-row check use this value for the adapter's lifetime.
		myUserId = UserManager.getUserId();
	}
	
	/**
	 * Entries are only added or replaced, never dropped, so a type once fetched is reused on every
	 * later bind of that row.
	 */
	HashMap<String, ConcernObjectType> releationMaps = new HashMap<String, ConcernObject.ConcernObjectType>();
	String myUserId;

	@SuppressWarnings("deprecation")
	@Override
	public void convert(BaseAdapterHelper helper, final UserDetailObject item) {
		// A null item leaves the recycled row's previous contents in place.
		if (item == null) {
			return;
		}

		View itemView = helper.retrieveView(R.id.item_user_layout);
		//判断头像是否为空
		ImageView ivHead = helper.retrieveView(R.id.iv_head);
		// Both branches set the image view, either to the default drawable or to a load of the
		// avatar URL, so a recycled row does not keep the previous user's picture.
		if(Utils.isEmpty(item.getAvatarImageUrl())){
		    ivHead.setImageResource(R.drawable.default_image);
		}else{
			ImageUtil.display(context, item.getAvatarImageUrl(), ivHead);
		}
		// The click listener reads the item back from the tag, so it follows whichever item the
		// row currently shows.
		itemView.setTag(item);
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserDetailObject item = (UserDetailObject) v.getTag();
				// Opens the user's home screen with the whole detail object as the extra "item".
				Intent intent = new Intent(context,MyHomeActivity.class);
				intent.putExtra("item", item);
				context.startActivity(intent);
			}
		});
		if(layout == R.layout.item_user_search){
			// One span object colours the match in both the nickname and the number.
			ForegroundColorSpan foregroudSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.orange_c1ff5c00));

			SpannableStringBuilder ssb1 = new SpannableStringBuilder(item.getNickName());
			// Only the first match is coloured: for nickname "abab" and search text "ab", indexOf
			// gives 0 and the span covers characters 0 to 2.
			int nicknameMatch = item.getNickName().indexOf(mSearchText);
			TextView tvNickname = helper.retrieveView(R.id.tv_name);
			if(nicknameMatch!=-1){
				ssb1.setSpan(foregroudSpan,nicknameMatch,nicknameMatch+mSearchText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tvNickname.setText(ssb1);
			}else
				tvNickname.setText(item.getNickName());

			// When the number is empty, tv_hdid is cleared, so a recycled row keeps no other number.
			if (!Utils.isEmpty(item.getPirateNumber())) {
				SpannableStringBuilder ssb = new SpannableStringBuilder(item.getPirateNumber());
				int numberMatch = item.getPirateNumber().indexOf(mSearchText);
				TextView tvHdId = helper.retrieveView(R.id.tv_hdid);
				if(numberMatch!=-1){
					ssb.setSpan(foregroudSpan,numberMatch,numberMatch+mSearchText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					tvHdId.setText(ssb);
				}
				else{
					tvHdId.setText(item.getPirateNumber());
				}
			} else {
				helper.setText(R.id.tv_hdid, "");
			}
			View nicknameView = helper.retrieveView(R.id.item_user_search_weibo_nickname);

			// The Weibo line is hidden for the foreign build or when the user has no Weibo
			// nickname.
			if(Define.IS_FOREIGN_VERSION){
				nicknameView.setVisibility(View.GONE);
			}else if(Utils.isEmpty(item.getWeiboNickName())){
				nicknameView.setVisibility(View.GONE);
			}else{
				helper.setText(R.id.tv_weiboid,item.getWeiboNickName().trim());
				nicknameView.setVisibility(View.VISIBLE);
			}

		}else{
			// Other layouts show only the nickname, with no highlight.
			helper.setText(R.id.tv_name,item.getNickName());
		}
	
		final Button btnAtten = helper.retrieveView(R.id.btn_function);

		btnAtten.setTag(item);
		// The logged-in user's own row gets no follow button.
		if (myUserId.equals(item.getRelateUserId())) {
			btnAtten.setVisibility(View.GONE);
		}else{
			btnAtten.setVisibility(View.VISIBLE);
			ConcernObjectType type = releationMaps.get(myUserId+item.getObjectId());
			if (type != null) {
				HdtvUtils.setBtnAttenText(btnAtten, type);
			} else {
				// Hidden while the relation is unknown; the reply to initConcernType labels the
				// button and caches the type, and the next bind of this row finds the cached type
				// and shows the button.
				btnAtten.setVisibility(View.GONE);
				initConcernType(btnAtten, item);
			}

			btnAtten.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final Button btnAtten = (Button) v;
					final UserDetailObject item = (UserDetailObject) v.getTag();
					// The button is visible only when a bind found a cached type, so the switch
					// works from the type last stored for this user.
					ConcernObjectType type = releationMaps.get(myUserId+item.getObjectId());
					LogUtil.Log(TAG, "onClick type=" + releationMaps.get(myUserId+item.getObjectId()) + " key=" + myUserId+item.getObjectId());

					switch (type) {
					// Each case calls the server. On success it stores the resulting relation:
					// Concerned goes to None, EachOther to Fans, Fans to EachOther and None to
					// Concerned. On failure only a toast appears and the cache keeps the old type,
					// so the next click repeats the same request.
					case ConcernObjectTypeConcerned:
						// 取消关注
						ConcernObject.cancelConcern(UserObject.getInstance()
								.getObjectId(), item.getRelateUserId(),
								new DeleteListener() {

									@Override
									public void onSuccess() {
										// The label changes only if the button still carries this
										// item after the request; the cache is updated either way,
										// so a later bind shows the new state.
										if (btnAtten.getTag() == item) {
											btnAtten.setText(R.string.attention); 
										}
										releationMaps.remove(myUserId+item.getObjectId()); 
										releationMaps.put(myUserId+item.getObjectId(), ConcernObjectType.ConcernObjectTypeNone); 
										
										LogUtil.Log(TAG, "刷新 userId="+myUserId+item.getObjectId()+" type=" + releationMaps.get(myUserId+item.getObjectId()));
									}

									@Override
									public void onFailure(final int arg0,
											final String arg1) {
										Log.d(TAG, "cancelConcern error:"
												+ arg1);
										ToastUtil
										.showToastShort(context,
												R.string.network_isnot_available);
									}
								});
						break;
					case ConcernObjectTypeEachOther:
						// 取消关注
						ConcernObject.cancelConcern(UserObject.getInstance()
								.getObjectId(), item.getRelateUserId(),
								new DeleteListener() {

									@Override
									public void onSuccess() {
										if (btnAtten.getTag() == item) {
											btnAtten.setText(R.string.attention); 
										}
										releationMaps.remove(myUserId+item.getObjectId()); 
										// Cancelling a mutual follow leaves the other user still
										// following the logged-in user, so the relation drops to
										// Fans, not None.
										releationMaps.put(myUserId+item.getObjectId(), ConcernObjectType.ConcernObjectTypeFans); 
										
										LogUtil.Log(TAG, "刷新 userId="+myUserId+item.getObjectId()+" type=" + releationMaps.get(myUserId+item.getObjectId()));
									}

									@Override
									public void onFailure(final int arg0,
											final String arg1) {
										Log.d(TAG, "cancelConcern error:"
												+ arg1);
										ToastUtil
										.showToastShort(context,
												R.string.network_isnot_available);
									}
								});
						break;
					case ConcernObjectTypeFans:
						// 关注
						ConcernObject.addConcern(UserObject.getInstance()
								.getObjectId(), item.getRelateUserId(),
								new SaveListener() {
									@Override
									public void onSuccess() {
										if (btnAtten.getTag() == item) {
											btnAtten.setText(R.string.attention_cancel);
										}
										releationMaps.remove(myUserId+item.getObjectId()); 
										// Following back a fan makes the relation mutual.
										releationMaps.put(myUserId+item.getObjectId(), ConcernObjectType.ConcernObjectTypeEachOther); 
										LogUtil.Log(TAG, "刷新 userId="+myUserId+item.getObjectId()+" type=" + releationMaps.get(myUserId+item.getObjectId()));
									}

									@Override
									public void onFailure(int arg0,
											final String arg1) {
										dismissLoadingDialog();
										ToastUtil
										.showToastShort(context,
												R.string.network_isnot_available);
									}
								});
						break;
					case ConcernObjectTypeNone:
						// 关注
						ConcernObject.addConcern(UserObject.getInstance()
								.getObjectId(), item.getRelateUserId(),
								new SaveListener() {
									@Override
									public void onSuccess() {
										if (btnAtten.getTag() == item) {
											btnAtten.setText(R.string.attention_cancel);
										}
										releationMaps.remove(myUserId+item.getObjectId()); 
										releationMaps.put(myUserId+item.getObjectId(), ConcernObjectType.ConcernObjectTypeConcerned); 
										LogUtil.Log(TAG, "刷新 userId="+myUserId+item.getObjectId()+" type=" + releationMaps.get(myUserId+item.getObjectId()));
									}

									@Override
									public void onFailure(int arg0,
											final String arg1) {
										ToastUtil
										.showToastShort(context,
												R.string.network_isnot_available);
									}
								});
						break;
					default:
						break;
					}
				}
			});
		}
	}
	
	
	/**
	 * Asks the server for the relation between the logged-in user and this row's user. On success
	 * it caches the type and labels the given button if the button still belongs to that user (a
	 * recycled row carries another user's tag). On failure nothing is cached, so the next bind
	 * queries again.
	 */
	public void initConcernType(final Button btnAtten, final UserDetailObject userDetailObject) {
		// Queries by relateUserId but caches under the row's objectId, which is the key convert
		// looks up.
		ConcernObject.relationBetweenUser(UserManager.getUserId(), userDetailObject.getRelateUserId(), new GetListener<ConcernObjectType>() {

			@Override
			public void onSuccess(ConcernObjectType type) {
				if (btnAtten.getTag() == userDetailObject) {
					HdtvUtils.setBtnAttenText(btnAtten, type);
				}
				releationMaps.put(myUserId + userDetailObject.getObjectId(), type);
			}

			@Override
			public void onFailure(int arg0, String arg1) {
				Log.d(TAG, "relationBetweenUser error:"+arg1);
			}
		});
		
	}

	/**
	 * Only rows bound after this call use the new text; this method does not rebind anything.
	 */
	public void setSearchText(String searchText) {
		this.mSearchText = searchText;
	}

}
