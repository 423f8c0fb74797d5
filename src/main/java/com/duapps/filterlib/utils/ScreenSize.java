package com.duapps.filterlib.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public class ScreenSize {

    /**
     * The screen's width and height, in pixels.
     */
    public static int[] getSize() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return new int[] {metrics.widthPixels, metrics.heightPixels};
    }
}
