/*
 * Static helpers behind the result-page cards. They launch or install a promoted app, open Wi-Fi
 * settings, and build a Play Store link with an encoded referrer. They also estimate remaining
 * battery time and count running processes for card text, and save or read per-package click
 * details in the "new_result_page" SharedPreferences file. The only shared state is three static
 * fields used by the battery estimate. Each save/get pair builds the same key from a prefix plus
 * the package name.
 */
package com.duapps.resultcard.ui;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.duapps.utils.Logger;
import com.duapps.utils.PackageUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Random;

/**
 * 新结果页内容构造的工具类
 */
public class ResultPageHelper {

    /**
     * Both counters start at 0; while usageTotalCount is 0, getUsageFactor treats usage as 0 and
     * returns 0.15.
     */
    private static int usageHitCount = 0;
    private static int usageTotalCount = 0;
    /**
     * 85 plus nextInt(15) gives 85 to 99, fixed once per class load, so every estimate in one
     * process uses the same factor.
     */
    private static float randomFactor = 85 + new Random().nextInt(15);


    //启动目标App
    protected static void launchApp(Context context, String pkg) {
        // The two packages in the first check start through their launcher intent. The battery
        // package gets its own custom action, while the others use ACTION_MAIN, and the booster
        // package also gets the autoscan extra. Any exception, such as no launch intent or no
        // matching activity, is swallowed, so the click silently does nothing.
        try {
            if (TextUtils.equals(pkg, "com.zalratec.photoeditor") || TextUtils.equals(pkg, "com.zalratec.collagemaster")) {
                Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(pkg);
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                launchIntent.setPackage(pkg);
                context.startActivity(launchIntent);
            } else {
                Intent intent;
                if(TextUtils.equals(pkg, "com.daldato.dxbs")){
                    intent = new Intent("com.daldato.dxbs.action.DIAGNOSTIC",null);
                }else{
                    intent = new Intent(Intent.ACTION_MAIN, null);
                }
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.setPackage(pkg);
                if (TextUtils.equals(pkg, "com.daldato.optimizer.duplay")) {
                    intent.putExtra("extra.autoscan", true);
                }
                context.startActivity(intent);
            }
        } catch (Exception e) {
        }
    }

    protected static void openWifiSettings(Context context) {
        Intent intent;
        // API levels above 10 use the public Wi-Fi settings action; older builds target the
        // settings app's WirelessSettings class directly. The intent is started only if some
        // activity resolves it, otherwise it is just logged.
        if (Build.VERSION.SDK_INT > 10) {
            intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        } else {
            intent = new Intent();
            intent.setClassName("com.android.settings", "com.android.settings.WirelessSettings");
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        if (canResolveIntent(context, intent)) {
            context.startActivity(intent);
        } else {
            Logger.d("DuScene", intent.toString() + " unavailable");
        }
    }

    /**
     * Ensure the intent(action,data) can be resolved by system.
     */
    protected static boolean canResolveIntent(Context context, Intent intent) {
        // Returns true only when at least one activity matches; a null or empty result means
        // startActivity would have nothing to open.
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
        return list != null && list.size() > 0;
    }

    public static double estimateBatteryTime(ContentResolver contentResolver) {
        // The result is in seconds, from a 16620 s base. With randomFactor 90, usage factor 0.15
        // and brightness factor 1: 0.9 × 0.15 × 1 × 16620 = 2243.7 s, shown as 0 h 37 min.
        double time = randomFactor / 100f * getUsageFactor() * getBrightnessFactor(contentResolver) * 16620.0;
        return time;
    }

    private static float getUsageFactor() {
        int usage = 0;
        if (usageTotalCount != 0) {
            // Integer percentage of hits, mapped to buckets 10 points wide: e.g. 45 hits of 100
            // gives 45, which falls in the 41–50 bucket and returns 0.55.
            usage = usageHitCount * 100 / usageTotalCount;
        }
        float factor;
        if (usage <= 10) {
            factor = 0.15f;
        } else if (usage <= 20) {
            factor = 0.25f;
        } else if (usage <= 30) {
            factor = 0.35f;
        } else if (usage <= 40) {
            factor = 0.45f;
        } else if (usage <= 50) {
            factor = 0.55f;
        } else if (usage <= 60) {
            factor = 0.65f;
        } else if (usage <= 70) {
            factor = 0.75f;
        } else if (usage <= 80) {
            factor = 0.85f;
        } else if (usage <= 90) {
            factor = 0.95f;
        } else {
            factor = 1f;
        }
        return factor;
    }

    private static float getBrightnessFactor(ContentResolver contentResolver) {
        // Brightness is read on a 0–255 scale, with 0 when the setting is missing, and scaled to a
        // percent by integer division: 128 gives 50, which returns 0.85.
        int brightness = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, 0);
        int brightnessPercent = brightness * 100 / 255;
        float factor;
        if (brightnessPercent <= 20) {
            factor = 0.75f;
        } else if (brightnessPercent <= 40) {
            factor = 0.8f;
        } else if (brightnessPercent <= 60) {
            factor = 0.85f;
        } else if (brightnessPercent <= 80) {
            factor = 0.95f;
        } else {
            factor = 1f;
        }
        return factor;
    }

    protected static int randomInRange(int min, int max) {
        // nextInt(max) gives 0 to max-1, which is reduced mod (max-min+1) and shifted by min. For
        // (2, 10): 0..9 mod 9 gives 0..8, plus 2 gives 2..10. max must be positive.
        return new Random().nextInt(max) % (max - min + 1) + min;
    }

