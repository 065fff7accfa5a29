/*
 * Image display through Universal Image Loader with memory and disk caching, a frosted-glass blur,
 * a solid-colour bitmap, and file decoding under a width limit. The blur shrinks the source, runs
 * a box blur in both directions three times, then scales the result to the view's size.
 */
package com.renvemex.livevideo.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * 图片显示（Universal Image Loader）、毛玻璃效果与本地图片解码。
 */
public class ImageUtil {

	/**
	 * 模糊前先缩小的倍数；缩小本身也起到模糊作用，并减少计算量。
	 */
	private static final int BLUR_SCALE = 4;
	/**
	 * Radius in pixels of the shrunk image, giving a window 13 pixels wide.
	 */
	private static final int BLUR_RADIUS = 6;

	/**
	 * Shared by both display variants; the second one clones it and adds placeholders.
	 */
	private static final DisplayImageOptions DEFAULT_OPTIONS = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).build();

	/**
	 * 从网络（或本地 uri）加载 url 显示到 imageView，经内存与磁盘缓存。
	 */
	public static void display(Context context, String url, ImageView imageView) {
		ImageLoader.getInstance().displayImage(url, imageView, DEFAULT_OPTIONS);
	}

	/**
	 * 同上；加载中、url 为空和加载失败时显示 defaultResId。
	 */
	public static void display(Context context, String url, ImageView imageView, int defaultResId) {
		DisplayImageOptions options = new DisplayImageOptions.Builder().cloneFrom(DEFAULT_OPTIONS)
				.showImageOnLoading(defaultResId).showImageForEmptyUri(defaultResId)
				.showImageOnFail(defaultResId).build();
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}

	/**
	 * 返回 src 的毛玻璃（模糊）效果新图，尺寸与 view 相同（view 尚无尺寸时与 src 相同）；
	 * src 为空时返回 null。可在工作线程调用。
	 */
	public static Bitmap getBlurBitmap(Bitmap src, View view, Context context) {
		if (src == null || src.getWidth() <= 0 || src.getHeight() <= 0) {
			return null;
		}
		// A view that has not been laid out yet reports 0, so the source size is used instead.
		int outWidth = view != null && view.getWidth() > 0 ? view.getWidth() : src.getWidth();
		int outHeight = view != null && view.getHeight() > 0 ? view.getHeight() : src.getHeight();
		// A 1080×720 source shrinks to 270×180. Sides under 4 pixels clamp to 1.
		int w = Math.max(1, src.getWidth() / BLUR_SCALE);
		int h = Math.max(1, src.getHeight() / BLUR_SCALE);
		Bitmap small = Bitmap.createScaledBitmap(src, w, h, true);
		int[] pixels = new int[w * h];
		small.getPixels(pixels, 0, w, 0, 0, w, h);
		// 三次方框模糊近似高斯模糊
		for (int i = 0; i < 3; i++) {
			boxBlur(pixels, w, h, BLUR_RADIUS, true);
			boxBlur(pixels, w, h, BLUR_RADIUS, false);
		}
		Bitmap blurred = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
		// createScaledBitmap can return src itself when the size is unchanged (a 1×1 source, for
		// example). This check keeps the caller's bitmap from being recycled.
		if (small != src) {
			small.recycle();
		}
		Bitmap result = Bitmap.createScaledBitmap(blurred, outWidth, outHeight, true);
		// Likewise, blurred is recycled only when scaling produced a new bitmap.
		if (result != blurred) {
			blurred.recycle();
		}
		return result;
	}

	/**
	 * width × height 的纯色 argbColor 图片（纯色模糊后仍是该颜色）。
	 */
	public static Bitmap getBlurBitmap(int argbColor, int width, int height, Context context) {
		// Sizes of 0 or less become 1, since createBitmap rejects zero sizes.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height),
				Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(argbColor);
		return bitmap;
	}

	/**
	 * 解码本地图片，按 2 的幂缩小到宽度不超过 maxWidth 像素（maxWidth 为 0 时取屏幕宽度）；
	 * 文件不存在或无法解码时返回 null。
	 */
	public static Bitmap getFitBitmap(String path, int maxWidth) {
		if (path == null || !new File(path).exists()) {
			return null;
		}
		if (maxWidth <= 0) {
			// The width comes from the system display metrics.
			maxWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// The scale halves only while the halved width still reaches maxWidth. A width of 3000
		// with maxWidth 1080 passes at 1500 but stops at 750, so it decodes at sample 2, 1500
		// pixels wide.
		while (maxWidth > 0 && options.outWidth / (sample * 2) >= maxWidth) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 对 ARGB 像素做一行（horizontal）或一列方向的方框模糊。
	 */
	private static void boxBlur(int[] pixels, int w, int h, int radius, boolean horizontal) {
		int lines = horizontal ? h : w;
		int length = horizontal ? w : h;
		// Copying the line first keeps reads on the original values while results are written back
		// into pixels.
		int[] line = new int[length];
		for (int l = 0; l < lines; l++) {
			for (int i = 0; i < length; i++) {
				line[i] = pixels[horizontal ? l * w + i : i * w + l];
			}
			int a = 0, r = 0, g = 0, b = 0;
			// 窗口 [i - radius, i + radius]，越界处取边缘像素
			for (int k = -radius; k <= radius; k++) {
				// Builds the window for i = 0. Indexes below 0 read the first pixel, so the edge
				// pixel counts radius + 1 times.
				int p = line[Math.min(length - 1, Math.max(0, k))];
				// >>> keeps alpha unsigned; >> would sign-extend an alpha above 127 into a
				// negative sum.
				a += p >>> 24;
				r += (p >> 16) & 0xff;
				g += (p >> 8) & 0xff;
				b += p & 0xff;
			}
			// Edge reads are clamped, so every window holds exactly size pixels and each average
			// divides by 13.
			int size = radius * 2 + 1;
			for (int i = 0; i < length; i++) {
				int index = horizontal ? l * w + i : i * w + l;
				// Each average is at most 255, so the channels fit back into their bytes.
				pixels[index] = ((a / size) << 24) | ((r / size) << 16) | ((g / size) << 8) | (b / size);
				// The window slides one step: the pixel at i - radius leaves and the one at i +
				// radius + 1 enters, both clamped to the line.
				int out = line[Math.max(0, i - radius)];
				int in = line[Math.min(length - 1, i + radius + 1)];
				a += (in >>> 24) - (out >>> 24);
				r += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
				g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
				b += (in & 0xff) - (out & 0xff);
			}
		}
	}
}
