/*
 * Base adapter whose count, items and ids all come from one List field; subclasses only supply
 * getView.
 */
package com.renvemex.component.base;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表 Adapter 基类。setList 保留调用者的 List 引用，调用者之后改动该 List 再调用
 * notifyDataSetChanged 即可刷新。getView 由子类实现。
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected List<T> mList;

	public BaseListAdapter(Context context) {
		mContext = context;
	}

	public void setList(List<T> list) {
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the view shows no rows before setList is called.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an item's id changes when earlier items are inserted or removed.
		return position;
	}
}
