package com.renvemex.livevideo.ui.live;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * 推流预览: the SurfaceView of activity_live that shows the camera picture of the XPai path
 * (LiveActivity).
 */
public class Preview extends SurfaceView {

	public Preview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
