/*
 * Entry point that validates a SceneConfig and copies its values into static fields that the rest
 * of the scene code reads. init first checks the config and that the ad network singleton exists.
 * It then stores limits and entrance IDs and starts logging, reporting, the thread pool, the CPU
 * monitor, the broadcast receivers and process queries. Next it starts SceneManager and the config
 * data pipe when a key is set. Last, it resets the unlock state after a version upgrade. The
 * getters return only what init stored, so before init they give null, 0 or false. setUserEnabled
 * saves a changed preference and asks SceneManager to re-evaluate.
 */
package com.duapps.scene;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.mobula.reportsdk.ReportSdk;
import com.daldato.core.DxCore;
import com.daldato.library.notify.network.ThreadPool;
import com.duapps.ad.base.DuAdNetwork;
import com.duapps.adunlock.LockedFeature;
import com.duapps.adunlock.UnlockSettings;
import com.duapps.resultcard.EntranceType;
import com.duapps.scene.appinfo.ProcessQuery;
import com.duapps.scene.cpu.CpuMonitor;
import com.duapps.utils.Logger;
import com.zalratec.motionstickerlib.util.Preconditions;

public class SceneSdk {

    /**
     * Application context of the host app; null until init assigns it, and getContext plus the
     * singletons in this package depend on it.
     */
    private static Context appContext;
    private static int cardCount;
    private static int sceneLimit;
    private static int unlockLimit;
    private static boolean featureEnabled;
    private static boolean debugMode;
    private static final boolean DEBUG = Logger.isLogEnabled();
    private static int versionCode;

    /**
     * 初始化场景化SDK 第二版本
     *
     * @param config 配置
     */
    public static boolean init(SceneConfig config) {
        // validate throws on a null context, an empty key, or any zero inner entrance ID or limit,
        // and it does so before any static field is assigned.
        Preconditions.checkNotNull(config);
        config.validate();

        // 记录场景化sdk版本号
        Log.i("internationalization", "场景化结果页SDK 2.5");
        // The ad network must be initialized before this SDK; otherwise init stops here with a
        // RuntimeException.
        if (DuAdNetwork.getInstance() == null) {
            throw new RuntimeException("DxToolBox SDK is not initialize");
        }

        appContext = config.context.getApplicationContext();
        debugMode = config.debugEnabled;
        cardCount = config.cardCountLimit;
        sceneLimit = config.sceneCountLimit;
        unlockLimit = config.unlockCountLimit;
        featureEnabled = config.featureEnabled;

        // The outer scene and outer function IDs are copied without the non-zero check that
        // validate applies to the inner ones.
        EntranceType.INNER_MULTI.setPrimaryId(config.innerMultiPrimaryId);
        EntranceType.INNER_MULTI.setSecondaryId(config.innerMultiSecondaryId);
        EntranceType.INNER_SINGLE.setPrimaryId(config.innerSinglePrimaryId);
        EntranceType.INNER_SINGLE.setSecondaryId(config.innerSingleSecondaryId);
        EntranceType.OUTER_SCENE.setPrimaryId(config.outerScenePrimaryId);
        EntranceType.OUTER_SCENE.setSecondaryId(config.outerSceneSecondaryId);
        EntranceType.OUTER_FUNC.setPrimaryId(config.outerFuncPrimaryId);
        EntranceType.OUTER_FUNC.setSecondaryId(config.outerFuncSecondaryId);

        // Classes that read Logger.isLogEnabled into a static final DEBUG at class load keep the
        // value they read then, including this class, which is already loaded when init runs.
        Logger.setLogEnabled(debugMode);
        ReportSdk.setEnvironment(debugMode ? "dev" : "prod");
        ThreadPool.init();
        // Overwritten on every init, so the stored time marks the most recent initialization.
        ScenePrefs.setInitTime(appContext, System.currentTimeMillis());

        DxCore.init(appContext);
        // 直接开始监听CPU
        CpuMonitor.getInstance().startMonitor();

        //注册广播接收器检查屏幕状态
        EventReceiver receiver = new EventReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        // One EventReceiver instance is registered with three filters, so its onReceive handles
        // screen-off, package changes and the three custom actions.
        appContext.registerReceiver(receiver, filter);

        //注册packageChange action监听
        IntentFilter packageFilter = new IntentFilter();
        // Package broadcasts carry a package: data URI, and a filter without this scheme would not
        // match them.
        packageFilter.addDataScheme("package");
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_RESTARTED);
        appContext.registerReceiver(receiver, packageFilter);

