/*
 * Keeps one process-wide scene controller that builds the enabled monitor scenes from config. If
 * this package is the scene owner, it also registers receivers, arms or starts the periodic
 * checks, and runs a CPU sampling loop. If it is not, it only copies the owner's sync data. Both
 * handlers run on one background thread, so posted tasks, the CPU loop and the sync copy run one
 * at a time. Showing a notification records counters in ScenePrefs and calls updateAlarm, which
 * stops detection and sets a restart alarm. The receiver later turns that alarm back into start.
 */
package com.duapps.scene;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.duapps.scene.monitor.BaseMonitorScene;
import com.duapps.scene.monitor.BatterySharpDecScene;
import com.duapps.scene.monitor.BatteryLowScene;
import com.duapps.scene.monitor.CpuCoolerScene;
import com.duapps.scene.monitor.CpuOverloadScene;
import com.duapps.scene.monitor.MemOverloadScene;
import com.duapps.scene.monitor.NetFrequentScene;
import com.duapps.scene.picture.CoffeePictureScene;
import com.duapps.scene.picture.PinkPictureScene;
import com.duapps.utils.Logger;
import com.duapps.utils.StatsManager;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 场景化管理器
 */
public class SceneManager {
    private static final boolean DEBUG = Logger.isLogEnabled();
    private static final String TAG = "DuScene";
    /**
     * All notifications are posted under the tag TAG, so these three ids are separate slots. The
     * ordinary slot, the active-scene picture slot and the picture-scene slot can be cancelled
     * independently.
     */
    private static final int SCENE_NOTIFYID = 1024;
    private static final int SCENE_NOTIFYID_PICTURE = 1027;
    private static final int SCENE_NOTIFYID_DUAD_PICTURE = 1029;
    private static final String ACTION_NOTIFICATION_DELETE = "duscene.action_noti_delete";
    private static final String ACTION_EXTERNAL_NOTIFICATION_DELETE = "duscene.aciont_external_delete";
    private static final String ACTION_RESET = "duscene.action.reset";
    private static final String ACTION_SYNC = "duscene.action.sync";
    private static final String STATS_SCENE_NOTI_SHOW = "ds_snosh";
    private static final String STATS_SCENE_EFFECT_NOTI_SHOW = "ds_senosh";
    private static final String EXTRA_TEMPER = "extra_temper";
    /**
     * Both action strings are set by the constructor with the package name as a prefix, so they
     * stay null until getInstance has run once.
     */
    public static String restartAction ;
    public static String cpuTaskAction;
    private static volatile SceneManager instance;
    /**
     * Insertion order follows buildScenes. Reads and writes go through the synchronized
     * buildScenes and getScene, though hasPendingScenes reads it without the lock.
     */
    private final Map<String, BaseMonitorScene> scenes = new LinkedHashMap<String, BaseMonitorScene>();
    private BatteryInfoReceiver batteryReceiver;
    private Handler mHandler;
    private Handler bgHandler;
    private NotificationManager notificationManager;
    /**
     * onConfigChanged clears this after unregistering, so a later init registers a new battery
     * receiver. actionRegistered is never cleared.
     */
    private AtomicBoolean registered = new AtomicBoolean(false);
    private AtomicBoolean actionRegistered = new AtomicBoolean(false);
    private Context mContext;
    /**
     * Set by scheduleCpuCheck. Both handlers share one looper, so the choice only decides which
     * clear-out drops the CPU loop: updateAlarm clears mHandler, and onConfigChanged clears
     * bgHandler.
     */
    private Handler taskHandler;

    /**
     * SceneSdk must already hold a context when getInstance first runs. The started thread is
     * never quit and backs both handlers.
     */
    private SceneManager() {
        mContext = SceneSdk.getContext();
        restartAction = mContext.getPackageName()+".duscene.action_scene_task_restart";
        cpuTaskAction = mContext.getPackageName()+".duscene.action.cputask";
        notificationManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        HandlerThread ht = new HandlerThread("SceneBgThread");
        ht.start();
        mHandler = new Handler(ht.getLooper());
        bgHandler = new Handler(ht.getLooper());
    }

