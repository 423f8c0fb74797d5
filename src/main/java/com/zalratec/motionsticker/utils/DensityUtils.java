package com.zalratec.motionsticker.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size and density kept in static fields, so callers need no Context. The Application
 * calls init once at start-up; before that the sizes are 0 and dp equals px.
 */
public class DensityUtils {

	public static int screenWidth = 0;
	public static int screenHeight = 0;

	private static float density = 1;

	public static void init(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		density = dm.density;
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}

	public static int dpToPx(float dp) {
		return Math.round(dp * density);
	}

	public static int dipToPx(float dp) {
		return dpToPx(dp);
	}

	public static int dip2px(float dp) {
		return dpToPx(dp);
	}
}
