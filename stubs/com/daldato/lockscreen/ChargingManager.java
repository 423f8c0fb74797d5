/*
 * Stand-in for the maker's lock-screen SDK (the charging screen with an ad): there is no lock
 * screen here. It keeps the state the app sets in its own preferences.
 */
package com.daldato.lockscreen;

import android.content.Context;
import android.content.SharedPreferences;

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

    private static ChargingManager instance;
    private final SharedPreferences prefs;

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
}
