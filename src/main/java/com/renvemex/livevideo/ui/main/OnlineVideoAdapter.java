/*
 * Binds OnlineVideoObject rows to a list-item layout: a sort-type heading, title, audience, like
 * and chat counts, a cover image and the author's avatar and nickname, which are fetched
 * asynchronously. Rows of the three appointment sort types hide the detail area and may run a
 * countdown instead. A MyTimer is started at most once per item, guarded by the item's
 * isTimeCountStart flag, and finds its row through the ListView's visible children. Items with an
 * empty author id render a placeholder row that invites friends to go live.
 */
package com.renvemex.livevideo.ui.main;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bmob.v3.listener.GetListener;

import com.renvemex.component.base.BaseListAdapter;
import com.renvemex.livevideo.R;
import com.renvemex.livevideo.bean.bmob.OnlineVideoObject;
import com.renvemex.livevideo.bean.bmob.UserDetailObject;
import com.renvemex.livevideo.utils.ImageUtil;
import com.renvemex.livevideo.utils.LogUtil;
import com.renvemex.livevideo.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.ParseException;
import java.util.Date;

public class OnlineVideoAdapter extends BaseListAdapter<OnlineVideoObject> {
	private static final String TAG = "OnlineVideoAdapter";
	int preType;
	/**
	 * Shared by every cover load. The gray color shows while loading, for an empty URI and on
	 * failure, and results are cached in memory and on disk.
	 */
	DisplayImageOptions options;
	/**
	 * The list the timers search to find the row currently showing their item.
	 */
	ListView lv;
	
	public OnlineVideoAdapter(Activity context,ListView lv) {
		super(context);
		this.lv = lv;
		 options = new DisplayImageOptions.Builder()  
	        .showImageOnLoading(R.color.gray_6b6b6b)  
	        .showImageForEmptyUri(R.color.gray_6b6b6b)  
	        .showImageOnFail(R.color.gray_6b6b6b)  
	        .cacheInMemory(true)  
	        .cacheOnDisk(true)  
	        .build();
	}

