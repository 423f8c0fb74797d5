/*
 * Keeps the settings for three lock screen prompts in the private preferences file
 * ls_notify_guide: the status bar notification, the exit prompt and the full-screen guide. Each
 * apply method parses a JSON string and writes one group's switch and limits together. The getters
 * return those values or fixed defaults, and every switch stays off until a config turns it on.
 * Hours are stored as plain ints and turned into milliseconds by LockScreenGuideManager.
 */
package com.zalratec.motionsticker.lockscreen.guide;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zalratec.motionsticker.PopCollageApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class LockScreenGuidePrefs {
    /**
     * The preferences are opened when the class is first used, so
     * PopCollageApplication.getInstance() must already return the application by then.
     */
    private static SharedPreferences prefs = PopCollageApplication.getInstance()
            .getApplicationContext().getSharedPreferences("ls_notify_guide",
                    Context.MODE_PRIVATE);
    
    /**
     * Keys for the status bar notification group, each written only by applyNotifyConfig.
     */
    private static String notifySwitchKey = "lsnoswitch";
    private static String notifyProtectTimeKey = "lsnoprotime";
    private static String notifyIntervalKey = "lsnointime";
    private static String notifyDayNumKey = "lsnodaynum";
    private static String notifyTotalNumKey = "lsnototnum";
    
    /**
     * Keys for the exit prompt group, which has no protect time.
     */
    private static String exitSwitchKey = "ls_exit_switch";
    private static String exitIntervalKey = "ls_exit_inter_time";
    private static String exitDayNumKey = "ls_exit_day_num";
    private static String exitTotalNumKey = "ls_exit_total_num";
    
    /**
     * Keys for the full-screen guide group, read by
     * LockScreenGuideManager.showGuideActivityIfAllowed.
     */
    private static String tableSwitchKey = "ls_table_switch";
    private static String tableProtectTimeKey = "ls_table_pro_time";
    private static String tableIntervalKey = "ls_table_inter_time";
    private static String tableDayNumKey = "ls_table_day_num";
    private static String tableTotalNumKey = "ls_table_tot_num";

    

    /**
     * 状态栏通知配置
     */
    public static void applyNotifyConfig(String jsonStr) {
        // A null or empty string keeps the stored values.
        if (TextUtils.isEmpty(jsonStr)) {
            return;
        }
        SharedPreferences.Editor edit = prefs.edit();
        JSONObject json;
        try {
            json = new JSONObject(jsonStr);
            // All five fields are required, for example
            // {"switch":true,"protect_time":3,"interval_time":6,"per_day_num":2,"total_num":6}. A
            // missing or mistyped field throws JSONException before any put, so the whole group
            // keeps its old values.
            boolean switchon = json.getBoolean("switch");
            int protectTime = json.getInt("protect_time");
            int interval = json.getInt("interval_time");
            int dayNum = json.getInt("per_day_num");
            int totalNum = json.getInt("total_num");
            // One apply() writes the whole group. The values are visible in memory at once, and
            // the write to disk happens in the background.
            edit.putBoolean(notifySwitchKey, switchon).putInt(notifyProtectTimeKey, protectTime)
                    .putInt(notifyIntervalKey, interval).putInt(notifyDayNumKey, dayNum)
                    .putInt(notifyTotalNumKey, totalNum).apply();
        } catch (JSONException e) {
        }
    }

    public static boolean isNotifySwitchOn() {
        return prefs.getBoolean(notifySwitchKey, false);
    }

    /**
     * These defaults apply when no config has been saved: 3 h protect period, 6 h interval, 2
     * shows a day and 6 in total. The switch defaults to false, so nothing shows.
     */
    public static int getNotifyProtectTime() {
        return prefs.getInt(notifyProtectTimeKey, 3);
    }

    public static int getNotifyIntervalTime() {
        return prefs.getInt(notifyIntervalKey, 6);
    }

    public static int getNotifyDayNum() {
        return prefs.getInt(notifyDayNumKey, 2);
    }

    public static int getNotifyTotalNum() {
        return prefs.getInt(notifyTotalNumKey, 6);
    }
    
    /**
     * 退出全屏提示配置
     */
    public static void applyExitConfig(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return;
        }
        SharedPreferences.Editor edit = prefs.edit();
        JSONObject json;
        try {
            json = new JSONObject(jsonStr);
            // Parsing is all-or-nothing, as in applyNotifyConfig, but protect_time is neither read
            // nor required.
            boolean switchon = json.getBoolean("switch");
            int interval = json.getInt("interval_time");
            int dayNum = json.getInt("per_day_num");
            int totalNum = json.getInt("total_num");
            edit.putBoolean(exitSwitchKey, switchon)
                    .putInt(exitIntervalKey, interval).putInt(exitDayNumKey, dayNum)
                    .putInt(exitTotalNumKey, totalNum).apply();
        } catch (JSONException e) {
        }
    }

    public static boolean isExitSwitchOn() {
        return prefs.getBoolean(exitSwitchKey, false);
    }

    /**
     * Exit defaults are a 6 h interval, once a day and 6 in total.
     */
    public static int getExitIntervalTime() {
        return prefs.getInt(exitIntervalKey, 6);
    }

    public static int getExitDayNum() {
        return prefs.getInt(exitDayNumKey, 1);
    }

    public static int getExitTotalNum() {
        return prefs.getInt(exitTotalNumKey, 6);
    }
    
    /**
     * 全屏改变桌面提示配置
     */
    public static void applyTableConfig(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return;
        }
        SharedPreferences.Editor edit = prefs.edit();
        JSONObject json;
        try {
            json = new JSONObject(jsonStr);
            // All five fields are required here too, and a failure saves nothing.
            boolean switchon = json.getBoolean("switch");
            int protectTime = json.getInt("protect_time");
            int interval = json.getInt("interval_time");
            int dayNum = json.getInt("per_day_num");
            int totalNum = json.getInt("total_num");
            edit.putBoolean(tableSwitchKey, switchon)
                    .putInt(tableProtectTimeKey, protectTime)
                    .putInt(tableIntervalKey, interval)
                    .putInt(tableDayNumKey, dayNum)
                    .putInt(tableTotalNumKey, totalNum)
                    .apply();
        } catch (JSONException e) {
        }
    }

    public static boolean isTableSwitchOn() {
        return prefs.getBoolean(tableSwitchKey, false);
    }

    /**
     * Full-screen guide defaults are a 6 h protect period, a 10 h interval, 2 a day and 6 in
     * total.
     */
    public static int getTableProtectTime() {
        return prefs.getInt(tableProtectTimeKey, 6);
    }

    public static int getTableIntervalTime() {
        return prefs.getInt(tableIntervalKey, 10);
    }

    public static int getTableDayNum() {
        return prefs.getInt(tableDayNumKey, 2);
    }

    public static int getTableTotalNum() {
        return prefs.getInt(tableTotalNumKey, 6);
    }

    
}
