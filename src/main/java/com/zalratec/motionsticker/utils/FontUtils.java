package com.zalratec.motionsticker.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Locale;

/**
 * The app's text fonts, by index, taken from the platform's sans-serif family: 0 regular,
 * 1 light, 2 thin, 3 condensed, 4 medium.
 */
public class FontUtils {

	private static final String[] FAMILIES = { "sans-serif", "sans-serif-light", "sans-serif-thin",
			"sans-serif-condensed", "sans-serif-medium" };

	private static final Typeface[] typefaces = new Typeface[FAMILIES.length];

	public static Typeface getTypeface(Context context, int index) {
		if (typefaces[index] == null) {
			typefaces[index] = Typeface.create(FAMILIES[index], Typeface.NORMAL);
		}
		return typefaces[index];
	}

	/**
	 * The fonts cover the Latin, Greek and Cyrillic scripts, so they are used only when the
	 * display language is written in one of them (all three lie below U+0530).
	 */
	public static boolean isFontEnabled(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		String language = locale.getDisplayLanguage(locale);
		return language.isEmpty() || language.charAt(0) < 0x0530;
	}
}
