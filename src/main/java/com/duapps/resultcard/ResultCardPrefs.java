package com.duapps.resultcard;

import android.content.Context;

/**
 * The app that the next promotion card of a result page shows.
 */
public class ResultCardPrefs {
    private static final String PREFS_NAME = "result_card";
    private static final String KEY_GUIDE_PACKAGE = "guide_package";

    public static String getGuidePackage(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_GUIDE_PACKAGE, "");
    }

    public static void setGuidePackage(Context context, String pkg) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(KEY_GUIDE_PACKAGE, pkg).apply();
    }
}
