/*
 * Stores the grid SDK's settings and per-grid state in one private SharedPreferences file named
 * after the app package plus a fixed suffix. Global values such as pull interval, protect time and
 * show type use fixed keys. Per-grid values append the sid, and per-package values are keyed by
 * the sid followed by the package name. The parser writes show limits and grid counts here, the
 * package receiver reads the last recommendation click, and GridLibrary reads the pull interval
 * for its alarm. Writes use apply, so later reads in the process see them at once while the disk
 * write happens asynchronously.
 */
package com.dl.shell.grid;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 网格sdk 的配置sp类
 */
public class GridPrefs {

    private static SharedPreferences getPrefs(Context context, String fileName) {
        // A null context falls back to the application context kept by GridLibrary, which stays
        // null until init succeeds.
        if (context == null) {
            context = GridLibrary.getAppContext();
        }
        // For an app package com.example the file is named com.example_sp_file_grid.
        return context.getSharedPreferences(context.getPackageName() + fileName, Context.MODE_PRIVATE);
    }

    public static void setPullFailTime(Context context, int sid, long time) {
        // The sid is appended by plain concatenation, so sid 12 gives the key
        // shell_private_key_pullfail_clienttime12.
        getPrefs(context, "_sp_file_grid").edit().putLong("shell_private_key_pullfail_clienttime" + sid, time).apply();
    }

    /**
     * 获取上次拉取成功时间 默认为0
     */
    public static long getPullSuccessTime(Context context, int sid) {
        return getPrefs(context, "_sp_file_grid").getLong("shell_private_key_pullsuccess_clienttime" + sid, 0);
    }

    /**
     * 记录拉取成功时间
     */
    public static void setPullSuccessTime(Context context, int sid, long time) {
        getPrefs(context, "_sp_file_grid").edit().putLong("shell_private_key_pullsuccess_clienttime" + sid, time).apply();
    }

    /**
     * 最近的一次拉取时间 默认为 0
     */
    public static long getLatestPullTime(Context context, int sid) {
        // This key has an underscore before the sid, so sid 12 maps to
        // shell_private_key_latestpulltime_12.
        return getPrefs(context, "_sp_file_grid").getLong("shell_private_key_latestpulltime_" + sid, 0);
    }

    /**
     * 记录最近的一次拉取时间
     */
    public static void setLatestPullTime(Context context, int sid, long time) {
        getPrefs(context, "_sp_file_grid").edit().putLong("shell_private_key_latestpulltime_" + sid, time).apply();
    }

    /**
     * 获取缓存的数据
     */
    public static String getCloudAdData(Context context, int sid) {
        // An empty string, not null, means nothing is cached for this sid.
        return getPrefs(context, "_sp_file_grid").getString("shell_private_key_cloud_addata" + sid, "");
    }

    /**
     * 设置 缓存
     */
    public static void setCloudAdData(Context context, int sid, String body) {
        getPrefs(context, "_sp_file_grid").edit().putString("shell_private_key_cloud_addata" + sid, body).apply();
    }

    public static void setPullTime(Context context, int sid, long time) {
        getPrefs(context, "_sp_file_grid").edit().putLong("shell_private_key_pull_clienttime" + sid, time).apply();
    }

    /**
     * 设置拉取间隔 小时
     */
    public static void setPullIntervalHours(Context context, int hours) {
        getPrefs(context, "_sp_file_grid").edit().putInt("shell_private_key_proid_hours", hours).apply();
    }

    /**
     * 获取拉取间隔 小时
     */
    public static int getPullIntervalHours(Context context) {
        // The default of 6 matches the parser's default for proid_hours, so the alarm runs every
        // six hours before any config arrives.
        return getPrefs(context, "_sp_file_grid").getInt("shell_private_key_proid_hours", 6);
    }

    /**
     * 设置保护时间 小时
     */
    public static void setProtectTime(Context context, int protectTime) {
        getPrefs(context, "_sp_file_grid").edit().putInt("shell_private_key_protect_time", protectTime).apply();
    }

    /**
     * 获取保护时间 小时
     */
    public static int getProtectTime(Context context) {
        // The default of 6 matches the parser's default, so reads before any config agree with a
        // config that omits protect_time.
        return getPrefs(context, "_sp_file_grid").getInt("shell_private_key_protect_time", 6);
    }

    /**
     * 是否 是启动器的内容
     */
    public static void setLauncher(Context context, int sid, String pkgName, boolean isLauncher) {
        // The key is the sid, then the package, then a suffix: sid 12 and package com.a give
        // 12com.a_launcher.
        getPrefs(context, "_sp_file_grid").edit().putBoolean(sid + pkgName + "_launcher", isLauncher).apply();
    }

    /**
     * 是否 是启动器相关的推荐
     */
    public static boolean isLauncher(Context context, int sid, String pkgName) {
        return getPrefs(context, "_sp_file_grid").getBoolean(sid + pkgName + "_launcher", false);
    }

