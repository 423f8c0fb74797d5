package com.zalratec.motionsticker.utils;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Loads thumbnails and patterns from the app's assets, and pictures from files. Every method
 * returns null when the bitmap cannot be loaded.
 */
public class BitmapLoader {

	public static Bitmap loadBitmap(Context context, String assetPath) {
		return com.zalratec.motionstickerlib.util.BitmapLoader.loadBitmap(context, assetPath, true);
	}

	/**
	 * The asset scaled to exactly width x height.
	 */
	public static Bitmap loadBitmap(Context context, String assetPath, int width, int height) {
		Bitmap bitmap = loadBitmap(context, assetPath);
		return bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	public static Bitmap loadScaledBitmap(Context context, String assetPath, int width, int height) {
		return loadBitmap(context, assetPath, width, height);
	}

	public static Bitmap loadFromAssets(Context context, String assetPath) {
		return loadBitmap(context, assetPath);
	}

	public static Bitmap loadFromPath(Context context, String filePath) {
		return com.zalratec.motionstickerlib.util.BitmapLoader.loadBitmap(context, filePath, false);
	}
}
