/*
 * Keeps remote configuration for many app features in one SharedPreferences file named
 * data_callback, and hands the other categories to the subsystems that own them.
 * registerConfigCallbacks subscribes one NotifyConfig listener per category id, so each pushed
 * update runs the matching parser. applyCachedConfigs sends each category's current value through
 * the same parsers. Most parsers read a JSON object and write through one editor committed with a
 * single apply(), so a JSONException from malformed text or a required key drops that whole update
 * and earlier stored values stay. The public getters read those keys back, often choosing an
 * organic or a non-organic key, with the same defaults the parsers use.
 */
package com.zalratec.motionsticker;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.daldato.library.notify.NotifyConfig;
import com.daldato.outerads.d;
import com.dl.shell.scenerydispatcher.CallerAdConfig;
import com.duapps.search.SearchSdk;
import com.zalratec.motionsticker.ad.filter.FilterAdConfig;
import com.zalratec.motionsticker.ad.blurredpic.BlurredPicManager;
import com.zalratec.motionsticker.ad.savead.SaveAdConfig;
import com.zalratec.motionsticker.ad.transfer.AdTransfer;
import com.zalratec.motionsticker.floatnotify.FloatNotifyManager;
import com.zalratec.motionsticker.lockscreen.guide.LockScreenGuidePrefs;
import com.zalratec.motionsticker.posterdown.PosterDownloadConfig;
import com.zalratec.motionsticker.utils.AppListUtils;
import com.zalratec.motionsticker.utils.AppPrefs;
import com.zalratec.motionsticker.utils.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据回传集中管理：注册所有配置回传回调，以及解析各子系统配置。
 */
public class DataCallbackManager {

    // ===================== SharedPreferences =====================

    public static SharedPreferences dataCallbackPrefs =
            PopCollageApplication.getInstance()
                    .getSharedPreferences("data_callback", 0);

    // ===================== 注册所有回传回调 =====================

    /** 注册所有配置回传回调 */
    static void registerConfigCallbacks() {
        // Each category id gets exactly one listener here. The first use of this class runs the
        // dataCallbackPrefs initializer, which calls PopCollageApplication.getInstance(), so the
        // application object must exist before this is called.
        NotifyConfig.registerListener(StickerConfig.categoryId01, lsConfigCallback);
        NotifyConfig.registerListener(StickerConfig.categoryId04, outerAdsConfigCallback);
        NotifyConfig.registerListener(StickerConfig.categoryId02, enterAdConfigCallback);
        NotifyConfig.registerListener(StickerConfig.categoryId07, rcConfigCallback);
        NotifyConfig.registerListener(StickerConfig.categoryId08, subsystemConfigCallbackA);
        NotifyConfig.registerListener(StickerConfig.categoryId09, subsystemConfigCallbackB);
        NotifyConfig.registerListener(StickerConfig.categoryId10, subsystemConfigCallbackC);
        NotifyConfig.registerListener(StickerConfig.categoryId12, floatNotifyConfigCallback);
        NotifyConfig.registerListener(StickerConfig.categoryId13, alarmConfigCallback);
        NotifyConfig.registerListener(StickerConfig.categoryId14, mainBannerConfigCallback);
        NotifyConfig.registerListener(StickerConfig.categoryId15, triggerMaxShowCallback);
        NotifyConfig.registerListener(StickerConfig.categoryId16, floatSearchConfigCallback);
        NotifyConfig.registerListener(StickerConfig.categoryId17, searchConfigCallback);
        NotifyConfig.registerListener(StickerConfig.categoryId18, posterDownConfigCallback);
        NotifyConfig.registerListener(StickerConfig.categoryId19, csConfigCallback);
        NotifyConfig.registerListener(StickerConfig.categoryId24, ipAdConfigCallback);
        NotifyConfig.registerListener(StickerConfig.categoryId26, saveAdConfigCallback);
        NotifyConfig.registerListener(StickerConfig.categoryId23, blurredPicConfigCallback);
        NotifyConfig.registerListener(StickerConfig.categoryId27, filterAdConfigCallback);
        NotifyConfig.registerListener(StickerConfig.categoryId22, callerAdConfigCallback);

        AdTransfer.getInstance().registerListeners();
    }

