package com.zalratec.motionsticker.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decoding, scaling, tiling and framing of bitmaps.
 */
public class BitmapUtils {

	/**
	 * Returns null when the asset is missing or cannot be decoded.
	 */
	public static Bitmap decodeAsset(Context context, String assetPath) {
		return BitmapLoader.loadBitmap(context, assetPath);
	}

	public static Bitmap loadAssetBitmap(Context context, String assetPath) {
		return decodeAsset(context, assetPath);
	}

	/**
	 * Decodes the image at uri with the largest power-of-two sample size that still leaves its
	 * short edge at least outEdge and its long edge at least maxEdge, so scaleBitmap can bring it
	 * down to exactly that size. Returns null when the data is not an image. The bitmap is
	 * mutable: the sticker editor draws its stickers into the picture it loads.
	 */
	public static Bitmap decodeSampledBitmap(Context context, Uri uri, int outEdge, int maxEdge)
			throws FileNotFoundException {
		ContentResolver cr = context.getContentResolver();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		decode(cr, uri, options);

		int shortEdge = Math.min(options.outWidth, options.outHeight);
		int longEdge = Math.max(options.outWidth, options.outHeight);
		int sampleSize = 1;
		while (shortEdge / (sampleSize * 2) >= outEdge && longEdge / (sampleSize * 2) >= maxEdge) {
			sampleSize *= 2;
		}
		options.inSampleSize = sampleSize;
		options.inJustDecodeBounds = false;
		options.inMutable = true;
		return decode(cr, uri, options);
	}

	private static Bitmap decode(ContentResolver cr, Uri uri, BitmapFactory.Options options)
			throws FileNotFoundException {
		InputStream in = cr.openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Scales down, keeping the aspect ratio, so that the bitmap is at most maxHeight high and
	 * maxWidth wide. A bitmap that already fits is returned as it is.
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, int maxHeight, int maxWidth) {
		float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
		if (scale >= 1) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
				Math.round(bitmap.getHeight() * scale), true);
	}

	/**
	 * The file path behind uri: the path of a file Uri, else the media store's DATA column, or
	 * null when the provider has none.
	 */
	public static String getFilePath(Context context, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}

	/**
	 * A copy of the picture darkened to 40% brightness, drawn behind it as its coloured shadow.
	 */
	public static Bitmap createShadowBitmap(Bitmap source) {
		Bitmap shadow = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		ColorMatrix darken = new ColorMatrix();
		darken.setScale(0.4f, 0.4f, 0.4f, 1f);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		paint.setColorFilter(new ColorMatrixColorFilter(darken));
		new Canvas(shadow).drawBitmap(source, 0, 0, paint);
		return shadow;
	}

	/**
	 * A copy of bitmap with a frame of the given width and colour drawn inside its edges; the
	 * frame's corners are rounded by cornerRadius pixels (0 for square corners).
	 */
	public static Bitmap addBorder(Bitmap bitmap, float width, int color, int cornerRadius) {
		Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(width);
		paint.setColor(color);
		float inset = width / 2;
		RectF frame = new RectF(inset, inset, result.getWidth() - inset, result.getHeight() - inset);
		new Canvas(result).drawRoundRect(frame, cornerRadius, cornerRadius, paint);
		return result;
	}

	/**
	 * A width x height bitmap tiled with pattern. The pattern is drawn at its own size on a
	 * canvas targetHeight pixels high and scaled with the canvas, so it looks the same at every
	 * canvas size.
	 */
	public static Bitmap createPatternBitmap(int width, int height, Bitmap pattern, int targetHeight) {
		float scale = (float) height / targetHeight;
		Bitmap tile = Bitmap.createScaledBitmap(pattern, Math.round(pattern.getWidth() * scale),
				Math.round(pattern.getHeight() * scale), true);
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setShader(new BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
		new Canvas(result).drawRect(0, 0, width, height, paint);
		return result;
	}

	public static Bitmap fitToCanvas(int canvasWidth, int canvasHeight, Bitmap pattern, int targetHeight) {
		return createPatternBitmap(canvasWidth, canvasHeight, pattern, targetHeight);
	}

	/**
	 * Turns the picture a quarter clockwise or mirrors it left to right. With recycleSource the
	 * source bitmap is recycled, for callers that replace it with the result.
	 */
	public static Bitmap applyEffect(ColorEffect effect, Bitmap source, boolean recycleSource) {
		Matrix matrix = new Matrix();
		if (effect == ColorEffect.ROTATE_CLOCKWISE) {
			matrix.postRotate(90);
		} else {
			matrix.postScale(-1, 1);
		}
		Bitmap result = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
		if (recycleSource) {
			source.recycle();
		}
		return result;
	}

	public static Bitmap applyColorEffect(ColorEffect effect, Bitmap source, boolean recycleSource) {
		return applyEffect(effect, source, recycleSource);
	}
}
