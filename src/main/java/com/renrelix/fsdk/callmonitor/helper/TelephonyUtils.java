/*
 * Reads SIM and network details from one TelephonyManager cached on first use from
 * AdConfig.appContext, and can start a phone call. Most getters turn a missing manager or a
 * failure into a fallback value: an empty string, 0, -1 or the locale country.
 */
package com.renrelix.fsdk.callmonitor.helper;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.renrelix.fsdk.adcache.AdConfig;

import java.util.Locale;

public final class TelephonyUtils {

	private static TelephonyManager telephonyManager;

	public static String getNetworkOperator() {
		TelephonyManager tm = getTelephonyManager();
		if (tm != null) {
			return tm.getNetworkOperator();
		} else {
			return "";
		}
	}

	/**
	 * 获取MSISDN
	 */
	public static String getLine1Number() {
		try {
			TelephonyManager tm = getTelephonyManager();
			if (tm != null) {
				// The platform may return null here. An exception, such as one for a missing
				// permission, yields "".
				return tm.getLine1Number();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static int getSimState() {
		TelephonyManager tm = getTelephonyManager();
		if (tm != null) {
			return tm.getSimState();
		}
		// 0 equals TelephonyManager.SIM_STATE_UNKNOWN, so isSimReady is false when there is no
		// manager.
		return 0;
	}

	public static boolean isSimReady() {
		return TelephonyManager.SIM_STATE_READY == getSimState();
	}

	/**
	 * The manager is fetched once and kept in a static field, so AdConfig.appContext must be set
	 * by the first call.
	 */
	public static TelephonyManager getTelephonyManager() {
		if (telephonyManager == null) {
			telephonyManager = (TelephonyManager) AdConfig.appContext.getSystemService(Context.TELEPHONY_SERVICE);
		}
		return telephonyManager;
	}

	public static int getMcc() {
		String op = getNetworkOperator();
		int mcc = -1;
		// The operator string is three MCC digits followed by the MNC; "310260" gives MCC 310 and
		// MNC 260. Shorter or non-numeric strings keep -1.
		if (!TextUtils.isEmpty(op) && op.length() >= 4) {
			try {
				mcc = Integer.parseInt(op.substring(0, 3));
			} catch (Exception e) {
			}
		}
		return mcc;
	}

	public static int getMnc() {
		String op = getNetworkOperator();
		int mnc = -1;
		if (!TextUtils.isEmpty(op) && op.length() >= 4) {
			try {
				mnc = Integer.parseInt(op.substring(3));
			} catch (Exception e) {
			}
		}
		return mnc;
	}

	/**
	 * Returns the upper-case ISO country code of the SIM, else of the network
	 * (not on CDMA phones), else of the default locale.
	 */
	public static String getCountryIso() {
		try {
			TelephonyManager manager = getTelephonyManager();
			String iso = "";
			iso = manager.getSimCountryIso();

			if (iso != null && iso.length() == 2) {
				return iso.toUpperCase(Locale.ENGLISH);
			}

			if (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
				iso = manager.getNetworkCountryIso();
				if (iso != null && iso.length() == 2) {
					return iso.toUpperCase(Locale.ENGLISH);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Also reached when the manager is null, since the resulting exception is caught above.
		// The locale's country may itself be empty.
		return Locale.getDefault().getCountry(); // simple fallback !
	}




	public static void callNumber(String number) {
		try {
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
			// NEW_TASK is required to start an activity from the application context rather than
			// from an activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			AdConfig.appContext.getApplicationContext().startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

}
