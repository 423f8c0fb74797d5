package com.duapps.utils;

import android.graphics.Typeface;

/**
 * The SDKs' text fonts, by index, from the platform's sans-serif family: 0 regular, 1 light,
 * 2 medium.
 */
public class FontUtils {

    private static final String[] FAMILIES = {"sans-serif", "sans-serif-light", "sans-serif-medium"};
    private static final Typeface[] typefaces = new Typeface[FAMILIES.length];

    public static synchronized Typeface getTypeface(int index) {
        if (typefaces[index] == null) {
            typefaces[index] = Typeface.create(FAMILIES[index], Typeface.NORMAL);
        }
        return typefaces[index];
    }
}
