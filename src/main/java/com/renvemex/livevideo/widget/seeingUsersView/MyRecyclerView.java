/*
 * Reports which item view leads the list after each scroll. The scroll listener compares the first
 * attached child with the one last reported, and calls the listener only when a different view
 * object leads.
 */
package com.renvemex.livevideo.widget.seeingUsersView;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * 横向头像列表: 滚动后回调当前最前面 (第一个可见) 的item及其位置。
 */
public class MyRecyclerView extends RecyclerView {

	public interface OnItemScrollChangeListener {
		void onChange(View view, int position);
	}

	private OnItemScrollChangeListener mItemScrollChangeListener;
	private View mCurrentView;

	public MyRecyclerView(Context context) {
		this(context, null);
	}

	public MyRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				// The lowest-index attached child, taken as the leading item.
				View first = getChildAt(0);
				// Compared by identity, so scrolling within the same leading view does not call
				// the listener again.
				if (first != null && first != mCurrentView) {
					mCurrentView = first;
					if (mItemScrollChangeListener != null) {
						mItemScrollChangeListener.onChange(first, getChildAdapterPosition(first));
					}
				}
			}
		});
	}

	public void setOnItemScrollChangeListener(OnItemScrollChangeListener listener) {
		mItemScrollChangeListener = listener;
	}
}
