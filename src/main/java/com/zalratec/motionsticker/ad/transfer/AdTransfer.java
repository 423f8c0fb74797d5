/*
 * Stores per-placement Facebook ad id overrides and transfer target details in the "ad_trans_sp"
 * preferences, driven by remote config under StickerConfig.categoryId05. registerListeners
 * subscribes to changes, applies the current config once on a pool thread, and counts resumed
 * activities. applyConfig parses the JSON through TransferConfig. When the target package is this
 * app, it undoes any earlier transfer; otherwise it checks and stores the other package's ids. A
 * transfer applied after a live change arms a persisted terminator flag, and the process is then
 * killed once no activity is in the foreground. getFbId feeds AdPlacementConfig, falling back to
 * built-in ids when nothing is stored.
 */
package com.zalratec.motionsticker.ad.transfer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Process;
import android.text.TextUtils;

import com.daldato.library.notify.NotifyConfig;
import com.daldato.library.notify.network.ThreadPool;
import com.daldato.lockscreen.ChargingManager;
import com.zalratec.motionsticker.PopCollageApplication;
import com.zalratec.motionsticker.StickerConfig;
import com.zalratec.motionsticker.utils.EventLogger;
import com.zalratec.motionsticker.utils.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 流量转移模块
 *
 */

public class AdTransfer {

    /**
     * 是否收到过广告流量转移配置的标记
     */
    private static final String KEY_CONFIG_CHANGE = "config_change";
    /**
     * 是否需要终止进程的标记
     */
    private static final String KEY_TERMINATOR = "terminator";
    /**
     * Saved by applyOtherConfig and blanked by applySelfConfig when a transfer is undone; readable
     * through the public getters below.
     */
    private static final String KEY_TRANS_TARGET = "trans_target";
    private static final String KEY_TRANS_APP = "trans_app";
    private static final String KEY_TRANS_VC = "trans_vc";
    private static final String KEY_TRANS_VN = "trans_vn";
    private static final String KEY_TRANS_SIGN = "trans_sign";
    private static final String KEY_SCREEN_FBID = "screen_fbid";
    private static final String KEY_SCREEN_STRATEGY = "screen_strategy";
    /**
     * Per-placement preference key is this prefix plus the placement id, e.g. sid 111016 is stored
     * under "fbid_111016".
     */
    private static final String PRE_FB_ID = "fbid_";
    /**
     * Built-in ids used when no override is stored. The key set also defines which placements are
     * cleared on reversal, and how many a foreign config must cover.
     */
    private static final Map<Integer, String> fbIdByPlacement;

    static {
        fbIdByPlacement = new HashMap<>();
        fbIdByPlacement.put(StickerConfig.codeId02, "YOUR_FACEBOOK_APP_ID_PLACEMENT_ID_1");

        fbIdByPlacement.put(StickerConfig.codeId03, "YOUR_FACEBOOK_APP_ID_PLACEMENT_ID_2");
        fbIdByPlacement.put(StickerConfig.codeId06, "YOUR_FACEBOOK_APP_ID_PLACEMENT_ID_3");

        fbIdByPlacement.put(StickerConfig.codeId08, "YOUR_FACEBOOK_APP_ID_PLACEMENT_ID_4");

        fbIdByPlacement.put(StickerConfig.codeId10, "YOUR_FACEBOOK_APP_ID_PLACEMENT_ID_5");

        fbIdByPlacement.put(StickerConfig.codeId04, "YOUR_FACEBOOK_APP_ID_PLACEMENT_ID_6");
        fbIdByPlacement.put(StickerConfig.codeId16, "YOUR_FACEBOOK_APP_ID_PLACEMENT_ID_7");
        fbIdByPlacement.put(StickerConfig.codeId17, "YOUR_FACEBOOK_APP_ID_PLACEMENT_ID_8");
        fbIdByPlacement.put(StickerConfig.codeId18, "YOUR_FACEBOOK_APP_ID_PLACEMENT_ID_9");
        fbIdByPlacement.put(StickerConfig.codeId19, "YOUR_FACEBOOK_APP_ID_PLACEMENT_ID_10");
        fbIdByPlacement.put(StickerConfig.codeId20, "YOUR_FACEBOOK_APP_ID_PLACEMENT_ID_11");
        fbIdByPlacement.put(StickerConfig.codeId29, "YOUR_FACEBOOK_APP_ID_PLACEMENT_ID_12");
        fbIdByPlacement.put(StickerConfig.codeId30, "YOUR_FACEBOOK_APP_ID_PLACEMENT_ID_13");
        fbIdByPlacement.put(StickerConfig.codeId31, "YOUR_FACEBOOK_APP_ID_PLACEMENT_ID_14");
        fbIdByPlacement.put(StickerConfig.codeId24, "YOUR_FACEBOOK_APP_ID_PLACEMENT_ID_15");
    }

