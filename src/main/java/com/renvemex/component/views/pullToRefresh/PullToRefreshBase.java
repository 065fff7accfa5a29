/*
 * Stacks a refresh header above a subclass-made content view in a vertical layout and moves both
 * by scrolling this container: a negative scrollY reveals the header, and a positive scrollY pulls
 * past the bottom. Touches are taken only when the subclass reports the content at its top or
 * bottom. Each move is then divided by OFFSET_RADIO and applied through pullHeader or pullFooter,
 * and release decides between refreshing, loading or springing back. mPullDownState drives the
 * header's arrow, progress bar and hint, while mPullUpState only marks loading; callers end each
 * round with onPullDownRefreshComplete or onPullUpRefreshComplete.
 */
package com.renvemex.component.views.pullToRefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvemex.livevideo.R;

/**
 * 下拉刷新/上拉加载的容器: 上方是刷新头, 下面是可刷新的view (由子类创建)。
 * 内容在顶部时下拉超过刷新头高度再松手即刷新 (onPullDownToRefresh); 开启 pullLoad 时在底部上拉同理加载
 * (onPullUpToRefresh)。刷新/加载结束由调用者调用 onPullDownRefreshComplete / onPullUpRefreshComplete。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** 拉动距离与手指移动距离之比 */
    private static final float OFFSET_RADIO = 2.5f;
    private static final int SCROLL_DURATION = 200;

    /**
     * Values of mPullDownState, which is set only through setHeaderState. mPullUpState only ever
     * takes STATE_RESET or STATE_REFRESHING.
     */
    private static final int STATE_RESET = 0;
    private static final int STATE_PULL_TO_REFRESH = 1;
    private static final int STATE_RELEASE_TO_REFRESH = 2;
    private static final int STATE_REFRESHING = 3;

    private OnRefreshListener<T> mRefreshListener;
    private final View mHeaderLayout;
    private final ImageView mHeaderArrow;
    private final ProgressBar mHeaderProgress;
    private final TextView mHeaderHint;
    private final TextView mHeaderTime;
    private final View mHeaderTimeLayout;
    /**
     * Read in onSizeChanged and 0 until then. It is both the hidden top padding and the pull
     * distance needed before a release refreshes.
     */
    private int mHeaderHeight;

    T mRefreshableView;

    private boolean mPullRefreshEnabled = true;
    private boolean mPullLoadEnabled = false;
    private boolean mScrollLoadEnabled = false;

    private int mPullDownState = STATE_RESET;
    private int mPullUpState = STATE_RESET;

    private final int mTouchSlop;
    /**
     * onTouchEvent updates this on every move. onInterceptTouchEvent updates it only once a move
     * passes its slop check, so until then the intercept delta keeps growing from the down
     * position.
     */
    private float mLastMotionY = -1;
    private boolean mIsBeingDragged;
    /**
     * scrollToOffset cancels this before starting another scroll, so two animations never fight
     * over scrollY.
     */
    private ValueAnimator mScrollAnimator;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        mHeaderLayout = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
        mHeaderArrow = (ImageView) mHeaderLayout.findViewById(R.id.pull_to_refresh_header_arrow);
        mHeaderProgress = (ProgressBar) mHeaderLayout.findViewById(R.id.pull_to_refresh_header_progressbar);
        mHeaderHint = (TextView) mHeaderLayout.findViewById(R.id.pull_to_refresh_header_hint_textview);
        mHeaderTime = (TextView) mHeaderLayout.findViewById(R.id.pull_to_refresh_header_time);
        mHeaderTimeLayout = mHeaderLayout.findViewById(R.id.pull_to_refresh_header_text);
        addView(mHeaderLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Called from this constructor, so it runs before the subclass's constructor body and
        // field initializers. A subclass field assigned in it must have no initializer, or Java
        // resets it afterwards.
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setHeaderState(STATE_RESET);
    }

    /** 创建可刷新的view */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** 内容是否已在顶部, 可以下拉 */
    protected abstract boolean isReadyForPullDown();

    /** 内容是否已在底部, 可以上拉 */
    protected abstract boolean isReadyForPullUp();

    /** 上拉加载开始 (子类显示加载状态) */
    protected abstract void onLoadingStarted();

    /** 上拉加载结束 (子类恢复底部状态) */
    protected abstract void onLoadingFinished();

    /** 下拉距离变化 (0 表示收回) */
    protected void onPullOffsetChanged(int offset) {
    }

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
        mRefreshListener = refreshListener;
    }

    public void setPullRefreshEnabled(boolean pullRefreshEnabled) {
        mPullRefreshEnabled = pullRefreshEnabled;
    }

    public void setPullLoadEnabled(boolean pullLoadEnabled) {
        mPullLoadEnabled = pullLoadEnabled;
    }

    public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
        mScrollLoadEnabled = scrollLoadEnabled;
    }

    public boolean isScrollLoadEnabled() {
        return mScrollLoadEnabled;
    }

    public boolean isPullRefreshing() {
        return mPullDownState == STATE_REFRESHING;
    }

    public boolean isPullLoading() {
        return mPullUpState == STATE_REFRESHING;
    }

    /** 设置"最后更新时间"文字, 空则不显示 */
    public void setLastUpdatedLabel(CharSequence label) {
        // INVISIBLE keeps the text's space in the header layout, so the header height does not
        // change with the label.
        mHeaderTimeLayout.setVisibility(TextUtils.isEmpty(label) ? View.INVISIBLE : View.VISIBLE);
        mHeaderTime.setText(label);
    }

    /**
     * 开始刷新: delayMillis 后显示刷新头并回调 onPullDownToRefresh。
     */
    public void doPullRefreshing(final boolean smoothScroll, final long delayMillis) {
        // The delay lets a caller start a refresh before the first layout. mHeaderHeight is read
        // when the runnable runs; if it is still 0 then, onSizeChanged later scrolls to the real
        // height because the state is already refreshing.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // A second start during a running refresh is skipped, so the listener is not
                // called twice.
                if (isPullRefreshing()) {
                    return;
                }
                setHeaderState(STATE_REFRESHING);
                scrollToOffset(-mHeaderHeight, smoothScroll);
                if (mRefreshListener != null) {
                    mRefreshListener.onPullDownToRefresh(PullToRefreshBase.this);
                }
            }
        }, delayMillis);
    }

    /** 下拉刷新结束, 收起刷新头 */
    public void onPullDownRefreshComplete() {
        if (isPullRefreshing()) {
            setHeaderState(STATE_RESET);
            scrollToOffset(0, true);
        }
    }

    /** 上拉加载结束 */
    public void onPullUpRefreshComplete() {
        if (isPullLoading()) {
            // The state is reset before onLoadingFinished, so a subclass checking isPullLoading
            // there already sees loading as ended.
            mPullUpState = STATE_RESET;
            onLoadingFinished();
            // Springs back only from a pull past the bottom. A negative scrollY belongs to the
            // header and is left alone.
            if (getScrollY() > 0) {
                scrollToOffset(0, true);
            }
        }
    }

    /** 开始加载更多并回调 onPullUpToRefresh */
    protected void startLoading() {
        if (isPullLoading()) {
            return;
        }
        // The state is marked loading before onLoadingStarted, so the subclass reads isPullLoading
        // as true while it updates its views.
        mPullUpState = STATE_REFRESHING;
        onLoadingStarted();
        if (mRefreshListener != null) {
            mRefreshListener.onPullUpToRefresh(this);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mHeaderHeight = mHeaderLayout.getMeasuredHeight();
        // 刷新头放在可见区域上方, 内容占满整个控件
        setPadding(getPaddingLeft(), -mHeaderHeight, getPaddingRight(), getPaddingBottom());
        ViewGroup.LayoutParams lp = mRefreshableView.getLayoutParams();
        // The content is made as tall as this view so it fills the area below the hidden header.
        // The new params are applied in a posted runnable, after the current layout pass.
        if (lp.height != h) {
            lp.height = h;
            final ViewGroup.LayoutParams params = lp;
            post(new Runnable() {
                @Override
                public void run() {
                    mRefreshableView.setLayoutParams(params);
                }
            });
        }
        // Keeps a running refresh's header fully shown after a size change, including a refresh
        // started by doPullRefreshing before the header was measured.
        if (isPullRefreshing()) {
            scrollTo(0, -mHeaderHeight);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mPullRefreshEnabled && !mPullLoadEnabled) {
            return false;
        }
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            mIsBeingDragged = false;
            return false;
        }
        // Once a drag is claimed, every further move is taken without checking again.
        if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged) {
            return true;
        }
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            mLastMotionY = ev.getY();
            mIsBeingDragged = false;
            break;
        case MotionEvent.ACTION_MOVE:
            float deltaY = ev.getY() - mLastMotionY;
            // While refreshing or loading, moves are also evaluated below the slop, so a small
            // move can take over a header or footer that is already showing.
            if (Math.abs(deltaY) > mTouchSlop || isPullRefreshing() || isPullLoading()) {
                mLastMotionY = ev.getY();
                if (mPullRefreshEnabled && isReadyForPullDown()) {
                    // Claims a downward pull at the top, or any move while the header is already
                    // out. Example: with a slop of 24, a finger moving 30 px down at the top gives
                    // deltaY 30 > 0.5, so the drag starts.
                    mIsBeingDragged = (getScrollY() < 0) || deltaY > 0.5f;
                } else if (mPullLoadEnabled && isReadyForPullUp()) {
                    mIsBeingDragged = (getScrollY() > 0) || deltaY < -0.5f;
                }
            }
            break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mLastMotionY = ev.getY();
            return false;
        case MotionEvent.ACTION_MOVE: {
            float deltaY = ev.getY() - mLastMotionY;
            mLastMotionY = ev.getY();
            if (mPullRefreshEnabled && isReadyForPullDown() && getScrollY() <= 0) {
                // Finger distance is divided by 2.5: a 50 px move shifts the view by 20 px.
                pullHeader(deltaY / OFFSET_RADIO);
                return true;
            } else if (mPullLoadEnabled && isReadyForPullUp() && getScrollY() >= 0) {
                pullFooter(deltaY / OFFSET_RADIO);
                return true;
            }
            mIsBeingDragged = false;
            return false;
        }
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (!mIsBeingDragged) {
                return false;
            }
            mIsBeingDragged = false;
            if (getScrollY() < 0) {
                // A refresh starts only if the last move had pulled beyond the header height.
                if (mPullDownState == STATE_RELEASE_TO_REFRESH) {
                    setHeaderState(STATE_REFRESHING);
                    if (mRefreshListener != null) {
                        mRefreshListener.onPullDownToRefresh(this);
                    }
                }
                scrollToOffset(isPullRefreshing() ? -mHeaderHeight : 0, true);
                return true;
            } else if (getScrollY() > 0) {
                // Loading needs a pull past four touch slops: with a 24 px slop, that is more than
                // 96 px of scroll.
                if (getScrollY() > mTouchSlop * 4) {
                    startLoading();
                }
                scrollToOffset(0, true);
                return true;
            }
            return false;
        }
        return false;
    }

    private void pullHeader(float delta) {
        int oldScrollY = getScrollY();
        // A push up that would cross into positive scroll is clamped to 0. Example: scrollY -5
        // with delta -10 would reach 5, so it stops at 0.
        if (delta < 0 && oldScrollY - delta >= 0) {
            scrollToOffset(0, false);
            return;
        }
        scrollToOffset((int) (oldScrollY - delta), false);
        if (!isPullRefreshing()) {
            // Example with a 100 px header: scrollY -120 gives release-to-refresh and -80 gives
            // pull-to-refresh. A running refresh keeps its state.
            setHeaderState(Math.abs(getScrollY()) > mHeaderHeight ? STATE_RELEASE_TO_REFRESH : STATE_PULL_TO_REFRESH);
        }
    }

    private void pullFooter(float delta) {
        int oldScrollY = getScrollY();
        // Mirrors pullHeader: a move down that would cross into negative scroll stops at 0
        // instead.
        if (delta > 0 && oldScrollY - delta <= 0) {
            scrollToOffset(0, false);
            return;
        }
        scrollToOffset((int) (oldScrollY - delta), false);
    }

    /**
     * Every scroll of this view goes through here, so onPullOffsetChanged receives the visible
     * header height max(0, -y). Footer pulls report 0.
     */
    private void scrollToOffset(int y, boolean smooth) {
        if (mScrollAnimator != null) {
            mScrollAnimator.cancel();
            mScrollAnimator = null;
        }
        if (!smooth || getScrollY() == y) {
            scrollTo(0, y);
            onPullOffsetChanged(Math.max(0, -y));
            return;
        }
        mScrollAnimator = ValueAnimator.ofInt(getScrollY(), y);
        mScrollAnimator.setDuration(SCROLL_DURATION);
        mScrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                scrollTo(0, value);
                onPullOffsetChanged(Math.max(0, -value));
            }
        });
        mScrollAnimator.start();
    }

    private void setHeaderState(int state) {
        mPullDownState = state;
        switch (state) {
        case STATE_RESET:
        case STATE_PULL_TO_REFRESH:
            mHeaderArrow.setVisibility(View.VISIBLE);
            mHeaderArrow.setRotation(0);
            mHeaderProgress.setVisibility(View.INVISIBLE);
            mHeaderHint.setText(R.string.pull_to_refresh_header_hint_normal);
            break;
        case STATE_RELEASE_TO_REFRESH:
            mHeaderArrow.setVisibility(View.VISIBLE);
            // The arrow turns 180 degrees while a release would refresh, and setHeaderState turns
            // it back to 0 for the other arrow states.
            mHeaderArrow.setRotation(180);
            mHeaderProgress.setVisibility(View.INVISIBLE);
            mHeaderHint.setText(R.string.pull_to_refresh_header_hint_ready);
            break;
        case STATE_REFRESHING:
            mHeaderArrow.setVisibility(View.INVISIBLE);
            mHeaderProgress.setVisibility(View.VISIBLE);
            mHeaderHint.setText(R.string.pull_to_refresh_header_hint_loading);
            break;
        }
    }
}
