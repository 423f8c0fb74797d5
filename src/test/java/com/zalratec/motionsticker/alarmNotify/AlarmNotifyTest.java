/*
 * Checks the daily alarm that the app books at start and the notification it posts under id 109
 * when the pushed config allows it. dailyAlarm() finds the single booked alarm whose pending
 * intent carries the receiver action. fire() unbooks that alarm, clears notifications, sends its
 * intent, runs the main looper and checks whether the alarm was booked again. The test walks four
 * firings: config off, config on, a second firing on the same day, and a firing a day later that
 * reaches the count of two.
 */
package com.zalratec.motionsticker.alarmNotify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.zalratec.motionsticker.ShellTesting;
import com.zalratec.motionsticker.StartActivity;
import com.zalratec.motionsticker.StickerConfig;
import com.zalratec.motionsticker.utils.AppPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AlarmNotifyTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * Robolectric's view of the alarm service, whose list of scheduled alarms the helpers read and
     * edit.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    @Before
    public void setUp() throws Exception {
        ShellTesting.freshProcess();
    }

    @After
    public void tearDown() {
        // Clears the config.dir system property so that it does not carry into later tests.
        System.clearProperty("config.dir");
    }

    /** The daily alarm, of those the app's parts have booked. */
    private ShadowAlarmManager.ScheduledAlarm dailyAlarm() {
        ShadowAlarmManager.ScheduledAlarm found = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if ("cn.garrilix.motu.receiver.ALIVERECEIVER".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                // A second match fails the test, so the alarm must never be booked twice.
                assertNull(found);
                found = alarm;
            }
        }
        // Null when no alarm with that action is booked.
        return found;
    }

    /**
     * Fires the daily alarm, as the alarm service does at its time. It books itself again while
     * notifications are left.
     */
    private void fire(boolean booksAgain) throws Exception {
        ShadowAlarmManager.ScheduledAlarm alarm = dailyAlarm();
        // Removed first, so that dailyAlarm() afterwards sees only a booking made by this firing.
        alarms.getScheduledAlarms().remove(alarm);
        // Notifications are cleared first, so any notification found afterwards was posted by this
        // firing.
        nm.cancelAll();
        alarm.operation.send();
        // Runs whatever the receiver queued on the main thread before the rebooking is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(booksAgain, dailyAlarm() != null);
    }

    @Test
    public void theDailyAlarmPostsTheNotificationWhenItsConfigAllowsAndBooksItselfAgain() throws Exception {
        // The start booked it for 20:35.
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(dailyAlarm().triggerAtTime);
        // 20:35 as minutes of the day: 20 * 60 + 35 = 1235.
        assertEquals(20 * 60 + 35, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));

        // Switched off by default.
        fire(true);
        assertNull(shadowOf(nm).getNotification(109));

        // Switch on, interval 1, count 2; the rest of the test shows one notification per day and
        // no more bookings after the second.
        ShellTesting.put(StickerConfig.categoryId13, "{\"alarm_switch\":true,\"alarm_interval\":1,\"alarm_count\":2}");
        ShellTesting.applyConfigs();
        fire(true);
        Notification notification = shadowOf(nm).getNotification(109);
        assertNotNull(notification);
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(StartActivity.class.getName(), open.getComponent().getClassName());
        // The notification's tap opens StartActivity, marked with is_from as coming from this
        // alarm.
        assertEquals("alarm_notify", open.getStringExtra("is_from"));

        // One a day.
        fire(true);
        assertNull(shadowOf(nm).getNotification(109));

        // A day later the second, and the last one: the alarm is booked no more.
        AppPrefs.setAlarmNotifyLastShowTime(System.currentTimeMillis() - 24 * 3600 * 1000L);
        fire(false);
        assertNotNull(shadowOf(nm).getNotification(109));
        assertEquals(2, AppPrefs.getAlarmNotifyShowNum());
    }
}