	private void doCamera(View view, int index) {
	}
	
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		LogUtil.Log(TAG,"getView position="+position);
		ViewHolder holder = null;
		// A recycled view with no tag is treated like no view at all, so every row that gets bound
		// has a ViewHolder in its tag, which MyTimer reads back.
		if (view == null || view.getTag() ==null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.item_online_video, null);
			holder = new ViewHolder();
			holder.llSquare = (RelativeLayout) view.findViewById(R.id.ll_square);
			holder.tvTitle = (TextView) view.findViewById(R.id.tv_title);
			holder.tvSeeCnt = (TextView) view.findViewById(R.id.tv_see);
			holder.tvLikeCnt = (TextView) view.findViewById(R.id.tv_like);
			holder.tvCommentCnt = (TextView) view.findViewById(R.id.tv_comment);
			holder.tvTimeCount = (TextView) view.findViewById(R.id.tv_timecount);
			holder.tvTopType = (TextView) view.findViewById(R.id.tv_top_type);
			holder.tvAuthor = (TextView) view.findViewById(R.id.tv_author);
			holder.llTopType = (LinearLayout) view.findViewById(R.id.ll_top_type);
			holder.ivPic = (ImageView) view.findViewById(R.id.iv_pic);
			holder.ivHead = (ImageView) view.findViewById(R.id.iv_head);
			holder.tvUnuploadPhoto = (TextView) view.findViewById(R.id.tv_unupload_photo);
			holder.pbPhoto = (ProgressBar) view.findViewById(R.id.loading_progressBar);
			holder.llAuthor = (LinearLayout) view.findViewById(R.id.ll_author);
			holder.llDetail = (LinearLayout) view.findViewById(R.id.ll_detail);
			holder.ivLabel = (ImageView) view.findViewById(R.id.item_online_video_label);
			
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		OnlineVideoObject item = mList.get(position);
		// An unknown sortType leaves whatever heading text the recycled view already had.
		switch (item.sortType) {
		case OnlineVideoObject.SORTYPE_MY_APPOINTMENT:
			holder.tvTopType.setText(R.string.my_appointment_live);
			break;
		case OnlineVideoObject.SORTTYPE_FRIEND:
			holder.tvTopType.setText(R.string.friend_live);
			break;
		case OnlineVideoObject.SORTYPE_FRIEND_APPOINTMENT:
			holder.tvTopType.setText(R.string.friend_appointment_live);
			break;
		case OnlineVideoObject.SORTTYPE_HOT:
			holder.tvTopType.setText(R.string.hot_live);
			break;
		case OnlineVideoObject.SORTYPE_ALL_APPOINTMENT:
			holder.tvTopType.setText(R.string.all_appointment_live);
			break;

		default:
			break;
		}
		String sAuthorId = item.getAuthorObjectId();
		// A non-empty author id marks a real video row; otherwise the placeholder branch below is
		// used.
		if (!Utils.isEmpty(sAuthorId)) {
			holder.tvTitle.setText(item.getTitle());
			holder.tvSeeCnt.setText(String.valueOf(String.format(mContext.getResources().getString(R.string.seeing_user), item.getLiveAudienceCount())));
			holder.tvLikeCnt.setText(String.valueOf(item.getLikeCount()));
			holder.tvCommentCnt.setText(String.valueOf(item.getChatCount()));
			// The three appointment sort types swap the detail area and label for the countdown
			// text. Marking it activated is what lets MyTimer.onFinish write the end text.
			if(item.sortType==OnlineVideoObject.SORTYPE_MY_APPOINTMENT||item.sortType==OnlineVideoObject.SORTYPE_FRIEND_APPOINTMENT||item.sortType==OnlineVideoObject.SORTYPE_ALL_APPOINTMENT){
				holder.llDetail.setVisibility(View.INVISIBLE);
				holder.tvTimeCount.setVisibility(View.VISIBLE);
				holder.tvTimeCount.setActivated(true);
				holder.ivLabel.setVisibility(View.GONE);
				// getView runs many times for the same item while scrolling, so this flag keeps a
				// second timer from being started for it.
				if(!item.isTimeCountStart){
					if (item.appoint != null) {
						String date = item.appoint.getCreatedAt();//预约订单存在时间
						 try {
								
								if(!Utils.isEmpty(date)){
									Date appoinTime = Utils.LONG_DATE_FORMATER.parse(date);
									Date curTime = new Date(System.currentTimeMillis());
								    String curDate = Utils.LONG_DATE_FORMATER.format(curTime);
								   
								    LogUtil.Log(TAG, "title="+item.getTitle()+"date="+date+" curDate="+curDate);
								    long differ = Utils.diffBetweenTwoTime(curTime, appoinTime);//获得间距
									// A timer starts only when differ is strictly between 0 and
									// 600000 ms (ten minutes). For example, a differ of 240000
									// gives a countTime of 360000, which is a 6-minute countdown
									// ticking 360 times.
									if(differ > 0 && differ < 10*60*1000){
										long countTime = 10*60*1000 - differ ;
										// The timer ticks every 1000 ms and is bound to the
										// item, not to the adapter position.
										MyTimer mMyTimer = new MyTimer(countTime,1000,item);
										mMyTimer.start();
										LogUtil.Log(TAG, "differ小于10分钟，开启计时器="+differ);
										item.isTimeCountStart = true;
									}
									else{
										LogUtil.Log(TAG, "differ大于10分钟="+differ);
									}
								}
							} catch (ParseException e) {
								e.printStackTrace();
							}
					}
				}
				
			}else{
				holder.tvTimeCount.setVisibility(View.GONE);
				holder.llDetail.setVisibility(View.VISIBLE);
				// A labelType of 1 shows the replay icon, and any other value shows the live icon.
				if(item.getLabelType() == 1){//回放
					holder.ivLabel.setImageResource(R.drawable.replay_label_icon);
				}else{//直播
					holder.ivLabel.setImageResource(R.drawable.live_label_icon);
				}
			    holder.ivLabel.setVisibility(View.VISIBLE);
			}
			if (item.isShowSortType) {
				holder.llTopType.setVisibility(View.VISIBLE);
			} else {
				holder.llTopType.setVisibility(View.GONE);
			}
			// With no cover URL, the row shows the gray color and the "no cover" text, and the
			// progress bar is hidden.
			if (Utils.isEmpty(item.getCoverImageUrl())) {
				holder.ivPic.setImageResource(R.color.gray_6b6b6b);
				holder.tvUnuploadPhoto.setVisibility(View.VISIBLE);
				holder.tvUnuploadPhoto.setText(R.string.no_upload_cover); 
				holder.pbPhoto.setVisibility(View.GONE);
			} else {
				holder.tvUnuploadPhoto.setVisibility(View.GONE);
				holder.ivPic.setTag(item.getCoverImageUrl());
				ImageLoader.getInstance().displayImage(item.getCoverImageUrl(), holder.ivPic,options,new ImageLoadingListener(){
					public void onLoadingStarted(String imageUri, View view) {
					}

					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
					}

					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
					}

					public void onLoadingCancelled(String imageUri, View view) {
					}
					
				}); 
			}
			// This replaces the URL tag set above, so the image view's tag ends up holding the
			// item itself.
			holder.ivPic.setTag(item);
			setUserInfo(holder, item, position);
			
			holder.llAuthor.setVisibility(View.VISIBLE);
		} else {
			// Placeholder row: the author area and label are hidden and the title becomes the
			// invitation text.
			holder.tvTopType.setVisibility(View.VISIBLE);
			holder.llAuthor.setVisibility(View.GONE);
			holder.tvUnuploadPhoto.setVisibility(View.VISIBLE);
			holder.tvUnuploadPhoto.setText(R.string.no_friend_live_record);
			holder.tvTimeCount.setVisibility(View.GONE);
			holder.tvTitle.setText(R.string.call_friend_live_together);
			holder.ivPic.setImageResource(R.color.gray_474747);
			holder.ivLabel.setVisibility(View.GONE);
		}
		return view;
	}
	
	/**
	 * Tags the avatar view with the row position before the async lookup. The callback writes only
	 * if the tag still equals that position, because the ListView may have recycled the view for
	 * another row while the lookup was pending.
	 */
	private void setUserInfo(final ViewHolder holder,OnlineVideoObject item,int position){
		holder.ivHead.setTag(position);
		UserDetailObject user = new UserDetailObject();
		user.objectWithRelatedObjectId(item.getAuthorObjectId(),new GetListener<UserDetailObject>(){

			@Override
			public void onSuccess(UserDetailObject user) {
				//where ivHead already recycle by ListView, we should compare the tag.
				int curPos = (Integer) holder.ivHead.getTag();
				if (curPos == position) {
					if (user != null) {
						String sHead = user.getAvatarImageUrl();
						if (!Utils.isEmpty(sHead)) {
							ImageUtil.display(mContext, sHead, holder.ivHead);
						} else {
							holder.ivHead.setImageResource(R.drawable.default_avatar);
						}
						holder.tvAuthor.setText(user.getNickName());
					} else {
						holder.ivHead.setImageResource(R.drawable.default_avatar);
						holder.tvAuthor.setText("");
					}
				}
			
				}

			// On failure, the avatar and nickname keep whatever the recycled view showed.
			@Override
			public void onFailure(int arg0, String arg1) {
			}
			
		});
	}
	/**
	 * Holds the row's subviews so that getView and MyTimer can reach them through the view's tag
	 * without searching the layout again.
	 */
	public static class ViewHolder {
		public ImageView ivPic;
		ProgressBar pbPhoto;
		ImageView ivHead;
		public RelativeLayout llSquare;
		public TextView tvTitle;
		public TextView tvSeeCnt;
		public TextView tvLikeCnt;
		public TextView tvCommentCnt;
		public TextView tvTimeCount;
		public TextView tvAuthor;
		public TextView tvTopType;
		public LinearLayout llTopType;
		public TextView tvUnuploadPhoto;
		LinearLayout llAuthor;
		LinearLayout llDetail;
		ImageView ivLabel;
	}
	/**
	 * 重写notifyDataSetChanged方法，每次数据发生改变时，都将preType设置成0
	 * 
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		preType = 0;
	}
	
	/**
	 * Countdown that writes into the row of its item only while that row is on screen, wherever
	 * the item now sits in the list; an item no longer listed has no row. getChildAt indexes
	 * visible children, hence the offset from the first visible position.
	 */
	class MyTimer extends CountDownTimer {
		OnlineVideoObject item;
		public MyTimer(long millisInFuture, long countDownInterval ,OnlineVideoObject item) {
			super(millisInFuture, countDownInterval);
			this.item = item;
		}

		@Override
		public void onFinish() {
			int firstVisPos = lv.getFirstVisiblePosition();
			// For example, the item at 7 with first visible 5 gives child 2. A row above the screen
			// or an item no longer listed gives a negative offset, and one below it a null child.
			int offsetPos = mList.indexOf(item)-firstVisPos;
			if(offsetPos >= 0){
				View view = lv.getChildAt(offsetPos);
				if(view != null){
					ViewHolder mHolder = (ViewHolder) view.getTag();
					if (mHolder.tvTimeCount != null && mHolder.tvTimeCount.isActivated()) {
						mHolder.tvTimeCount.setText(R.string.live_timer_end);
					}
				}
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			int firstVisPos = lv.getFirstVisiblePosition();
			int offsetPos = mList.indexOf(item)-firstVisPos;
			if(offsetPos >= 0){
				View view = lv.getChildAt(offsetPos);
				if(view != null){
					ViewHolder mHolder = (ViewHolder) view.getTag();
					if (mHolder!=null && mHolder.tvTimeCount != null) {
						// The cast applies before the division, so 359500 ms left becomes 359
						// seconds before it is formatted.
						mHolder.tvTimeCount.setText(Utils.secToTime((int)millisUntilFinished/1000));
					}else{
						// If the row at that offset has no holder or no timer text, the countdown
						// is stopped for good.
						cancel();
					}
				}
			}
		}
	};
}
