/*
 * Detects a fast battery drop by keeping a time-stamped history of percentages. It shows a
 * notification when the current reading is at least the threshold below any sample from the last
 * ten minutes. onUpdate records the first reading, ignores repeats of the last value, drops
 * samples older than ten minutes from the front, checks the rest and then appends the current
 * reading. After a notification the history is cleared, so the same drop does not fire again.
 * Timestamps come from elapsedRealtime, which keeps counting through sleep and ignores wall-clock
 * changes.
 */
package com.duapps.scene.monitor;

import android.app.Notification;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;

import com.duapps.scene.R;
import com.duapps.scene.SceneManager;
import com.duapps.scene.SceneConfigManager;
import com.duapps.scene.SceneConfigManager.SceneConfig;
import com.duapps.scene.SceneSdk;
import com.duapps.scene.SceneType;
import com.duapps.scene.monitor.SceneNotifications.NotificationBuilder;
import com.duapps.utils.PackageUtils;

import java.util.LinkedList;

/**
 * Battery sharp decrement场景化实现类
 */
public class BatterySharpDecScene extends BaseMonitorScene {
    /**
     * One recorded reading: the battery percentage and the elapsedRealtime in milliseconds when it
     * was taken.
     */
    private static class PercentSample {
        int percent;
        long time;

        PercentSample(int pt, long elapsedTime) {
            percent = pt;
            time = elapsedTime;
        }
    }

    /**
     * Samples are kept oldest first, which lets expiry stop at the first sample that is still
     * within ten minutes.
     */
    private LinkedList<PercentSample> percentHistory = new LinkedList<PercentSample>();

    public BatterySharpDecScene() {
        config = SceneConfigManager.getSceneConfig(SceneSdk.getContext(), SceneType.BATTERY_SHARPDEC);
        if (config == null) {
            // Here the threshold is a drop in percentage points, defaulting to 3 when no config is
            // stored or the value is -1.
            config = new SceneConfig();
            // 关闭开关
            config.switchOn = false;
            // 使用默认12小时
            config.interval = 12;
            // 默认电池掉电3%，展示
            config.threshold = 3;
            // 使用默认关闭
            config.installEnabled = false;
        }

        if (config.interval == -1) {
            // 异常默认12小时
            config.interval = 12;
        }

        if (config.threshold == -1) {
            // 异常默认电池掉电3%，展示
            config.threshold = 3;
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
        int currentPercent = extras.getInt("battery_info_percent_key", 0);
        if (DEBUG) {
            logDebug("当前电量" + currentPercent + ", 已记录次数" + percentHistory.size());
        }

        if (percentHistory.isEmpty()) {
            if (DEBUG) {
                logDebug("首次判断，只记录电量");
            }
            percentHistory.add(new PercentSample(currentPercent, SystemClock.elapsedRealtime()));
        } else if (currentPercent == percentHistory.getLast().percent) {
            if (DEBUG) {
                logDebug("当前电量和最近一次记录相等，不做判断");
            }
        } else {
            long nowInMills = SystemClock.elapsedRealtime();
            int confPercent = config.threshold;
            while (!percentHistory.isEmpty()) {
                // Removes expired samples from the front; 10 * 60 * 1000 is ten minutes in
                // milliseconds, so a sample from 11 minutes ago is dropped and one from 9 minutes
                // ago stops the loop.
                if (nowInMills - percentHistory.getFirst().time > 10 * 60 * 1000) {
                    percentHistory.removeFirst();
                } else {
                    break;
                }
            }
            for (PercentSample elem : percentHistory) {
                // Compares against every remaining sample, not only the latest: with threshold 3,
                // samples of 80 and 78 and a current 77 fire on the 80 sample, since 80 - 77 = 3.
                // A rise gives a negative difference and never fires.
                if (elem.percent - currentPercent >= confPercent) {
                    if (DEBUG) {
                        logDebug("配置电量：" + confPercent + ",电量条件满足");
                    }
                    percentHistory.clear();
                    // 满足条件，展示通知栏并清理history
                    buildNotification(context, extras);
                    break;
                }
            }
            // Runs in both cases, so after a notification the history restarts with the current
            // reading as its only sample.
            percentHistory.add(new PercentSample(currentPercent, nowInMills));
        }

    }

    @Override
    public void buildNotification(Context context, Bundle extras) {
        NotificationBuilder builder = new NotificationBuilder();

        builder.priority = Notification.PRIORITY_HIGH;
        builder.sceneType = getSceneType();

        builder.tickerText = Html.fromHtml(context.getString(R.string.battery_sharpdec_title));
        builder.smallIcon = R.drawable.ds_ic_notify_scene_power_consumption;
        builder.largeIcon = R.drawable.ds_ic_scene_power_consumption;
        builder.content = Html.fromHtml(context.getString(R.string.battery_sharpdec_title));
        builder.actionText = context.getString(R.string.battery_low_btn);

        Notification notification = SceneNotifications.build(context, builder);

        SceneManager.getInstance().showNotification(getSceneType(), notification);
    }

    @Override
    public SceneType getSceneType() {
        return SceneType.BATTERY_SHARPDEC;
    }
}
