/*
 * Base for picture-recommendation scenes: showIfAllowed calls the subclass's showNotification only
 * when canShow passes. canShow runs its checks in a fixed order and stops at the first failure.
 * This app must own the scenes, the scene must be valid for this package, the organic switch must
 * allow it and the network must be up. Then the subclass config must be on and the new-user
 * protection period must be over. Last, the same-day limit, the subclass interval check and the
 * priority check must all succeed.
 */
package com.duapps.scene.picture;

import android.content.Context;
import android.text.TextUtils;

import com.duapps.scene.SceneConfigManager;
import com.duapps.scene.SceneGate;
import com.duapps.scene.SceneType;
import com.duapps.scene.ScenePrefs;
import com.duapps.utils.Logger;
import com.duapps.utils.NetworkUtils;

/**
 * 图片推荐场景基类
 */
public abstract class BaseScene {
    /**
     * Whether logging is on is read once, when the class loads.
     */
    protected static final boolean DEBUG = Logger.isLogEnabled();

    public BaseScene() {
    }

    /**
     * The sceneType argument is not read; every check uses getSceneType instead.
     */
    public boolean canShow(Context context, SceneType sceneType) {
        boolean ret = false;
        String currentPkg = SceneGate.getOwnerPackage(context);
        String pkgName = context.getPackageName();
        if (!TextUtils.equals(currentPkg, pkgName)) {
            if (DEBUG) {
                logDebug("自身不是场景化owner,不展示");
            }
        } else if (!ScenePrefs.isSceneValid(context, pkgName)) {
            if (DEBUG) {
                logDebug("整体场景处于无效状态,不展示");
            }
        } else if (!SceneConfigManager.isOrganicAllowed(context)) {
            if (DEBUG) {
                logDebug("当前通用开关为关,不可展示,是否是organic用户——" + ScenePrefs.getOrganicFlag(context));
            }
        } else if (!NetworkUtils.isNetworkAvailable(context)) {
            if (DEBUG) {
                logDebug("网络不可用，检查失败 " + getSceneType());
            }
        } else if (isConfigOn(context)) {
            // 首次使用后的保护时间内不展示
            long firstUseTime = ScenePrefs.getFirstUseTime(context, pkgName);
            // Protection minutes become milliseconds, and the 60L keeps the product in long
            // arithmetic; for example, 30 minutes after a first use at time T blocks until T +
            // 1,800,000 ms.
            long protMillis = ScenePrefs.getProtectMinutes(context) * 60L * 1000;
            // A negative value means the current time is still before the end of the protection
            // period.
            long protDuration = System.currentTimeMillis() - (firstUseTime + protMillis);
            if (protDuration < 0) {
                if (DEBUG) {
                    logDebug("新用户保护时间内不展示" + getSceneType());
                }
            } else if (SceneConfigManager.checkPicSameDayLimit(context, getSceneType())
                    && isIntervalPassed(context) && SceneConfigManager.checkPicPriority(context, getSceneType())) {
                // Reached only when all three checks return true; short-circuit evaluation skips
                // the later checks after the first false.
                ret = true;
            }
        }

        return ret;
    }

    protected void logDebug(String msg) {
        if (DEBUG) {
            Logger.d("DuScene", "----场景化类型 " + getSceneType() + " " + msg);
        }
    }

    /**
     * 是否配置开关开启
     */
    public abstract boolean isConfigOn(Context context);

    public void showIfAllowed(Context context) {
        if (canShow(context, getSceneType())) {
            showNotification(context);
        }
    }

    public abstract void showNotification(Context context);

    public abstract SceneType getSceneType();

    /**
     * 检查时间间隔
     */
    abstract boolean isIntervalPassed(Context context);
}