    protected static int getRunningProcessCount(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfos = activityManager.getRunningAppProcesses();
        // When the process list is null, a random count from 2 to 10 is shown instead.
        return runningAppProcessInfos != null ? runningAppProcessInfos.size() : randomInRange(2, 10);
    }

    public static void saveClickTimestamp(Context context, String pkg, long timestamp) {
        SharedPreferences sp = context.getSharedPreferences("new_result_page", Context.MODE_PRIVATE);
        // Each save/get pair uses "prefix + package" as the key. apply writes asynchronously, and
        // the getters default to 0 or "" when nothing has been saved.
        sp.edit().putLong("click_timestamp_" + pkg, timestamp).apply();
    }

    public static long getClickTimestamp(Context context, String pkg) {
        SharedPreferences sp = context.getSharedPreferences("new_result_page", Context.MODE_PRIVATE);
        return sp.getLong("click_timestamp_" + pkg, 0);
    }

    public static void saveClickEntry(Context context, String pkg, String entry) {
        SharedPreferences sp = context.getSharedPreferences("new_result_page", Context.MODE_PRIVATE);
        sp.edit().putString("click_entry_" + pkg, entry).apply();
    }

    public static String getClickEntry(Context context, String pkg) {
        SharedPreferences sp = context.getSharedPreferences("new_result_page", Context.MODE_PRIVATE);
        return sp.getString("click_entry_" + pkg, "");
    }

    public static void saveClickGuideSid(Context context, String pkg, int sid) {
        SharedPreferences sp = context.getSharedPreferences("new_result_page", Context.MODE_PRIVATE);
        sp.edit().putInt("click_guide_sid_" + pkg, sid).apply();
    }

    public static int getClickGuideSid(Context context, String pkg) {
        SharedPreferences sp = context.getSharedPreferences("new_result_page", Context.MODE_PRIVATE);
        return sp.getInt("click_guide_sid_" + pkg, 0);
    }
    public static void saveClickSource(Context context, String pkg, String source) {
        SharedPreferences sp = context.getSharedPreferences("new_result_page", Context.MODE_PRIVATE);
        // The key is "click_source" directly followed by the package name, the same form
        // getClickSource reads.
        sp.edit().putString("click_source" + pkg, source).apply();
    }

    public static String getClickSource(Context context, String pkg) {
        SharedPreferences sp = context.getSharedPreferences("new_result_page", Context.MODE_PRIVATE);
        return sp.getString("click_source" + pkg, "");
    }

    public static String getEncodedReferrer(Context context, String source, String buildName) {
        String pid = context.getPackageName();
        String result = "";
        try {
            // The package name fills both utm_source and pid. The whole query is URL-encoded so it
            // travels as the single referrer parameter, e.g. source "duscene" and build "a" encode
            // "utm_source=<pkg>&utm_medium=duscene&pid=<pkg>&bdct=a".
            result = URLEncoder.encode(String.format("utm_source=%s&utm_medium=%s&pid=%s&bdct=%s", pid, source, pid, buildName), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Logger.e("getEncodedReferrer: ", "UnsupportedEncodingException: ", e);
            // The fallback hand-encodes only "=" and "&", leaving the values themselves unencoded.
            result = "utm_source%3D" + pid + "%26utm_medium%3D" + source + "%26pid%3D" + pid + "%26bdct%3D" + buildName;
        }
        return result;
    }

    /**
     * 创建一个用来跳转到 Google Play 的链接，带有编码后的 referrer 参数
     *
     * @param context       Context
     * @param pkg           目标应用包名
     * @param referrerType  referrer 中的 utm_medium
     * @param buildNameCode referrer 中的 bdct
     */
    public static String getGooglePlayUrl(Context context, String pkg, String referrerType, String buildNameCode) {
        String referrer = ResultPageHelper.getEncodedReferrer(context, referrerType, buildNameCode);
        return String.format("https://play.google.com/store/apps/details?id=%s&referrer=%s", pkg, referrer);
    }

    public static void openPlayStoreForInstall(Context context, String pkg, String referrerType, String buildNameCode) {
        String marketUrl = getGooglePlayUrl(context, pkg, referrerType, buildNameCode);
        Logger.d("jumpToInstall", "Google Market Url: " + marketUrl);
        if (PackageUtils.isInstalled(context, "com.android.vending")) {
            try {
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(marketUrl));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setPackage("com.android.vending");
                context.startActivity(intent);
            } catch (Exception e) {
                openMarketUrl(context, marketUrl);
            }
        } else {
            openMarketUrl(context, marketUrl);
        }
    }

    protected static void openMarketUrl(Context context, String url) {
        // Non-market URLs are ignored. If nothing resolves, nothing starts. When resolution lands
        // on the "android" system chooser, the intent is pinned to the first app that can handle
        // it.
        if (isMarketUrl(url)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PackageManager packageManager = context.getPackageManager();
            ResolveInfo resolveInfo = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (resolveInfo != null) {
                // 解析到系统选择器时，直接指定第一个可处理的应用
                if ("android".equals(resolveInfo.activityInfo.packageName)) {
                    List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    ResolveInfo info = list.get(0);
                    intent.setPackage(info.activityInfo.packageName);
                }
                context.startActivity(intent);
            }
        }
    }

    public static boolean isMarketUrl(String uri) {
        // The string must be non-blank and start with one of the market or Play prefixes. The
        // prefix test is case-sensitive and runs on the untrimmed string, so leading spaces fail
        // it.
        return !(uri == null || uri.trim().length() == 0) &&
                (uri.startsWith("http://market.") || uri.startsWith("https://market.")
                        || uri.startsWith("https://play.") || uri.startsWith("http://play.")
                        || uri.startsWith("market:"));
    }


}
