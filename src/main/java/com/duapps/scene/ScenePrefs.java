package com.duapps.scene;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

/**
 * The scene SDK's stored state. Some records are read and written under two names (the gates of
 * SceneConfigManager and the SceneManager that records a show); each pair shares one key.
 */
public class ScenePrefs {
    private static final String PREFS_NAME = "du_scene";
    private static final String KEY_CONFIG = "config_json";
    private static final String KEY_INIT_TIME = "init_time";
    private static final String KEY_NUPTIME = "nuptime";
    private static final String KEY_ORGANIC = "organic";
    private static final String KEY_SCENE_ENABLED = "scene_enabled";
    private static final String KEY_RESTART_TIME = "restart_time";
    private static final String KEY_LAST_SCENE_TIME = "last_scene_time";
    private static final String KEY_SHOW_COUNT = "show_count";
    private static final String KEY_NOTIFIED_SCENE = "notified_scene";
    private static final String KEY_LAST_PIC_TIME = "last_pic_time";
    private static final String KEY_PIC_SHOW_COUNT = "pic_show_count";
    private static final String KEY_PIC_NOTIFIED_SCENE = "pic_notified_scene";
    private static final String KEY_SHOW_TIME = "show_time_";
    private static final String KEY_SHOWN = "shown_";
    private static final String KEY_UNLOCK_RECOMMEND = "unlock_recommend";
    private static final String KEY_PIC_PAGE_ACTIVE = "pic_page_active";
    /**
     * How long after install a new-user protection time from the config is still taken.
     */
    private static final int NUPT_VALID_MINUTES = 24 * 60;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void saveConfigJson(Context context, String json) {
        prefs(context).edit().putString(KEY_CONFIG, json).apply();
    }

    public static String getConfigJson(Context context) {
        return prefs(context).getString(KEY_CONFIG, "{}");
    }

    public static void setInitTime(Context context, long time) {
        prefs(context).edit().putLong(KEY_INIT_TIME, time).apply();
    }

    /**
     * The time the SDK was last started, from which a picture scene keeps its protection time.
     */
    public static long getFirstUseTime(Context context, String pkg) {
        return prefs(context).getLong(KEY_INIT_TIME, 0);
    }

