/*
 * Stand-in for the maker's swipe SDK (a side panel of shortcuts that opens with a swipe from the
 * screen edge): there is no panel here. It keeps the state the app sets in its own preferences:
 * whether the pushed config turns swipe on, and after how many hours from the first start.
 */
package com.daldato.lazyswipe;

import android.content.Context;
import android.content.SharedPreferences;

public class SwipeManager {

    private static SwipeManager instance;
    private SharedPreferences prefs;

    public static synchronized SwipeManager getInstance() {
        if (instance == null) {
            instance = new SwipeManager();
        }
        return instance;
    }

    public void setEnabled(Context context, boolean enabled, long protectHours) {
        prefs = context.getApplicationContext().getSharedPreferences("swipe_manager", Context.MODE_PRIVATE);
        long firstTime = prefs.getLong("first_time", 0);
        if (firstTime == 0) {
            firstTime = System.currentTimeMillis();
        }
        prefs.edit().putLong("first_time", firstTime).putBoolean("enabled", enabled)
                .putLong("open_time", firstTime + protectHours * 3600L * 1000).apply();
    }

    /**
     * On, and past its protection time.
     */
    public boolean isAvailable() {
        return prefs != null && prefs.getBoolean("enabled", false)
                && System.currentTimeMillis() >= prefs.getLong("open_time", Long.MAX_VALUE);
    }

    /**
     * Opens the SDK's own settings page, which the stand-in doesn't have.
     */
    public void showSettings(Context context) {
    }
}
