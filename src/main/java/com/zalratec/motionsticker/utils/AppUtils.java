/*
 * Wraps PackageManager to check whether a package is installed and to start that package's
 * launcher activity from any Context.
 */
package com.zalratec.motionsticker.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class AppUtils {

	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			// A package that is not installed raises NameNotFoundException, which is returned as
			// false.
			return false;
		}
	}

	/**
	 * Starts the app's launcher activity; throws when the app has none.
	 */
	public static void launchApp(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		// NEW_TASK lets a non-Activity Context start the activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
