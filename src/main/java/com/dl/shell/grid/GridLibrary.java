/*
 * Entry point for the grid SDK. init validates a GridConfig, stores its values in static fields,
 * starts an ad refresh for the configured sids, and registers two broadcast receivers: one for a
 * periodic alarm and one for package installs and removals. Configuration also arrives through a
 * data pipe. registerDataPipe feeds each matching body, plus an initial one, into
 * storeDataPipeBody, which parses it with GridConfigParser and reschedules the alarm with the
 * stored pull interval. The static state is shared by every caller in the process, and
 * getAppContext returns null until init succeeds.
 */
package com.dl.shell.grid;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.baidu.mobula.reportsdk.ReportSdk;
import com.daldato.library.dxbase.TaskRunner;
import com.daldato.library.notify.DataPipe;
import com.dl.shell.grid.download.AdApiClient;
import com.dl.shell.grid.download.AdRequestManagerPool;
import com.dl.shell.scenerydispatcher.utils.Logger;

import org.json.JSONException;

/**
 *  宫格插屏入口类
 */
public class GridLibrary {

    /**
     * Fixed when the class loads, so the Logger.setLogEnabled call in init does not change it
     * afterwards.
     */
    private static final boolean DEBUG = Logger.isLogEnabled();

    private static String sdkKey;

    /**
     * 是否开启debug模式
     */
    public static boolean debugMode;

    /**
     * 第一个宫格带量位sid
     */
    public static int gridSid;

    /**
     * 第二个宫格带量位sid
     */
    public static int gridSid2;

    private static Context appContext;

    private static PackageChangeReceiver packageChangeReceiver;

    private static PeriodPullReceiver periodPullReceiver;

