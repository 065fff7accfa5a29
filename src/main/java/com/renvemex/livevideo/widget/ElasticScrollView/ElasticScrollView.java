/*
 * Turns an edge drag into a rubber-band effect on the single child view. onInterceptTouchEvent
 * claims a drag that passes the touch slop at the top or bottom edge. onTouchEvent then shifts the
 * child by half the finger movement and keeps the running shift in mOffset. When a move would
 * carry the shift past zero, it stops at zero and normal scrolling resumes. On up or cancel,
 * springBack animates the child home and resets mOffset. Without a child, all events go straight
 * to ScrollView.
 */
package com.renvemex.livevideo.widget.ElasticScrollView;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

/**
 * 有回弹效果的ScrollView: 在顶部继续下拉 (或在底部继续上拉) 时内容跟着手指 (减半) 移动,
 * 松手后弹回。移动中回调 scrollDistance(本次移动, 总移动; 下拉为负), 松手时回调 scrollLoosen。
 */
public class ElasticScrollView extends ScrollView {

	public interface OverScrollTinyListener {
		/** @param tinyDistance 本次移动距离  @param totalDistance 总移动距离, 下拉为负 */
		void scrollDistance(int tinyDistance, int totalDistance);

		/** 松手 */
		void scrollLoosen();
	}

	/**
	 * The content moves half as far as the finger.
	 */
	private static final float DAMPING = 0.5f;
	private static final int BACK_DURATION = 300;

	private OverScrollTinyListener mListener;
	/**
	 * Only the first child is moved. It stays null if the view has no child after inflation.
	 */
	private View mInner;
	private float mLastY;
	private float mDownY;
	private boolean mTracking;
	/** 内容当前的偏移, 下拉为负 */
	private int mOffset;

	public ElasticScrollView(Context context) {
		super(context);
	}

	public ElasticScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ElasticScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOverScrollTinyListener(OverScrollTinyListener listener) {
		mListener = listener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (getChildCount() > 0) {
			mInner = getChildAt(0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mInner != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// 在顶部下拉/底部上拉时由本控件处理, 即使按下的是可点击的子view
				float dy = ev.getY() - mDownY;
				int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
				// && binds tighter than ||. Example with slop 16: at the top, the finger moves 20
				// px down, dy = 20 > 16, so the gesture is taken even from a clickable child.
				if (isAtTop() && dy > slop || isAtBottom() && -dy > slop) {
					mLastY = ev.getY();
					mTracking = true;
					return true;
				}
				break;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mInner == null) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getY();
			mTracking = true;
			break;
		case MotionEvent.ACTION_MOVE: {
			float y = ev.getY();
			if (!mTracking) {
				mLastY = y;
				mTracking = true;
			}
			// mLastY - y is negative when the finger moves down, so a pull-down gives a negative
			// delta. A 10 px move gives -5. The int cast truncates toward zero, so a 1 px move
			// gives 0.
			int delta = (int) ((mLastY - y) * DAMPING);
			mLastY = y;
			// Once mOffset is nonzero, every move adjusts it, whatever the scroll position.
			if (mOffset != 0 || isAtTop() && delta < 0 || isAtBottom() && delta > 0) {
				int newOffset = mOffset + delta;
				// 拉回到原位后交还给ScrollView滚动
				if (mOffset < 0 && newOffset > 0 || mOffset > 0 && newOffset < 0) {
					newOffset = 0;
				}
				int tiny = newOffset - mOffset;
				mOffset = newOffset;
				// Negated so that a negative (pull-down) offset moves the content down.
				mInner.setTranslationY(-mOffset);
				if (mListener != null) {
					mListener.scrollDistance(tiny, mOffset);
				}
				return true;
			}
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mTracking = false;
			if (mOffset != 0) {
				springBack();
				if (mListener != null) {
					mListener.scrollLoosen();
				}
				// The release is consumed, so ScrollView does not fling from it.
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private boolean isAtTop() {
		return getScrollY() == 0;
	}

	private boolean isAtBottom() {
		// When the content is shorter than the view, the right side is negative, so this is always
		// true.
		return getScrollY() >= mInner.getMeasuredHeight() - getHeight();
	}

	private void springBack() {
		ValueAnimator animator = ValueAnimator.ofFloat(mInner.getTranslationY(), 0);
		animator.setDuration(BACK_DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mInner.setTranslationY((Float) animation.getAnimatedValue());
			}
		});
		animator.start();
		// Reset at once, while the animation is still running; a new drag starts from offset 0.
		mOffset = 0;
	}
}
