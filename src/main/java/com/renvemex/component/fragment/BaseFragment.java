/*
 * Base for the app's fragments, giving them shared helpers: an index argument and a UI Handler
 * whose messages reach handleUiMessage only while the fragment is added. It keeps an EventBus
 * registration from onCreate to onDestroy and reports page start and end to MobclickAgent on
 * resume and pause. It also offers toast and activity-start shortcuts and one lazily created
 * TipsDialog for loading. Subclasses override handleUiMessage and post to it through sendUiMessage
 * or sendEmptyUiMessage. Every showLoadingDialog overload reuses that dialog through startLoading,
 * and dismissLoadingDialog stops it if it exists.
 */
package com.renvemex.component.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.renvemex.component.dialog.TipsDialog;
import com.renvemex.component.preference.AppPref;
import com.renvemex.livevideo.R;
import com.renvemex.livevideo.help.statedFragment.StatedFragment;
import com.renvemex.livevideo.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import org.simple.eventbus.EventBus;

/**
 * 自定义Fragment基类
 *
 */
public class BaseFragment extends StatedFragment {

    TipsDialog loadingDialog;
    protected View mView;
    protected Activity mActivity;
    protected AppPref pf;
    protected Handler mUiHandler;

    /**
     * This replaces the arguments with a fresh Bundle holding only index, so any other arguments
     * set earlier are dropped.
     */
    public void setShownIndex(int index) {
        Bundle args = new Bundle();
        args.putInt("index", index);
        setArguments(args);
    }

    public int getShownIndex() {
        // Returns 0 when there are no arguments or no index key.
        return getArguments() != null ? getArguments().getInt("index", 0) : 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mView = getView();
        mActivity = getActivity();
        pf = AppPref.getInstance();
        // Handler() binds to the looper of the thread running onCreate; the isAdded check drops
        // messages that arrive after the fragment is removed.
        mUiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (!isAdded()) {
                    return;
                }
                super.handleMessage(msg);
                handleUiMessage(msg);
            }
        };
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the register in onCreate: a fragment kept on the back stack loses only its
        // view, gets no new onCreate when shown again, and so stays registered meanwhile.
        EventBus.getDefault().unregister(this);
    }

    protected void handleUiMessage(Message msg) {

    }

    protected void sendUiMessage(Message msg) {
        mUiHandler.sendMessage(msg);
    }

    protected void sendEmptyUiMessage(int what) {
        mUiHandler.sendEmptyMessage(what);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The runtime class name is used, so each subclass is reported as its own page, and
        // onPause ends the same name.
        MobclickAgent.onPageStart(getClass().getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getName());
    }

    public void showToast(int resId) {
        ToastUtil.showToastShort(getActivity(), resId);
    }

    public void showToast(String text) {
        ToastUtil.showToastShort(getActivity(), text);
    }

    /**
     * Passing false for isShortStyle selects the long toast; the String overload below follows the
     * same rule.
     */
    public void showToast(int resId, boolean isShortStyle) {
        if (isShortStyle) {
            ToastUtil.showToastShort(getActivity(), resId);
        } else {
            ToastUtil.showToastLong(getActivity(), resId);
        }
    }

    public void showToast(String text, boolean isShortStyle) {
        if (isShortStyle) {
            ToastUtil.showToastShort(getActivity(), text);
        } else {
            ToastUtil.showToastLong(getActivity(), text);
        }
    }

    public void startActivity(Class<?> activity) {
        Intent i = new Intent();
        i.setClass(getActivity(), activity);
        startActivity(i);
    }

    public void startActivity(Class<?> activity, Bundle bd) {
        Intent i = new Intent();
        i.setClass(getActivity(), activity);
        // putExtras copies the entries of bd into the intent's extras.
        i.putExtras(bd);
        startActivity(i);
    }

    /**
     * Searches only within mView and returns null while mView is null, with no fallback to the
     * activity's views.
     */
    public View findViewById(int id) {
        if (mView != null) {
            return mView.findViewById(id);
        } else {
            return null;
        }
    }

    public void showLoadingDialog(String text, boolean backBtnDisable) {
        // The dialog is created once with the activity current at that time, then reused by every
        // overload and by dismissLoadingDialog.
        if (loadingDialog == null) {
            loadingDialog = new TipsDialog(getActivity());
        }
        // The flag is passed on as startLoading's back-key block.
        loadingDialog.startLoading(text, backBtnDisable);
    }


    public void showLoadingDialog(int... resId) {
        if (loadingDialog == null) {
            loadingDialog = new TipsDialog(getActivity());
        }
        String waitStr = null;
        // Only a positive first id is used, and extra ids are ignored; a null array, no ids, or an
        // id of 0 or less falls back to R.string.please_wait.
        if (resId != null && resId.length > 0 && resId[0] > 0) {
            waitStr = getString(resId[0]);
        } else {
            waitStr = getString(R.string.please_wait);
        }
        loadingDialog.startLoading(waitStr, false);
    }

    public void showLoadingDialog(String... text) {
        if (loadingDialog == null) {
            loadingDialog = new TipsDialog(getActivity());
        }
        // Only the first text is used; with none, an empty string goes to startLoading, whose
        // Utils.isEmpty check decides whether the default text replaces it.
        String waitStr = "";
        if (text != null && text.length > 0) {
            waitStr = text[0];
        }
        loadingDialog.startLoading(waitStr, false);
    }

    public void dismissLoadingDialog() {
        // Does nothing before any showLoadingDialog call has created the dialog.
        if (loadingDialog != null) {
            loadingDialog.stopLoading();
        }
    }
}
