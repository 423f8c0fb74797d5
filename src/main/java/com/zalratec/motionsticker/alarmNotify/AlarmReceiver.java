/*
 * Handles the alarm broadcast by showing the reminder when it is due.
 */
package com.zalratec.motionsticker.alarmNotify;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AlarmNotifyHelper.showDailyNotificationIfDue();
        // Only on API 19 and up, where scheduleDailyAlarm sets a one-shot alarm, is the next alarm
        // set here.
        if (Build.VERSION.SDK_INT >= 19) {
            AlarmNotifyHelper.rescheduleAlarm();
        }
    }
}
