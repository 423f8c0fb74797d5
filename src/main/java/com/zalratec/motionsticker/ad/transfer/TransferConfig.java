/*
 * Parses the server's transfer JSON into an AppInfo, a list of placement-to-Facebook-id mappings,
 * and an optional lock screen entry. parse returns null for empty input, any JSONException, or a
 * missing "fa" object or "pkg" key. When "pkg" names this app, its label, version and signature
 * come from the installed package rather than the JSON. In any returned config, appInfo and
 * fbMappings are never null, while screenEntry may be.
 */
package com.zalratec.motionsticker.ad.transfer;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.daldato.lockscreen.ChargingManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 流量转移模块
 *
 * 用于解析从服务端拿到的配置
 *
 * 格式：
 * {
 * 	"fa": {
 * 		"pkg": "目标包名",
 *        "app": "应用名",
 *        "vc": 98,
 *        "vn": "3.0.0",
 *        "sign": "签名"
 * 	},
 * 	"facebook": [
 * 		{
 * 			"sid": 111016,
 * 			"fbid": "广告位ID"
 *        }
 *    ],
 * 	"screen": {
 * 	    "strategy": 2,
 *     "fbid": "广告位ID"
 *    }
 *
 * }
 *
 * 目标包为本应用时，应用名、版本和签名取自本机安装信息
 *
 */

public class TransferConfig {

    public AppInfo appInfo;
    public List<FbMapping> fbMappings;
    public ScreenEntry screenEntry;

    /**
     * Only JSONException is caught here; any other exception from parseJson reaches the caller.
     */
    public static TransferConfig parse(Context context, String json) {
        TransferConfig config = null;

        if (!TextUtils.isEmpty(json)) {
            try {
                config = parseJson(context, json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return config;
    }

    private static TransferConfig parseJson(Context context, String json)
            throws JSONException {
        JSONObject object = new JSONObject(json);
        TransferConfig config = new TransferConfig();

        if (object.has("fa")) {
            JSONObject jApp = object.getJSONObject("fa");
            if (jApp.has("pkg")) {
                AppInfo appInfo = new AppInfo();
                appInfo.packageName = jApp.getString("pkg");

                // The own-package branch reads the first signing certificate, requested with
                // GET_SIGNATURES, as a character string.
                if (TextUtils.equals(context.getPackageName(), appInfo.packageName)) {
                    PackageInfo pkgInfo = getPackageInfo2(context, context.getPackageName());
                    appInfo.appLabel = pkgInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
                    appInfo.versionCode = pkgInfo.versionCode;
                    appInfo.versionName = pkgInfo.versionName;
                    appInfo.signature = pkgInfo.signatures[0].toCharsString();
                } else {
                    // For a foreign package, "app", "vc", "vn" and "sign" are all required; a
                    // missing one throws, and parse returns null.
                    appInfo.appLabel = jApp.getString("app");
                    appInfo.versionCode = jApp.getInt("vc");
                    appInfo.versionName = jApp.getString("vn");
                    appInfo.signature = jApp.getString("sign");
                }

                config.appInfo = appInfo;
            } else {
                // 必须要指定流量目标包名
                return null;
            }
        } else {
            return null;
        }

        List<FbMapping> mappings = new ArrayList<>();
        if (object.has("facebook")) {
            JSONArray jMappings = object.getJSONArray("facebook");
            int length = jMappings.length();
            JSONObject joMap;
            FbMapping map;
            // Each element needs both "sid" and "fbid", or the whole parse fails. An element such
            // as {"sid":111016,"fbid":""} is skipped rather than kept.
            for (int i = 0; i < length; i++) {
                joMap = jMappings.getJSONObject(i);
                map = new FbMapping();
                map.sid = joMap.getInt("sid");
                map.fbId = joMap.getString("fbid");
                // 忽略空ID
                if (!TextUtils.isEmpty(map.fbId)) {
                    mappings.add(map);
                }
            }
        }
        config.fbMappings = mappings;


        // Both keys are required once "screen" is present. An unrecognised strategy or an empty
        // fbid drops the entry silently, leaving screenEntry null.
        if (object.has("screen")) {
            JSONObject jo = object.getJSONObject("screen");
            int strategy = jo.getInt("strategy");
            String fbId = jo.getString("fbid");
            if (ChargingManager.AdStrategy.fromValue(strategy) != null && !TextUtils.isEmpty(fbId)) {
                ScreenEntry entry = new ScreenEntry();
                entry.fbId = fbId;
                entry.strategy = strategy;
                config.screenEntry = entry;
            }
        }

        return config;
    }

    /**
     * Returns null when the package is not found, after printing the stack trace.
     */
    private static PackageInfo getPackageInfo2(Context context, String pkgName) {
        PackageInfo pi = null;
        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(pkgName,
                    PackageManager.GET_SIGNATURES | PackageManager.GET_DISABLED_COMPONENTS);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pi;
    }

    /**
     * Adds nothing over Object's default; only the nested entry classes print their fields.
     */
    @Override
    public String toString() {

        return super.toString();
    }

    /**
     * 应用信息标签
     */
    static class AppInfo {
        String packageName; // 包名
        String appLabel; // 应用名
        int versionCode; // 版本号
        String versionName; // 版本名
        String signature; // 签名
    }

    /**
     * 代表一个广告位与Facebook广告ID映射关系
     */
    static class FbMapping {
        int sid; // 广告位
        String fbId; // 广告ID

        @Override
        public String toString() {
            return "[sid,fbID] is [" + sid + "," + fbId + "]";
        }
    }

    /**
     * 代表锁屏广告使用的Facebook广告ID
     */
    static class ScreenEntry {
        int strategy;
        String fbId;

        @Override
        public String toString() {
            return "[strategy,fbID] is [" + strategy + "," + fbId + "]";
        }
    }
}
