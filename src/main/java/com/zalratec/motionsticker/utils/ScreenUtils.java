package com.zalratec.motionsticker.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.zalratec.motionsticker.PopCollageApplication;

/**
 * Screen sizes and dp conversions read from a Context's display metrics; the no-argument forms
 * read the application's display.
 */
public class ScreenUtils {

	public static int getScreenWidth() {
		return getScreenWidth(PopCollageApplication.getInstance());
	}

	public static int getScreenHeight() {
		return getScreenHeight(PopCollageApplication.getInstance());
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * The platform's status bar height, or 0 where the platform defines none.
	 */
	public static int getStatusBarHeight(Context context) {
		Resources res = context.getResources();
		int id = res.getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? res.getDimensionPixelSize(id) : 0;
	}

	/**
	 * The height of one page of content: the screen below the status bar.
	 */
	public static int getPageHeight(Context context) {
		return getScreenHeight(context) - getStatusBarHeight(context);
	}

	/**
	 * Rounded to the nearest pixel.
	 */
	public static int dipToPx(Context context, float dp) {
		return Math.round(dpToPxFloat(context, dp));
	}

	public static int dp2px(Context context, float dp) {
		return dipToPx(context, dp);
	}

	public static int dpToPx(Context context, float dp) {
		return dipToPx(context, dp);
	}

	public static float dpToPxFloat(Context context, float dp) {
		return dp * context.getResources().getDisplayMetrics().density;
	}

	public static boolean isXhdpiOrAbove(Context context) {
		return context.getResources().getDisplayMetrics().densityDpi >= DisplayMetrics.DENSITY_XHIGH;
	}
}