        //注册一些自定义的Action
        IntentFilter customFilter = new IntentFilter("duscene.action.reset");
        customFilter.addAction("duscene.action.sync");
        customFilter.addAction("com.duscene.action.nupt");
        appContext.registerReceiver(receiver, customFilter);

        ProcessQuery.init(appContext);
        ProcessQuery.refresh(appContext);

        //场景化: after the receivers, so that the reset which a config change sends restarts
        // the scenes
        if (!TextUtils.isEmpty(config.key)) {
            SceneManager.getInstance().init(appContext);
            SceneConfigManager.registerDataPipe(config.key);
        }

        // If the lookup fails, versionCode keeps its previous value, which is 0 on the first init
        // in a process.
        try {
            versionCode = appContext.getPackageManager().getPackageInfo(
                    appContext.getPackageName(),
                    appContext.getPackageManager().GET_CONFIGURATIONS).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Disable second level automatically when version is updated
        int lastRun = UnlockSettings.getLastVersionCode(appContext);
        // lastRun 0 means no version has been stored yet, so a first install is not reset. With
        // lastRun 12, versionCode 13 and AUTO_KILL_APP still locked, the unlock state is reset;
        // when lastRun equals versionCode, nothing changes.
        if (lastRun != 0 && lastRun < versionCode && !LockedFeature.AUTO_KILL_APP.isUnlocked()) {
            UnlockSettings.resetUnlockState(appContext);
        }
        // Saved on every init so the next upgrade is compared against this run's version.
        UnlockSettings.setLastVersionCode(appContext, versionCode);

        return true;
    }

    /**
     * 获取主程序的上下文
     */
    public static Context getContext() {
        // Returns null until init has run.
        return appContext;
    }

    /**
     * 单次场景最大的卡片个数
     */
    public static int getCardCount() {
        return cardCount;
    }

    /**
     * 满足触发条件的时候最大的场景个数
     */
    public static int getSceneLimit() {
        return sceneLimit;
    }

    /**
     * 单次场景中解锁的应用个数
     */
    public static int getUnlockLimit() {
        return unlockLimit;
    }

    /**
     * 场景化功能是否开启
     */
    public static boolean isFeatureEnabled() {
        return featureEnabled;
    }

    /**
     * 设置是否允许显示场景化功能
     */
    public static void setUserEnabled(Boolean b) {
        // Writes and notifies only when the new value differs from the stored one, so repeating
        // the same value does not cause onConfigChanged.
        if (!ScenePrefs.isSceneEnabled(getContext()).equals(b)) {
            ScenePrefs.setSceneEnabled(getContext(), b.booleanValue());
            SceneManager.getInstance().onConfigChanged();
        }
    }

    /**
     * The caller fills in these public fields; init checks them through validate.
     */
    public static class SceneConfig {

        /**
         * The only final field; the caller sets everything else directly after construction.
         */
        public final Context context;
        public String key;
        public boolean debugEnabled = false;
        public int cardCountLimit;
        public int sceneCountLimit;
        public int unlockCountLimit;
        public boolean featureEnabled = true;
        public int innerMultiPrimaryId;
        public int innerMultiSecondaryId;
        public int innerSinglePrimaryId;
        public int innerSingleSecondaryId;
        public int outerScenePrimaryId;
        public int outerSceneSecondaryId;
        public int outerFuncPrimaryId;
        public int outerFuncSecondaryId;

        public SceneConfig(Context context) {
            this.context = context;
        }

        /**
         * Package-private and called only from init; the first failing Preconditions check throws,
         * and nothing after it is checked.
         */
        void validate() {
            Preconditions.checkNotNull(context);
            Preconditions.checkArgument(!TextUtils.isEmpty(key));
            Preconditions.checkArgument(innerMultiPrimaryId != 0);
            Preconditions.checkArgument(innerMultiSecondaryId != 0);
            Preconditions.checkArgument(innerSinglePrimaryId != 0);
            Preconditions.checkArgument(innerSingleSecondaryId != 0);
            Preconditions.checkArgument(cardCountLimit != 0);
            Preconditions.checkArgument(sceneCountLimit != 0);
            Preconditions.checkArgument(unlockCountLimit != 0);
        }
    }

}