    /**
     * Created lazily under the class lock in getInstance; prefs is cached by getPrefs without
     * locking.
     */
    private static AdTransfer instance;
    private static SharedPreferences prefs;
    /**
     * Event tags and error codes passed to EventLogger by reportError and reportSuccess.
     */
    final String errorTag = "adtranse";
    final String successTag = "adtranss";
    final int errCodeCountMismatch = 1;
    final int errCodeFbIdConflict = 2;
    final int errCodeInvalidFbId = 3;
    /**
     * Net count of resumed minus paused activities; it exists only after registerListeners runs,
     * so the lifecycle callbacks depend on that call having happened.
     */
    private AtomicInteger resumedCount;

    private AdTransfer() {
    }

    public static synchronized AdTransfer getInstance() {
        if (instance == null) {
            instance = new AdTransfer();
        }

        return instance;
    }

    /**
     * Each call replaces resumedCount and adds another listener and lifecycle callback, so it is
     * meant to run once at startup.
     */
    public void registerListeners() {
        resumedCount = new AtomicInteger(0);
        NotifyConfig.registerListener(StickerConfig.categoryId05, new NotifyConfig.ConfigListener() {
            @Override
            public void onConfigChanged(String key, String value) {
                // Uses the same monitor as the synchronized applyConfig, so setting the change
                // flag and applying it cannot interleave with the startup application. The flag is
                // set first so that reporting and the terminator logic treat this as a live
                // change.
                synchronized (AdTransfer.this) {
                    setConfigChange(true);
                    applyConfig(value);
                }
            }
        });

        // The startup read does not set the change flag, so applying the cached config here sends
        // no reports and never arms the terminator.
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                String json = NotifyConfig.getConfig(StickerConfig.categoryId05);
                applyConfig(json);
            }
        });

        PopCollageApplication.getInstance().registerActivityLifecycleCallbacks(new SimpleActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                resumedCount.incrementAndGet();
            }

            @Override
            public void onActivityPaused(Activity activity) {
                resumedCount.decrementAndGet();
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // The 3000 ms delay lets a following activity resume before the check. The flag is
                // cleared with a synchronous commit before killing, so the restarted process does
                // not kill itself again.
                PopCollageApplication.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (resumedCount.get() <= 0) {
                            if (AdTransfer.getInstance().isTerminator()) {
                                // 有终止标记时结束进程
                                AdTransfer.getInstance().setTerminator(false);
                                Process.killProcess(Process.myPid());
                            }
                        }
                    }
                }, 3000);

            }
        });


    }

    /**
     * Sends a JSON event shaped like {"error": 3}, and only while the change flag is set.
     */
    private void reportError(int error) {
        if (isConfigChange()) {
            //只在收到转移配置之后才汇报
            try {
                JSONObject object = new JSONObject();
                object.put("error", error);
                EventLogger.reportJsonEvent(errorTag, object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void reportSuccess(String newTarget) {
        if (isConfigChange()) {
            EventLogger.reportEvent(successTag, newTarget, 1);
        }
    }

    /**
     * A null parse result or an empty target package changes nothing and leaves the change flag as
     * it was. Otherwise the flag is cleared after either branch, so later reports stay silent
     * until the next live change.
     */
    public synchronized void applyConfig(String json) {
        Context context = PopCollageApplication.getInstance();
        TransferConfig config = TransferConfig.parse(context, json);
        if (config != null) {
            String transPkg = config.appInfo.packageName;
            if (!TextUtils.isEmpty(transPkg)) {
                if (TextUtils.equals(context.getPackageName(), transPkg)) {
                    applySelfConfig(config);
                } else {
                    applyOtherConfig(config);
                }
                // 无论目标是哪个包都重置配置变更标记
                setConfigChange(false);
            }
        }
    }

    /**
     * ntf ends up true only when no transfer target was stored, meaning there is nothing to undo.
     */
    private void applySelfConfig(TransferConfig config) {
        boolean ntf = false;

        // Undo path: the transfer details are blanked and the version code and strategy are set to
        // -1. Blank placement ids make getFbId fall back to the built-in map.
        if (!TextUtils.isEmpty(getTransTarget())) {
            // 说明这是一次流量转移的逆向操作
            saveTransTarget("");
            saveTransApp("");
            saveTransVersionCode(-1);
            saveTransVersionName("");
            saveTransSign("");

            for (Integer placement : fbIdByPlacement.keySet()) {
                // 把所有的设置为空
                saveFbId(placement, "");
            }

            saveScreenFbId("");
            saveScreenStrategy(-1);
            // 有配置变更标记才置为true
            if (isConfigChange()) {
                setTerminator(true);
            }
        } else {
            ntf = true;
        }

        // Only ids with this app's own prefix are stored. Any other id is reported as invalid, and
        // the loop goes on with the rest.
        for (TransferConfig.FbMapping mapping : config.fbMappings) {
            if (mapping.fbId.startsWith("YOUR_FACEBOOK_APP_ID")) {
                saveFbId(mapping.sid, mapping.fbId);
            } else {
                reportError(errCodeInvalidFbId);
            }
        }

        // The screen entry follows the same prefix rule, but ChargingManager is updated at once
        // only when no transfer was undone.
        if (config.screenEntry != null) {
            if (config.screenEntry.fbId.startsWith("YOUR_FACEBOOK_APP_ID")) {
                saveScreenFbId(config.screenEntry.fbId);
                saveScreenStrategy(config.screenEntry.strategy);
                if (ntf) {
                    // 锁屏指定的解决方案在有变化的时候应该立即更新
                    ChargingManager.getInstance(PopCollageApplication.getInstance())
                            .setAdStrategy(getScreenStrategy());
                }
            } else {
                reportError(errCodeInvalidFbId);
            }

        }


        // 未发生过流量转移时重新加载下广告初始化
        if (ntf) {
            // Re-initialises ads only on the path where no earlier transfer existed.
            PopCollageApplication.initAdNetwork();
        }

        // Reports this app's own package as the target, which happens even if some ids were
        // rejected above.
        reportSuccess(PopCollageApplication.getInstance().getPackageName());
    }

    /**
     * Rejects the whole config on the first id carrying this app's prefix, before anything is
     * saved. pCount counts mappings whose sid is a known placement, plus one for a screen entry.
     * For example, with 15 known placements, 14 matching mappings plus a screen entry gives 15 and
     * passes, while 14 without a screen entry fails. Duplicate sids each count.
     */
    private void applyOtherConfig(TransferConfig config) {
        int pCount = 0;

        Set<Integer> placements = fbIdByPlacement.keySet();

        for (TransferConfig.FbMapping mapping : config.fbMappings) {
            if (mapping.fbId.startsWith("YOUR_FACEBOOK_APP_ID")) {
                reportError(errCodeFbIdConflict);
                return;
            } else {
                if (placements.contains(mapping.sid)) {
                    pCount++;
                }
            }
        }

        if (config.screenEntry != null) {
            if (config.screenEntry.fbId.startsWith("YOUR_FACEBOOK_APP_ID")) {
                reportError(errCodeFbIdConflict);
                return;
            } else {
                // 锁屏广告位也计入数量所以+1
                pCount++;
            }
        }

        // 要求本体的广告位数量与当前列表的相同，否则不处理
        if (placements.size() != pCount) {
            reportError(errCodeCountMismatch);
        } else {
            saveTransTarget(config.appInfo.packageName);
            saveTransApp(config.appInfo.appLabel);
            saveTransVersionName(config.appInfo.versionName);
            saveTransVersionCode(config.appInfo.versionCode);
            saveTransSign(config.appInfo.signature);
            // Every mapping is saved, including any whose sid is not in the built-in map.
            for (TransferConfig.FbMapping mapping : config.fbMappings) {
                saveFbId(mapping.sid, mapping.fbId);
            }

            if (config.screenEntry != null) {
                saveScreenFbId(config.screenEntry.fbId);
                saveScreenStrategy(config.screenEntry.strategy);
            }
            // 有配置变更标记才置为true
            if (isConfigChange()) {
                setTerminator(true);
            }
            reportSuccess(config.appInfo.packageName);
        }
    }

    private SharedPreferences getPrefs() {
        if (prefs == null) {
            prefs = PopCollageApplication.getInstance().
                    getSharedPreferences("ad_trans_sp", Context.MODE_PRIVATE);
        }

        return prefs;
    }

    /**
     * A stored non-empty id wins; otherwise the built-in map is used, which yields null for a sid
     * missing from it.
     */
    public String getFbId(int sid) {
        String key = PRE_FB_ID + sid;
        String fbId = getPrefs().getString(key, "");
        if(TextUtils.isEmpty(fbId)) {
            Logger.i("AdTransfer","sid = " + sid + ",cloudy-fbId is null");
            fbId = fbIdByPlacement.get(sid);
        }
        if (TextUtils.isEmpty(fbId)) {
        }

        Logger.i("AdTransfer","sid = " + sid + ",fbId = " + fbId);
        return fbId;
    }

    private void saveFbId(int sid, String fbId) {
        String key = PRE_FB_ID + sid;


        Logger.i("AdTransfer","sid = " + sid + ",set cloudy-fbId = "+ fbId);
        getPrefs().edit().putString(key, fbId).apply();
    }

    private void saveScreenFbId(String fbId) {
        getPrefs().edit().putString(KEY_SCREEN_FBID, fbId).apply();
    }

    /**
     * Falls back to 4 when nothing is stored; the undo path stores -1, which is also passed
     * through fromValue.
     */
    public ChargingManager.AdStrategy getScreenStrategy() {
        int strategy = getPrefs().getInt(KEY_SCREEN_STRATEGY, 4);
        return ChargingManager.AdStrategy.fromValue(strategy);
    }

    private void saveScreenStrategy(int strategy) {
        getPrefs().edit().putInt(KEY_SCREEN_STRATEGY, strategy).apply();
    }

    private void saveTransTarget(String target) {
        getPrefs().edit().putString(KEY_TRANS_TARGET, target).apply();
    }

    public String getTransTarget() {
        return getPrefs().getString(KEY_TRANS_TARGET, "");
    }


    private void saveTransApp(String app) {
        getPrefs().edit().putString(KEY_TRANS_APP, app).apply();
    }

    public String getTransApp() {
        return getPrefs().getString(KEY_TRANS_APP, "");
    }

    private void saveTransVersionCode(int vc) {
        getPrefs().edit().putInt(KEY_TRANS_VC, vc).apply();
    }

    /**
     * Defaults to 0 when never saved, while an undone transfer leaves -1.
     */
    public int getTransVersionCode() {
        return getPrefs().getInt(KEY_TRANS_VC, 0);
    }

    private void saveTransVersionName(String vn) {
        getPrefs().edit().putString(KEY_TRANS_VN, vn).apply();
    }

    public String getTransVersionName() {
        return getPrefs().getString(KEY_TRANS_VN, "");
    }

    private void saveTransSign(String sign) {
        getPrefs().edit().putString(KEY_TRANS_SIGN, sign).apply();
    }

    public String getTransSign() {
        return getPrefs().getString(KEY_TRANS_SIGN, "");
    }

    /**
     * Uses commit rather than the asynchronous apply, so the value is on disk before killProcess
     * can run.
     */
    public void setTerminator(boolean isTerminator) {
        // 立即持久化
        getPrefs().edit().putBoolean(KEY_TERMINATOR, isTerminator).commit();
    }

    public boolean isTerminator() {
        return getPrefs().getBoolean(KEY_TERMINATOR, false);
    }

    /**
     * Read by reportError, reportSuccess and both apply paths, so it must be written synchronously
     * before applyConfig runs.
     */
    public void setConfigChange(boolean isReceived) {
        // 立即持久化
        getPrefs().edit().putBoolean(KEY_CONFIG_CHANGE, isReceived).commit();
    }

    public boolean isConfigChange() {
        return getPrefs().getBoolean(KEY_CONFIG_CHANGE, false);
    }
}
