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
 * 圆角/圆形图片: riv_corner_radius 圆角半径, riv_oval 椭圆(圆形头像), riv_border_width / riv_border_color 描边,
 * riv_mutate_background 背景也按同样形状裁剪。
 */
public class RoundedImageView extends ImageView {

    private float mCornerRadius;
    private float mBorderWidth;
    private int mBorderColor = Color.BLACK;
    private boolean mMutateBackground;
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
        mCornerRadius = a.getDimensionPixelSize(R.styleable.RoundedImageView_riv_corner_radius, 0);
        mBorderWidth = a.getDimensionPixelSize(R.styleable.RoundedImageView_riv_border_width, 0);
        mBorderColor = a.getColor(R.styleable.RoundedImageView_riv_border_color, Color.BLACK);
        mMutateBackground = a.getBoolean(R.styleable.RoundedImageView_riv_mutate_background, false);
        mOval = a.getBoolean(R.styleable.RoundedImageView_riv_oval, false);
        a.recycle();
        mBorderPaint.setStyle(Paint.Style.STROKE);
    }

    private void buildClipPath() {
        mRect.set(0, 0, getWidth(), getHeight());
        mClipPath.reset();
        if (mOval) {
            mClipPath.addOval(mRect, Path.Direction.CW);
        } else {
            mClipPath.addRoundRect(mRect, mCornerRadius, mCornerRadius, Path.Direction.CW);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (!mMutateBackground) {
            super.draw(canvas);
            return;
        }
        // 背景和图片一起裁剪
        buildClipPath();
        int save = canvas.save();
        canvas.clipPath(mClipPath);
        super.draw(canvas);
        canvas.restoreToCount(save);
        drawBorder(canvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mMutateBackground) {
            super.onDraw(canvas);
            return;
        }
        buildClipPath();
        int save = canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
        drawBorder(canvas);
    }

    private void drawBorder(Canvas canvas) {
        if (mBorderWidth <= 0) {
            return;
        }
        float half = mBorderWidth / 2;
        mBorderPaint.setColor(mBorderColor);
        mBorderPaint.setStrokeWidth(mBorderWidth);
        mRect.set(half, half, getWidth() - half, getHeight() - half);
        if (mOval) {
            canvas.drawOval(mRect, mBorderPaint);
        } else {
            canvas.drawRoundRect(mRect, mCornerRadius, mCornerRadius, mBorderPaint);
        }
    }
}
