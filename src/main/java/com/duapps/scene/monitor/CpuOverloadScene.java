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
import com.duapps.scene.appinfo.ProcessQuery;
import com.duapps.scene.monitor.SceneNotifications.NotificationBuilder;
import com.duapps.utils.PackageUtils;

/**
 * 后台 cpu过载: the CPU usage that SceneManager samples, in percent, reaches the threshold. The
 * notification names the number of apps running in the background.
 */
public class CpuOverloadScene extends BaseMonitorScene {
    private int backgroundAppCount;

    /**
     * Missing config leaves the scene off with a 12-hour interval and an 80% threshold. A stored
     * -1 is replaced with the same default.
     */
    public CpuOverloadScene() {
        config = SceneConfigManager.getSceneConfig(SceneSdk.getContext(), SceneType.BG_CPU_OVERLOAD);
        if (config == null) {
            config = new SceneConfig();
            config.switchOn = false;
            config.interval = 12;
            config.threshold = 80;
            config.installEnabled = false;
        }
        if (config.interval == -1) {
            config.interval = 12;
        }
        if (config.threshold == -1) {
            config.threshold = 80;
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
        int cpuUsage = extras.getInt("extra_temper", 0);
        logDebug("cpu占用:" + cpuUsage + ",配置:" + config.threshold);
        if (cpuUsage >= config.threshold) {
            backgroundAppCount = ProcessQuery.queryProcesses(context).size();
            buildNotification(context, extras);
        }
    }

    @Override
    public void buildNotification(Context context, Bundle extras) {
        NotificationBuilder builder = new NotificationBuilder();

        builder.priority = Notification.PRIORITY_HIGH;
        builder.sceneType = getSceneType();
        String title = context.getString(R.string.backgroundtask_title, backgroundAppCount);
        builder.tickerText = Html.fromHtml(title);
        builder.title = Html.fromHtml(title);
        builder.content = Html.fromHtml(context.getString(R.string.landingpage_apps_des));
        builder.actionText = context.getString(R.string.battery_low_btn);
        builder.smallIcon = R.drawable.ds_icon_land_cpuhigh;
        builder.largeIcon = R.drawable.ds_icon_land_cpuhigh;

        Bundle bundle = new Bundle();
        // The landing page names this count in its title.
        bundle.putInt("extra_background_app_num", backgroundAppCount);
        builder.extras = bundle;

        Notification notification = SceneNotifications.build(context, builder);
        SceneManager.getInstance().showNotification(getSceneType(), notification);
    }

    @Override
    public SceneType getSceneType() {
        return SceneType.BG_CPU_OVERLOAD;
    }
}
