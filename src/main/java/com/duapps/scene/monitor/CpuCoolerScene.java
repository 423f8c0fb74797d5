/*
 * Shows a CPU cooling notification when the CPU temperature reaches the configured threshold in
 * degrees Celsius. The constructor loads the config with defaults of 8 hours and 40 degrees, and
 * isConfigOn checks the switch and an installed-package condition. onUpdate takes its own
 * temperature reading instead of using the extras, then calls buildNotification when the threshold
 * is met.
 */
package com.duapps.scene.monitor;

import android.app.Notification;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;

import com.duapps.scene.R;
import com.duapps.scene.SceneManager;
import com.duapps.scene.SceneConfigManager;
import com.duapps.scene.SceneConfigManager.SceneConfig;
import com.duapps.scene.SceneSdk;
import com.duapps.scene.SceneType;
import com.duapps.scene.cpu.CpuMonitor;
import com.duapps.scene.cpu.CpuReading;
import com.duapps.scene.monitor.SceneNotifications.NotificationBuilder;
import com.duapps.utils.PackageUtils;

/**
 * CPU cooler
 */
public class CpuCoolerScene extends BaseMonitorScene {
    public CpuCoolerScene() {
        // Without a stored config the scene starts switched off with an 8-hour interval and a
        // 40-degree threshold; a -1 in either field is replaced with the same default below.
        config = SceneConfigManager.getSceneConfig(SceneSdk.getContext(), SceneType.CPU_COOLER);
        if (config == null) {
            config = new SceneConfig();
            config.switchOn = false;
            // 使用默认8小时
            config.interval = 8;
            // 40 摄氏度
            config.threshold = 40;
            // 使用默认关闭
            config.installEnabled = false;
        }

        if (config.interval == -1) {
            // 异常默认8小时
            config.interval = 8;
        }

        if (config.threshold == -1) {
            // 异常默认40摄氏度
            config.threshold = 40;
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

        // This package blocks the scene only when installEnabled is set.
        if (config.installEnabled && PackageUtils.isInstalled(context, "com.daldato.optimizer.duplay")) {
            ret = false;
            if (DEBUG) {
                logDebug("booster 已经安装，场景无效");
            }
            return ret;
        }

        return ret;
    }

    @Override
    public void onUpdate(Context context, Bundle extras) {
        CpuMonitor monitor = CpuMonitor.getInstance();
        // A new reading is taken from the shared CpuMonitor instance on every update; the extras
        // play no part in the decision.
        CpuReading reading = monitor.read(false, true);
        int threshold = config.threshold;

        // The comparison is inclusive: at threshold 40, a reading of exactly 40 shows the
        // notification.
        if (reading.getTemperature() >= threshold) {
            buildNotification(context, extras);
        }

        // Logged after the notification call, so the line records a decision already acted on.
        if (DEBUG) {
            logDebug("cpu温度:" + reading.getTemperature() + ",配置温度:" + threshold + ",能否展示："
                    + (reading.getTemperature() >= threshold));
        }
    }

    @Override
    public void buildNotification(Context context, Bundle extras) {
        NotificationBuilder builder = new NotificationBuilder();

        builder.sceneType = getSceneType();

        String tickerStr = context.getString(R.string.cpu_cooler_tickertext);

        builder.tickerText = Html.fromHtml(tickerStr);
        builder.smallIcon = R.drawable.ds_ic_notify_scene_cpucool;
        builder.largeIcon = R.drawable.ds_ic_scene_cpucool;
        builder.title = tickerStr;
        builder.content = Html.fromHtml(context.getString(R.string.cpu_cooler_message));
        // The button text is upper-cased with the device's default locale.
        builder.actionText = context.getString(R.string.cpu_cooler_right_icon_text).toUpperCase();

        Notification notification = SceneNotifications.build(context, builder);

        SceneManager.getInstance().showNotification(getSceneType(), notification);
    }

    @Override
    public SceneType getSceneType() {
        return SceneType.CPU_COOLER;
    }
}
