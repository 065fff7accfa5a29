/*
 * Plain FrameLayout subclass that adds no behaviour; its two constructors let it be created in
 * code or inflated from XML.
 */
package com.renvemex.component.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 观看页根布局的类型 (SeeLiveActivity / SeeLiveRtmpActivity 只声明了这个类型的字段, 没有使用键盘监听),
 * 因此这里只是一个可在xml中使用的FrameLayout。
 */
public class KeyboardListenFrameLayout extends FrameLayout {

    public KeyboardListenFrameLayout(Context context) {
        super(context);
    }

    public KeyboardListenFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