    /** 主动读取当前配置并应用到各子系统 */
    static void applyCachedConfigs() {
        // Reads each category's currently held value, which may be empty if nothing has arrived
        // yet. Every local apply method returns early on empty text, so stored values and getter
        // defaults stay in force.
        applyLsConfig(NotifyConfig.getConfig(StickerConfig.categoryId01));
        applyOuterAdsConfig(NotifyConfig.getConfig(StickerConfig.categoryId04));
        applyEnterAdConfig(NotifyConfig.getConfig(StickerConfig.categoryId02));
        applyRcConfig(NotifyConfig.getConfig(StickerConfig.categoryId07));
        // These three categories go straight to LockScreenGuidePrefs, the same methods that
        // subsystemConfigCallbackA, B and C call, but here without the empty-text check the
        // listeners make.
        LockScreenGuidePrefs.applyNotifyConfig(NotifyConfig.getConfig(StickerConfig.categoryId08));
        LockScreenGuidePrefs.applyExitConfig(NotifyConfig.getConfig(StickerConfig.categoryId09));
        LockScreenGuidePrefs.applyTableConfig(NotifyConfig.getConfig(StickerConfig.categoryId10));
        String floatNotifyConfig = NotifyConfig.getConfig(StickerConfig.categoryId12);
        FloatNotifyManager.getInstance().applyConfig(floatNotifyConfig);
        applyAlarmConfig(NotifyConfig.getConfig(StickerConfig.categoryId13));
        applyMainBannerConfig(NotifyConfig.getConfig(StickerConfig.categoryId14));
        applyTriggerMaxShowConfig(NotifyConfig.getConfig(StickerConfig.categoryId15));
        applyFloatSearchConfig(NotifyConfig.getConfig(StickerConfig.categoryId16));
        applySearchConfig(NotifyConfig.getConfig(StickerConfig.categoryId17));
        PosterDownloadConfig.applyRemoteConfig(NotifyConfig.getConfig(StickerConfig.categoryId18));
        applyCsConfig(NotifyConfig.getConfig(StickerConfig.categoryId19));
        applyIpAdConfig(NotifyConfig.getConfig(StickerConfig.categoryId24));
        SaveAdConfig.parseConfig(NotifyConfig.getConfig(StickerConfig.categoryId26));
        applyBlurredPicConfig(NotifyConfig.getConfig(StickerConfig.categoryId23));
        FilterAdConfig.loadConfig(NotifyConfig.getConfig(StickerConfig.categoryId27));
        applyCallerAdConfig(NotifyConfig.getConfig(StickerConfig.categoryId22));
        // This runs after applyCallerAdConfig so that CallerAdConfig.setSwitchAndLimit gets the
        // caller-ad values just stored, not the earlier ones.
        scheduleCallerAd();
    }

    // ===================== 锁屏配置 =====================

    private static NotifyConfig.ConfigListener lsConfigCallback = new NotifyConfig.ConfigListener() {
        @Override
        public void onConfigChanged(String cid, String result) {
            // A pushed update takes the same path as the cached read in applyCachedConfigs, so
            // both sources write identical keys.
            applyLsConfig(result);
        }
    };

    /**
     * Stores the lock screen and swipe settings for both user groups, then re-registers the
     * charging and swipe tasks so they pick up the new switches.
     */
    private static void applyLsConfig(String result) {
        if (TextUtils.isEmpty(result)) return;
        SharedPreferences.Editor editor = dataCallbackPrefs.edit();
        try {
            JSONObject json = new JSONObject(result);
            boolean lockScreenEnable = json.optBoolean("ls_switch");
            boolean lockScreenOrganicEnable = json.optBoolean("org_ls_switch");
            boolean lockScreenLabelEnable = json.optBoolean("ls_label_switch", true);
            boolean lockScreenLabelOrganicEnable = json.optBoolean("org_ls_label_switch", true);
            // Example: {"ls_switch":true,"ptt":-1} stores def_ls_switch true and def_org_ls_switch
            // false, since optBoolean gives false for an absent key. Both label switches become
            // true. lscdodtptt keeps its earlier value because the negative ptt fails the check
            // below.
            long lockScreenCdODTPTT = json.optLong("ptt", 6);
            boolean swipeEnable = json.optBoolean("swipe_switch");
            boolean swipeOrganicEnable = json.optBoolean("swipe_org_switch");
            long swipeProtectedTime = json.optLong("swipe_ptt", 6);

            // The two main switches are stored under def_-prefixed keys, which isLsEnabled reads,
            // while the label switches keep their JSON names.
            editor.putBoolean("def_ls_switch", lockScreenEnable);
            editor.putBoolean("def_org_ls_switch", lockScreenOrganicEnable);
            editor.putBoolean("ls_label_switch", lockScreenLabelEnable);
            editor.putBoolean("org_ls_label_switch", lockScreenLabelOrganicEnable);
            // A negative protection time is ignored, so the previous value, or the getter default
            // of 6, stays.
            if (lockScreenCdODTPTT >= 0) {
                editor.putLong("lscdodtptt", lockScreenCdODTPTT);
            }
            editor.putBoolean("swipe_switch", swipeEnable);
            editor.putBoolean("organic_swipe_switch", swipeOrganicEnable);
            if (swipeProtectedTime >= 0) {
                editor.putLong("swipe_protected_time", swipeProtectedTime);
            }
            // apply() updates the in-memory preferences at once, so the tasks registered next
            // already read these new values even before the disk write finishes.
            editor.apply();
            PopCollageApplication.getInstance().registerChargingTask();
            PopCollageApplication.getInstance().registerSwipeTask();
        } catch (JSONException e) {
            // 解析失败不影响数据
        }
    }

