package com.duapps.scene.monitor;

import android.content.Context;
import android.os.Bundle;

import com.duapps.scene.SceneConfigManager;
import com.duapps.scene.SceneConfigManager.SceneConfig;
import com.duapps.scene.ScenePrefs;
import com.duapps.scene.SceneType;
import com.duapps.utils.Logger;

/**
 * 监控类场景基类: a scene that SceneManager triggers with a reading and that notifies when the
 * reading crosses its configured threshold.
 */
public abstract class BaseMonitorScene {
    protected static final boolean DEBUG = Logger.isLogEnabled();

    protected SceneConfig config;

    /**
     * 是否配置开关可用
     */
    public abstract boolean isConfigOn(Context context);

    public abstract void onUpdate(Context context, Bundle extras);

    public abstract void buildNotification(Context context, Bundle extras);

    public abstract SceneType getSceneType();

    /**
     * Whether a trigger may lead to a notification now: the scene's own interval has passed since
     * it last showed, and the day's limit and the priority of the last shown scene allow it.
     */
    public boolean canShow(Context context) {
        long lastTime = ScenePrefs.getLastShowTime(context, getSceneType());
        if (System.currentTimeMillis() - lastTime < config.interval * 60L * 60 * 1000) {
            if (DEBUG) {
                logDebug("距离上次展示小于 " + config.interval + " 小时，无法展示");
            }
            return false;
        }
        return SceneConfigManager.checkSameDayLimit(context, getSceneType())
                && SceneConfigManager.checkPriority(context, getSceneType());
    }

    protected void logDebug(String msg) {
        if (DEBUG) {
            Logger.d("DuScene", "----场景化类型 " + getSceneType() + " " + msg);
        }
    }
}
