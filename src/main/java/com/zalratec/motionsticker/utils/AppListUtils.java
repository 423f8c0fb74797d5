package com.zalratec.motionsticker.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class AppListUtils {

	/**
	 * Wait before pushing the stored search settings to the search SDK, so that it has started.
	 */
	private static final long POST_DELAY = 3000;

	/**
	 * True when both times fall on the same calendar day in the default time zone.
	 */
	public static boolean isSameDay(long time1, long time2) {
		Calendar c1 = Calendar.getInstance();
		c1.setTimeInMillis(time1);
		Calendar c2 = Calendar.getInstance();
		c2.setTimeInMillis(time2);
		return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
				&& c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
	}

	public static long getPostDelay() {
		return POST_DELAY;
	}

	/**
	 * Package names of the installed apps that the launcher shows, each once.
	 */
	public static List<String> getAppList(Context context) {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		List<String> packages = new ArrayList<String>();
		for (ResolveInfo info : context.getPackageManager().queryIntentActivities(intent, 0)) {
			String pkg = info.activityInfo.packageName;
			if (!packages.contains(pkg)) {
				packages.add(pkg);
			}
		}
		return packages;
	}

	/**
	 * url with params (may be null) appended as an encoded query.
	 */
	public static String buildUrl(String url, Map<String, String> params) {
		Uri.Builder builder = Uri.parse(url).buildUpon();
		if (params != null) {
			for (Map.Entry<String, String> param : params.entrySet()) {
				builder.appendQueryParameter(param.getKey(), param.getValue());
			}
		}
		return builder.build().toString();
	}

	/**
	 * From Android 7.1.1 toast windows are limited in time, so an overlay must be a system alert
	 * window there; before that a toast window needs no permission.
	 */
	public static boolean shouldUseSystemAlert() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1;
	}
}
