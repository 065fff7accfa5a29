/*
 * Pager adapter whose pages are views from a prebuilt list. instantiateItem attaches the view at
 * the position and returns it as the page key, and destroyItem detaches it again.
 */
package com.renvemex.livevideo.ui.splash;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 引导页 ViewPager 的 adapter：每页是列表里的一个 View（列表可在 setAdapter 之前填好）。
 */
public class GuideAdapter extends PagerAdapter {
    /**
     * The list is held as given. getCount follows its size, so pages added after setAdapter need
     * notifyDataSetChanged.
     */
    private ArrayList<View> views;

    public GuideAdapter(ArrayList<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key is its own view, so an identity check is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
