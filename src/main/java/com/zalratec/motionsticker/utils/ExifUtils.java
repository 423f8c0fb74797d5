package com.zalratec.motionsticker.utils;

import android.content.Context;
import android.net.Uri;

public class ExifUtils {

	/**
	 * The clockwise turn, in degrees, that shows the image at uri upright: from the media store,
	 * and with checkExif from the file's EXIF tag when the media store knows none.
	 */
	public static int getRotation(Context context, Uri uri, boolean checkExif) {
		return checkExif ? LocalImageLoader.getImageRotation(context, uri)
				: LocalImageLoader.queryOrientationFromMediaStore(context, uri);
	}
}
