/*
 * Shows a three-page guide pager with a row of indicator dots and, on the last page, an enter
 * button that starts a stored intent. newInstance puts that intent in the arguments, and
 * onActivityCreated reads it back before initView creates the page list and adapter. initData then
 * inflates the page layouts into that list before attaching the adapter and setting up the dots.
 * Swiping (onPageSelected) and tapping a dot (onClick through setCurView) both go through
 * setCurDot, which keeps exactly one dot disabled to mark the current page.
 */
package com.renvemex.livevideo.ui.splash;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renvemex.component.fragment.BaseWorkerFragment;
import com.renvemex.livevideo.R;

import java.util.ArrayList;

/**
 * guide page fragment 
 */
public class GuideFragment extends BaseWorkerFragment implements View.OnClickListener,ViewPager.OnPageChangeListener {
    /** viewpager */
    private ViewPager viewPager;
    /** viewpager adapter */
    private GuideAdapter vpAdapter;
    /** pages view list */
    private ArrayList<View> views;
    /**
     * Indicator dots, one per page; the disabled one marks the current page.
     */
    private ImageView[] points;
    /**
     * Index of the dot that is currently disabled; setCurDot compares against it to skip repeat
     * calls.
     */
    private int currentIndex;
    /** current shown position */
    private int mPosition=-1;
    /** viewpager scroll state tag*/
    private int mScrollState=-1;
    /**
     * This intent is started when the user leaves the guide from the last page; it is kept in the
     * arguments, so a fragment the system recreates gets it back.
     */
    private Intent mIntent;
    /** guide page id list*/
    private static final int[] guidePageId = new int[] {
        R.layout.guide_page_1,
        R.layout.guide_page_2,
        R.layout.guide_page_3
    };
    
    /**
     * The intent goes into the arguments bundle under "intent", the key that onActivityCreated
     * reads back.
     */
    public static GuideFragment newInstance(int index,Intent i){
        GuideFragment f = new GuideFragment();
        f.setShownIndex(index);
        f.getArguments().putParcelable("intent", i);
        return f;
    }
    
    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_guide, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Read before the views are built, so EnterMain has the intent by the time the enter
        // button can be tapped.
        mIntent = getArguments().getParcelable("intent");
        initView(getView());
        initData(getView());
    }

    private void initView(View view) {
        // The list is still empty when handed to the adapter; initData fills it before setAdapter
        // is called.
        views = new ArrayList<View>();
        viewPager = (ViewPager) view.findViewById(R.id.fragment_guide_viewpager);
        viewPager.setOffscreenPageLimit(1);
        vpAdapter = new GuideAdapter(views);
    }

    private void initData(View view) {
        View iv;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        for (int i = 0; i < guidePageId.length; i++) {
            iv = View.inflate(getActivity(), guidePageId[i], null);
            // Only the page at index 2, the last entry in guidePageId, has the enter button, so
            // this index must change if pages are added.
            if (i == 2) {
                iv.findViewById(R.id.guide_page_enter_btn).setOnClickListener(enterOnClickListener);
            }
            views.add(iv);
        }
        // The adapter is attached only after all three pages are in the list.
        viewPager.setAdapter(vpAdapter);
        viewPager.setOnPageChangeListener(this);
        initPoint(view);
    }

    /**
     * point initilize
     */
    private void initPoint(View view) {
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.fragment_guide_ll);
        points = new ImageView[guidePageId.length];
        ImageView imagePoint;
        for (int i = 0; i < guidePageId.length; i++) {
            // Relies on the layout's first three children being ImageViews in page order.
            imagePoint = (ImageView) linearLayout.getChildAt(i);
            points[i] = imagePoint;
            points[i].setEnabled(true);
            points[i].setOnClickListener(this);
            // The tag stores the page index, which onClick reads back.
            points[i].setTag(i);
        }
        currentIndex = 0;
        // Page 0 starts selected, so its dot is disabled.
        points[currentIndex].setEnabled(false);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if(mScrollState==ViewPager.SCROLL_STATE_DRAGGING&&state==ViewPager.SCROLL_STATE_IDLE&&mPosition==guidePageId.length-1){
            
        }
        mScrollState = state;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Stores the shown page for the scroll-state check.
        mPosition = position;
        setCurDot(position);
    }

    @Override
    public void onClick(View v) {
        int position = (Integer) v.getTag();
        setCurView(position);
        // Calling setCurDot again is harmless: the currentIndex check returns early once the dot
        // already matches.
        setCurDot(position);
    }

    /**
     * set current shown page
     * @param position position
     */
    private void setCurView(int position) {
        // Out-of-range positions are ignored.
        if (position < 0 || position >= guidePageId.length) {
            return;
        }
        viewPager.setCurrentItem(position);
    }

    /**
     * set selected page point
     * @param positon
     */
    private void setCurDot(int positon) {
        if (positon < 0 || positon > guidePageId.length - 1 || currentIndex == positon) {
            return;
        }
        // For example, moving from page 0 to page 2 disables dot 2, re-enables dot 0 and sets
        // currentIndex to 2.
        points[positon].setEnabled(false);
        points[currentIndex].setEnabled(true);
        currentIndex = positon;
    }
    
    /**
     * enter main
     */
    private void EnterMain(){
        startActivity(mIntent);
        // The host activity is finished so Back does not return to the guide.
        getActivity().finish();
    }
    
    private View.OnClickListener enterOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Only the enter button id starts the target; any other view is ignored.
                case R.id.guide_page_enter_btn:
                    EnterMain();
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    protected void handleBackgroundMessage(Message msg) {
        
    }
}
