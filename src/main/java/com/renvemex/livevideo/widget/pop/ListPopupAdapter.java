/*
 * Renders ActionItems in the bottom list popup. The item_list_pop row layout goes to QuickAdapter,
 * and convert writes each item's mTitle into tv_name without using its icon.
 */
package com.renvemex.livevideo.widget.pop;

import android.content.Context;

import com.renvemex.livevideo.R;
import com.renvemex.livevideo.help.quickAdapter.BaseAdapterHelper;
import com.renvemex.livevideo.help.quickAdapter.QuickAdapter;

public class ListPopupAdapter extends QuickAdapter<ActionItem> {

	public ListPopupAdapter(Context context) {
		super(context, R.layout.item_list_pop);
	}

	
	@Override
	protected void convert(BaseAdapterHelper helper, ActionItem item) {

		helper.setText(R.id.tv_name, item.mTitle);
	}

}
