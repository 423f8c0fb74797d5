/*
 * Robolectric tests of work the application starts besides the call monitor: the ad prefetch
 * service and the alarm that repeats it, the periodic job behind the fake-spam prompt and its
 * dialog, and the ad quota that CallerAdConfig's switch and limit decide. setUp starts the
 * CallerTesting server and ad config; tearDown stops it and clears the ad inventory that AdTests
 * wrote, so each test starts with an empty inventory. Services, receivers and jobs are driven
 * directly from the intents, alarms and pending jobs the shadows recorded.
 */
package com.renrelix.fsdk.adcache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.dl.shell.scenerydispatcher.CallerAdConfig;
import com.duapps.ad.AdTests;
import com.duapps.ad.DuNativeAd;
import com.renrelix.fsdk.ad.ADFillReceiver;
import com.renrelix.fsdk.ad.ADFillService;
import com.renrelix.fsdk.callmonitor.CallerTesting;
import com.renrelix.fsdk.callmonitor.callstate.fakespam.FakeSpamCardTimer;
import com.renrelix.fsdk.callmonitor.component.FakeSpamCardTimerJob;
import com.renrelix.fsdk.callmonitor.component.FakeSpamDialogActivity;
import com.renrelix.fsdk.callmonitor.helper.AdPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.Calendar;

/**
 * The jobs that the application starts besides the call monitor: the ad prefetch, the fake-spam
 * prompt's timer, and the ad quota that the remote config sets.
 */
@RunWith(RobolectricTestRunner.class)
public class AdConfigTest {
    /**
     * JUnit builds a new instance for each test, so this reads the application of the test being
     * run.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        CallerTesting.start();
    }

    @After
    public void tearDown() throws Exception {
        CallerTesting.stop();
        AdTests.clearInventory();
    }

    private Intent nextStarted(Class<?> service) {
        Intent intent;
        // Each call consumes the intent it returns, so intents for other services are dropped and
        // a later call sees only newer starts; the result is null when none matches.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (service.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void thePrefetchFillsTheCacheOfEachPlacementAndComesBackTheNextMorning() throws Exception {
        int pid = AdConfig.getThirdAdId();
        // One ad titled "Game 3" under the third placement's id.
        AdTests.writeInventory("{'" + pid + "':{'ads':[{'id':3,'name':'Game 3','body':'Play','pkgName':'com.example.game3'}]}}");
        // Runs the prefetch service with the intent the application started, as the system would.
        Robolectric.buildService(ADFillService.class, nextStarted(ADFillService.class)).create().startCommand(0, 1);

        final DuNativeAd cached = AdManager.getInstance(app).getAdAndCache(pid, false);
        // The cache fills asynchronously, so the test waits for it before reading the title.
        AdTests.idleUntil(() -> cached.getTotal() > 0);
        assertEquals("Game 3", cached.getCacheAd().getAdTitle());

        ShadowAlarmManager.ScheduledAlarm alarm = null;
        // Keeps the last scheduled alarm whose PendingIntent targets ADFillReceiver.
        for (ShadowAlarmManager.ScheduledAlarm scheduled
                : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent intent = shadowOf(scheduled.operation).getSavedIntent();
            if (intent.getComponent() != null && ADFillReceiver.class.getName().equals(intent.getComponent().getClassName())) {
                alarm = scheduled;
            }
        }
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        // The day is compared by DAY_OF_YEAR, and the time must be exactly 9:00.
        assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
        assertEquals(9, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));

        // Delivering the alarm's intent starts the prefetch service again.
        new ADFillReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
        assertNotNull(nextStarted(ADFillService.class));
    }

    @Test
    public void theFakeSpamPromptOpensOnceADayWhenThePolicyAllowsIt() throws Exception {
        // As the application does in a new process.
        Field started = AdConfig.class.getDeclaredField("fakeSpamTimerStarted");
        started.setAccessible(true);
        // setBoolean with null writes the static flag, so startFakeSpamCardTimer schedules the job
        // again.
        started.setBoolean(null, false);
        AdConfig.startFakeSpamCardTimer();
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(FakeSpamCardTimer.JOB_ID);
        assertEquals(FakeSpamCardTimerJob.class.getName(), job.getService().getClassName());
        // The scheduled job runs FakeSpamCardTimerJob periodically.
        assertTrue(job.isPeriodic());

        FakeSpamCardTimerJob timerJob = Robolectric.setupService(FakeSpamCardTimerJob.class);
        // The job starts the prompt asynchronously, so awaitTrue polls until an activity start is
        // recorded.
        timerJob.onStartJob(null);
        CallerTesting.awaitTrue(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent prompt = shadowOf(app).getNextStartedActivity();
        assertEquals(FakeSpamDialogActivity.class.getName(), prompt.getComponent().getClassName());

        ActivityController<FakeSpamDialogActivity> activity = Robolectric.buildActivity(FakeSpamDialogActivity.class, prompt).setup();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Possible spam call", shadowOf(dialog).getTitle().toString());
        // Recreated (the phone turned), it shows one prompt with the same text and counts no new show.
        activity.recreate();
        // The recreated activity shows a new dialog in place of the old one.
        assertFalse(dialog.isShowing());
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Possible spam call", shadowOf(dialog).getTitle().toString());
        // The positive button opens the store page and finishes the activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(CallerTesting.openedTheStore());
        assertTrue(activity.get().isFinishing());

        timerJob.onStartJob(null);
        // A second run of the job on the same day starts no activity, even after both real and
        // looper time have passed.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theRemoteConfigsSwitchAndDailyLimitDecideTheAdQuota() {
        CallerAdConfig.setSwitchAndLimit(2, 10);
        // Switch value 2 turns the ads off.
        assertFalse(AdPrefs.getInstance().shouldShowAd());

        CallerAdConfig.setSwitchAndLimit(1, 2);
        assertTrue(AdPrefs.getInstance().shouldShowAd());
        // Asking does not count a show; only incrementShowNum("show_num") does, after which the
        // quota reports no ad.
        assertTrue(AdPrefs.getInstance().shouldShowAd());
        AdPrefs.getInstance().incrementShowNum("show_num");
        assertFalse(AdPrefs.getInstance().shouldShowAd());
    }
}