    /**
     * 设置 一轮推荐包的 总次数
     */
    public static void setShowCount(Context context, int sid, String pkgName, int count) {
        getPrefs(context, "_sp_file_grid").edit().putInt(sid + pkgName +"_count", count).apply();
    }

    /**
     * 获取 一轮推荐 的总次数
     */
    public static int getShowCount (Context context, int sid, String pkgName) {
        // The default of 3 matches the parser's show_times default, so an unlisted package reads
        // as three shows per round.
        return getPrefs(context, "_sp_file_grid").getInt(sid + pkgName + "_count", 3);
    }

    /**
     * 设置 一轮推荐已展示的次数 会在j进入新的一轮之前 设置已展示次数全部为0
     */
    public static void setAlreadyShowCount(Context context, int sid, String pkgName, int showedCount) {
        // Setting this equal to the show count marks the package as done for the round, which the
        // package receiver does after an install.
        getPrefs(context, "_sp_file_grid").edit().putInt(sid + pkgName + "_alreadlyshowcount", showedCount).apply();
    }

    /**
     * 获取 已展示的次数
     */
    public static int getAlreadyShowCount(Context context, int sid, String pkgName) {
        return getPrefs(context, "_sp_file_grid").getInt(sid + pkgName + "_alreadlyshowcount", 0);
    }


    /**
     * 最近一次宫格推荐包的点击信息
     */
    public static void saveRecommendClick(Context context, String pkg, long clickTime, int sid, String  logId, long id, int index, boolean isHasBigImage) {
        // All click fields go through one editor and one apply, so they are written together and a
        // later click overwrites every field of the earlier one.
        SharedPreferences.Editor edit = getPrefs(context, "_sp_file_grid").edit();
        edit.putLong("shell_private_key_recommend_click_time", clickTime);
        edit.putLong("shell_private_key_recommend_click_id", id);
        edit.putInt("shell_private_key_recommend_click_sid", sid);
        edit.putString("shell_private_key_recommend_click_pkg", pkg);
        edit.putString("shell_private_key_recommend_click_logid", logId);
        edit.putInt("shell_private_key_recommend_click_index", index);
        edit.putBoolean("shell_private_key_hasbigimage", isHasBigImage);
        edit.apply();
    }

    /**
     * 获取 点击的推荐包 是否有大图
     */
    public static boolean hasBigImage(Context context) {
        return getPrefs(context, "_sp_file_grid").getBoolean("shell_private_key_hasbigimage", false);
    }

    /**
     * 获取 推荐包的 点击时间
     */
    public static long getRecommendClickTime(Context context) {
        return getPrefs(context, "_sp_file_grid").getLong("shell_private_key_recommend_click_time", 0);
    }

    /**
     *  获取表id 用于 上报点击
     */
    public static int getRecommendClickSid(Context context) {
        return getPrefs(context, "_sp_file_grid").getInt("shell_private_key_recommend_click_sid", 0);
    }

    /**
     * 获取 包名
     */
    public static String getRecommendClickPkg(Context context) {
        return getPrefs(context, "_sp_file_grid").getString("shell_private_key_recommend_click_pkg", "");
    }

    /**
     * 获取返回的 logid
     */
    public static String getRecommendClickLogId(Context context) {
        return getPrefs(context, "_sp_file_grid").getString("shell_private_key_recommend_click_logid", "");
    }

    /**
     * 获取id
     */
    public static long getRecommendClickId(Context context) {
        return getPrefs(context, "_sp_file_grid").getLong("shell_private_key_recommend_click_id", 0);
    }

    /**
     * 获取位置
     */
    public static int getRecommendClickIndex(Context context) {
        // The default of -1 means no click has been saved, distinct from a real index 0.
        return getPrefs(context, "_sp_file_grid").getInt("shell_private_key_recommend_click_index", -1);
    }


    /**
     * 获取 配置宫格带量位 宫格数
     */
    public static int getDataPipeCount(Context context, int sid) {
        // -1 is the default before any config for this sid, and also what the parser stores when
        // grid_count is omitted.
        return getPrefs(context, "_sp_file_grid").getInt("shell_private_key_datapipe_count" + sid, -1);
    }

    /**
     * 设置宫格带量位 后台设置的 宫格数
     */
    public static void setDataPipeCount(Context context, int sid, int count) {
        getPrefs(context, "_sp_file_grid").edit().putInt("shell_private_key_datapipe_count" + sid, count).apply();
    }

    /**
     * 获取 后台配置的 展示类型
     */
    public static int getShowType(Context context) {
        // Show type is a single global value shared by all sids; its default of 1 matches the
        // parser's.
        return getPrefs(context, "_sp_file_grid").getInt("shell_private_key_showtype", 1);
    }

    /**
     * 设置后台配置的 展示类型
     */
    public static void setShowType(Context context, int showtype) {
        getPrefs(context, "_sp_file_grid").edit().putInt("shell_private_key_showtype", showtype).apply();
    }
}
