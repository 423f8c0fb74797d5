/*
 * Shows a low-battery notification when a battery update reports a percentage at or below the
 * configured threshold. The constructor loads the scene's config and fills in defaults, and
 * isConfigOn gates the scene on the switch and an installed-package check. onUpdate stores the
 * percentage read from the extras in a field and compares it with the threshold. buildNotification
 * then copies that stored value into the notification extras, so a direct call carries whatever
 * the last update left, or 0 before any update.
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
import com.duapps.scene.monitor.SceneNotifications.NotificationBuilder;
import com.duapps.utils.PackageUtils;

/**
 * Battery low场景化实现类
 */
public class BatteryLowScene extends BaseMonitorScene {
    // 百分值
    private int batteryPercent;

    public BatteryLowScene() {
        // When no config is stored, the switch starts off, so the scene stays silent until a
        // config enables it; the interval and threshold defaults still apply.
        config = SceneConfigManager.getSceneConfig(SceneSdk.getContext(), SceneType.BATTERY_LOW);
        if (config == null) {
            config = new SceneConfig();
            // 关闭开关
            config.switchOn = false;
            // 使用默认12小时
            config.interval = 12;
            // 默认30%以下展示
            config.threshold = 30;
            // 使用默认关闭
            config.installEnabled = false;
        }

        // A stored -1 is treated as unset and replaced, so a config that exists but lacks these
        // values still gets 12 hours and 30 percent.
        if (config.interval == -1) {
            // 异常默认12小时
            config.interval = 12;
        }

        if (config.threshold == -1) {
            // 异常默认30%以下展示
            config.threshold = 30;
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

        // The package check runs only when installEnabled is true; with it false, an installed
        // package never blocks the scene.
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
        // A missing key reads as 0, which is below any non-negative threshold, so an update
        // without the percentage still triggers the notification.
        batteryPercent = extras.getInt("battery_info_percent_key", 0);

        // The comparison is inclusive: with threshold 30, a reading of 30 shows the notification
        // and 31 does not.
        if (batteryPercent <= config.threshold) {
            if (DEBUG) {
                logDebug("电量" + batteryPercent + " <=" + config.threshold);
            }
            buildNotification(context, extras);
        } else {
            logDebug("电量" + batteryPercent + " >" + config.threshold + ",无法展示");
        }
    }

    @Override
    public void buildNotification(Context context, final Bundle extras) {
        NotificationBuilder builder = new NotificationBuilder();

        builder.sceneType = getSceneType();

        builder.tickerText = Html.fromHtml(context.getString(R.string.battery_low_tickertext));
        builder.smallIcon = R.drawable.ds_ic_notify_scene_power_low;
        builder.largeIcon = R.drawable.ds_ic_scene_power_low;
        builder.title = Html.fromHtml(context.getString(R.string.battery_low_title));
        builder.content = Html.fromHtml(context.getString(R.string.battery_low_content));
        builder.actionText = context.getString(R.string.battery_low_btn);

        Bundle bundle = new Bundle();
        // Carries the percentage that triggered this notification in its extras.
        bundle.putInt("battery_low_percent", batteryPercent);
        builder.extras = bundle;

        Notification notification = SceneNotifications.build(context, builder);

        logDebug(notification.toString());

        SceneManager.getInstance().showNotification(getSceneType(), notification);
    }

    @Override
    public SceneType getSceneType() {
        return SceneType.BATTERY_LOW;
    }
}