    /**
     * When the package was first installed, or 0 if it is unknown.
     */
    public static long getInstallTime(Context context, String pkg) {
        try {
            return context.getPackageManager().getPackageInfo(pkg, 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * The monitor scenes wait their activation delay from the install.
     */
    public static long getUseTime(Context context, String pkg) {
        return getInstallTime(context, pkg);
    }

    /**
     * The new-user protection time, in minutes, that the config gave while it was still taken.
     */
    public static void saveNuptime(Context context, int minutes) {
        prefs(context).edit().putInt(KEY_NUPTIME, minutes).apply();
    }

    public static int getActiveDelayMinutes(Context context) {
        return prefs(context).getInt(KEY_NUPTIME, 0);
    }

    public static int getProtectMinutes(Context context) {
        return prefs(context).getInt(KEY_NUPTIME, 0);
    }

    public static int getNuptValidMinutes(Context context) {
        return NUPT_VALID_MINUTES;
    }

    /**
     * Whether the app came to the user without a campaign; the SDK counts every install organic.
     */
    public static boolean isOrganic(Context context) {
        return prefs(context).getBoolean(KEY_ORGANIC, true);
    }

    public static boolean getOrganicFlag(Context context) {
        return isOrganic(context);
    }

    public static Boolean isSceneEnabled(Context context) {
        return prefs(context).getBoolean(KEY_SCENE_ENABLED, false);
    }

    public static void setSceneEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_SCENE_ENABLED, enabled).apply();
    }

    public static boolean isSceneValid(Context context, String pkg) {
        return isSceneEnabled(context);
    }

    public static long getRestartTime(Context context) {
        return prefs(context).getLong(KEY_RESTART_TIME, 0);
    }

    public static void setRestartTime(Context context, long time) {
        prefs(context).edit().putLong(KEY_RESTART_TIME, time).apply();
    }

    public static void setLastShowTime(Context context, long time) {
        prefs(context).edit().putLong(KEY_LAST_SCENE_TIME, time).apply();
    }

    public static long getLastSceneTime(Context context) {
        return prefs(context).getLong(KEY_LAST_SCENE_TIME, 0);
    }

    public static int getShowCount(Context context) {
        return prefs(context).getInt(KEY_SHOW_COUNT, 0);
    }

    public static void setShowCount(Context context, int count) {
        prefs(context).edit().putInt(KEY_SHOW_COUNT, count).apply();
    }

    public static int getSceneShowCount(Context context) {
        return getShowCount(context);
    }

    public static void setSceneShowCount(Context context, int count) {
        setShowCount(context, count);
    }

    public static void setNotifiedScene(Context context, SceneType type) {
        putScene(context, KEY_NOTIFIED_SCENE, type);
    }

    public static SceneType getLastSceneType(Context context) {
        return SceneType.fromKey(prefs(context).getString(KEY_NOTIFIED_SCENE, ""));
    }

    public static void setLastPictureShowTime(Context context, long time) {
        prefs(context).edit().putLong(KEY_LAST_PIC_TIME, time).apply();
    }

    public static long getLastPicSceneTime(Context context) {
        return prefs(context).getLong(KEY_LAST_PIC_TIME, 0);
    }

    public static int getPictureShowCount(Context context) {
        return prefs(context).getInt(KEY_PIC_SHOW_COUNT, 0);
    }

    public static void setPictureShowCount(Context context, int count) {
        prefs(context).edit().putInt(KEY_PIC_SHOW_COUNT, count).apply();
    }

    public static int getPicSceneShowCount(Context context) {
        return getPictureShowCount(context);
    }

    public static void setPicSceneShowCount(Context context, int count) {
        setPictureShowCount(context, count);
    }

    public static void setPictureNotifiedScene(Context context, SceneType type) {
        putScene(context, KEY_PIC_NOTIFIED_SCENE, type);
    }

    public static SceneType getLastPicSceneType(Context context) {
        return SceneType.fromKey(prefs(context).getString(KEY_PIC_NOTIFIED_SCENE, ""));
    }

    private static void putScene(Context context, String key, SceneType type) {
        prefs(context).edit().putString(key, type == null ? "" : type.key).apply();
    }

    /**
     * When a scene of this type last showed.
     */
    public static void setSceneShowTime(Context context, SceneType type, long time) {
        prefs(context).edit().putLong(KEY_SHOW_TIME + type.key, time).apply();
    }

    public static void setPictureSceneShowTime(Context context, SceneType type, long time) {
        setSceneShowTime(context, type, time);
    }

    public static long getLastShowTime(Context context, SceneType type) {
        return prefs(context).getLong(KEY_SHOW_TIME + type.key, 0);
    }

    public static long getLastTime(Context context, SceneType type) {
        return getLastShowTime(context, type);
    }

    public static long getPicTime(Context context, SceneType type) {
        return getLastShowTime(context, type);
    }

    /**
     * Once the user has opened a scene, it no longer holds off scenes of lower priority (as its
     * notification's removal does); type is the scene left holding, null none.
     */
    public static void clearSceneTime(Context context, SceneType type) {
        setNotifiedScene(context, type);
    }

    public static void clearPicTime(Context context, SceneType type) {
        setPictureNotifiedScene(context, type);
    }

    public static SceneSyncData getSyncData(Context context, String pkg) {
        SceneSyncData data = new SceneSyncData();
        data.showCount = getShowCount(context);
        data.lastSceneTime = getLastSceneTime(context);
        data.lastSceneType = getLastSceneType(context);
        return data;
    }

    public static void setSyncData(Context context, String pkg, SceneSyncData data) {
        setShowCount(context, data.showCount);
        setLastShowTime(context, data.lastSceneTime);
        setNotifiedScene(context, data.lastSceneType);
    }

    /**
     * Which prompt the result page tries first: "adunlock" or "recommd".
     */
    public static String getUnlockRecommendType(Context context) {
        return prefs(context).getString(KEY_UNLOCK_RECOMMEND, "adunlock");
    }

    public static void setUnlockRecommendType(Context context, String type) {
        prefs(context).edit().putString(KEY_UNLOCK_RECOMMEND, type).apply();
    }

    /**
     * Whether the photo-effect page is in front.
     */
    public static void setActive(Context context, boolean active) {
        prefs(context).edit().putBoolean(KEY_PIC_PAGE_ACTIVE, active).apply();
    }

    /**
     * The result page of a photo promotes the collage app rather than the booster or battery app.
     */
    public static boolean shouldShowCollageGuide(Context context) {
        return prefs(context).getBoolean(KEY_PIC_PAGE_ACTIVE, false);
    }

    public static void markShown(Context context, String sceneKey, boolean shown) {
        prefs(context).edit().putBoolean(KEY_SHOWN + sceneKey, shown).apply();
    }

    public static boolean isShown(Context context, String sceneKey) {
        return prefs(context).getBoolean(KEY_SHOWN + sceneKey, false);
    }
}
