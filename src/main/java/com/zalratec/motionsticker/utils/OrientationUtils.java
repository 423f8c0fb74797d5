package com.zalratec.motionsticker.utils;

import android.media.ExifInterface;

public class OrientationUtils {

	/**
	 * The clockwise turn, in degrees, that an EXIF orientation value asks for; 0 for normal,
	 * unknown and mirrored values.
	 */
	public static int toDegrees(int exifOrientation) {
		switch (exifOrientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
		}
	}
}
