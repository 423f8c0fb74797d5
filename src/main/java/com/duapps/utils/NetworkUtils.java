/*
 * Reads the active network from ConnectivityManager; a missing manager, no active network, or a
 * network that is not connected all count as offline.
 */
package com.duapps.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * The ConnectivityManager type of the connected network (TYPE_WIFI, TYPE_MOBILE...), or -1.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // For example, connected Wi-Fi returns TYPE_WIFI, while a network that is still connecting
        // returns -1.
        return info != null && info.isConnected() ? info.getType() : -1;
    }
}