    /** 锁屏开关是否开启 */
    public static boolean isLsEnabled(boolean organic) {
        // Organic users read the org key. Both keys default to false until a config has been
        // stored.
        return organic ? dataCallbackPrefs.getBoolean("def_org_ls_switch", false)
                : dataCallbackPrefs.getBoolean("def_ls_switch", false);
    }

    public static boolean isLsLabelEnabled(boolean organic) {
        return organic ? dataCallbackPrefs.getBoolean("org_ls_label_switch", true)
                : dataCallbackPrefs.getBoolean("ls_label_switch", true);
    }

    /** 锁屏保护时间 */
    public static long getLsProtectedTime() {
        // The default of 6 matches the fallback applyLsConfig uses when ptt is absent.
        return dataCallbackPrefs.getLong("lscdodtptt", 6L);
    }

    /** 滑动开关是否开启 */
    public static boolean isSwipeEnabled(boolean organic) {
        return organic ? dataCallbackPrefs.getBoolean("organic_swipe_switch", false)
                : dataCallbackPrefs.getBoolean("swipe_switch", false);
    }

    /** 滑动保护时间 */
    public static long getSwipeProtectedTime() {
        return dataCallbackPrefs.getLong("swipe_protected_time", 6L);
    }

    // ===================== 外部广告配置 =====================

    private static NotifyConfig.ConfigListener outerAdsConfigCallback = new NotifyConfig.ConfigListener() {
        @Override
        public void onConfigChanged(String cid, String result) {
            applyOuterAdsConfig(result);
        }
    };

    private static void applyOuterAdsConfig(String result) {
        if (!TextUtils.isEmpty(result)) {
            // The non-empty string is handed unchanged to d.tw().cl, and nothing is stored in the
            // preferences.
            d.tw().cl(result);
        }
    }

    private static NotifyConfig.ConfigListener enterAdConfigCallback = new NotifyConfig.ConfigListener() {
        @Override
        public void onConfigChanged(String cid, String result) {
            applyEnterAdConfig(result);
        }
    };

    /**
     * Stores the entry ad settings for both user groups. When a key is absent, the switches
     * default to true, the show limits to 999 and the intervals to 30. The protection time
     * defaults to 0 for non-organic and 6 for organic users, matching the getters below.
     */
    private static void applyEnterAdConfig(String result) {
        if (!TextUtils.isEmpty(result)){
            Logger.d("IDataCbMgr", "parseEnterAd : " + result);
            SharedPreferences.Editor editor = dataCallbackPrefs.edit();
            try {
                JSONObject json = new JSONObject(result);
                editor.putBoolean("en_switch", json.optBoolean("en_switch",true));
                editor.putBoolean("en_org_switch", json.optBoolean("en_org_switch",true));
                int enShowLimit = json.optInt("en_show_limit", 999);
                // Negative numbers are skipped so the earlier value survives. For example,
                // en_show_limit -1 leaves the previous limit, or 999 if none was stored.
                if (enShowLimit >= 0) {
                    editor.putInt("en_show_limit", enShowLimit);
                }
                int enOrgShowLimit = json.optInt("en_org_show_limit", 999);
                if (enOrgShowLimit >= 0) {
                    editor.putInt("en_org_show_limit", enOrgShowLimit);
                }

                int enProTime = json.optInt("en_pro_time", 0);
                if (enProTime >= 0) {
                    editor.putInt("en_pro_time", enProTime);
                }
                int enOrgProTime = json.optInt("en_org_pro_time", 6);
                if (enOrgProTime >= 0) {
                    editor.putInt("en_org_pro_time", enOrgProTime);
                }
                int enIntervalMinute = json.optInt("en_interval_minute", 30);
                if (enIntervalMinute >= 0) {
                    editor.putInt("en_interval_minute", enIntervalMinute);
                }

                int enOrgIntervalMinute = json.optInt("en_org_interval_minute", 30);
                if (enOrgIntervalMinute >= 0) {
                    editor.putInt("en_org_interval_minute", enOrgIntervalMinute);
                }
                editor.apply();
            } catch (JSONException e) {
                //ignore
            }
        }
    }

    public static boolean isEnterAdEnabled(boolean organic) {
        return organic ? dataCallbackPrefs.getBoolean("en_org_switch", true)
                : dataCallbackPrefs.getBoolean("en_switch", true);
    }

