/*
 * Reports device and app facts: model, language, platform level, app version code and package
 * name, plus a per-install random id kept in private preferences. The context is copied into a
 * static field when the class initializes, so AdConfig.appContext must already be set by then.
 * getOrCreateUuid reads AdConfig.appContext directly instead.
 */
package com.renrelix.fsdk.callmonitor.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.renrelix.fsdk.adcache.AdConfig;

import java.util.UUID;

public class DeviceInfo {

    private static DeviceInfo instance = new DeviceInfo();
    private static Context appContext = AdConfig.appContext;

    public static DeviceInfo getInstance() {
        return instance;
    }

    private DeviceInfo() {
    }

    public String getModel() {
        return Build.MODEL;
    }

    public String getLanguage() {
        return appContext.getResources().getConfiguration().locale.getLanguage();
    }

    public String getSdkVersion() {
        int sdkVersion = Build.VERSION.SDK_INT;
        return String.valueOf(sdkVersion);
    }

    public static int getVersionCode() {
        Context context = appContext;
        PackageManager manager = context.getPackageManager();
        // Stays 0 when the package lookup throws.
        int code = 0;
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            code = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {

        }

        return code;
    }

    public static String getOrCreateUuid() {
        SharedPreferences sharedPreferences = AdConfig.appContext.getSharedPreferences("renrelix_uuid", Context.MODE_PRIVATE);
        String uuid = sharedPreferences.getString("uuid", null);
        // A new id is created only when none is stored. commit writes synchronously, so later
        // calls, including after a restart, return the same value.
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            if (!TextUtils.isEmpty(uuid)) {
                sharedPreferences.edit().putString("uuid", uuid).commit();
            }
        }

        return uuid;
    }

    public static String getPackageName() {
        String packageName = null;

        try {
            packageName = appContext.getPackageName();
        } catch (Exception e) {

            e.printStackTrace();
        }

        return packageName;
    }



    public static final String[] TRUECALLER_PACKAGES = { "com.truecaller.row", "com.truecaller" };
}
