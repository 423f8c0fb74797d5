/*
 * Stand-in for the maker's usage-stats SDK, which tracks how long the app has been in use. Here
 * the time counts from the first start (kept in preferences); until started it is 0.
 */
package com.stats.core;

import android.content.Context;
import android.content.SharedPreferences;

public class UsageTracker {

    private static final UsageTracker instance = new UsageTracker();
    private long firstTime;

    public static UsageTracker getInstance() {
        return instance;
    }

    public synchronized void start(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("usage_tracker", Context.MODE_PRIVATE);
        firstTime = prefs.getLong("first_time", 0);
        if (firstTime == 0) {
            firstTime = System.currentTimeMillis();
            prefs.edit().putLong("first_time", firstTime).apply();
        }
    }

    /**
     * Milliseconds since the first start.
     */
    public synchronized long getElapsedTime() {
        return firstTime == 0 ? 0 : System.currentTimeMillis() - firstTime;
    }
}