    public static int getEnterAdProTime(boolean organic) {
        // The defaults differ by group on purpose to match applyEnterAdConfig: 6 for organic, 0
        // otherwise.
        return organic ? dataCallbackPrefs.getInt("en_org_pro_time", 6)
                : dataCallbackPrefs.getInt("en_pro_time", 0);

    }

    public static int getEnterAdShowLimit(boolean organic) {
         return organic ? dataCallbackPrefs.getInt("en_org_show_limit", 999)
                : dataCallbackPrefs.getInt("en_show_limit", 999);

    }

    public static int getEnterAdIntervalMinute(boolean organic) {
        return organic ? dataCallbackPrefs.getInt("en_org_interval_minute", 30)
                : dataCallbackPrefs.getInt("en_interval_minute", 30);

    }

    private static NotifyConfig.ConfigListener rcConfigCallback = new NotifyConfig.ConfigListener() {
        @Override
        public void onConfigChanged(String cid, String result) {
            applyRcConfig(result);
        }
    };

    /**
     * Each key is committed with its own apply(). The optX reads cannot throw, so only a malformed
     * string, caught at the constructor, stops the writes, and then none of them happen.
     */
    private static void applyRcConfig(String result) {
        if (TextUtils.isEmpty(result)) return;
        try {
            JSONObject json = new JSONObject(result);
            //自然量用户配置
            dataCallbackPrefs.edit().putBoolean("rc_sw", json.optBoolean("rc_sw", false)).apply();
            //最大展示次数
            dataCallbackPrefs.edit().putInt("rc_max_show", json.optInt("rc_max_show", 3)).apply();
            //非自然量配置,默认不展示
            dataCallbackPrefs.edit().putBoolean("rc_no_sw", json.optBoolean("rc_no_sw", false)).apply();
        } catch (JSONException e) {
            //ignore
        }
    }

    public static int getRcMaxShow() {
        return dataCallbackPrefs.getInt("rc_max_show", 3);
    }

    /**
     * Organic status is read at call time, so the answer follows AppPrefs even if it changed after
     * the config was stored. rc_max_show has one value shared by both groups.
     */
    public static boolean isRcEnabled() {
        return AppPrefs.isOrganicUser()?
                dataCallbackPrefs.getBoolean("rc_sw", false)
                        :
                dataCallbackPrefs.getBoolean("rc_no_sw", false);
    }

    // ===================== 子系统配置 =====================

    private static NotifyConfig.ConfigListener subsystemConfigCallbackA = new NotifyConfig.ConfigListener() {
        @Override
        public void onConfigChanged(String cid, String result) {
            // Empty pushes are dropped, so LockScreenGuidePrefs keeps its prior settings.
            if (!TextUtils.isEmpty(result)) {
                LockScreenGuidePrefs.applyNotifyConfig(result);
            }
        }
    };

    private static NotifyConfig.ConfigListener subsystemConfigCallbackB = new NotifyConfig.ConfigListener() {
        @Override
        public void onConfigChanged(String cid, String result) {
            if (!TextUtils.isEmpty(result)) {
                LockScreenGuidePrefs.applyExitConfig(result);
            }
        }
    };

    private static NotifyConfig.ConfigListener subsystemConfigCallbackC = new NotifyConfig.ConfigListener() {
        @Override
        public void onConfigChanged(String cid, String result) {
            if (!TextUtils.isEmpty(result)) {
                LockScreenGuidePrefs.applyTableConfig(result);
            }
        }
    };

    // ===================== 主广告配置 =====================

    private static NotifyConfig.ConfigListener mainAdConfigCallback = new NotifyConfig.ConfigListener() {
        @Override
        public void onConfigChanged(String cid, String result) {
            if (TextUtils.isEmpty(result)) return;
            try {
                JSONObject json = new JSONObject(result);
                SharedPreferences.Editor editor =
                        dataCallbackPrefs.edit();
                if (json.has("main_ad_switch_org")) {
                    editor.putBoolean("main_ad_switch_org",
                            json.optBoolean("main_ad_switch_org"));
                }
                if (json.has("main_ad_switch")) {
                    editor.putBoolean("main_ad_switch",
                            json.optBoolean("main_ad_switch"));
                }
                if (json.has("order_pkg")) {
                    JSONArray orderPkgArray =
                            json.optJSONArray("order_pkg");
                    if (orderPkgArray != null
                            && orderPkgArray.length() > 0) {
                        AppPrefs.setMainRecOrder(0);
                        editor.putString("order_pkg",
                                orderPkgArray.toString());
                    }
                }
                if (json.has("main_ad_pro_org")) {
                    int proOrg = json.optInt("main_ad_pro_org");
                    if (proOrg >= 0) {
                        editor.putInt("main_ad_pro_org", proOrg);
                    }
                }
                if (json.has("main_ad_pro")) {
                    int ad = json.optInt("main_ad_pro");
                    if (ad >= 0) {
                        editor.putInt("main_ad_pro", ad);
                    }
                }
                editor.apply();
            } catch (JSONException e) {
                // ignore
            }
        }
    };

