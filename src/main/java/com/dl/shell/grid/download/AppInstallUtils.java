package com.dl.shell.grid.download;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * Whether a recommended app is installed, and starting it.
 */
public class AppInstallUtils {

	public static boolean isAppInstalled(Context context, String pkgName) {
		if (TextUtils.isEmpty(pkgName)) {
			return false;
		}
		try {
			context.getPackageManager().getPackageInfo(pkgName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Opens the app's launcher screen; an app without one is left alone.
	 */
	public static void startupApp(Context context, String pkgName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
		if (intent == null) {
			return;
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// the app went away meanwhile
		}
	}
}
