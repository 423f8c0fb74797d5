package com.zalratec.motionsticker.utils;

import android.content.Context;

import com.zalratec.motionsticker.PopCollageApplication;

/**
 * Screen size in pixels; the no-argument forms read the application's display.
 */
public class ScreenUtils {

	public static int getScreenWidth() {
		return getScreenWidth(PopCollageApplication.getInstance());
	}

	public static int getScreenHeight() {
		return getScreenHeight(PopCollageApplication.getInstance());
	}

	public static int getScreenWidth(Context context) {
		return ScreenUtils2.getScreenWidth(context);
	}

	public static int getScreenHeight(Context context) {
		return ScreenUtils2.getScreenHeight(context);
	}
}
