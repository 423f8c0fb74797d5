/*
 * Answers network and draw-over-other-apps questions. The network check passes straight to
 * Utils.checkNetWork. Both overlay checks return true below API 23, where there is no runtime
 * overlay permission to ask for.
 */
package com.duapps.search.internal.utils;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.duapps.ad.base.Utils;

public class NetworkUtils {

    public static boolean checkNetWork(Context context) {
        return Utils.checkNetWork(context);
    }

    public static boolean isHwRom() {
        // The comparison ignores case, so "HUAWEI" and "Huawei" both match.
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * Whether the ROM's own permission manager lets the app draw over other apps.
     */
    @TargetApi(23)
    public static boolean hasHwPermission(Context context) {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // Only MODE_ALLOWED for this app's uid and package counts; a default or ignored mode gives
        // false.
        return appOps.checkOpNoThrow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW,
                context.getApplicationInfo().uid, context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }

    @TargetApi(23)
    public static boolean canDrawOverlays(Context context) {
        return Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(context);
    }
}
