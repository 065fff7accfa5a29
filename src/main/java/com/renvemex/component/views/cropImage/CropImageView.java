/*
 * Shows one bitmap fitted and centred, with a crop frame the user can drag or resize by its
 * corners. layoutImage computes the bitmap-to-view matrix and mImageRect, and resets mCropRect
 * whenever the image or the view size changes. Touch handling picks a mode on ACTION_DOWN and
 * applies moveBy or growTo on each move, both of which clamp against mImageRect. getCropRect maps
 * the frame back into bitmap pixels for the caller.
 */
package com.renvemex.component.views.cropImage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 显示待裁剪的图片和裁剪框 (固定宽高比)。拖动框内移动裁剪框, 拖动四角缩放。
 */
public class CropImageView extends View {

	private Bitmap mBitmap;
	private int mAspectX;
	private int mAspectY;

	/**
	 * Maps bitmap pixels to view coordinates: a uniform scale followed by a centring offset.
	 */
	private final Matrix mMatrix = new Matrix();
	/** 图片在view中的显示区域 */
	private final RectF mImageRect = new RectF();
	/** 裁剪框 (view坐标) */
	private final RectF mCropRect = new RectF();

	private final Paint mShadePaint = new Paint();
	private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * MOVE is 0, the corner drags are positive, and -1 means no gesture; onTouchEvent relies on
	 * these signs.
	 */
	private static final int MOVE = 0;
	private static final int GROW_LEFT_TOP = 1;
	private static final int GROW_RIGHT_TOP = 2;
	private static final int GROW_LEFT_BOTTOM = 3;
	private static final int GROW_RIGHT_BOTTOM = 4;
	private int mMode = -1;
	private float mLastX;
	private float mLastY;

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mShadePaint.setColor(0x99000000);
		mFramePaint.setColor(Color.WHITE);
		mFramePaint.setStyle(Paint.Style.STROKE);
		mFramePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
	}

	/** 设置图片和裁剪框宽高比 (<=0 表示不限) */
	public void setImage(Bitmap bitmap, int aspectX, int aspectY) {
		mBitmap = bitmap;
		mAspectX = aspectX;
		mAspectY = aspectY;
		layoutImage();
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		layoutImage();
	}

	private boolean fixedAspect() {
		return mAspectX > 0 && mAspectY > 0;
	}

	/** 图片居中缩放到view内, 裁剪框取图片内最大的80% */
	private void layoutImage() {
		// Does nothing until there is both a bitmap and a laid-out size; onSizeChanged calls it
		// again once the view has a size.
		if (mBitmap == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		// The smaller ratio makes the whole image fit. Example: a 1000x500 bitmap in a 500x500
		// view gets scale 0.5 and shows as 500x250 at dy 125.
		float scale = Math.min((float) getWidth() / mBitmap.getWidth(), (float) getHeight() / mBitmap.getHeight());
		float dx = (getWidth() - mBitmap.getWidth() * scale) / 2;
		float dy = (getHeight() - mBitmap.getHeight() * scale) / 2;
		mMatrix.setScale(scale, scale);
		mMatrix.postTranslate(dx, dy);
		mImageRect.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
		mMatrix.mapRect(mImageRect);

		float w = mImageRect.width() * 0.8f;
		float h = mImageRect.height() * 0.8f;
		if (fixedAspect()) {
			// The two ratios are compared by cross-multiplying: a box wider than the aspect has
			// its width cut, otherwise its height. Example: a 400x200 box at 1:1 becomes 200x200.
			if (w * mAspectY > h * mAspectX) {
				w = h * mAspectX / mAspectY;
			} else {
				h = w * mAspectY / mAspectX;
			}
		}
		mCropRect.set(mImageRect.centerX() - w / 2, mImageRect.centerY() - h / 2, mImageRect.centerX() + w / 2,
				mImageRect.centerY() + h / 2);
	}

	/** 裁剪框在原图中的区域 */
	public Rect getCropRect() {
		// Scaling is uniform, so the image's displayed width over the bitmap width is the matrix
		// scale.
		float scale = mImageRect.width() / mBitmap.getWidth();
		int left = Math.round((mCropRect.left - mImageRect.left) / scale);
		int top = Math.round((mCropRect.top - mImageRect.top) / scale);
		int right = Math.round((mCropRect.right - mImageRect.left) / scale);
		int bottom = Math.round((mCropRect.bottom - mImageRect.top) / scale);
		// Rounding and clamping to the bitmap bounds absorb float error at the edges.
		Rect r = new Rect(Math.max(0, left), Math.max(0, top), Math.min(mBitmap.getWidth(), right),
				Math.min(mBitmap.getHeight(), bottom));
		// An empty result falls back to the whole bitmap, so the caller never gets an empty
		// rectangle.
		if (r.width() <= 0 || r.height() <= 0) {
			r.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
		}
		return r;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mBitmap == null) {
			return;
		}
		canvas.drawBitmap(mBitmap, mMatrix, null);
		// 框外变暗
		canvas.drawRect(mImageRect.left, mImageRect.top, mImageRect.right, mCropRect.top, mShadePaint);
		// Together with the strip above, this covers the full width below the frame; the two side
		// strips span only the frame's height, so no area is shaded twice.
		canvas.drawRect(mImageRect.left, mCropRect.bottom, mImageRect.right, mImageRect.bottom, mShadePaint);
		canvas.drawRect(mImageRect.left, mCropRect.top, mCropRect.left, mCropRect.bottom, mShadePaint);
		canvas.drawRect(mCropRect.right, mCropRect.top, mImageRect.right, mCropRect.bottom, mShadePaint);
		canvas.drawRect(mCropRect, mFramePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mBitmap == null) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mMode = hitTest(x, y);
			mLastX = x;
			mLastY = y;
			// Returning false when nothing is hit declines the gesture, so its later events do not
			// come to this view.
			return mMode >= 0;
		case MotionEvent.ACTION_MOVE:
			if (mMode == MOVE) {
				moveBy(x - mLastX, y - mLastY);
			} else if (mMode > 0) {
				growTo(x, y);
			}
			mLastX = x;
			mLastY = y;
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mMode = -1;
			return true;
		}
		return false;
	}

	private int hitTest(float x, float y) {
		// The corner grab radius is 24 dp. Corners are tested before the interior, so a touch near
		// a corner resizes the frame instead of moving it.
		float slop = 24 * getResources().getDisplayMetrics().density;
		boolean left = Math.abs(x - mCropRect.left) < slop;
		boolean right = Math.abs(x - mCropRect.right) < slop;
		boolean top = Math.abs(y - mCropRect.top) < slop;
		boolean bottom = Math.abs(y - mCropRect.bottom) < slop;
		if (left && top) {
			return GROW_LEFT_TOP;
		} else if (right && top) {
			return GROW_RIGHT_TOP;
		} else if (left && bottom) {
			return GROW_LEFT_BOTTOM;
		} else if (right && bottom) {
			return GROW_RIGHT_BOTTOM;
		} else if (mCropRect.contains(x, y)) {
			return MOVE;
		}
		return -1;
	}

	private void moveBy(float dx, float dy) {
		// dx is clamped between the gap on the left (at most 0) and the gap on the right (at least
		// 0), so the frame never leaves the image. Example: gaps of -10 and 30 turn a drag of 50
		// into 30.
		dx = Math.max(mImageRect.left - mCropRect.left, Math.min(mImageRect.right - mCropRect.right, dx));
		dy = Math.max(mImageRect.top - mCropRect.top, Math.min(mImageRect.bottom - mCropRect.bottom, dy));
		mCropRect.offset(dx, dy);
	}

	/** 以对角为固定点, 把拖动的角移到(x, y), 保持宽高比且不超出图片 */
	private void growTo(float x, float y) {
		// The corner opposite the dragged one is the anchor. The frame is rebuilt from it on each
		// move, so the finger's absolute position sets the size.
		float anchorX = (mMode == GROW_LEFT_TOP || mMode == GROW_LEFT_BOTTOM) ? mCropRect.right : mCropRect.left;
		float anchorY = (mMode == GROW_LEFT_TOP || mMode == GROW_RIGHT_TOP) ? mCropRect.bottom : mCropRect.top;
		// The available room runs from the anchor to the image edge on the dragged side.
		float maxW = (anchorX == mCropRect.right) ? anchorX - mImageRect.left : mImageRect.right - anchorX;
		float maxH = (anchorY == mCropRect.bottom) ? anchorY - mImageRect.top : mImageRect.bottom - anchorY;
		float minSize = 32 * getResources().getDisplayMetrics().density;
		// Width and height are clamped between minSize (32 dp) and that room; abs keeps them
		// positive if the finger crosses the anchor, and the frame stays on its original side.
		float w = Math.max(minSize, Math.min(maxW, Math.abs(x - anchorX)));
		float h = Math.max(minSize, Math.min(maxH, Math.abs(y - anchorY)));
		if (fixedAspect()) {
			// Width leads and height follows; if that height does not fit, the height is capped
			// and the width recomputed. Example: at 4:3, w 400 gives h 300, and with maxH 240 it
			// becomes h 240 and w 320.
			h = w * mAspectY / mAspectX;
			if (h > maxH) {
				h = maxH;
				w = h * mAspectX / mAspectY;
			}
		}
		// The anchor is compared against mCropRect before the frame is replaced, which tells which
		// side is being dragged.
		float left = (anchorX == mCropRect.right) ? anchorX - w : anchorX;
		float top = (anchorY == mCropRect.bottom) ? anchorY - h : anchorY;
		mCropRect.set(left, top, left + w, top + h);
	}
}
