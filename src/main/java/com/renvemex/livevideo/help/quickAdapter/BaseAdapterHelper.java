/*
 * Inflates one row layout and stores itself as the row view's tag, so get() can return the same
 * helper when a list recycles the row. retrieveView caches each child lookup by id in a
 * SparseArray, and the setters return this so calls can be chained.
 */
package com.renvemex.livevideo.help.quickAdapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 一行视图的持有者：作为 tag 挂在行视图上以便复用，并缓存 findViewById 的结果。
 */
public class BaseAdapterHelper {

	private final SparseArray<View> views = new SparseArray<View>();
	private final View convertView;

	private BaseAdapterHelper(Context context, ViewGroup parent, int layoutId) {
		convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		// get() reads this tag back, so any convertView passed to get must have been built here.
		convertView.setTag(this);
	}

	/**
	 * convertView 为空时加载 layoutId，否则复用其上的 helper。
	 */
	public static BaseAdapterHelper get(Context context, View convertView, ViewGroup parent,
			int layoutId, int position) {
		if (convertView == null) {
			return new BaseAdapterHelper(context, parent, layoutId);
		}
		return (BaseAdapterHelper) convertView.getTag();
	}

	@SuppressWarnings("unchecked")
	public <V extends View> V retrieveView(int viewId) {
		View view = views.get(viewId);
		if (view == null) {
			view = convertView.findViewById(viewId);
			views.put(viewId, view);
		}
		// Unchecked cast: the caller's target type decides V, so asking for the wrong view type
		// fails with ClassCastException at the assignment.
		return (V) view;
	}

	public BaseAdapterHelper setText(int viewId, String text) {
		TextView view = retrieveView(viewId);
		view.setText(text);
		return this;
	}

	public BaseAdapterHelper setImageResource(int viewId, int resId) {
		ImageView view = retrieveView(viewId);
		view.setImageResource(resId);
		return this;
	}

	public View getView() {
		return convertView;
	}
}
