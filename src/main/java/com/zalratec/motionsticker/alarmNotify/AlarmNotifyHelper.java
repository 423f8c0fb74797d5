/*
 * Shows a recurring reminder notification and keeps a daily alarm scheduled for it. The alarm
 * broadcast leads to showDailyNotificationIfDue, which checks enablement, elapsed time and a
 * stored show count before calling showNotification. A non-silent showing records its time and
 * count in AppPrefs. rescheduleAlarm cancels the pending alarm and sets a new one for 20:35 only
 * while the stored count is below DataCallbackManager.getAlarmCount, so no alarm is set once that
 * limit is reached. Scheduling and cancelling build matching broadcast PendingIntents from the
 * same action string and request code 107.
 */
package com.zalratec.motionsticker.alarmNotify;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.widget.RemoteViews;

import com.daldato.lockscreen.c.e;
import com.zalratec.livefilters.R;
import com.zalratec.motionsticker.PopCollageApplication;
import com.zalratec.motionsticker.StartActivity;
import com.zalratec.motionsticker.DataCallbackManager;
import com.zalratec.motionsticker.utils.AppPrefs;
import com.zalratec.motionsticker.utils.EventLogger;
import com.zalratec.motionsticker.utils.Logger;

import java.util.Calendar;

public class AlarmNotifyHelper {

    /**
     * Shows a reminder only when all of these hold: alarms are enabled, e.bP accepts the
     * application instance, at least the configured interval has passed since the last non-silent
     * showing, and the stored show count is below the maximum.
     */
    public static void showDailyNotificationIfDue() {
        if (DataCallbackManager.isAlarmEnabled() && e.bP(PopCollageApplication.getInstance())) {
            long now = System.currentTimeMillis();
            long lastTime = AppPrefs.getAlarmNotifyLastShowTime();
            // Converts days to milliseconds. The 24L keeps the product in long arithmetic, so an
            // interval of 2 gives 172,800,000.
            long interval = DataCallbackManager.getAlarmInterval() * 24L * 60 * 60 * 1000;
            if (now - lastTime >= interval) {
                int showNum = AppPrefs.getAlarmNotifyShowNum();
                int maxCount = DataCallbackManager.getAlarmCount();
                if (showNum < maxCount) {
                    showNotification(now, showNum + 1, false);
                }
            }
        }
    }

    /**
     * Builds a custom-layout notification that opens StartActivity with "is_from" set to
     * "alarm_notify" and posts it under id 109.
     */
    public static void showNotification(long now, int showNum, boolean isSilent) {
        Context context = PopCollageApplication.getInstance();
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // A one-character string built from a single code point and prefixed to the localized
        // reminder text. The combined text serves as the ticker and, through Html.fromHtml, as the
        // content line.
        String icon = new String(new int[]{0x1F557}, 0, 1);
        String tips = context.getResources().getString(R.string.collage_alarm_notification_content);
        icon = icon + tips;

        Intent i = new Intent(context, StartActivity.class);
        i.putExtra("is_from", "alarm_notify");

        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for an equal intent, so a tap
        // carries the extras set here.
        PendingIntent pi = PendingIntent.getActivity(context, 0, i,
                PendingIntent.FLAG_CANCEL_CURRENT);

        RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.camera_notification_layout);
        view.setImageViewResource(R.id.notification_icon, R.mipmap.ic_launcher);
        String appName = context.getResources().getString(R.string.app_name);
        view.setTextViewText(R.id.notification_title, appName);
        view.setTextViewText(R.id.notification_content, Html.fromHtml(icon));

        Notification notification = new Notification();
        notification.tickerText = icon;
        notification.icon = R.mipmap.ic_launcher;
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.contentView = view;
        notification.contentIntent = pi;

        // A SecurityException from the notification manager is swallowed. When that happens, the
        // prefs update and event logging after notify are skipped.
        try {
            final int serverGuid = 108;
            final int localGuid =109;
            final int aliveGuid = 110;
            // All three ids are cleared first, so only the new notification under id 109 remains
            // from this set.
            nm.cancel(serverGuid);
            nm.cancel(localGuid);
            nm.cancel(aliveGuid);

            nm.notify(localGuid, notification);
            // Silent showings leave the last-show time and count untouched, so they neither delay
            // nor use up the scheduled reminders.
            if (!isSilent) {
                AppPrefs.setAlarmNotifyLastShowTime(now);
                AppPrefs.setAlarmNotifyShowNum();
            }
            EventLogger.logEvent("n_c_c","ans");
            EventLogger.logNotificationShow(5);
        } catch (SecurityException ignored) {
        }
    }

    public static void scheduleDailyAlarm(Context context, int hour, int minute) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Calendar calendar = Calendar.getInstance();
        // Today's date at the given hour and minute, with seconds set to zero.
        calendar.set(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH),hour,minute,0);

        Intent operationIntent = new Intent("cn.garrilix.motu.receiver.ALIVERECEIVER");
        final int requestCode = 107;
        PendingIntent operationPendingIntent = PendingIntent.getBroadcast(context, requestCode, operationIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        long triggerAtTime = calendar.getTimeInMillis();
        // A time already passed today moves to tomorrow. For example, at 21:00 with a 20:35
        // target, the trigger becomes 20:35 the next day.
        if (triggerAtTime <= System.currentTimeMillis()) {
            triggerAtTime += 24 * 60 * 60 * 1000L;
        }

        // From API 19 a zero-length window gives a one-shot alarm at the exact time, so
        // AlarmReceiver must set the next one. Older versions use a daily repeating alarm instead.
        if (Build.VERSION.SDK_INT >= 19) {
            alarmManager.setWindow(AlarmManager.RTC_WAKEUP,
                    triggerAtTime,
                    0,
                    operationPendingIntent);
        } else {
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                    triggerAtTime,
                    24 * 60 * 60 * 1000L,
                    operationPendingIntent);
        }
    }


    /**
     * Builds a PendingIntent equal to the one in scheduleDailyAlarm, with the same action and
     * request code, so AlarmManager.cancel matches it.
     */
    public static void cancelDailyAlarm(Context context) {
        Intent operationIntent = new Intent("cn.garrilix.motu.receiver.ALIVERECEIVER");
        final int requestCode = 107;
        PendingIntent operationPendingIntent = PendingIntent.getBroadcast(context, requestCode, operationIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(operationPendingIntent);
    }

    public static void rescheduleAlarm() {
        Context context = PopCollageApplication.getInstance();
        cancelDailyAlarm(context);

        int num = AppPrefs.getAlarmNotifyShowNum();
        // Any exception while scheduling is logged as an "alarmErr" event with its stack trace
        // instead of being thrown.
        if (num < DataCallbackManager.getAlarmCount()) {
            try {
                scheduleDailyAlarm(context, 20, 35);
            }catch (Exception e){
                EventLogger.logEvent("alarmErr",Logger.getStackTraceString(e) );
            }
        }

    }

}
