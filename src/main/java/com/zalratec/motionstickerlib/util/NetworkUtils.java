/*
 * Reports whether the device has an active, connected network, caching the ConnectivityManager in
 * a static field after the first lookup.
 */
package com.zalratec.motionstickerlib.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    private static ConnectivityManager connectivityManager;

    private static ConnectivityManager getConnectivityManager(Context context) {
        if (connectivityManager == null) {
            // Looked up once from the first context passed; later contexts are not used for the
            // lookup.
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        return connectivityManager;
    }

    /**
     * 网络是否连接
     *
     * @return true/false
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = getConnectivityManager(context);
        boolean available = false;

        if (connectivityManager != null) {
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            // True only when an active network exists and is both connected and available; no
            // active network gives false.
            available = activeNetwork != null && activeNetwork.isConnected() && activeNetwork.isAvailable();
        }
        return available;
    }
}