    private static NotifyConfig.ConfigListener filterAdConfigCallback = new NotifyConfig.ConfigListener() {
        @Override
        public void onConfigChanged(String cid, String result) {
            FilterAdConfig.loadConfig(result);
        }
    };

    // ===================== 浮动通知配置 =====================

    private static NotifyConfig.ConfigListener floatNotifyConfigCallback = new NotifyConfig.ConfigListener() {
        @Override
        public void onConfigChanged(String cid, String result) {
            // Empty pushes are ignored. FloatNotifyManager parses the text itself.
            if (!TextUtils.isEmpty(result)) {
                FloatNotifyManager.getInstance().applyConfig(result);
            }
        }
    };

    // ===================== 闹铃配置 =====================

    private static NotifyConfig.ConfigListener alarmConfigCallback = new NotifyConfig.ConfigListener() {
        @Override
        public void onConfigChanged(String cid, String result) {
            if (!TextUtils.isEmpty(result)) {
                applyAlarmConfig(result);
            }
        }
    };

    /**
     * Absent keys fall back to switch false, interval 1 and count 5, the same defaults the getters
     * below use. Malformed text is printed and nothing is stored.
     */
    public static void applyAlarmConfig(String result) {
        if (TextUtils.isEmpty(result)) return;
        try {
            JSONObject json = new JSONObject(result);
            dataCallbackPrefs.edit()
                    .putBoolean("alarm_switch", json.optBoolean("alarm_switch", false))
                    .putInt("alarm_interval", json.optInt("alarm_interval", 1))
                    .putInt("alarm_count", json.optInt("alarm_count", 5))
                    .apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 闹铃开关是否打开
     * @return true 打开，false 关闭
     */
    public static boolean isAlarmEnabled() {
        return dataCallbackPrefs.getBoolean("alarm_switch", false);
    }

    /**
     * 闹铃间隔
     * @return 间隔时间
     */
    public static int getAlarmInterval() {
        return dataCallbackPrefs.getInt("alarm_interval", 1);
    }

    /**
     * 闹铃最大次数
     * @return 闹铃最大响铃次数
     */
    public static int getAlarmCount(){
        return dataCallbackPrefs.getInt("alarm_count", 5);
    }

    // ===================== 主页横幅配置 =====================

    private static String mainBannerSwitchKey = "main_banner_switch";
    private static String mainBannerOrgSwitchKey = "main_banner_organ_switch";

    private static NotifyConfig.ConfigListener mainBannerConfigCallback = new NotifyConfig.ConfigListener() {
        @Override
        public void onConfigChanged(String cid, String result) {
            applyMainBannerConfig(result);
        }
    };

    public static void applyMainBannerConfig(String result) {
        if (TextUtils.isEmpty(result)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(result);
            SharedPreferences.Editor edit = dataCallbackPrefs.edit();
            // getBoolean throws when either key is missing or is not a boolean, and the editor is
            // then never applied. For example, {"mb_sw":false} alone changes nothing, and both
            // getters keep returning their default of true.
            edit.putBoolean(mainBannerSwitchKey, jsonObject.getBoolean("mb_sw"));
            edit.putBoolean(mainBannerOrgSwitchKey, jsonObject.getBoolean("mb_orgn_sw"));
            edit.apply();
        } catch (JSONException e) {
            //ignore
        }
    }

    public static boolean isMainBannerEnabled() {
        return dataCallbackPrefs.getBoolean(mainBannerSwitchKey, true);
    }

    public static boolean isMainBannerOrgEnabled() {
        return dataCallbackPrefs.getBoolean(mainBannerOrgSwitchKey, true);
    }

    // ===================== 触发每日最大展示次数配置 =====================

    private static String triggerMaxShowKey = "trigger_max_show_num_per_day";

    private static NotifyConfig.ConfigListener triggerMaxShowCallback = new NotifyConfig.ConfigListener() {
        @Override
        public void onConfigChanged(String cid, String result) {
            applyTriggerMaxShowConfig(result);
        }
    };

    public static void applyTriggerMaxShowConfig(String result) {
        if (TextUtils.isEmpty(result)) return;
        try {
            JSONObject jsonObject = new JSONObject(result);
            // getInt throws when the key is missing, which leaves the stored value untouched.
            // Negative values are clamped, so -3 is stored as 0.
            int trigger_max_show_num_per_day = jsonObject.getInt("trigger_max_show_num_per_day");
            if (trigger_max_show_num_per_day < 0) {
                trigger_max_show_num_per_day = 0;
            }
            dataCallbackPrefs.edit().putInt(triggerMaxShowKey, trigger_max_show_num_per_day).apply();
        } catch (JSONException e) {
            //ignore
        }
    }

    // ===================== 悬浮搜索配置 =====================

    private static NotifyConfig.ConfigListener floatSearchConfigCallback = new NotifyConfig.ConfigListener() {
        @Override
        public void onConfigChanged(String cid, String result) {
            if (!TextUtils.isEmpty(result)) {
                applyFloatSearchConfig(result);
            }
        }
    };

    /**
     * 解析悬浮搜索配置
     * @param result 配置 json
     */
    public static void applyFloatSearchConfig(String result) {
        if (TextUtils.isEmpty(result)) return;
        try {
            JSONObject json = new JSONObject(result);
            // Both user groups' values are stored side by side under floatsearch-prefixed keys.
            // nuptime has one value for both groups and defaults to 12.
            dataCallbackPrefs.edit()
                    .putBoolean("floatsearchorg_setitem", json.optBoolean("org_setitem", false))
                    .putBoolean("floatsearchorg_fswitch", json.optBoolean("org_fswitch", false))
                    .putBoolean("floatsearchsetitem", json.optBoolean("setitem", false))
                    .putBoolean("floatsearchfswitch", json.optBoolean("fswitch", false))
                    .putInt("floatsearchnuptime", json.optInt("nuptime", 12))
                    .apply();
            // Runs after apply(), so the delayed push reads the values just written.
            pushFloatSearchState();
        } catch (JSONException e) {
            //ignore
        }
    }

    /**
     * Builds {"floatsearch":{"setitem":...,"fswitch":...,"nuptime":...}} from stored values and
     * passes it to SearchSdk after the delay from AppListUtils.getPostDelay(). The values and the
     * organic status are read when the Runnable runs, not when it is posted, so the latest stored
     * settings are the ones sent.
     */
    public static void pushFloatSearchState(){
        PopCollageApplication.postDelayed(new Runnable() {
            @Override
            public void run() {
                JSONObject mainObj = new JSONObject();
                JSONObject objFloatSearch = new JSONObject();
                try{
                    // Organic users get the org_-derived keys and everyone else the plain ones.
                    // Each switch falls back to false when nothing is stored.
                    if(AppPrefs.isOrganicUser()){
                        objFloatSearch.put("setitem", dataCallbackPrefs.getBoolean(
                                "floatsearchorg_setitem",false));
                        objFloatSearch.put("fswitch", dataCallbackPrefs.getBoolean(
                                "floatsearchorg_fswitch",false));
                    } else { //非自然量
                        objFloatSearch.put("setitem", dataCallbackPrefs.getBoolean(
                                "floatsearchsetitem",false));
                        objFloatSearch.put("fswitch", dataCallbackPrefs.getBoolean(
                                "floatsearchfswitch",false));
                    }
                    objFloatSearch.put("nuptime", dataCallbackPrefs.getInt(
                            "floatsearchnuptime",12));
                    mainObj.put("floatsearch", objFloatSearch);
                    SearchSdk.setFloatSearchConfig(PopCollageApplication.getInstance(),mainObj.toString());
                } catch (JSONException e){
                    //ignore
                }
            }
        }, AppListUtils.getPostDelay());
    }

    // ===================== 搜索页配置 =====================

    private static NotifyConfig.ConfigListener searchConfigCallback = new NotifyConfig.ConfigListener() {
        @Override
        public void onConfigChanged(String cid, String result) {
            if (!TextUtils.isEmpty(result)) {
                applySearchConfig(result);
            }
        }
    };

    /**
     * 解析搜索页配置
     * @param result 配置字符串
     */
    public static void applySearchConfig(String result) {
        // The same config string is passed to both SearchSdk calls.
        if (!TextUtils.isEmpty(result)) {
            SearchSdk.setSearchPageConfig(PopCollageApplication.getInstance(), result);
            SearchSdk.setSearchAdConfig(PopCollageApplication.getInstance(), result);
        }
    }

    // ===================== 海报下载配置 =====================

    private static NotifyConfig.ConfigListener posterDownConfigCallback = new NotifyConfig.ConfigListener() {
        @Override
        public void onConfigChanged(String cid, String result) {
            if (!TextUtils.isEmpty(result)) {
                PosterDownloadConfig.applyRemoteConfig(result);
            }
        }
    };

    // ===================== cs 配置 =====================

    private static String csSwitchKey = "cs_switch"; // 开关
    private static String csIntervalKey = "cs_interval"; // 间隔
    private static String csThresholdKey = "cs_threshold"; // 阈值

    private static NotifyConfig.ConfigListener csConfigCallback = new NotifyConfig.ConfigListener() {
        @Override
        public void onConfigChanged(String cid, String result) {
            if (!TextUtils.isEmpty(result)) {
                applyCsConfig(result);
            }
        }
    };

    /**
     * Only keys present in the JSON are written. The interval must be positive and the threshold
     * non-negative, so cs_interval 0 is skipped while cs_threshold 0 is stored. A value of the
     * wrong type makes getBoolean or getInt throw, and then the whole update, including keys
     * already put, is dropped.
     */
    public static void applyCsConfig(String result) {
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                SharedPreferences.Editor edit = dataCallbackPrefs.edit();
                if (jsonObject.has(csSwitchKey)) {
                    edit.putBoolean(csSwitchKey, jsonObject.getBoolean(csSwitchKey));
                }
                if (jsonObject.has(csIntervalKey)) {
                    int interval = jsonObject.getInt(csIntervalKey);
                    if (interval > 0) {
                        edit.putInt(csIntervalKey, interval);
                    }
                }
                if (jsonObject.has(csThresholdKey)) {
                    int threshold = jsonObject.getInt(csThresholdKey);
                    if (threshold >= 0) {
                        edit.putInt(csThresholdKey, threshold);
                    }
                }
                edit.apply();
            } catch (JSONException e) {
                // ignore
            }
        }
    }

