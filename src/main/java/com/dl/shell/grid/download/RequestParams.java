package com.dl.shell.grid.download;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Query parameters that every grid request carries: who asks (device token, host app and its
 * version) and for which system and language. Callers add the request's own parameters.
 */
public class RequestParams {

	public static List<NameValuePair> buildCommonParams(Context context, String license) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		int versionCode = 0;
		try {
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// stays 0
		}
		params.add(new BasicNameValuePair("ls", license));
		params.add(new BasicNameValuePair("pkg", context.getPackageName()));
		params.add(new BasicNameValuePair("vc", String.valueOf(versionCode)));
		params.add(new BasicNameValuePair("sdk", String.valueOf(Build.VERSION.SDK_INT)));
		params.add(new BasicNameValuePair("locale", Locale.getDefault().toString()));
		return params;
	}
}
