/*
 * Spins a 270° white arc by re-posting a runnable on the view's own handler. Each run advances
 * mAngle and invalidates, and onDraw draws the arc at that angle. mRolling gates the loop;
 * stopRoll and detaching from the window end it.
 */
package com.renvemex.livevideo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 观看页的加载动画: 居中转动的圆弧。startRoll 开始转动, stopRoll 停止 (显示/隐藏由调用者控制)。
 */
public class ScreenLoadingView extends View {

	/**
	 * 8° every 16 ms, so a full turn takes 45 steps, about 720 ms.
	 */
	private static final int FRAME_DELAY = 16;
	private static final int DEGREES_PER_FRAME = 8;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	private int mAngle;
	private boolean mRolling;

	private final Runnable mRollRunnable = new Runnable() {
		@Override
		public void run() {
			// A run that is already queued when stopRoll clears the flag exits without re-posting.
			if (!mRolling) {
				return;
			}
			// The modulo keeps the angle between 0 and 352.
			mAngle = (mAngle + DEGREES_PER_FRAME) % 360;
			invalidate();
			postDelayed(this, FRAME_DELAY);
		}
	};

	public ScreenLoadingView(Context context) {
		this(context, null);
	}

	public ScreenLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setColor(Color.WHITE);
		// A 4 dp stroke; at density 2 that is 8 px.
		mPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
	}

	public void startRoll() {
		// Guards against a second runnable, which would double the speed.
		if (mRolling) {
			return;
		}
		mRolling = true;
		post(mRollRunnable);
	}

	public void stopRoll() {
		mRolling = false;
		removeCallbacks(mRollRunnable);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Ends the loop, so no callbacks stay posted after detaching.
		stopRoll();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// A 40 dp square centred in the view, recomputed on each draw so it follows size changes.
		float size = 40 * getResources().getDisplayMetrics().density;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		mRect.set(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2);
		// Draws 270° of the circle, starting at mAngle clockwise from 3 o'clock, which leaves a
		// 90° gap.
		canvas.drawArc(mRect, mAngle, 270, false, mPaint);
	}
}
