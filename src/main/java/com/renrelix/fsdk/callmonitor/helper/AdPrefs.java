/*
 * Keeps ad display settings and a daily show counter in the private "caller_sdk" SharedPreferences
 * file, reached through one lazily created AdPrefs instance. setAdConfig stores the show condition
 * and the daily limit. shouldShowAd reads them back with init_time and show_num to decide whether
 * an ad may appear, and reports each decision through StatsReporter. When AdConfig.appContext is
 * null, no file is opened and each method falls back to false, zero or the given default.
 */
package com.renrelix.fsdk.callmonitor.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.renrelix.fsdk.adcache.AdConfig;

import java.util.Calendar;

public class AdPrefs {
    private static AdPrefs instance;

    private AdPrefs(Context context) {
    }

    /**
     * Creates the instance once under a class lock, using whatever AdConfig.appContext holds at
     * that first call.
     */
    public static AdPrefs getInstance() {
        if (instance == null) {
            synchronized (AdPrefs.class) {
                if (instance == null) {
                    instance = new AdPrefs(AdConfig.appContext);
                }
            }
        }
        return instance;
    }

    /**
     * Writes both values in one synchronous commit and returns its result, or false when no
     * context is set. A showCondition of 1 or 3 lets shouldShowAd go on; other values make it
     * refuse.
     */
    public boolean setAdConfig(int showCondition, int total) {
        boolean result = false;
        SharedPreferences preferences = getSharedPreferences();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("adShow_condition", showCondition);
            editor.putInt("adTotal", total);
            result = editor.commit();
        }
        return result;
    }


    /**
     * Returns defaultValue both when the key is absent and when no context is set.
     */
    public int getInt(String key, int defaultValue) {
        SharedPreferences preferences = getSharedPreferences();
        if (preferences != null) {
            return preferences.getInt(key, defaultValue);
        }
        return defaultValue;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        SharedPreferences preferences = getSharedPreferences();
        if (preferences != null) {
            return preferences.getBoolean(key, defaultValue);
        }
        return defaultValue;
    }

    public void putBoolean(String key, boolean value) {
        SharedPreferences preferences = getSharedPreferences();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(key, value);
            editor.apply();
        }
    }

    /**
     * Reads the count under "show_num", adds one and writes it back asynchronously, returning the
     * new value; 3 becomes 4. Without a context it returns 0.
     */
    public int incrementShowNum(String key) {
        SharedPreferences preferences = getSharedPreferences();
        int numCurrent = 0;
        if (preferences != null) {
            int num = preferences.getInt("show_num", 0);
            numCurrent = num + 1;
            preferences.edit().putInt("show_num", numCurrent).apply();
        }
        return numCurrent;
    }

    /**
     * Decides in two stages. The stored show condition must be 1 or 3. Then the current time must
     * lie in the 24-hour window that began at init_time, with fewer than adTotal shows counted.
     */
    public boolean shouldShowAd() {
        boolean isValid = false;
        SharedPreferences preferences = getSharedPreferences();
        if (preferences == null) {
            return false;
        }

        SharedPreferences.Editor editor = preferences.edit();
        long currTime = System.currentTimeMillis();
        long initTime = preferences.getLong("init_time", 0); // 初始时间

        int showCondition = preferences.getInt("adShow_condition", 0);
        // Conditions 2 and 4 are reported and refused. Any other value, including the default 0
        // when nothing was stored, is refused without a report.
        switch (showCondition) {
            //default的情况不记录
            case 1:
                StatsReporter.getInstance().report("adchoose", "chyes");
                break;
            case 2:
                StatsReporter.getInstance().report("adchoose", "chno");
                return false;
            case 3:
                StatsReporter.getInstance().report("switch_on", "");
                break;
            case 4:
                StatsReporter.getInstance().report("switch_off", "");
                return false;
            default:
                return false;
        }

        Logger.debug("adSDK", "可以展示广告" + (currTime - initTime) + " :: 86400000");
        // Accepts a gap of 1 to 86,399,999 ms in either direction, so a clock set back by less
        // than a day still counts as inside. A gap of exactly 0, or an unset init_time of 0, falls
        // to the reset branch. Example: init_time at midnight and now 10 hours later gives a gap
        // of 36,000,000, which is inside.
        if ((currTime - initTime > 0 && currTime - initTime < 86400000L)
                || (initTime - currTime > 0 && initTime - currTime < 86400000L)) { // 时间差 在周期范围内
            Logger.debug("adSDK", "时间在周期范围内");
            // Without a stored limit, 10 shows are allowed: show_num 9 passes and 10 is refused.
            // This check does not raise show_num itself.
            int adTotal = preferences.getInt("adTotal", 10);
            int showNum = preferences.getInt("show_num", 0);
            if (adTotal > showNum) {
                Logger.debug("adSDK", "展示个数未超次数" + showNum);
                StatsReporter.getInstance().report("extimesall", "ex_no");
                isValid = true;
            } else {
                Logger.debug("adSDK", "展示个数超次数" + showNum);
                StatsReporter.getInstance().report("extimesall", "ex_yes");
            }

        } else {
            Logger.debug("adSDK", "init or revert  sp time is " + currTime);
            Logger.debug("adSDK", "时间超出周期范围内");
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            // Starts a new window at the start of today: hour, minute, second and millisecond cleared.
            // show_num restarts at 1, counting the show this call allows.
            editor.putLong("init_time", calendar.getTimeInMillis()); // 时间重置 初始化
            editor.putInt("show_num", 1); //次数重置
            editor.apply();
            isValid = true;
        }
        return isValid;
    }


    /**
     * Returns null when AdConfig.appContext is unset; every caller checks for that before reading
     * or writing.
     */
    private SharedPreferences getSharedPreferences() {
        if (AdConfig.appContext == null) {
            return null;
        }
        return AdConfig.appContext.getSharedPreferences("caller_sdk", Context.MODE_PRIVATE);
    }

}