    /**
     * 建立场景化信息Builder
     */
    public synchronized void buildScenes() {
        if (DEBUG) {
            Logger.d(TAG, "场景化Processor 初始化构建开始");
        }
        // Clearing first means a rebuild drops any scene whose config has since turned off.
        scenes.clear();
        Context context = mContext;
        long useTime = ScenePrefs.getUseTime(context, context.getPackageName());
        final long activeDelayMinutes = ScenePrefs.getActiveDelayMinutes(context);
        if (!SceneConfigManager.isOrganicAllowed(context)) {
            // The map was just cleared, so this always stores false.
            ScenePrefs.setSceneEnabled(mContext, !scenes.isEmpty());
            return;
        }
        // 安装后延迟一段时间才激活
        if (SceneSdk.isFeatureEnabled()
                && System.currentTimeMillis() < useTime + activeDelayMinutes * 60000L) {
            ScenePrefs.setSceneEnabled(mContext, !scenes.isEmpty());
            return;
        }
        BaseMonitorScene scene;
        // 设备电量不足场景
        scene = new BatteryLowScene();
        if (scene.isConfigOn(context)) {
            scenes.put(SceneType.BATTERY_LOW.key, scene);
        }
        // 设备电量快速消耗场景
        scene = new BatterySharpDecScene();
        if (scene.isConfigOn(context)) {
            scenes.put(SceneType.BATTERY_SHARPDEC.key, scene);
        }
        // 设备网络频繁消耗流量
        scene = new NetFrequentScene();
        if (scene.isConfigOn(context)) {
            scenes.put(SceneType.NET_FREQUEN.key, scene);
        }
        // 设备总cpu占用过高场景
        scene = new CpuOverloadScene();
        if (scene.isConfigOn(context)) {
            scenes.put(SceneType.BG_CPU_OVERLOAD.key, scene);
        }
        // 后台内存占有过高场景
        scene = new MemOverloadScene();
        if (scene.isConfigOn(context)) {
            scenes.put(SceneType.BG_MEM_OVERLOAD.key, scene);
        }
        // CPU降温场景
        scene = new CpuCoolerScene();
        if (scene.isConfigOn(context)) {
            scenes.put(SceneType.CPU_COOLER.key, scene);
        }
        // 图片类广告场景

        if (new PinkPictureScene(null).isConfigOn(mContext) || new CoffeePictureScene(null).isConfigOn(mContext)) {
            ScenePrefs.setSceneEnabled(mContext, true);
            return;
        }
        ScenePrefs.setSceneEnabled(mContext, !scenes.isEmpty());
    }

    /**
     * Returns null for a type that was not built, which includes both picture types.
     */
    public synchronized BaseMonitorScene getScene(SceneType type) {
        return scenes.get(type.key);
    }

