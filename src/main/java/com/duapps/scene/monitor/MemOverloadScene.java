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
import com.duapps.scene.appinfo.ProcessItem;
import com.duapps.scene.appinfo.ProcessQuery;
import com.duapps.scene.monitor.SceneNotifications.NotificationBuilder;
import com.duapps.utils.PackageUtils;

import java.util.List;

/**
 * 后台内存过载: more apps than the threshold keep running in the background, checked by the
 * periodic task.
 */
public class MemOverloadScene extends BaseMonitorScene {

    /**
     * Missing config leaves the scene off with a 12-hour interval and a threshold of 5 apps. A
     * stored -1 is replaced with the same default.
     */
    public MemOverloadScene() {
        config = SceneConfigManager.getSceneConfig(SceneSdk.getContext(), SceneType.BG_MEM_OVERLOAD);
        if (config == null) {
            config = new SceneConfig();
            config.switchOn = false;
            config.interval = 12;
            config.threshold = 5;
            config.installEnabled = false;
        }
        if (config.interval == -1) {
            config.interval = 12;
        }
        if (config.threshold == -1) {
            config.threshold = 5;
        }
    }

    @Override
    public boolean isConfigOn(Context context) {
        if (!config.switchOn) {
            logDebug("配置开关为关，场景无效");
            return false;
        }
        // When installEnabled is set, the presence of the booster disables the scene.
        if (config.installEnabled && PackageUtils.isInstalled(context, "com.daldato.optimizer.duplay")) {
            logDebug("booster 已经安装，场景无效");
            return false;
        }
        return true;
    }

    @Override
    public void onUpdate(Context context, Bundle extras) {
        List<ProcessItem> processes = ProcessQuery.getRunningProcesses(context);
        // Strictly greater, as for the network scene: threshold 5 needs 6 apps.
        if (processes != null && processes.size() > config.threshold) {
            buildNotification(context, extras);
        } else {
            logDebug("当前后台应用数小于阈值,不展示通知栏");
        }
    }

    @Override
    public void buildNotification(Context context, Bundle extras) {
        NotificationBuilder builder = new NotificationBuilder();

        builder.sceneType = getSceneType();
        String title = context.getString(R.string.landing_page_mem_high_func);
        builder.tickerText = Html.fromHtml(title);
        builder.title = Html.fromHtml(title);
        builder.content = Html.fromHtml(context.getString(R.string.landing_page_mem_high_func_tip));
        builder.actionText = context.getString(R.string.battery_low_btn);
        builder.smallIcon = R.drawable.ds_icon_land_ramhigh;
        builder.largeIcon = R.drawable.ds_icon_land_ramhigh;

        Notification notification = SceneNotifications.build(context, builder);
        SceneManager.getInstance().showNotification(getSceneType(), notification);
    }

    @Override
    public SceneType getSceneType() {
        return SceneType.BG_MEM_OVERLOAD;
    }
}
