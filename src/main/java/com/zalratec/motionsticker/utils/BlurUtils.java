package com.zalratec.motionsticker.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Blurring. The blur is two rounds of a horizontal and a vertical box blur, which together come
 * close to a Gaussian blur.
 */
public class BlurUtils {

	/**
	 * A blurred copy of source; each box is 2 * radius + 1 pixels wide, and radius 0 copies.
	 */
	public static Bitmap blur(Bitmap source, int radius) {
		int w = source.getWidth();
		int h = source.getHeight();
		int[] pixels = new int[w * h];
		int[] transposed = new int[w * h];
		source.getPixels(pixels, 0, w, 0, 0, w, h);
		for (int round = 0; round < 2; round++) {
			blurRows(pixels, transposed, w, h, radius);
			blurRows(transposed, pixels, h, w, radius);
		}
		Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		result.setPixels(pixels, 0, w, 0, 0, w, h);
		return result;
	}

	/**
	 * The blurred photo background: a copy blurred by radius and drawn with the given alpha
	 * (255 opaque).
	 */
	public static Bitmap blurWithAlpha(Bitmap source, int alpha, int radius) {
		Bitmap blurred = blur(source, radius);
		Bitmap result = Bitmap.createBitmap(blurred.getWidth(), blurred.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setAlpha(alpha);
		new Canvas(result).drawBitmap(blurred, 0, 0, paint);
		blurred.recycle();
		return result;
	}

	/**
	 * Box-blurs every row of the w x h image in, edge pixels repeated, and writes the result
	 * transposed (h x w) to out, so a second call blurs the columns.
	 */
	private static void blurRows(int[] in, int[] out, int w, int h, int radius) {
		int size = 2 * radius + 1;
		for (int y = 0; y < h; y++) {
			int row = y * w;
			int a = 0, r = 0, g = 0, b = 0;
			for (int i = -radius; i <= radius; i++) {
				int p = in[row + Math.min(Math.max(i, 0), w - 1)];
				a += p >>> 24;
				r += (p >> 16) & 0xff;
				g += (p >> 8) & 0xff;
				b += p & 0xff;
			}
			for (int x = 0; x < w; x++) {
				out[x * h + y] = (a / size) << 24 | (r / size) << 16 | (g / size) << 8 | (b / size);
				int in1 = in[row + Math.min(x + radius + 1, w - 1)];
				int out1 = in[row + Math.max(x - radius, 0)];
				a += (in1 >>> 24) - (out1 >>> 24);
				r += ((in1 >> 16) & 0xff) - ((out1 >> 16) & 0xff);
				g += ((in1 >> 8) & 0xff) - ((out1 >> 8) & 0xff);
				b += (in1 & 0xff) - (out1 & 0xff);
			}
		}
	}
}
