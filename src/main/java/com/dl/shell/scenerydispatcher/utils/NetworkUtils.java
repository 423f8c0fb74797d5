package com.dl.shell.scenerydispatcher.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.webkit.URLUtil;

import com.dl.shell.grid.download.AppInstallUtils;

/**
 * Network state, installed apps, the dispatcher's stored values and the launches of its pages.
 */
public class NetworkUtils {

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isAppInstalled(Context context, String pkgName) {
        return AppInstallUtils.isAppInstalled(context, pkgName);
    }

    /**
     * A value the dispatcher keeps, such as the store referrer of an entry ("gridEntry3").
     */
    public static String getString(Context context, String key, String defValue) {
        return context.getSharedPreferences("shell_scenery_prefs", Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static boolean isValidUrl(String url) {
        return URLUtil.isValidUrl(url);
    }

    /**
     * Starts the app when it is installed, otherwise opens its store page (in the Play Store app
     * when there is one) with the referrer kept for the entry, or the given one.
     */
    public static void launchDefault(Context context, String pkgName, String entry, String referrer) {
        if (isAppInstalled(context, pkgName)) {
            AppInstallUtils.startupApp(context, pkgName);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="
                + pkgName + "&referrer=" + getString(context, entry, referrer)));
        if (isAppInstalled(context, "com.android.vending")) {
            intent.setPackage("com.android.vending");
        }
        startActivity(context, intent);
    }

    public static void launchAction(Context context, String action) {
        startActivity(context, new Intent(action));
    }

    private static void startActivity(Context context, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            if (Logger.isLogEnabled()) {
                Logger.d("SDKGrid", "no activity for " + intent, e);
            }
        }
    }
}
