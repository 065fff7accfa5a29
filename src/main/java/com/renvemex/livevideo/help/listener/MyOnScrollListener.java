/*
 * Callback contract that passes a scroll-state change together with the view it came from.
 */
package com.renvemex.livevideo.help.listener;

import android.view.View;

public interface MyOnScrollListener {
    public void onScrollStateChanged(View view, int scrollState);
}
