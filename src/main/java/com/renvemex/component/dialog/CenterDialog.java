/*
 * Builds dialogs that are centred in the window, take 80% of the ScreenUtil width and wrap their
 * content in height. makeNewDialog is the entry point: it creates the dialog with the mydialog
 * style, removes the title bar before setting the content view, then sizes and centres the window.
 * Later, in onCreate, the dialog looks up FLAG_NEEDS_MENU_KEY through reflection and adds it to
 * the window if the field is found. It then enables cancelling on a touch outside.
 */
package com.renvemex.component.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.renvemex.livevideo.R;
import com.renvemex.livevideo.utils.ScreenUtil;

import java.lang.reflect.Field;

public class CenterDialog extends Dialog {
    public CenterDialog(Context context,
                        boolean cancelable,
                        DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public CenterDialog(Context context, int theme) {
        super(context, theme);
    }

    public CenterDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // 通过反射读取隐藏的FLAG_NEEDS_MENU_KEY标志
            Class<?> myClass = WindowManager.LayoutParams.class;
            // getField finds only public fields; if none exists under this name,
            // NoSuchFieldException is printed and the window keeps its current flags.
            Field flagField = myClass.getField("FLAG_NEEDS_MENU_KEY");
            // getInt(null) works because the field is static, so no instance is needed.
            getWindow().addFlags(flagField.getInt(null));
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // Outside the try, so a missing field does not skip enabling cancel on outside touch.
        setCanceledOnTouchOutside(true);
    }

    /**
     * 创建一个居中显示的dialog
     *
     * @param context 上下文。
     * @param layout  布局文件。
     * @return
     */
    public static CenterDialog makeNewDialog(Context context, View layout) {
        CenterDialog dialog = new CenterDialog(context, R.style.mydialog);
        // requestWindowFeature must be called before setContentView, which is why it comes
        // straight after construction.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(layout);

        // ——————————设置Dialog相对于窗口的位置——————————
        // 获取窗口属性
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // 根据窗体的大小设置该dialog的宽度
        int screenWidth = ScreenUtil.getWidth(context);
        // For example, a width of 720 gives 576; the cast drops any fraction.
        lp.width = (int) (screenWidth * 0.8);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // 设置窗口位置
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setAttributes(lp);
        return dialog;
    }
}
