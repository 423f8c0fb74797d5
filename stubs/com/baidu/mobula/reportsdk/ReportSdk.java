/*
 * Stand-in for the maker's report SDK (its obfuscated name is reportsdk.e), which uploads grid
 * events and hands out the device token ("license") that grid requests carry. Here each event goes
 * to the Android log, tag "ReportSdk", and the token is a random id kept in preferences.
 */
package com.baidu.mobula.reportsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class ReportSdk {
    private static final String TAG = "ReportSdk";
    private static ReportSdk instance;
    private static String environment = "test";
    private final Context context;

    private ReportSdk(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ReportSdk getInstance(Context context) {
        if (instance == null) {
            instance = new ReportSdk(context);
        }
        return instance;
    }

    public static void setEnvironment(String name) {
        environment = name;
    }

    public synchronized String getLicense() {
        SharedPreferences prefs = context.getSharedPreferences("reportsdk", Context.MODE_PRIVATE);
        String license = prefs.getString("license", null);
        if (license == null) {
            license = UUID.randomUUID().toString();
            prefs.edit().putString("license", license).apply();
        }
        return license;
    }

    public void report(String sType, String content, int type) {
        Log.i(TAG, environment + ", " + sType + " (" + type + "): " + content);
    }
}