    /**
     * Local UI state kept in the same preferences file. None of the config parsers here write this
     * key.
     */
    public static void setLockscreenExitItemChecked(boolean checked) {
        dataCallbackPrefs.edit()
                .putBoolean("lockscreen_checkbox_exititem_key", checked)
                .apply();
    }

    public static boolean isLockscreenExitItemChecked() {
        // Defaults to checked when it has never been set.
        return dataCallbackPrefs.getBoolean("lockscreen_checkbox_exititem_key", true);
    }

    public static void setOpenedLockscreenFromExitCheckbox(boolean opened) {
        dataCallbackPrefs.edit()
                .putBoolean("opened_lockscreen_from_exit_checkbox", opened)
                .apply();
    }

    public static boolean isOpenedLockscreenFromExitCheckbox() {
        // Stays false until setOpenedLockscreenFromExitCheckbox(true) is called.
        return dataCallbackPrefs.getBoolean("opened_lockscreen_from_exit_checkbox", false);
    }

    // ===================== IP广告配置 =====================

    private static NotifyConfig.ConfigListener ipAdConfigCallback = new NotifyConfig.ConfigListener() {
        @Override
        public void onConfigChanged(String cid, String result) {
            if (!TextUtils.isEmpty(result)) {
                applyIpAdConfig(result);
            }
        }
    };

