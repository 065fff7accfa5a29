/*
 * Builds a full-width dialog anchored to the bottom edge around a caller-supplied view, in one
 * static factory call.
 */
package com.renvemex.component.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.renvemex.livevideo.R;

/**
 * 从底部弹出、占满屏幕宽度的菜单dialog, 内容为调用者给出的view。
 */
public class MenuDialog extends Dialog {

    public MenuDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * 创建一个底部显示的dialog
     *
     * @param context 上下文。
     * @param layout  内容view, 其中的点击事件由调用者处理。
     */
    public static MenuDialog createNewDialog(Context context, View layout) {
        MenuDialog dialog = new MenuDialog(context, R.style.mydialog);
        // requestWindowFeature has to run before setContentView, otherwise Android throws because
        // content has already been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.setCanceledOnTouchOutside(true);

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The width and height written here take effect only once setAttributes passes the params
        // back to the window below.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.mydialogAnimation);
        dialogWindow.setAttributes(lp);
        return dialog;
    }
}
