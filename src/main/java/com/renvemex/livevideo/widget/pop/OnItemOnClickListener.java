/*
 * Callback for popup item taps, carrying the item, its position and the anchor view.
 */
package com.renvemex.livevideo.widget.pop;

import android.view.View;

/**
 *  PopJMenu item回调事件
 */
public interface OnItemOnClickListener {
	public void onItemClick(ActionItem item, int position, View rootView) ;
}