    /**
     * A non-owner returns before any receiver, alarm or CPU loop is set up. When the owner is
     * empty, it does not even sync.
     */
    public void init(Context context) {
        if (DEBUG) {
            Logger.d(TAG, "场景化后台逻辑初始化开始");
        }
        buildScenes();
        final String owner = SceneGate.getSceneOwner(context);
        if (!TextUtils.equals(owner, context.getPackageName())) {
            if (DEBUG) {
                Logger.d(TAG, "自身不是场景化Owner(" + owner + "),进行数据同步");
            }
            if (!TextUtils.isEmpty(owner)) {
                postTask(new Runnable() {

                    @Override
                    public void run() {
                        syncFromOwner(owner);
                    }
                });
            }
            return;
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_NOTIFICATION_DELETE);
        filter.addAction(ACTION_EXTERNAL_NOTIFICATION_DELETE);
        filter.addAction(restartAction);
        filter.addAction(cpuTaskAction);
        // Once: actionReceiver stays registered through the config changes that run init again.
        if (!actionRegistered.getAndSet(true)) {
            mContext.registerReceiver(actionReceiver, filter);
        }
        if (!registered.getAndSet(true)) {
            batteryReceiver = new BatteryInfoReceiver();
            IntentFilter bf = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            mContext.registerReceiver(batteryReceiver, bf);
        }
        // A nonzero restart time means updateAlarm(true) stopped the checks earlier, so the alarm
        // is re-armed for that time instead of starting now. Request code 0 and the same action
        // make the PendingIntent match, so cancel drops any earlier alarm.
        long alarmTime = ScenePrefs.getRestartTime(mContext);
        if (alarmTime != 0) {
            Intent i = new Intent(restartAction);
            PendingIntent pi = PendingIntent.getBroadcast(mContext, 0, i,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            am.cancel(pi);
            am.set(AlarmManager.RTC_WAKEUP, alarmTime, pi);
            if (DEBUG) {
                Logger.d(TAG, "初始化，检查重新设置场景化检查机制重启时间于 "
                        + DateUtils.getRelativeTimeSpanString(mContext,
                                alarmTime));
            }
        } else {
            start();
        }
        // Runs on every init, and scheduleCpuCheck removes a pending cpuTask first.
        scheduleCpuCheck();
    }

    public void onConfigChanged() {
        if (DEBUG) {
            Logger.d(TAG, "配置发生变化，重新初始化");
        }
        String owner = SceneGate.getSceneOwner(mContext);
        buildScenes();
        // Only an owner, or a device with no owner, tears down. Between them, the battery
        // receiver, both handlers' queues and the periodic tasks are all stopped, and no restart
        // alarm is set.
        if (TextUtils.isEmpty(owner) || TextUtils.equals(owner, mContext.getPackageName())) {
            if (batteryReceiver != null && registered.getAndSet(false)) {
                mContext.unregisterReceiver(batteryReceiver);
            }
            bgHandler.removeCallbacksAndMessages(null);

            updateAlarm(false);
            Intent i = new Intent(ACTION_RESET);
            i.putExtra("owner", owner);
            // The owner extra may be null or empty here.
            mContext.sendBroadcast(i);
        }

    }

    /**
     * 场景owner发生转移
     *
     * @param newOwnPkg
     *            新的owner
     */
    public void switchOwner(String newOwnPkg) {
        // init runs first so the stored owner and receivers reflect the switch before the
        // comparison.
        init(mContext);
        String sceneOwner = SceneGate.getSceneOwner(mContext);
        String myPkg = mContext.getPackageName();
        // Notifications are cleared only when the requested new owner is this package but the
        // stored owner is some other package. All three notification slots are cancelled.
        if (TextUtils.equals(myPkg, newOwnPkg) &&
                !TextUtils.equals(myPkg, sceneOwner)) {
            if (DEBUG) {
                Logger.d(TAG, "场景化Ower切换到："
                        + sceneOwner + ",移除原有通知栏");
            }
            cancelNotifications();
            notificationManager.cancel(TAG,
                    SCENE_NOTIFYID_PICTURE);
        }
    }

    public void syncFromOwner(String owner) {
        if (DEBUG) {
            Logger.d(TAG, "开始同步场景Owner(" + owner + ")......");
        }
        // Copies the owner's record into this package's own slot in ScenePrefs. The debug branch
        // re-reads it only to log the result.
        SceneSyncData r = ScenePrefs.getSyncData(mContext, owner);
        ScenePrefs.setSyncData(mContext, mContext.getPackageName(), r);
        if (DEBUG) {
            r = ScenePrefs.getSyncData(mContext, mContext.getPackageName());
            Logger.d(TAG, "同步结果：" + r);
        }
    }

    /**
     * 场景化启动，周期任务、进程切换监测开始
     */
    private void start() {
        SceneScreenSwitch.getInstance().start();
        ScenePeriodTask.getInstance().start();
    }

    private void restart() {
        // Clearing the restart time first lets hasPendingScenes return true and stops a later init
        // from re-arming the old alarm.
        ScenePrefs.setRestartTime(mContext, 0L);
        start();
        scheduleCpuCheck();
        if (DEBUG) {
            Logger.d(TAG, "场景化检测重启完成 ");
        }
    }

    /**
     * 停止场景化检测任务，enable为true时安排重启闹钟
     *
     * @param enable
     */
    public void updateAlarm(boolean enable) {
        // This drops every task on mHandler, including a CPU loop whose taskHandler is mHandler
        // and any pending syncFromOwner.
        mHandler.removeCallbacksAndMessages(null);
        ScenePeriodTask.getInstance().stop();
        SceneScreenSwitch.getInstance().stop();
        if (enable) {
            SceneConfigManager.GeneralConfig config = SceneConfigManager
                    .getGeneralConfig(mContext);
            // For example, an interval of 2 gives 7,200,000 ms.
            long delta = config.interval * 3600000L; // 频率周期
            Calendar c = Calendar.getInstance();
            int showCount = ScenePrefs.getShowCount(mContext); // 当天展示的广告数量
            int maxCount = config.maxShow; // 每天可展示的广告最大数量
            long nextTime = System.currentTimeMillis();
            // Once the daily limit is reached, the restart moves to one day plus one hour from
            // now, so 14:30 becomes 15:30 the next day. Otherwise it is now plus the interval.
            if (showCount >= maxCount) {
                c.setTimeInMillis(nextTime);
                c.add(Calendar.DATE, 1);
                c.add(Calendar.HOUR_OF_DAY, 1);
                nextTime = c.getTimeInMillis();
            } else {
                nextTime += delta;
            }
            Intent i = new Intent(restartAction);
            PendingIntent pi = PendingIntent.getBroadcast(mContext, 0, i,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager) mContext
                    .getSystemService(Context.ALARM_SERVICE);
            am.cancel(pi);
            am.set(AlarmManager.RTC_WAKEUP, nextTime, pi);
            // Persisting the time lets init re-arm the alarm after the process restarts. It also
            // makes hasPendingScenes false until restart clears it.
            ScenePrefs.setRestartTime(mContext, nextTime);
            if (DEBUG) {
                c.setTimeInMillis(nextTime);
                Logger.d(TAG, "注意，场景化检查机制停止，将会重启于 " +
                        DateUtils.getRelativeTimeSpanString(mContext, nextTime));
            }
        }
    }

    /**
     * Double-checked locking; the volatile field makes the constructed instance visible to other
     * threads.
     */
    public static SceneManager getInstance() {
        if (instance == null) {
            synchronized (SceneManager.class) {
                if (instance == null) {
                    instance = new SceneManager();
                }
            }
        }
        return instance;
    }

    public void showNotification(SceneType type, Notification notification) {
        int nId = SCENE_NOTIFYID;
        // The active scene type goes to the picture slot and leaves the other slots in place.
        if (type == SceneGate.getActiveSceneType(mContext)) {
            nId = SCENE_NOTIFYID_PICTURE;
            notificationManager.notify(TAG, nId, notification);
        } else if (type == SceneType.COFFEE_PICTURE ||
                type == SceneType.PINK_PICTURE) {
                nId = SCENE_NOTIFYID_DUAD_PICTURE;
                // Clears the previous picture-scene notification and its pref before reposting in
                // the same slot.
                cancelPictureNotification();
                notificationManager.notify(TAG, nId, notification);
        } else {
            // Ordinary scenes clear both the ordinary and picture-scene slots and their prefs
            // before posting.
            cancelNotifications();
            notificationManager.notify(TAG, nId, notification);
        }
        recordScene(type);
    }

    public void recordScene(SceneType type) {
        long now = System.currentTimeMillis();
        Context context = mContext;
        // Picture scenes keep their own time and count in ScenePrefs and never touch the restart
        // alarm.
        if(type == SceneType.COFFEE_PICTURE || type == SceneType.PINK_PICTURE) {
            ScenePrefs.setPictureSceneShowTime(context, type, now);
            ScenePrefs.setLastPictureShowTime(context, now);
            int todayCount = ScenePrefs.getPictureShowCount(context);
            todayCount++;
            ScenePrefs.setPictureShowCount(context, todayCount);
            ScenePrefs.setPictureNotifiedScene(context, type);
        } else {
            ScenePrefs.setSceneShowTime(context, type, now);
            // A_PLUS scenes record only their show time. They do not count toward the daily limit
            // and do not stop detection.
            if (ScenePriority.A_PLUS != type.priority) {
                ScenePrefs.setLastShowTime(context, now);
                int todayCount = ScenePrefs.getShowCount(context);
                todayCount++;
                ScenePrefs.setShowCount(context, todayCount);
                ScenePrefs.setNotifiedScene(context, type);
                // The count is already incremented here. With a max of 3, the third show sets the
                // count to 3, and updateAlarm pushes the restart to the next day.
                updateAlarm(true);
            }
        }
        // Every show broadcasts ACTION_SYNC, whether or not the scene counted toward the limit.
        Intent i = new Intent(ACTION_SYNC);
        mContext.sendBroadcast(i);
        StatsManager statsManager = StatsManager
                .getInstance(mContext);
        statsManager.addCount(STATS_SCENE_NOTI_SHOW, type.key, 1);
        statsManager.flush(5);
        if (SceneGate.isSceneEffective(mContext, type)) {
            statsManager.addCount(STATS_SCENE_EFFECT_NOTI_SHOW, type.key, 1);
        }
    }

    public void cancelNotifications() {
        notificationManager.cancel(TAG, SCENE_NOTIFYID);
        notificationManager.cancel(TAG, SCENE_NOTIFYID_DUAD_PICTURE);
        ScenePrefs.setNotifiedScene(mContext, null);
        ScenePrefs.setPictureNotifiedScene(mContext, null);
    }

    public void postTask(Runnable task) {
        mHandler.post(task);
    }

    public void postTaskDelayed(Runnable task, long delayMillis) {
        mHandler.postDelayed(task, delayMillis);
    }

    public void triggerScene(SceneType type, Bundle bundle) {
        BaseMonitorScene scene = getScene(type);
        // A built scene also needs its interval, the day's limit and the priority gates to pass.
        if (scene != null && scene.canShow(mContext)) {
            if (DEBUG) {
                Logger.d(TAG, type + " 触发，检测开始");
            }
            scene.onUpdate(mContext, bundle);
        } else {
            if (DEBUG) {
                Logger.d(TAG, type + " 触发,场景处于无效状态");
            }
        }
    }

    /**
     * The CPU loop runs through broadcasts. cpuTask broadcasts cpuTaskAction after two minutes,
     * and actionReceiver calls this method again, which reposts cpuTask.
     */
    private void scheduleCpuCheck() {
        SceneType type = SceneGate.getActiveSceneType(mContext);
        if (SceneType.BG_CPU_OVERLOAD == type) {
            taskHandler = bgHandler;
        } else {
            taskHandler = mHandler;
        }
        // One broadcast pending at a time, however many times init ran.
        mHandler.removeCallbacks(cpuTask);
        bgHandler.removeCallbacks(cpuTask);
        taskHandler.postDelayed(cpuTask, 2 * 60 * 1000);
        // If the active type is BATTERY_SHARPDEC and no scenes are pending, sampling is skipped.
        // The two-minute cpuTask is already posted, so the loop still comes back.
        if (SceneType.BATTERY_SHARPDEC == type) {
            if (!hasPendingScenes()) {
                if (DEBUG) {
                    Logger.d(TAG, "场景化检测已经停止，无需再安排cpu检查任务 ");
                }
                return;
            }
        }
        if (DEBUG) {
            Logger.d(TAG, "场景-总Cpu占用高，检查开始");
        }
        // The stored CPU totals and the sample index are reset together, so each round starts
        // filling from slot 0.
        SceneGate.sLastCpuTotal = 0;
        SceneGate.sLastCpuIdle = 0;
        cpuSampleCount = 0;
        taskHandler.post(cpuCheckTask);
    }

    private Runnable cpuTask = new Runnable() {

        @Override
        public void run() {
            // The receiver handles this broadcast on its own thread and calls scheduleCpuCheck.
            mContext.sendBroadcast(new Intent(cpuTaskAction));
        }
    };

    BroadcastReceiver actionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.d(TAG, "SceneManager innerAction: " + action);
            if (ACTION_NOTIFICATION_DELETE.equals(action)) {
                ScenePrefs.setNotifiedScene(context, null);
            } else if (restartAction.equals(action)) {
                // The restart runs only once the stored time has passed. An early broadcast, or
                // one arriving after the time was cleared to 0, does nothing.
                long alarm = System.currentTimeMillis();
                long restartTime = ScenePrefs.getRestartTime(context);
                if (restartTime != 0) {
                    if (alarm >= restartTime) {
                        restart();
                    }
                }
            } else if(cpuTaskAction.equals(action)) {
                scheduleCpuCheck();
            } else if(ACTION_EXTERNAL_NOTIFICATION_DELETE.equals(action)) {
                ScenePrefs.setPictureNotifiedScene(context, null);
            }
        }
    };

    public boolean hasPendingScenes() {
        // This is true only when no restart alarm is pending and at least one monitor scene was
        // built.
        return ScenePrefs.getRestartTime(mContext) == 0 && !scenes.isEmpty();
    }
    /**
     * This leaves the ordinary slot and the active-scene picture slot showing.
     */
    public void cancelPictureNotification() {
        notificationManager.cancel(TAG, SCENE_NOTIFYID_DUAD_PICTURE);
        ScenePrefs.setPictureNotifiedScene(mContext, null);
    }

    /**
     * Shared between scheduleCpuCheck, which resets it, and cpuCheckTask, which advances it.
     */
    private int cpuSampleCount = 0;
    private Runnable cpuCheckTask = new Runnable() {
        // Every slot is overwritten in each round before the average is read, so old values never
        // leak in.
        private int[] cpuSamples = new int[3];

        @Override
        public void run() {
            // The first three runs take samples 0, 5 and 10 seconds after the round starts. The
            // fourth run, at 15 seconds, averages them and does not repost, so the round ends
            // until the next scheduleCpuCheck.
            if (cpuSampleCount >= cpuSamples.length) {
                if (DEBUG) {
                    Logger.d(TAG, "----第0次cpu : " + cpuSamples[0]);
                }
                int totalCpu = 0;
                // 第一次采样不计入平均值
                for (int i = 1; i < cpuSamples.length; i++) {
                    if (DEBUG) {
                        Logger.d(TAG, "----第" + i + "次cpu : " + cpuSamples[i]);
                    }
                    totalCpu += cpuSamples[i];
                }
                // Uses integer division. For example, samples 40, 60 and 80 give (60 + 80) / 2 =
                // 70, which is passed under EXTRA_TEMPER.
                totalCpu = totalCpu / (cpuSamples.length - 1);
                Bundle bundle = new Bundle();
                bundle.putInt(EXTRA_TEMPER, totalCpu);
                triggerScene(SceneType.BG_CPU_OVERLOAD, bundle);
            } else {
                int cpu = SceneGate.getCpuUsage();
                cpuSamples[cpuSampleCount++] = cpu;
                taskHandler.postDelayed(this, 5000);
            }
        }
    };
}
