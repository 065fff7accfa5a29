/*
 * Base list adapter holding one List of items and one row layout id; getView asks the subclass for
 * a row helper and then lets convert bind the item to it. The list is replaced by setList or
 * extended by addAll, each followed by notifyDataSetChanged, and getCount and getItem read it
 * directly.
 */
package com.renvemex.livevideo.help.quickAdapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 单一行布局的 Adapter 基类：子类在 convert 中通过 helper 绑定一行。
 * setList 保留调用者的 List 引用，调用者之后改动该 List 再调用 notifyDataSetChanged 即可刷新。
 */
public abstract class BaseQuickAdapter<T, H extends BaseAdapterHelper> extends BaseAdapter {

	protected static final String TAG = "BaseQuickAdapter";

	protected final Context context;
	protected final int layoutResId;
	protected List<T> data;

	public BaseQuickAdapter(Context context, int layoutResId) {
		this(context, layoutResId, null);
	}

	public BaseQuickAdapter(Context context, int layoutResId, List<T> data) {
		this.context = context;
		this.layoutResId = layoutResId;
		// A null list becomes an empty ArrayList so getCount and getItem never see null.
		this.data = data == null ? new ArrayList<T>() : data;
	}

	public void setList(List<T> list) {
		data = list == null ? new ArrayList<T>() : list;
		notifyDataSetChanged();
	}

	public void addAll(List<T> list) {
		if (list != null) {
			// Appends into the current list, which may be the caller's own list given to setList
			// or the constructor.
			data.addAll(list);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an item's id changes when items before it are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		H helper = getAdapterHelper(position, convertView, parent);
		convert(helper, getItem(position));
		return helper.getView();
	}

	protected abstract void convert(H helper, T item);

	protected abstract H getAdapterHelper(int position, View convertView, ViewGroup parent);
}
