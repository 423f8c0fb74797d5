package com.zalratec.motionsticker.utils;

import android.graphics.Bitmap;

/**
 * Tests on MIME types such as "image/jpg" and "video/mp4"; a null type is neither.
 */
public class MediaTypeUtils {

	public static boolean isImage(String mimeType) {
		return mimeType != null && mimeType.startsWith("image/");
	}

	public static boolean isVideo(String mimeType) {
		return mimeType != null && mimeType.startsWith("video/");
	}

	public static boolean isVideoType(String mimeType) {
		return isVideo(mimeType);
	}

	/**
	 * True when the bitmap's longer side is over sizeDp dp.
	 */
	public static boolean isBitmapLarge(Bitmap bitmap, float sizeDp) {
		return Math.max(bitmap.getWidth(), bitmap.getHeight()) > DensityUtils.dpToPx(sizeDp);
	}
}
