package com.zalratec.motionsticker.utils;

import android.os.Build;

public class RegionUtils {

	/**
	 * True from API 11, which brought View.setAlpha and the other property setters.
	 */
	public static boolean isNewApiSupported() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}
}
