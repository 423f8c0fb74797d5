/*
 * Shows a notification when the screen turns on while more background processes are running than
 * the configured threshold. The constructor loads the config with defaults, and isConfigOn checks
 * the switch and an installed-package condition. onUpdate reacts only to the screen-on action
 * passed in the extras, counts running processes at that moment and calls buildNotification.
 * buildNotification shows a high-priority notification with an empty extras bundle.
 */
package com.duapps.scene.monitor;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;

import com.duapps.scene.R;
import com.duapps.scene.SceneManager;
import com.duapps.scene.SceneConfigManager;
import com.duapps.scene.SceneConfigManager.SceneConfig;
import com.duapps.scene.SceneSdk;
import com.duapps.scene.SceneType;
import com.duapps.scene.appinfo.ProcessItem;
import com.duapps.scene.appinfo.ProcessQuery;
import com.duapps.scene.monitor.SceneNotifications.NotificationBuilder;
import com.duapps.utils.PackageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Net frequent场景化实现类
 */
public class NetFrequentScene extends BaseMonitorScene {
    private ArrayList<ProcessItem> runningProcesses = new ArrayList<ProcessItem>();
    private ArrayList<Long> recentTimes = new ArrayList<Long>();

    public NetFrequentScene() {
        // Without a stored config the scene is off, with a 12-hour interval and a threshold of 2
        // processes; -1 in either field falls back to the same values below.
        config = SceneConfigManager.getSceneConfig(SceneSdk.getContext(), SceneType.NET_FREQUEN);
        if (config == null) {
            config = new SceneConfig();
            // 关闭开关
            config.switchOn = false;
            // 使用默认12小时
            config.interval = 12;
            // 默认有2个以上后台应用
            config.threshold = 2;
            // 使用默认关闭
            config.installEnabled = false;
        }

        if (config.interval == -1) {
            // 异常默认12小时
            config.interval = 12;
        }

        if (config.threshold == -1) {
            // 异常默认有2个以上后台应用
            config.threshold = 2;
        }
    }

    /**
     * 是否配置开关可用
     */
    @Override
    public boolean isConfigOn(Context context) {
        boolean ret = true;
        if (!config.switchOn) {
            ret = false;
            if (DEBUG) {
                logDebug("配置开关为关，场景无效");
            }
            return ret;
        }

        // installEnabled decides whether the installed-package check applies at all.
        if (config.installEnabled && PackageUtils.isInstalled(context, "com.daldato.dxbs")) {
            ret = false;
            if (DEBUG) {
                logDebug("battery 已经安装，场景无效");
            }
            return ret;
        }

        return ret;
    }

    @Override
    public void onUpdate(Context context, Bundle extras) {
        // The triggering action arrives in the extras under "extra_action"; any other action
        // leaves onUpdate with no effect.
        String action = extras.getString("extra_action");
        // 屏幕变亮时检测
        if (Intent.ACTION_SCREEN_ON.equals(action)) {
            // Processes are queried again on each screen-on, and a null result is treated like too
            // few processes.
            List<ProcessItem> runnigProcess = ProcessQuery.getRunningProcesses(context);
            // The comparison is strict: with threshold 2, three processes show the notification
            // and two do not, unlike the inclusive checks in the battery and CPU scenes.
            if (runnigProcess != null && runnigProcess.size() > config.threshold) {
                buildNotification(context, extras);
                if (DEBUG) {
                    logDebug("当前后台应用数" + runnigProcess.size() + ">阈值" + config.threshold);
                }
            } else {
                if (DEBUG) {
                    logDebug("当前后台应用数小于阈值,不展示通知栏");
                }
            }
        }
    }

    @Override
    public void buildNotification(Context context, Bundle extras) {
        NotificationBuilder builder = new NotificationBuilder();

        // High priority is set here, while the low-battery scene leaves the builder's default.
        builder.priority = Notification.PRIORITY_HIGH;
        builder.sceneType = getSceneType();
        builder.tickerText = Html.fromHtml(context.getString(R.string.netflow_screenoff_title));
        builder.content = Html.fromHtml(context.getString(R.string.netflow_screenoff_title));
        builder.actionText = context.getString(R.string.netflow_screenoff_btn);

        builder.largeIcon = R.drawable.ds_ic_scene_cellular_used;
        builder.smallIcon = R.drawable.ds_ic_notify_scene_cellular_used;

        // An empty bundle is attached; no values are put into it.
        Bundle bundle = new Bundle();
        builder.extras = bundle;

        Notification notification = SceneNotifications.build(context, builder);
        SceneManager.getInstance().showNotification(getSceneType(), notification);
    }

    @Override
    public SceneType getSceneType() {
        return SceneType.NET_FREQUEN;
    }
}
