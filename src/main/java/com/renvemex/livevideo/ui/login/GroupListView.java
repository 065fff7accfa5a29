/*
 * Shows grouped text rows in one ListView by flattening every group into a title row followed by
 * its item rows. setGroups swaps the lists held by the inner adapter and notifies it.
 * toGroupPosition turns a flat row number back into {group, position}, and getItem,
 * getItemViewType and the click handler all rely on it. A click on a title row reaches the
 * listener with position -1.
 */
package com.renvemex.livevideo.ui.login;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 分组列表：每组先是一行组标题，再是组内各行。点击组内一行回调 (group, position)，
 * 点击组标题回调 position = -1。
 */
public class GroupListView extends FrameLayout {

	public interface OnItemClickListener {
		void onItemClick(GroupListView parent, View view, int group, int position);
	}

	private ListView listView;
	private GroupAdapter adapter;
	private OnItemClickListener listener;

	public GroupListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		listView = new ListView(context);
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		adapter = new GroupAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int row, long id) {
				if (listener != null) {
					// The flat row is mapped back to its group only when someone is listening. A
					// title row gives position -1.
					int[] groupPosition = adapter.toGroupPosition(row);
					listener.onItemClick(GroupListView.this, view, groupPosition[0], groupPosition[1]);
				}
			}
		});
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	/** 换上新的分组数据：titles 为组标题，rows 为各组的行文字（与 titles 一一对应） */
	protected void setGroups(List<String> titles, List<List<String>> rows) {
		// Each index of titles must have a list at the same index of rows, because toGroupPosition
		// calls rows.get(group) for every title index. Both lists are kept as given, not copied.
		adapter.titles = titles;
		adapter.rows = rows;
		adapter.notifyDataSetChanged();
	}

	private class GroupAdapter extends BaseAdapter {
		List<String> titles = new ArrayList<String>();
		List<List<String>> rows = new ArrayList<List<String>>();

		/** 列表行号 → {组, 组内位置}，组标题行的组内位置为 -1 */
		int[] toGroupPosition(int row) {
			// Each group takes up size + 1 rows, one of them its title. With group sizes [2, 3],
			// row 0 gives {0, -1} (a title), row 2 gives {0, 1}, and row 3 exceeds 2, so row
			// becomes 3 - 3 = 0, giving {1, -1}. Row 5 becomes 2 and gives {1, 1}.
			for (int group = 0; group < titles.size(); group++) {
				int size = rows.get(group).size();
				if (row <= size) {
					return new int[] { group, row - 1 };
				}
				// The extra 1 skips this group's title row before the next group is checked.
				row -= size + 1;
			}
			// Only a row at or past getCount() gets here.
			return new int[] { -1, -1 };
		}

		@Override
		public int getCount() {
			// One title row per group plus all item rows. Titles {A, B} with sizes 2 and 3 give 2
			// + 5 = 7.
			int count = titles.size();
			for (List<String> group : rows) {
				count += group.size();
			}
			return count;
		}

		@Override
		public Object getItem(int row) {
			int[] groupPosition = toGroupPosition(row);
			return groupPosition[1] < 0 ? titles.get(groupPosition[0])
					: rows.get(groupPosition[0]).get(groupPosition[1]);
		}

		@Override
		public long getItemId(int row) {
			return row;
		}

		@Override
		public int getViewTypeCount() {
			// Type 0 is a title and type 1 is an item row. Keeping them apart lets the ListView
			// recycle a title view only into another title row.
			return 2;
		}

		@Override
		public int getItemViewType(int row) {
			return toGroupPosition(row)[1] < 0 ? 0 : 1;
		}

		@Override
		public View getView(int row, View convertView, ViewGroup parent) {
			boolean title = getItemViewType(row) == 0;
			TextView tv = (TextView) convertView;
			// Colours, size and padding are set only when the TextView is created. A recycled view
			// keeps its styling because view types are never mixed, so only the text is replaced
			// below.
			if (tv == null) {
				tv = new TextView(getContext());
				// Padding is given in dp and scaled to pixels. At density 2, 15 dp becomes 30 px.
				float density = getResources().getDisplayMetrics().density;
				if (title) {
					tv.setBackgroundColor(Color.rgb(0xe5, 0xe5, 0xe5));
					tv.setTextColor(Color.rgb(0x66, 0x66, 0x66));
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
					tv.setPadding((int) (15 * density), (int) (4 * density), 0, (int) (4 * density));
				} else {
					tv.setTextColor(Color.BLACK);
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
					tv.setPadding((int) (15 * density), (int) (12 * density), 0, (int) (12 * density));
				}
			}
			tv.setText((String) getItem(row));
			return tv;
		}
	}
}
