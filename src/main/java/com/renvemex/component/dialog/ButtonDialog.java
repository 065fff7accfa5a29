/*
 * Shows a message with a confirm button and a second button; a click on either first runs the
 * listener the caller set, if any, and then dismisses the dialog. The constructor inflates the
 * layout, looks up the views and attaches the internal wrappers, so the text, listener and
 * visibility setters all work any time after construction. The wrappers read the caller's
 * listeners at click time, so a listener set after show still takes effect. The back key can be
 * swallowed through a flag that onKeyDown checks.
 */
package com.renvemex.component.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.renvemex.livevideo.R;
import com.renvemex.livevideo.utils.ScreenUtil;

/**
 * 带一个确定和一个取消按钮的Dialog
 *
 */
public class ButtonDialog extends Dialog {

    // 取消按钮的点击事件
    protected View.OnClickListener mNeutralButtonClickListener = null;
    // 确定按钮的点击事件
    protected View.OnClickListener mPositiveButtonClickListener = null;
    /**
     * Wraps the caller's neutral listener: that listener runs first when set, and dismiss always
     * follows it.
     */
    private View.OnClickListener mCancelClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mNeutralButtonClickListener != null) {
                mNeutralButtonClickListener.onClick(v);
            }
            dismiss();
        }
    };
    /**
     * Same pattern for the confirm button: the caller's listener runs if set, then the dialog is
     * dismissed.
     */
    private View.OnClickListener mOKClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mPositiveButtonClickListener != null) {
                mPositiveButtonClickListener.onClick(v);
            }
            dismiss();
        }
    };
    private Button mOk;
    private Button mCancel;
    private TextView content;
    // 按钮上的竖线
    private View mBtnLine;
    /**
     * When true, onKeyDown consumes the back key so it cannot cancel the dialog; it is false by
     * default.
     */
    private boolean backBtnDisable = false;

    public ButtonDialog(Context context) {
        super(context, R.style.mydialog);
        setContentView(R.layout.dialog_button_content);

        mOk = (Button) findViewById(R.id.sure_but);
        mCancel = (Button) findViewById(R.id.cancle_but);
        content = (TextView) findViewById(R.id.dialogcontent);
        mBtnLine = findViewById(R.id.button_dialog_line);

        // The buttons get the internal wrappers rather than the caller's listeners, which is what
        // makes every click also dismiss.
        mOk.setOnClickListener(mOKClickListener);
        mCancel.setOnClickListener(mCancelClickListener);
        // 根据窗体的大小设置该dialog的宽度
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        int screenWidth = ScreenUtil.getWidth(context);
        // 80% of the ScreenUtil width, truncated by the cast: 1080 gives 864, and 1079 gives 863
        // (from 863.2); setAttributes below is what applies the change to the window.
        lp.width = (int) (screenWidth * 0.80);
        getWindow().setAttributes(lp);

    }

    /**
     * 只显示一个按钮
     */
    public void setShowSingleBtn() {
        // The divider is hidden together with the second button; hiding only the button would
        // leave the divider beside the confirm button.
        mCancel.setVisibility(View.GONE);
        mBtnLine.setVisibility(View.GONE);
    }

    /**
     * 设置确定按钮的文字
     *
     * @param text
     */
    public void setPositiveButtonText(String text) {
        mOk.setText(text);
    }

    public void setPositiveButtonText(int textId) {
        mOk.setText(textId);
    }

    /**
     * 设置取消按钮的文字
     *
     * @param text
     */
    public void setNeutralButtonText(String text) {
        mCancel.setText(text);
    }

    public void setNeutralButtonText(int textId) {
        mCancel.setText(textId);
    }

    /**
     * 点击确定按钮的事件
     */
    public void setPositiveButtonClickListener(
            View.OnClickListener onclicklistener) {
        mPositiveButtonClickListener = onclicklistener;
    }

    /**
     * 点击取消按钮的事件
     */
    public void setNeutralButtonClickListener(
            View.OnClickListener onclicklistener) {
        mNeutralButtonClickListener = onclicklistener;
    }

    /**
     * 设置dialog中的消息内容
     *
     * @param title
     */
    public void setContent(String title) {
        content.setText(title);
    }

    public void setContent(int title) {
        content.setText(title);
    }

    public void setContent(SpannableStringBuilder style) {
        content.setText(style);
    }

    public void setBackBtnDisable(boolean backBtnDisable) {
        this.backBtnDisable = backBtnDisable;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true marks back as handled, so super never runs and the dialog stays open;
        // other keys, and back while the flag is false, get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && backBtnDisable) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
