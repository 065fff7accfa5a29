/*
 * A plain holder for one menu entry: a title, an icon resource id, and public id and iconUrl
 * fields. The popup adapters read mTitle and icon directly.
 */
package com.renvemex.livevideo.widget.pop;

import android.content.Context;

/**
 * 动作条目POJO
 */
public class ActionItem {
	public int id;
	public int icon;
	public String iconUrl;
	public String mTitle;

	public ActionItem(String mTitle) {
		super();
		this.mTitle = mTitle;
	}

	public ActionItem(Context context, int titleId, int icon) {
		super();
		this.mTitle = (String) context.getResources().getText(titleId);
		this.icon = icon;
		
		
	}

	public ActionItem(Context context, String title, int icon) {
		super();
		this.mTitle = title;
		this.icon = icon;
	}
	
	public void setItemTv(String tv){
		
		mTitle = tv;
	}
}