    /**
     * Both switches default to true when absent. Malformed text leaves the earlier values.
     */
    private static void applyIpAdConfig(String result) {
        if (TextUtils.isEmpty(result)) return;
        try {
            JSONObject json = new JSONObject(result);
            dataCallbackPrefs.edit()
                    .putBoolean("ip_ad_switch", json.optBoolean("ip_ad_switch", true))
                    .putBoolean("ip_ad_org_switch", json.optBoolean("ip_ad_org_switch", true))
                    .apply();
        } catch (JSONException e) {
            // ignore
        }
    }

    // ===================== 保存广告配置 =====================

    private static NotifyConfig.ConfigListener saveAdConfigCallback = new NotifyConfig.ConfigListener() {
        @Override
        public void onConfigChanged(String cid, String result) {
            if (!TextUtils.isEmpty(result)) {
                SaveAdConfig.parseConfig(result);
            }
        }
    };

    // ===================== 模糊图方案配置 =====================

    private static NotifyConfig.ConfigListener blurredPicConfigCallback = new NotifyConfig.ConfigListener() {
        @Override
        public void onConfigChanged(String cid, String result) {
            if (!TextUtils.isEmpty(result)) {
                applyBlurredPicConfig(result);
            }
        }
    };

    private static void applyBlurredPicConfig(String result) {
        if (TextUtils.isEmpty(result)) return;
        try {
            JSONObject json = new JSONObject(result);
            SharedPreferences.Editor editor = dataCallbackPrefs.edit();
            // All four switches default to true when absent, matching isBlurredEnabled and
            // isBlurredAdEnabled.
            editor.putBoolean("bl_switch", json.optBoolean("bl_switch", true))
                .putBoolean("bl_org_switch", json.optBoolean("bl_org_switch", true))
                .putBoolean("bl_ad_switch", json.optBoolean("bl_ad_switch", true))
                .putBoolean("bl_org_ad_switch", json.optBoolean("bl_org_ad_switch", true));
            JSONArray picUrls = json.optJSONArray("bl_pic_url");
            // The URL list is overwritten only when bl_pic_url holds an array, so an update
            // without it keeps the earlier list.
            if (picUrls != null) {
                editor.putString("bl_pic_url", picUrls.toString());
            }
            editor.apply();

            // Runs after apply(), so the restart sees the new switches and URLs in memory.
            BlurredPicManager.getInstance().restart();
        } catch (JSONException e) {
            // ignore
        }
    }

