/*
 * Base list adapter that binds each row through a BaseAdapterHelper built from the inherited
 * context and layout, and leaves the binding itself to subclasses. It keeps its own copy of the
 * constructor context to build one loading dialog on first use, which every show call then reuses.
 * It can also unregister itself from the default EventBus.
 */
package com.renvemex.livevideo.help.quickAdapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.renvemex.component.dialog.TipsDialog;
import com.renvemex.livevideo.R;

import java.util.List;

import org.simple.eventbus.EventBus;

public abstract class QuickAdapter<T> extends BaseQuickAdapter<T, BaseAdapterHelper> {
    Context mContext;

    public QuickAdapter(Context context, int layoutResId) {
        super(context, layoutResId);
        this.mContext = context;
    }

    public QuickAdapter(Context context, int layoutResId, List<T> data) {
        super(context, layoutResId, data);
        this.mContext = context;
    }

    @Override
    protected BaseAdapterHelper getAdapterHelper(int position, View convertView, ViewGroup parent) {
        return BaseAdapterHelper.get(context, convertView, parent, layoutResId, position);
    }

    public void unRegistEvenBus() {
        EventBus.getDefault().unregister(this);
    }


    TipsDialog loadingDialog;

    public void showLoadingDialog(String msg, boolean backBtnDisable) {
        if (loadingDialog == null)
            loadingDialog = new TipsDialog(mContext);
        loadingDialog.startLoading(msg, backBtnDisable);
    }

    /**
     * Only the first ID is used; null, an empty array or an ID of 0 or below falls back to the
     * please_wait string.
     */
    public void showLoadingDialog(int...resId) {
        if (loadingDialog == null)
            loadingDialog = new TipsDialog(mContext);
        String msg = resId == null || resId.length <= 0 || resId[0] <= 0 ? mContext.getString(R.string.please_wait) : mContext.getString(resId[0]);
        loadingDialog.startLoading(msg, false);
    }

    /**
     * With no message the dialog starts with an empty string, and any extra messages are ignored.
     */
    public void showLoadingDialog(String...msg) {
        if (loadingDialog == null)
            loadingDialog = new TipsDialog(mContext);
        String m = msg == null || msg.length <= 0 ? "" : msg[0];
        loadingDialog.startLoading(m, false);
    }

    /**
     * Does nothing if no loading dialog was ever created.
     */
    public void dismissLoadingDialog() {
        if (loadingDialog != null)
            loadingDialog.stopLoading();
    }

}
