package com.renvemex.component.views.cropImage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class EqCurveView extends View {

	// the mPaint to draw the EQ curve
	private Paint mPaint = new Paint();
	private Path mPath = new Path();

	// EQ curve data
	private float[] mCurveY = { 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f,
			0.0f, 0.0f };
	private Context mContext;
	public EqCurveView(Context context) {
		this(context, null);
	}

	public EqCurveView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public EqCurveView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		iniPaint();
	}

	public void iniPaint() {
		mPaint.setColor(0xFFCCCE00);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setAntiAlias(true);
		mPaint.setStrokeWidth(3.0f);
		mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setPathEffect(new CornerPathEffect(40.0f));
		mPath.reset();
	}

	/**
	 * Keeps the caller's array itself, not a copy, and does not redraw. onDraw reads index 9, so
	 * the array needs at least ten entries.
	 */
	public void setEqCurveYValue(float[] value) {
		mCurveY = value;
	}

	public float[] getEqCurveYValue() {
		return mCurveY;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The path is rebuilt on every draw; without the reset, old segments would pile up.
		mPath.reset();
		// get the current width & height of this view
		int vieww = this.getWidth();
		int vPadBottom = this.getPaddingBottom();
		int vPadTop = this.getPaddingTop();
		int viewh = this.getHeight() - vPadBottom - vPadTop;

		// Ten points with nine gaps across the width, e.g. 900 px gives a spacing of 100 px.
		float x_offset = vieww / 9.0f; // interval on x between each mPoint
		float y_mid = viewh / 2.0f; // y position of center line
		// scale, leaves some room on top & bottom.
		float y_offset = (3.0f * y_mid) / 4.0f;
		// Example: with a drawable height of 240, y_mid is 120, y_offset is 90 and y_mid becomes
		// 110, so 1.0 draws at 20 and -1.0 at 200.
		y_mid = y_mid - y_mid / 12.0f;
		// draw the curve now with the solid line
		float xPos = 0; // initial x position for the path, at the view's own left edge
		for (int i = 0; i < mCurveY.length-1; i++) // left to right
		{
			// Only the first point moves the pen, so the curve does not start from the origin.
			if (mPath.isEmpty()) {
				mPath.moveTo(xPos, y_mid - (mCurveY[i] * y_offset));
			}
			float icy = y_mid - (mCurveY[i] * y_offset);
			mPath.lineTo(xPos,icy);
			xPos = xPos + x_offset;
		}
		mPath.lineTo(xPos, y_mid - (mCurveY[9] * y_offset));
		mPath.lineTo(xPos, y_mid - (mCurveY[9] * y_offset));
		canvas.drawPath(mPath, mPaint);

	}
	

	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		switch(action)
		{
		default:
			break;
		}
		
		// Every touch event schedules a redraw.
		this.postInvalidate();
		return super.onTouchEvent(event);
	}


}
