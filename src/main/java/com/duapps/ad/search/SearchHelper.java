package com.duapps.ad.search;

import android.content.Context;

public class SearchHelper {

    /**
     * The key the trending-words service knows this app by: its package name.
     */
    public static String getSearchKey(Context context) {
        return context.getPackageName();
    }
}
