/*
 * Shows a short tip made of an image or a progress bar plus a line of text, and can close itself
 * on a timer. A single Timer per dialog runs all delayed work. While auto cancel is on, show
 * schedules a cancel after showTime ms. delayDismissDialog cancels after a given delay, and
 * delayShow posts show to the main looper after a delay. startLoading enters loading mode, and
 * stopLoading dismisses the dialog if it is showing. The context must be an Activity, because show
 * casts it to check whether it is finishing.
 */
package com.renvemex.component.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvemex.livevideo.R;
import com.renvemex.livevideo.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

public class TipsDialog extends Dialog {

    private Context mContext;
    /**
     * Read on each show call: while true, every show schedules its own timed cancel; only
     * startLoading and setCancleDialogAuto write it.
     */
    private boolean isCancleDialogAuto = true;
    /**
     * One Timer shared by show, delayDismissDialog and delayShow, so all their tasks run in order
     * on its single background thread.
     */
    private Timer mTimer = new Timer();
    private int showTime = 1500;//默认dialog显示时间
    private boolean backBtnDisable = false;

    public TipsDialog(Context context) {
        super(context, R.style.tipsDialogStyle);
        mContext = context;
        setContentView(R.layout.dialog_tips_content);

    }

    public void setFaceImg(int srcResId) {
        ImageView imgView = (ImageView) findViewById(R.id.face_img);
        imgView.setImageResource(srcResId);
    }


    @Override
    public void show() {
        // Showing is skipped while the activity is finishing, but the auto-cancel step below does
        // not depend on this check.
        if (!((Activity) mContext).isFinishing()) {
            super.show();
        }
        if (isCancleDialogAuto) {
            TimerTask timeTask = new TimerTask() {

                @Override
                public void run() {
                    if (!((Activity) mContext).isFinishing()) {
                        TipsDialog.this.cancel();
                        // This cancels the TimerTask itself, not the dialog; the task is one-shot
                        // anyway, so the call only makes sure it never runs again.
                        this.cancel();
                    }
                }
            };
            // Each call adds a new task, so showing twice within showTime leaves two pending
            // cancels, and the first one closes the dialog 1500 ms after the first show.
            mTimer.schedule(timeTask, showTime);
        }
    }

    /**
     * The delay is in milliseconds, as Timer.schedule takes it; unlike the task in show, this one
     * does not check whether the activity is finishing.
     */
    public void delayDismissDialog(int time) {
        TimerTask timeTask = new TimerTask() {
            @Override
            public void run() {
                TipsDialog.this.cancel();
                this.cancel();
            }
        };
        mTimer.schedule(timeTask, time);
    }

    /**
     * When auto cancel is on, the posted show also schedules its timed cancel, so with the
     * defaults delayShow(500) closes the dialog about 500 + 1500 = 2000 ms after the call.
     */
    public void delayShow(int time) {
        TimerTask timeTask = new TimerTask() {
            @Override
            public void run() {

                // show() runs on the main thread; the timer thread stays free for later tasks.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        show();
                    }
                });
                this.cancel();

            }

        };
        mTimer.schedule(timeTask, time);

    }

    /**
     * 加载状态下图片隐藏，进度条显示
     */
    public void initLoadState() {
        // Loading mode shows the progress bar and hides the image; initDialogImg does the reverse.
        ProgressBar pgBar = (ProgressBar) findViewById(R.id.loading_progressBar);
        pgBar.setVisibility(View.VISIBLE);
        ImageView imgView = (ImageView) findViewById(R.id.face_img);
        if (imgView.getVisibility() == View.VISIBLE) {
            imgView.setVisibility(View.GONE);
        }

    }

    /**
     * 去除progressBar
     */
    public void removeProgressBar() {
        ProgressBar pgBar = (ProgressBar) findViewById(R.id.loading_progressBar);
        pgBar.setVisibility(View.GONE);
    }


    /**
     * 显示加载提示文字
     *
     * @param resId
     */
    public void setText(int resId) {
        TextView tv = (TextView) this.findViewById(R.id.no_net_text);
        tv.setText(resId);
    }

    public void setText(String res) {
        TextView tv = (TextView) this.findViewById(R.id.no_net_text);
        tv.setText(res);
    }

    public int getShowTime() {
        return showTime;
    }

    /**
     * 设置dialog显示时间的长度
     *
     * @param showTime
     */
    public void setShowTime(int showTime) {
        this.showTime = showTime;
    }

    public void setTextSize(int dpSize) {
        TextView tv = (TextView) this.findViewById(R.id.no_net_text);
        // TextView.setTextSize(float) reads the number in sp units.
        tv.setTextSize(dpSize);
    }

    /**
     * 设置dialog文字的颜色
     *
     * @param colorResId
     */
    public void setTextColor(int colorResId) {
        TextView tv = (TextView) this.findViewById(R.id.no_net_text);
        // colorResId is a colour resource id, which is resolved through the context's resources,
        // not a packed colour value.
        tv.setTextColor(mContext.getResources().getColor(colorResId));
    }

    /**
     * 对话框图片不可见
     */
    public void removeDialogImg() {
        findViewById(R.id.face_img).setVisibility(View.GONE);
    }

    /**
     * 对话框图片可见
     */
    public void initDialogImg(){
        findViewById(R.id.face_img).setVisibility(View.VISIBLE);
        ProgressBar pgBar = (ProgressBar) findViewById(R.id.loading_progressBar);
        pgBar.setVisibility(View.GONE);
    }

    public boolean isCancleDialogAuto() {
        return isCancleDialogAuto;
    }

    public void setCancleDialogAuto(boolean isCancleDialogAuto) {
        this.isCancleDialogAuto = isCancleDialogAuto;
    }

    public void setBackBtnDisable(boolean backBtnDisable) {
        this.backBtnDisable = backBtnDisable;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Same back-key rule as ButtonDialog: true is returned only for back while the flag is
        // set.
        if (keyCode == KeyEvent.KEYCODE_BACK && backBtnDisable) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 启动loading
     *
     * @param msg
     * @param backBtnDisable
     */
    public void startLoading(String msg, boolean backBtnDisable) {
        initLoadState();
        // When Utils.isEmpty reports the message empty, the fixed default waiting text is used
        // instead.
        if (Utils.isEmpty(msg)) {
            setText("请稍候");
        } else {
            setText(msg);
        }
        setBackBtnDisable(backBtnDisable);
        // Turning auto cancel off means the show below schedules no timed cancel, and it stays off
        // for later shows of this dialog; the loading view then stays until stopLoading or a back
        // press the flag allows.
        setCancleDialogAuto(false);
        show();
    }

    public void stopLoading() {
        // The isShowing check makes stopLoading do nothing when the dialog was never shown or is
        // already closed.
        if (isShowing()) {
            dismiss();
        }
    }
}