    /** 模糊图总开关是否开启（自然量 / 非自然量） */
    public static boolean isBlurredEnabled(boolean organic) {
        return organic ? dataCallbackPrefs.getBoolean("bl_org_switch", true)
                : dataCallbackPrefs.getBoolean("bl_switch", true);
    }

    /** 模糊图广告开关是否开启（自然量 / 非自然量） */
    public static boolean isBlurredAdEnabled(boolean organic) {
        return organic ? dataCallbackPrefs.getBoolean("bl_org_ad_switch", true)
                : dataCallbackPrefs.getBoolean("bl_ad_switch", true);
    }

    /** 获取模糊图方案 URL 列表 */
    public static ArrayList<String> getBlurredPicUrls() {
        // Returns an empty list when nothing is stored or the stored text fails to parse. Elements
        // are read with optString in array order.
        ArrayList<String> urls = new ArrayList<>();
        try {
            String json = dataCallbackPrefs.getString("bl_pic_url", "");
            if (!TextUtils.isEmpty(json)) {
                JSONArray arr = new JSONArray(json);
                if (arr != null) {
                    for (int i = 0; i < arr.length(); i++) {
                        urls.add(arr.optString(i));
                    }
                }
            }
        } catch (JSONException e) {
            // ignore
        }
        return urls;
    }

    // ===================== 来电广告配置 =====================

    private static NotifyConfig.ConfigListener callerAdConfigCallback = new NotifyConfig.ConfigListener() {
        @Override
        public void onConfigChanged(String cid, String result) {
            if (!TextUtils.isEmpty(result)) {
                applyCallerAdConfig(result);
                // This is rescheduled only after the new caller-ad values are stored, so
                // CallerAdConfig.setSwitchAndLimit never sees half-applied settings.
                scheduleCallerAd();
            }
        }
    };

    public static void applyCallerAdConfig(String result) {
        if (TextUtils.isEmpty(result)) return;
        try {
            JSONObject json = new JSONObject(result);
            SharedPreferences.Editor editor = dataCallbackPrefs.edit();

            // The organic and notorganic blocks are optional and independent. Inside each block,
            // switch defaults to false and limit_times to 10.
            if (json.has("organic")) {
                // If a block exists but is not an object, getJSONObject throws and neither block
                // is stored. For example, {"organic":{"switch":true},"notorganic":1} changes
                // nothing.
                JSONObject organic = json.getJSONObject("organic");
                boolean enable = organic.optBoolean("switch", false);
                int limitTimes = organic.optInt("limit_times", 10);
                editor.putBoolean("callerad_switch_organic", enable);
                editor.putInt("callerad_limit_times_organic", limitTimes);
            }

            if (json.has("notorganic")) {
                JSONObject notorganic = json.getJSONObject("notorganic");
                boolean enable = notorganic.optBoolean("switch", false);
                int limitTimes = notorganic.optInt("limit_times", 10);
                editor.putBoolean("callerad_switch_notorganic", enable);
                editor.putInt("callerad_limit_times_notorganic", limitTimes);
            }

            editor.apply();
        } catch (JSONException e) {
            // ignore
        }
    }

    private static int getCallerAdLimitTimes(String type) {
        // type is organic or notorganic, matching the suffixes written by applyCallerAdConfig. The
        // value 10 is returned before any config arrives.
        String key = "callerad_limit_times_" + type;
        return dataCallbackPrefs.getInt(key, 10);
    }

    /** 开关打开返回 1，否则返回 2 */
    private static int getCallerAdSwitch(String type) {
        String key = "callerad_switch_" + type;
        // With no stored config, the false default maps to 2.
        return dataCallbackPrefs.getBoolean(key, false) ? 1 : 2;
    }

    public static void scheduleCallerAd() {
        // Only the current user type's pair is sent. For example, an organic user with switch true
        // and limit_times 4 gives setSwitchAndLimit(1, 4). A change in organic status takes effect
        // only on the next call from applyCachedConfigs or the caller-ad listener.
        String organicType = AppPrefs.isOrganicUser() ? "organic" : "notorganic";
        CallerAdConfig.setSwitchAndLimit(getCallerAdSwitch(organicType), getCallerAdLimitTimes(organicType));
    }
}
