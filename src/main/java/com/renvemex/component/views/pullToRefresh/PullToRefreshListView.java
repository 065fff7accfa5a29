/*
 * Supplies a ListView as the content of the pull container and adds load-on-scroll. When scroll
 * loading is on, a footer row is attached, and reaching the last position while idle or flinging
 * calls startLoading. updateFooter shows no-more-data, loading or idle text from mHasMoreData and
 * isPullLoading. Pull-down refresh comes from the base class through isReadyForPullDown, and
 * dragging up to load is switched off in the constructor. onPullOffsetChanged can scale the first
 * row as the header opens.
 */
package com.renvemex.component.views.pullToRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvemex.livevideo.R;
import com.renvemex.livevideo.help.listener.MyOnScrollListener;

/**
 * 可下拉刷新的ListView。开启 scrollLoad 时列表底部显示加载条, 滚到最后一项即加载更多 (onPullUpToRefresh),
 * setHasMoreData(false) 后显示"没有更多"不再加载。isNeedZoomItem 为 true 时下拉会放大第一项。
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {

    /** 下拉时是否放大列表第一项 */
    public boolean isNeedZoomItem = false;

    /**
     * These fields are set in createRefreshableView, which the base constructor calls before this
     * class's initializers run, so none of them may get an initializer.
     */
    private ListView mListView;
    private View mFooterLayout;
    private ProgressBar mFooterProgress;
    private TextView mFooterHint;
    private boolean mFooterAdded;
    private boolean mHasMoreData = true;
    private MyOnScrollListener mMyOnScrollListener;

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPullLoadEnabled(false);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        mListView = new ListView(context);
        mListView.setOnScrollListener(this);
        mFooterLayout = LayoutInflater.from(context).inflate(R.layout.pull_to_load_footer, mListView, false);
        mFooterProgress = (ProgressBar) mFooterLayout.findViewById(R.id.pull_to_load_footer_progressbar);
        mFooterHint = (TextView) mFooterLayout.findViewById(R.id.pull_to_load_footer_hint_textview);
        return mListView;
    }

    /** 滚动状态变化时通知调用者 */
    public void setMyOnScrollListener(MyOnScrollListener listener) {
        mMyOnScrollListener = listener;
    }

    @Override
    public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
        super.setScrollLoadEnabled(scrollLoadEnabled);
        if (scrollLoadEnabled && !mFooterAdded) {
            // Added once as a non-selectable row; mFooterAdded keeps the add and the remove from
            // repeating.
            mListView.addFooterView(mFooterLayout, null, false);
            mFooterAdded = true;
        } else if (!scrollLoadEnabled && mFooterAdded) {
            mListView.removeFooterView(mFooterLayout);
            mFooterAdded = false;
        }
        updateFooter();
    }

    /** 是否还有更多数据 */
    public void setHasMoreData(boolean hasMoreData) {
        mHasMoreData = hasMoreData;
        updateFooter();
    }

    @Override
    protected void onLoadingStarted() {
        updateFooter();
    }

    @Override
    protected void onLoadingFinished() {
        updateFooter();
    }

    private void updateFooter() {
        // No-more-data takes precedence over loading, so a finished list never shows the progress
        // bar.
        if (!mHasMoreData) {
            mFooterProgress.setVisibility(View.GONE);
            mFooterHint.setText(R.string.pull_to_refresh_no_more_data);
        } else if (isPullLoading()) {
            mFooterProgress.setVisibility(View.VISIBLE);
            mFooterHint.setText(R.string.pull_to_refresh_refreshing_label);
        } else {
            mFooterProgress.setVisibility(View.GONE);
            mFooterHint.setText(R.string.pull_to_refresh_header_hint_normal2);
        }
    }

    @Override
    protected boolean isReadyForPullDown() {
        Adapter adapter = mListView.getAdapter();
        // A list that is empty or not yet laid out counts as being at its top.
        if (adapter == null || adapter.isEmpty() || mListView.getChildCount() == 0) {
            return true;
        }
        // At the top only when row 0 comes first and its top edge is not above the list's top
        // padding, that is, not partly scrolled away.
        return mListView.getFirstVisiblePosition() == 0
                && mListView.getChildAt(0).getTop() >= mListView.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullUp() {
        Adapter adapter = mListView.getAdapter();
        if (adapter == null || adapter.isEmpty() || mListView.getChildCount() == 0) {
            return true;
        }
        int lastItemPosition = adapter.getCount() - 1;
        if (mListView.getLastVisiblePosition() < lastItemPosition) {
            return false;
        }
        View lastChild = mListView.getChildAt(mListView.getChildCount() - 1);
        // At the bottom only when the last adapter item is visible and the last child ends within
        // the bottom padding.
        return lastChild != null && lastChild.getBottom() <= mListView.getHeight() - mListView.getPaddingBottom();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Example: 20 rows plus the footer give getCount 21, so loading starts once position 20,
        // the footer, is visible. startLoading ignores repeats while a load is running.
        if (isScrollLoadEnabled() && mHasMoreData && !isPullRefreshing()
                && (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING)
                && mListView.getLastVisiblePosition() >= mListView.getCount() - 1) {
            startLoading();
        }
        if (mMyOnScrollListener != null) {
            mMyOnScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    protected void onPullOffsetChanged(int offset) {
        if (!isNeedZoomItem || mListView.getChildCount() == 0 || mListView.getFirstVisiblePosition() != 0) {
            return;
        }
        View first = mListView.getChildAt(0);
        // Example: a 200 px first row with 50 px of header showing scales to 1.25, and offset 0
        // restores 1. Math.max keeps an unmeasured row from dividing by zero.
        float scale = 1f + (float) offset / Math.max(1, first.getHeight());
        first.setPivotX(first.getWidth() / 2f);
        // The pivot is at the top centre, so the row grows downward and evenly to both sides.
        first.setPivotY(0);
        first.setScaleX(scale);
        first.setScaleY(scale);
    }
}
