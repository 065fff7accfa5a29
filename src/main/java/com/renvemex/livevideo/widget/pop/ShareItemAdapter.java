/*
 * Renders ActionItems in the share popup grid: each item_share_pop cell gets the item's icon
 * resource in iv_pic and its mTitle in tv_name.
 */
package com.renvemex.livevideo.widget.pop;

import android.content.Context;

import com.renvemex.livevideo.R;
import com.renvemex.livevideo.help.quickAdapter.BaseAdapterHelper;
import com.renvemex.livevideo.help.quickAdapter.QuickAdapter;

public class ShareItemAdapter extends QuickAdapter<ActionItem> {

	public ShareItemAdapter(Context context) {
		super(context, R.layout.item_share_pop);
	}

	@Override
	protected void convert(BaseAdapterHelper helper, ActionItem item) {
		helper.setImageResource(R.id.iv_pic,item.icon).setText(R.id.tv_name, item.mTitle);
	}

}
