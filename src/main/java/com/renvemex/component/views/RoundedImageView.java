/*
 * Draws the image clipped to an oval when riv_oval is set, then strokes an optional border on top,
 * oval or rectangular, using the riv_ attributes read in the constructor.
 */
package com.renvemex.component.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.renvemex.livevideo.R;

/**
 * 圆形图片: riv_oval 椭圆(圆形头像), riv_border_width / riv_border_color 描边。
 */
public class RoundedImageView extends ImageView {

    private float mBorderWidth;
    private int mBorderColor = Color.BLACK;
    private boolean mOval;

    private final Path mClipPath = new Path();
    private final RectF mRect = new RectF();
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView, defStyle, 0);
        // The border width is read in whole pixels; the default of 0 turns the border off.
        mBorderWidth = a.getDimensionPixelSize(R.styleable.RoundedImageView_riv_border_width, 0);
        mBorderColor = a.getColor(R.styleable.RoundedImageView_riv_border_color, Color.BLACK);
        mOval = a.getBoolean(R.styleable.RoundedImageView_riv_oval, false);
        a.recycle();
        mBorderPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Restoring to this save count removes the clip, so the border drawn afterwards is not
        // clipped.
        int save = canvas.save();
        if (mOval) {
            // The clip uses the full view bounds, so a non-square view gives an ellipse rather
            // than a circle.
            mRect.set(0, 0, getWidth(), getHeight());
            mClipPath.reset();
            mClipPath.addOval(mRect, Path.Direction.CW);
            canvas.clipPath(mClipPath);
        }
        super.onDraw(canvas);
        canvas.restoreToCount(save);
        drawBorder(canvas);
    }

    private void drawBorder(Canvas canvas) {
        if (mBorderWidth <= 0) {
            return;
        }
        // A stroke is centred on its path, so insetting the rect by half the width keeps the whole
        // border inside the view. Example: width 4 on a 100x100 view strokes the rect from 2 to
        // 98.
        float half = mBorderWidth / 2;
        mBorderPaint.setColor(mBorderColor);
        mBorderPaint.setStrokeWidth(mBorderWidth);
        mRect.set(half, half, getWidth() - half, getHeight() - half);
        // The border follows the clip shape: oval when clipped, a plain rectangle otherwise.
        if (mOval) {
            canvas.drawOval(mRect, mBorderPaint);
        } else {
            canvas.drawRect(mRect, mBorderPaint);
        }
    }
}
