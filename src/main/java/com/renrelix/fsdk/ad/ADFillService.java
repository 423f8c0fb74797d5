/*
 * Keeps ad fetching on a daily cycle. Each start command first schedules a wake-up alarm for 09:00
 * the next day, aimed at ADFillReceiver, then asks the AdManager singleton to fill its ad cache.
 * When the alarm fires, the receiver starts this service again, so one start keeps the loop going.
 * launchService is the entry point that starts the first round.
 */
package com.renrelix.fsdk.ad;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.format.DateUtils;

import com.renrelix.fsdk.adcache.AdManager;
import com.renrelix.fsdk.callmonitor.helper.Logger;

import java.util.Calendar;

/***
 * 拉广告的service
 *
 */
public class ADFillService extends Service {
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 开启一个广播 用来启动自己 完成一个循环的功能
        sendUpdateBroadcastAtNine(getApplicationContext());
        AdManager.getInstance(getApplicationContext()).fill();
        Logger.error("adSDK","Service startCommand ");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 每天9点钟拉广告
     */
    public static void sendUpdateBroadcastAtNine(Context ctx) {
        Intent intent = new Intent(ctx,ADFillReceiver.class);
        PendingIntent pi = PendingIntent.getBroadcast(ctx,0,intent,0);

        AlarmManager am = (AlarmManager) ctx.getSystemService(ALARM_SERVICE);
        // Shifting "now" by one day and then copying only its year and day-of-year picks the next
        // calendar date, and the year handles rollover at year end.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.setTimeInMillis(System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS);
        Calendar cal = Calendar.getInstance();
        // clear() zeroes seconds and milliseconds, so the target time is exactly 09:00:00.000
        // local time. For example, a call at 22:30 on day 100 schedules day 101 at 09:00, and so
        // does a call at 08:00 on day 100.
        cal.clear();
        cal.set(Calendar.YEAR, tomorrow.get(Calendar.YEAR));
        cal.set(Calendar.DAY_OF_YEAR, tomorrow.get(Calendar.DAY_OF_YEAR));
        cal.set(Calendar.HOUR_OF_DAY, 9);
        cal.set(Calendar.MINUTE, 0);

        Logger.error("adSDK","sendUpdateBroadcastAtNine " + cal.get(Calendar.DATE) + ":"+ cal.get(Calendar.HOUR_OF_DAY) + ":");
        // Cancelling the matching PendingIntent (same receiver, request code 0) first leaves only
        // one pending alarm, however often the service is started.
        am.cancel(pi);
        /** 设置闹钟  9点钟 开启广播 */
        am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pi);
    }

    public static void launchService(Context ctx) {
        ctx.startService(new Intent(ctx, ADFillService.class));
    }
}
