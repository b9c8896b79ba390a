/*
 * Small bitmap helpers: decoding bytes at a reduced size, turning any Drawable into a Bitmap,
 * tiling a bitmap horizontally, and shrinking a bitmap to screen width. They share no state and
 * need only their arguments.
 */
package com.peldevo.fmd.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * 图片解码与处理
 */
public class BitmapUtil {

	/**
	 * 解码图片数据；宽高都不小于 requiredSize 的前提下按 2 的倍数缩小。解不出时返回 null。
	 */
	public static Drawable decodeImage(byte[] data, int requiredSize) {
		if (data == null || data.length == 0) {
			return null;
		}
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		// This first pass reads only the dimensions into bounds and allocates no pixels.
		BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
		int width = bounds.outWidth;
		int height = bounds.outHeight;
		int scale = 1;
		if (requiredSize > 0) {
			// Halves while both sides stay at or above requiredSize: 1000x800 with 200 goes to
			// 500x400, then 250x200, then stops, giving inSampleSize 4.
			while (width / 2 >= requiredSize && height / 2 >= requiredSize) {
				width /= 2;
				height /= 2;
				scale *= 2;
			}
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		if (bitmap == null) {
			return null;
		}
		return new BitmapDrawable(bitmap);
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		// A BitmapDrawable's own bitmap is returned as is, so recycling the result also affects
		// the drawable.
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables without an intrinsic size report -1; clamping to 1 keeps createBitmap from
		// failing.
		int width = Math.max(1, drawable.getIntrinsicWidth());
		int height = Math.max(1, drawable.getIntrinsicHeight());
		// Any non-opaque drawable needs an alpha channel; opaque ones use the smaller RGB_565.
		Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE
				? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
		Bitmap bitmap = Bitmap.createBitmap(width, height, config);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * 把 src 横向平铺成 width 宽的图（最后一块被截断）
	 */
	public static Bitmap createRepeater(int width, Bitmap src) {
		int srcWidth = src.getWidth();
		// Ceiling division: width 100 with a 30px tile gives 4 copies at x 0, 30, 60 and 90, with
		// the last one cut to 10px.
		int count = (width + srcWidth - 1) / srcWidth;
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), src.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		for (int i = 0; i < count; i++) {
			canvas.drawBitmap(src, i * srcWidth, 0, null);
		}
		return bitmap;
	}

	/**
	 * 比屏幕宽的图按比例缩到屏幕宽，其余原样返回
	 */
	public static Bitmap smallBitmap(Context context, Bitmap bitmap) {
		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		if (screenWidth <= 0 || bitmap.getWidth() <= screenWidth) {
			return bitmap;
		}
		// With a 720px screen, a 1440x900 bitmap gets scale 0.5 and becomes 720x450. Bitmaps that
		// are not wider come back as the same object.
		float scale = (float) screenWidth / bitmap.getWidth();
		int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
		return Bitmap.createScaledBitmap(bitmap, screenWidth, height, true);
	}
}
