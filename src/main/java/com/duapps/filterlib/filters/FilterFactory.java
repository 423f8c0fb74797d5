package com.duapps.filterlib.filters;

import android.util.Log;

public class FilterFactory {

    /**
     * An instance of the named class, or null if it can't be made.
     */
    public static Object create(String className) {
        try {
            return Class.forName(className).newInstance();
        } catch (Exception e) {
            Log.e("FilterFactory", "cannot create " + className, e);
            return null;
        }
    }
}
