/*
 * Binds one avatar per entry in the caller's list and routes item clicks to an optional listener.
 * The list is read on every count and bind, so callers who change it must notify the adapter
 * themselves.
 */
package com.renvemex.livevideo.widget.seeingUsersView;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renvemex.livevideo.R;
import com.renvemex.livevideo.bean.bmob.UserDetailObject;
import com.renvemex.livevideo.utils.ImageUtil;
import com.renvemex.livevideo.utils.Utils;

import java.util.List;

/**
 * 观众头像列表的adapter: 显示给定列表 (保留调用者的列表引用) 中每个观众的头像, 点击回调位置。
 */
public class SeeingUserAdapter extends RecyclerView.Adapter<SeeingUserAdapter.ViewHolder> {

	public interface OnItemClickLitener {
		void onItemClick(View view, int position);
	}

	private final Context mContext;
	private final List<UserDetailObject> mDatas;
	private OnItemClickLitener mOnItemClickLitener;

	public SeeingUserAdapter(Context context, List<UserDetailObject> datas) {
		mContext = context;
		// Not copied; a null list makes getItemCount throw.
		mDatas = datas;
	}

	public void setOnItemClickLitener(OnItemClickLitener listener) {
		mOnItemClickLitener = listener;
	}

	static class ViewHolder extends RecyclerView.ViewHolder {
		final ImageView ivHead;

		ViewHolder(View itemView) {
			super(itemView);
			ivHead = (ImageView) itemView.findViewById(R.id.iv_head);
		}
	}

	@Override
	public int getItemCount() {
		return mDatas.size();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_seeing_user, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, int position) {
		String head = mDatas.get(position).getAvatarImageUrl();
		// Both branches set an image, so a recycled holder never keeps the previous user's avatar.
		// A null or empty URL shows the default drawable directly.
		if (Utils.isEmpty(head)) {
			holder.ivHead.setImageResource(R.drawable.default_avatar);
		} else {
			// default_avatar is passed along with the URL.
			ImageUtil.display(mContext, head, holder.ivHead, R.drawable.default_avatar);
		}
		// Each bind replaces the holder's click listener, so there is one per view.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnItemClickLitener != null) {
					// The position is read at click time, so it follows moves since binding. It
					// can be RecyclerView.NO_POSITION while an adapter update is pending.
					mOnItemClickLitener.onItemClick(holder.itemView, holder.getAdapterPosition());
				}
			}
		});
	}
}
