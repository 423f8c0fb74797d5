/*
 * Checks network connectivity. Availability comes from the library's NetworkUtils, and
 * getNetworkType reads the active network from the system ConnectivityManager.
 */
package com.zalratec.motionsticker.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zalratec.motionstickerlib.util.NetworkUtils;

public class NetworkUtil {

	public static boolean isNetworkAvailable(Context context) {
		return NetworkUtils.isNetworkAvailable(context);
	}

	public static boolean isNetworkConnected(Context context) {
		// Gives the same answer as isNetworkAvailable, with no separate connection test.
		return isNetworkAvailable(context);
	}

	/**
	 * The ConnectivityManager type of the active network (TYPE_MOBILE 0, TYPE_WIFI 1, ...), or -1
	 * when there is none.
	 */
	public static int getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null result means there is no active network, which is reported as -1.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info == null ? -1 : info.getType();
	}
}
