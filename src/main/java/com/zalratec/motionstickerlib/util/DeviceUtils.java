package com.zalratec.motionstickerlib.util;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Device class and density helpers.
 */
public class DeviceUtils {

    private static final long GB = 1024L * 1024L * 1024L;

    /**
     * At least four cores and 2 GB of memory: fine enough for 720p preview and face tracking.
     */
    public static boolean isHighEndDevice(Context context) {
        return Runtime.getRuntime().availableProcessors() >= 4 && totalMemory(context) >= 2 * GB;
    }

    /**
     * At most two cores or under 1 GB of memory: such a device records smaller video.
     */
    public static boolean isLowPerformanceDevice(Context context) {
        return Runtime.getRuntime().availableProcessors() <= 2 || totalMemory(context) < GB;
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(dpToPxFloat(context, dp));
    }

    public static float dpToPxFloat(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    private static long totalMemory(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info.totalMem;
    }
}
