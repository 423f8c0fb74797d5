/*
 * Stand-in for the maker's lock-screen SDK (the charging screen with an ad): there is no lock
 * screen here. It keeps the state the app sets in its own preferences: whether the user turned
 * the lock screen on or off, whether the pushed config opens it by default (and after how many
 * hours), its label switch and ad strategy; the app list provider and the items stay in memory.
 */
package com.daldato.lockscreen;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChargingManager {

    /**
     * Which ad the lock screen shows; the app's pushed config names one by its value.
     */
    public enum AdStrategy {
        STRATEGY_1(1), STRATEGY_2(2), STRATEGY_3(3), STRATEGY_4(4);

        private final int value;

        AdStrategy(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Null for a value that names no strategy.
         */
        public static AdStrategy fromValue(int value) {
            for (AdStrategy strategy : values()) {
                if (strategy.value == value) {
                    return strategy;
                }
            }
            return null;
        }
    }

    /**
     * What the app hands the lock screen: the apps it lists (rQ), a second provider (rR, may be
     * null) and the ad placement id (rV).
     */
    public interface b {
        List rQ();

        h rR();

        int rV();
    }

    private static ChargingManager instance;
    private final SharedPreferences prefs;
    private ChargingManager.b appListProvider;
    private final List<com.daldato.lockscreen.a.b> items = new ArrayList<>();

    private ChargingManager(Context context) {
        prefs = context.getSharedPreferences("charging_manager", Context.MODE_PRIVATE);
    }

    public static synchronized ChargingManager getInstance(Context context) {
        if (instance == null) {
            instance = new ChargingManager(context.getApplicationContext());
        }
        return instance;
    }

    public void setAdStrategy(AdStrategy strategy) {
        prefs.edit().putInt("ad_strategy", strategy == null ? -1 : strategy.getValue()).apply();
    }

    public void setAppListProvider(ChargingManager.b provider) {
        appListProvider = provider;
    }

    /**
     * The items of the lock screen, in their order.
     */
    public void setItems(com.daldato.lockscreen.a.b... newItems) {
        items.clear();
        items.addAll(Arrays.asList(newItems));
    }

    public void setLabelEnabled(boolean enabled) {
        prefs.edit().putBoolean("label_enabled", enabled).apply();
    }

    /**
     * Whether the lock screen opens by default, protectHours after the first of these calls.
     */
    public void setDefaultOpen(boolean open, long protectHours) {
        long firstTime = prefs.getLong("first_time", 0);
        if (firstTime == 0) {
            firstTime = System.currentTimeMillis();
            prefs.edit().putLong("first_time", firstTime).apply();
        }
        prefs.edit().putLong("default_open_time", open ? firstTime + protectHours * 3600L * 1000 : -1).apply();
    }

    /**
     * Open by default: the config opened it, its protection time is over and the user has not
     * chosen either way.
     */
    public boolean rT() {
        long openTime = prefs.getLong("default_open_time", -1);
        return !prefs.contains("user_open") && openTime >= 0 && System.currentTimeMillis() >= openTime;
    }

    /**
     * Opened by the user.
     */
    public boolean isOpen() {
        return prefs.getBoolean("user_open", false);
    }

    /**
     * The user's choice, on or off.
     */
    public void aw(boolean open) {
        prefs.edit().putBoolean("user_open", open).apply();
    }

    /**
     * Turned on from the app's guide.
     */
    public void rS() {
        aw(true);
    }
}