    /**
     * 初始化宫格内容
     */
    public static boolean init(GridConfig config) {
        // An invalid config leaves every static field untouched and returns false; in debug mode a
        // zero gridSid throws from isValid instead.
        if (config != null && config.isValid()) {
            // Keeping the application context lets the static field and the registered receivers
            // outlive the caller's activity.
            appContext = config.context.getApplicationContext();
            sdkKey = config.sdkKey;
            debugMode = config.debugMode;
            gridSid = config.gridSid;
            gridSid2 = config.gridSid2;
            Logger.setLogEnabled(debugMode);

            // 设置 环境变量
            AdApiClient.setEnvironment(config.environment);

            if (DEBUG) {
                Logger.d("SDKGrid", "GridLibrary:init sDebug=" + debugMode);

            }

            // The refresh runs on TaskRunner, so init returns before any ad data is fetched.
            refreshGrids();
            registerPeriodPull(appContext);
            //设置上报环境 默认是 test
            ReportSdk.setEnvironment(config.environment);
            // A repeated init registers the period receiver and the package receiver only once.
            registerPackageReceiver();
            return true;
        }
        return false;
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * 注册网格数据管道
     */
    public static void registerDataPipe(final Context context, final String category) {
        DataPipe.register(category, new DataPipe.Listener() {
            @Override
            public void onDataChanged(String receivedCategory, String body) {
                if (DEBUG) {
                    Logger.i("SDKGrid", "category " + receivedCategory + ", body " + body);
                }
                // The listener is handed every change it is notified of, but only bodies for the
                // category given at registration are stored.
                if (TextUtils.equals(category, receivedCategory)) {
                    storeDataPipeBody(context, body);
                }
            }
        });
        String body;
        // For one hard-coded package name the initial body comes from the bundled grid_json.txt
        // rather than from the data pipe's stored data.
        if (TextUtils.equals(context.getPackageName(), "com.baidu.simple")) {
            body = GridJsonLoader.loadGridJson(context, "grid_json.txt");
        }else {
            body = DataPipe.getData(category);
        }
        if (!TextUtils.isEmpty(body)) {
            storeDataPipeBody(context, body);
        }
    }

    private static void storeDataPipeBody(Context context, String body) {
        if (TextUtils.isEmpty(body)) {
            if (Logger.isLogEnabled()) {
                Logger.d("SDKGrid", "storeDataPipeMess body==null return");
            }
        } else {
            if (DEBUG) {
                Logger.d("SDKGrid", "Data pipe, body = " + body);
            }
            // A malformed body is ignored apart from debug logging, though preferences the parser
            // wrote before the exception remain.
            try {
                GridConfigParser.parseConfig(context, body);
                // The interval is read back after parsing, so the alarm uses the value just
                // stored. With proid_hours 6 it becomes 6 × 3,600,000 = 21,600,000 ms, and the int
                // product stays in range only up to 596 hours.
                int proHours = GridPrefs.getPullIntervalHours(context);
                scheduleAlarm(context, "pull_ad_action_" + context.getPackageName(),
                        proHours * 60 * 60 * 1000);
            } catch (JSONException e) {
                if (DEBUG) {
                    Logger.d("SDKGrid", "storeDataPipeMess: JSONException:"+ e.getMessage());
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 填充 广告数据
     */
    public static void refreshGrids() {
        TaskRunner.post(new Runnable() {
            @Override
            public void run() {
                // The first sid is refreshed unconditionally and is non-zero once init has
                // succeeded, while a zero second sid is skipped.
                AdRequestManagerPool.getInstance().getManager(gridSid).refresh();
                if (gridSid2 != 0) {
                    AdRequestManagerPool.getInstance().getManager(gridSid2).refresh();
                }
            }
        });
    }

    private static void registerPeriodPull(Context context) {
        String action = "pull_ad_action_" + context.getPackageName();
        // The receiver is created and registered once per process; later calls only reschedule the
        // alarm.
        if (periodPullReceiver == null) {
            periodPullReceiver = new PeriodPullReceiver();
            IntentFilter filter = new IntentFilter(action);
            context.registerReceiver(periodPullReceiver, filter);
        }

        int proHours = GridPrefs.getPullIntervalHours(context);
        scheduleAlarm(context, action, proHours * 60 * 60 * 1000);
    }

    public static void scheduleAlarm(Context context, String action, int interval) {
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                new Intent(action), PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The PendingIntent is matched by action and request code 0, so cancelling first replaces
        // any earlier schedule for the same action instead of adding a second one.
        alarmManager.cancel(pendingIntent);

        // First delivery is 10 seconds from now, then every interval ms in wall-clock time, waking
        // the device if it sleeps.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 10_000L, interval, pendingIntent);
        if (Logger.isLogEnabled()) {
            Logger.d("SDKGrid", "initial alarmManager, start in 10 seconds,  interval(hour): " + interval / 1000/ 60 / 60);
        }

    }

    /**
     * 注册包发生变化广播监听
     */
    private static void registerPackageReceiver() {
        if (packageChangeReceiver == null) {
            packageChangeReceiver = new PackageChangeReceiver();
            IntentFilter intFilter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
            intFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
            intFilter.addDataScheme("package");
            // Uses appContext, so it must run after init has set it. The package data scheme is
            // needed for install and removal broadcasts to match the filter.
            appContext.registerReceiver(packageChangeReceiver, intFilter);
        }
    }

    public static class GridConfig {

        public final Context context;//必传

        public String sdkKey = "a";

        public boolean debugMode = false;// 默认false

        public int gridSid = 0;  // 默认0

        public int gridSid2 = 0; // 默认0

        /**
         * 测试环境 或者 正式环境, 默认 test
         */
        public String environment = "test";

        public GridConfig(Context context, boolean debugMode) {
            this.context = context;
            this.debugMode = debugMode;
        }

        /**
         * A missing context or a zero first sid makes the config unusable. A zero second sid is
         * only logged, since refreshGrids skips it.
         */
        public boolean isValid() {
            if (context == null) {
                return false;
            }

            if (gridSid == 0) {
                if (debugMode) {
                    throw new IllegalStateException("宫格带量位 sid为空");
                }
                return false;
            }
            if (gridSid2 == 0) {
                if (debugMode) {
                    Logger.e("SDKGrid", "宫格带量位2 sid为空");
                }
                // 第二个宫格不一定需要参与带量
                return true;
            }
            return true;
        }
    }
}
