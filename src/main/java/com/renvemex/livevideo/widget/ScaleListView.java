/*
 * A ListView whose drawChild measures each child's vertical center against the middle of the list,
 * then draws the child through the normal ListView path inside a canvas save and restore.
 */
package com.renvemex.livevideo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

public class ScaleListView extends ListView {

	private static final int TOUCH_MODE_REST = -1;
	private static final int TOUCH_MODE_DOWN = 0;
	private static final int TOUCH_MODE_SCROLL = 1;

	private static final int INVALID_INDEX = -1;

	public ScaleListView(Context context) {
		super(context);
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		// draw child
		final int top = child.getTop();
		final int left = child.getLeft();
		final int width = child.getWidth() / 2;
		final int height = child.getHeight() / 2;

		final float centerX = left + width;
		final float centerY = top + height;

		final float centreScreen = getHeight() / 2;

		float scale;

		// Example: list height 800 and a child center at 600 give (600 - 400) / 400 = 0.5; a
		// center at the top edge gives -1.
		scale = (centerY - centreScreen) / (centreScreen);
		canvas.save();

		super.drawChild(canvas, child, drawingTime);

		canvas.restore();

		return false;
	}

}
