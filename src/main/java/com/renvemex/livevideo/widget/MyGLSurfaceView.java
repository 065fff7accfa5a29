/*
 * Captures one frame of the preview. printOptionEnable is shared between the caller's thread and,
 * when a renderer exists, the GL thread. mHasRenderer, set once setRenderer is called, picks the
 * capture path. The GL path reads pixels right after the wrapped renderer draws. The other path
 * draws the view into a bitmap synchronously inside requestRender. Both paths end in saveFrame.
 */
package com.renvemex.livevideo.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.renvemex.livevideo.help.Define;
import com.renvemex.livevideo.utils.LogUtil;

import org.simple.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 推流的摄像头预览surface, 可截取一帧: 置 printOptionEnable 后 requestRender, 下一帧画完时读出画面,
 * 存为JPEG (Define.IMAGE_CACHE_PATH 下), 把路径 post 到 "msg_take_picture_success", 并清除 printOptionEnable。
 * 推流SDK设置的renderer会被包一层来读帧; 没有renderer (没有GL画面) 时截取的是这个view本身的绘制。
 */
public class MyGLSurfaceView extends GLSurfaceView {
	private static final String TAG = "MyGLSurfaceView";

	/** 为 true 时下一帧被截取保存 */
	public boolean printOptionEnable = false;

	private boolean mHasRenderer;

	public MyGLSurfaceView(Context context) {
		super(context);
	}

	public MyGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setRenderer(final Renderer renderer) {
		// Set before the renderer is installed, so any later requestRender goes through
		// GLSurfaceView.
		mHasRenderer = true;
		super.setRenderer(new Renderer() {
			private int mWidth;
			private int mHeight;

			@Override
			public void onSurfaceCreated(GL10 gl, EGLConfig config) {
				renderer.onSurfaceCreated(gl, config);
			}

			@Override
			public void onSurfaceChanged(GL10 gl, int width, int height) {
				// Stored so the capture reads the whole surface. Until the first onSurfaceChanged
				// both are 0, so no capture happens and the flag stays set.
				mWidth = width;
				mHeight = height;
				renderer.onSurfaceChanged(gl, width, height);
			}

			@Override
			public void onDrawFrame(GL10 gl) {
				renderer.onDrawFrame(gl);
				if (printOptionEnable && mWidth > 0 && mHeight > 0) {
					// Cleared before saving, so only one frame is captured per request.
					printOptionEnable = false;
					// Runs on the GL thread after the frame is drawn and before GLSurfaceView
					// swaps buffers.
					saveFrame(readPixels(mWidth, mHeight));
				}
			}
		});
	}

	@Override
	public void requestRender() {
		// With no renderer, the capture happens on the calling thread, and only if the flag is
		// set.
		if (mHasRenderer) {
			super.requestRender();
		} else if (printOptionEnable) {
			printOptionEnable = false;
			// Math.max keeps each size at least 1, because createBitmap rejects a 0 width or
			// height before layout.
			Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
			draw(new Canvas(bitmap));
			saveFrame(bitmap);
		}
	}

	/** 读当前帧 (GL的原点在左下, 需上下翻转) */
	private static Bitmap readPixels(int width, int height) {
		// Four bytes per pixel: a 720x1280 surface needs 3,686,400 bytes.
		ByteBuffer buffer = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.LITTLE_ENDIAN);
		GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
		buffer.rewind();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.copyPixelsFromBuffer(buffer);
		Matrix flip = new Matrix();
		flip.postScale(1, -1);
		// A y scale of -1 reverses the row order, so GL's bottom row becomes the bitmap's top row.
		return Bitmap.createBitmap(bitmap, 0, 0, width, height, flip, false);
	}

	private static void saveFrame(Bitmap bitmap) {
		try {
			File dir = new File(Define.IMAGE_CACHE_PATH);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// A unique name with the "capture" prefix, so earlier captures are not overwritten.
			File file = File.createTempFile("capture", ".jpg", dir);
			FileOutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.flush();
			} finally {
				out.close();
			}
			LogUtil.Log(TAG, "截图保存 " + file.getAbsolutePath());
			// Posted only after a successful save; on IOException the failure is just logged and
			// nothing is posted.
			EventBus.getDefault().post(file.getAbsolutePath(), "msg_take_picture_success");
		} catch (IOException e) {
			LogUtil.Log(TAG, "截图保存失败 " + e);
		}
	}
}
