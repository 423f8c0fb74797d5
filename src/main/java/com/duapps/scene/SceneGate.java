package com.duapps.scene;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Which app shows the scenes, which scene is the real-time (A+) one, and the machine's CPU load.
 */
public class SceneGate {
    /**
     * The /proc/stat totals of the last getCpuUsage call; 0 makes the next call measure from boot.
     */
    public static long sLastCpuTotal;
    public static long sLastCpuIdle;

    /**
     * The package that shows the scenes for every app that carries the SDK. Apps can't see each
     * other's records here, so each app owns its own scenes.
     */
    public static String getSceneOwner(Context context) {
        return context.getPackageName();
    }

    public static String getOwnerPackage(Context context) {
        return getSceneOwner(context);
    }

    /**
     * The A+ scene that the config switches on (CPU overload before fast battery drain), or null.
     * It shows outside the daily limit, under its own notification.
     */
    public static SceneType getAPlusSceneType(Context context) {
        for (SceneType type : SceneType.values()) {
            if (type.priority == ScenePriority.A_PLUS) {
                SceneConfigManager.SceneConfig config = SceneConfigManager.getSceneConfig(context, type);
                if (config != null && config.switchOn) {
                    return type;
                }
            }
        }
        return null;
    }

    public static SceneType getActiveSceneType(Context context) {
        return getAPlusSceneType(context);
    }

    /**
     * A scene counts as effective until the user has opened it once.
     */
    public static boolean shouldShow(Context context, SceneType type) {
        return !ScenePrefs.isShown(context, type.key);
    }

    public static boolean isSceneEffective(Context context, SceneType type) {
        return shouldShow(context, type);
    }

    /**
     * The share of CPU time, in percent, that was not idle since the last call; 0 if /proc/stat
     * can't be read.
     */
    public static int getCpuUsage() {
        String[] fields;
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/stat"))) {
            // "cpu  user nice system idle iowait irq softirq steal ..."
            fields = reader.readLine().trim().split("\\s+");
        } catch (IOException | RuntimeException e) {
            return 0;
        }
        long total = 0;
        for (int i = 1; i < fields.length && i <= 8; i++) {
            total += Long.parseLong(fields[i]);
        }
        long idle = Long.parseLong(fields[4]) + Long.parseLong(fields[5]);
        long totalDelta = total - sLastCpuTotal;
        long idleDelta = idle - sLastCpuIdle;
        sLastCpuTotal = total;
        sLastCpuIdle = idle;
        return totalDelta <= 0 ? 0 : (int) ((totalDelta - idleDelta) * 100 / totalDelta);
    }
}
