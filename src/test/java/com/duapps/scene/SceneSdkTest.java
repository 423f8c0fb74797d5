/*
 * Runs the scene SDK end to end under Robolectric. Each test builds a JSON config with config(),
 * restarts the application through start(), then sends battery, screen or periodic-task
 * broadcasts. It checks the notifications posted under the "DuScene" tag, the scenes the manager
 * built or the receivers it registered. The notification manager and its shadow are per-instance
 * fields that the helpers share, and JUnit creates a new instance for each test. Tests that move
 * time either change the default time zone and restore it in a finally block, or step the main
 * looper in two-minute periods.
 */
package com.duapps.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.duapps.resultcard.EntranceType;
import com.zalratec.motionsticker.ad.AdPlacementConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * The scene SDK as the application starts it, on the config of the remote-config stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SceneSdkTest {

    /**
     * The application Robolectric gives this test; the notification manager and its shadow come
     * from it, so text() and the size checks see only this application's notifications.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final ShadowNotificationManager notifications = shadowOf(manager);

    /**
     * Single quotes are turned into double quotes by SceneTests.writeConfig. Organic is always
     * true here, so only tests that write their own string can turn it off. An empty general adds
     * no comma: config("", "'batlo':{}") gives {'general':{'organic':true},'batlo':{}}, while
     * config("'maxshow':1", "'batlo':{}") gives
     * {'general':{'organic':true,'maxshow':1},'batlo':{}}.
     */
    private static String config(String general, String scenes) {
        return "{'general':{'organic':true" + (general.isEmpty() ? "" : "," + general) + "}," + scenes + "}";
    }

    /**
     * Cancelling before the restart keeps notifications posted by an earlier start in the same
     * test from counting toward the next assertions.
     */
    private void start(String config) throws Exception {
        manager.cancelAll();
        SceneTests.startApp(config);
    }

    /**
     * Returns null when no notification with the DuScene tag and this id is posted, so tests can
     * assert that a scene stayed silent as well as read its text.
     */
    private CharSequence text(int id, String extra) {
        Notification notification = notifications.getNotification("DuScene", id);
        return notification == null ? null : notification.extras.getCharSequence(extra).toString();
    }

    @Test
    public void theSdkStartsWithTheAppOnTheRemoteConfig() throws Exception {
        // General limits 5 shows and interval 2. adunlock's iscene turns on the single inner
        // entrance only, as the INNER_SINGLE and INNER_MULTI asserts below show. batlo is switched
        // on and cpucl off.
        start(config("'maxshow':5,'interval':2", "'picgeneral':{'maxshow':4},"
                + "'adunlock':{'iscene':true,'interval':30},'recommand':{'switch':true},"
                + "'batlo':{'switch':true},'cpucl':{'switch':false}"));

        // A scene object exists only for a scene switched on in the config: batlo gives one, while
        // cpucl with switch false gives null.
        assertNotNull(SceneManager.getInstance().getScene(SceneType.BATTERY_LOW));
        assertNull(SceneManager.getInstance().getScene(SceneType.CPU_COOLER));
        assertEquals(5, SceneConfigManager.getGeneralConfig(app).maxShow);
        assertEquals(2, SceneConfigManager.getGeneralConfig(app).interval);
        assertEquals(4, SceneConfigManager.loadPicGeneralConfig(app).maxShow);
        SceneConfigManager.AdUnlockConfig adUnlock = SceneConfigManager.getAdUnlockConfig(app);
        assertTrue(adUnlock.isEntranceEnabled(EntranceType.INNER_SINGLE));
        assertFalse(adUnlock.isEntranceEnabled(EntranceType.INNER_MULTI));
        assertEquals(30, adUnlock.interval);
        assertTrue(SceneConfigManager.getRecommendConfig(app).recommendSwitch);
        // The INNER_SINGLE entrance maps to fixed AdPlacementConfig constants for both its
        // controller id and its ad pid.
        assertEquals(AdPlacementConfig.PidPlainDownloadD, EntranceType.INNER_SINGLE.getControllerId());
        assertEquals(AdPlacementConfig.PidPlainDownloadE, EntranceType.INNER_SINGLE.getAdPid());

        // init runs once more when the owner is handed over, and the battery receiver stays one.
        SceneManager.getInstance().switchOwner(app.getPackageName());
        // Receiver classes go into a set, which merges duplicates, so battery receivers are
        // counted on their own. A second registration from the rerun of init during switchOwner
        // would show there as 2.
        Set<Class<?>> receivers = new HashSet<>();
        int batteryReceivers = 0;
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            receivers.add(wrapper.getBroadcastReceiver().getClass());
            batteryReceivers += wrapper.getBroadcastReceiver() instanceof BatteryInfoReceiver ? 1 : 0;
        }
        // The set's toString is the failure message, so a failing check lists every receiver class
        // that was registered.
        assertTrue(receivers.toString(), receivers.contains(EventReceiver.class));
        assertEquals(1, batteryReceivers);
        assertTrue(receivers.toString(), receivers.contains(SceneScreenSwitch.class));
        assertTrue(receivers.toString(), receivers.contains(ScenePeriodTask.class));
    }

    @Test
    public void aLowBatteryPostsTheSceneOnceAndItsTapOpensTheLandingPage() throws Exception {
        // At most one show, no interval between scenes, and a low-battery threshold of 30 percent.
        start(config("'maxshow':1", "'batlo':{'switch':true,'interval':0,'threshold':30}"));

        // 31 is above the threshold of 30 and posts nothing; 15 is below it and posts under id
        // 1024.
        SceneTests.sendBattery(31);
        assertEquals(0, notifications.size());
        SceneTests.sendBattery(15);
        // The notification is kept before cancelAll so that its content intent can still be tapped
        // after it is gone.
        Notification notification = notifications.getNotification("DuScene", 1024);
        assertEquals("Battery low", text(1024, Notification.EXTRA_TITLE));
        // Even with the first notification cancelled, the drop to 14 posts nothing: the scene
        // shows only once.
        manager.cancelAll();
        SceneTests.sendBattery(14);
        assertEquals(0, notifications.size());

        // The saved intent is the one the pending intent wraps, so building SceneEmptyActivity
        // from it replays the tap. That activity finishes at once and starts LandingPageActivity
        // with the percent of the broadcast that posted, which is 15 and not the later 14.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        SceneEmptyActivity trampoline = Robolectric.buildActivity(SceneEmptyActivity.class, tap).create().get();
        assertTrue(trampoline.isFinishing());
        Intent landing = shadowOf(trampoline).getNextStartedActivity();
        assertEquals(LandingPageActivity.class.getName(), landing.getComponent().getClassName());
        Bundle data = landing.getBundleExtra("extra_data");
        assertEquals("batlo", data.getString("scene_type"));
        assertEquals(15, data.getInt("battery_low_percent"));
    }

    @Test
    public void theOtherMonitorScenesPostFromTheirTriggers() throws Exception {
        // Three user apps are installed with running processes before the start, so the scenes
        // below see three background apps; the BG_CPU_OVERLOAD title counts them.
        SceneTests.runBackgroundApps(3);
        // From 50, a reading of 48 is a drop of 2, below the threshold of 3. A reading of 47 makes
        // a drop of 3 and posts under id 1027.
        start(config("", "'batsdec':{'switch':true,'interval':0,'threshold':3}"));
        SceneTests.sendBattery(50);
        SceneTests.sendBattery(48);
        assertEquals(0, notifications.size());
        SceneTests.sendBattery(47);
        // The real-time (A+) scene has a notification of its own.
        assertEquals("Your battery is draining fast", text(1027, Notification.EXTRA_TEXT));

        // Each start cancels the last scene's notification, so id 1024 is free again. The screen
        // going off alone posts nothing; the scene posts only once the screen comes back on.
        start(config("", "'netfso':{'switch':true,'interval':0,'threshold':2}"));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        SceneTests.idle();
        assertNull(text(1024, Notification.EXTRA_TEXT));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        SceneTests.idle();
        assertEquals("Apps used the network while the screen was off", text(1024, Notification.EXTRA_TEXT));

        // The periodic check: no machine is below 0 degrees.
        start(config("", "'cpucl':{'switch':true,'interval':0,'threshold':0}"));
        // Sending realtimeTaskAction runs the periodic check at once instead of waiting for its
        // timer.
        app.sendBroadcast(new Intent(ScenePeriodTask.realtimeTaskAction));
        SceneTests.idle();
        assertEquals("Stop the apps that heat up the CPU", text(1024, Notification.EXTRA_TEXT));

        // With the same three apps running, threshold 3 posts nothing and threshold 2 posts.
        start(config("", "'bgmol':{'switch':true,'interval':0,'threshold':3}"));
        app.sendBroadcast(new Intent(ScenePeriodTask.realtimeTaskAction));
        SceneTests.idle();
        assertNull(text(1024, Notification.EXTRA_TITLE));
        start(config("", "'bgmol':{'switch':true,'interval':0,'threshold':2}"));
        app.sendBroadcast(new Intent(ScenePeriodTask.realtimeTaskAction));
        SceneTests.idle();
        assertEquals("Memory is almost full", text(1024, Notification.EXTRA_TITLE));

        // The CPU check hands on the CPU usage it sampled.
        start(config("", "'bgcol':{'switch':true,'interval':0,'threshold':90}"));
        // The sampled usage goes in extra_temper: 89 is below the threshold of 90 and posts
        // nothing, while 95 posts a title counting the three background apps.
        Bundle usage = new Bundle();
        usage.putInt("extra_temper", 89);
        SceneManager.getInstance().triggerScene(SceneType.BG_CPU_OVERLOAD, usage);
        assertNull(text(1027, Notification.EXTRA_TITLE));
        usage.putInt("extra_temper", 95);
        SceneManager.getInstance().triggerScene(SceneType.BG_CPU_OVERLOAD, usage);
        assertEquals("3 apps are running in the background", text(1027, Notification.EXTRA_TITLE));
    }

    @Test
    public void scenesStayOffWhenSwitchedOffOrNotForOrganicUsers() throws Exception {
        // Written out in full, because config() always sets organic to true.
        start("{'general':{'organic':false},'batlo':{'switch':true,'interval':0}}");
        assertNull(SceneManager.getInstance().getScene(SceneType.BATTERY_LOW));
        // A switched-off scene gets no scene object, so even a battery reading of 10 posts
        // nothing.
        start(config("", "'batlo':{'switch':false,'interval':0}"));
        assertNull(SceneManager.getInstance().getScene(SceneType.BATTERY_LOW));
        SceneTests.sendBattery(10);
        assertEquals(0, notifications.size());
    }

    @Test
    public void theDaysLimitAndAHigherSceneShownLatelyHoldASceneBack() throws Exception {
        // Saved so the finally block can restore it, because the default zone is global to the JVM
        // and later tests would run in the changed zone otherwise.
        TimeZone zone = TimeZone.getDefault();
        // A zone where it is about noon now, so that two hours ago is today.
        long hour = 3600 * 1000L;
        // The offset is 12 minus the current UTC hour, so the local hour is about 12. At 20:xx UTC
        // it gives GMT-8 and at 03:xx UTC GMT+9. The offset stays between -11 and +12, and %+d
        // always writes the sign.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 12 - System.currentTimeMillis() / hour % 24)));
        try {
            // One show per day, interval 1, valid time 4 hours.
            start(config("'maxshow':1,'interval':1,'validtime':4",
                    "'batlo':{'switch':true,'interval':0,'threshold':30}"));
            // A show two hours ago with a count of 1 uses up the daily maxshow of 1, so the
            // reading of 10 posts nothing.
            long twoHoursAgo = System.currentTimeMillis() - 2 * hour;
            ScenePrefs.setLastShowTime(app, twoHoursAgo);
            ScenePrefs.setShowCount(app, 1);
            SceneTests.sendBattery(10);
            assertEquals(0, notifications.size());

            // An A scene two hours ago holds off a B scene for its valid time (4 hours).
            ScenePrefs.setShowCount(app, 0);
            ScenePrefs.setNotifiedScene(app, SceneType.CPU_COOLER);
            SceneTests.sendBattery(10);
            assertEquals(0, notifications.size());

            // Recording BG_MEM_OVERLOAD as the scene shown two hours ago does not hold battery low
            // back, so it now posts.
            ScenePrefs.setNotifiedScene(app, SceneType.BG_MEM_OVERLOAD);
            SceneTests.sendBattery(10);
            assertEquals("Battery low", text(1024, Notification.EXTRA_TITLE));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** The CPU check's broadcasts sent so far, counted after each of periods two-minute periods. */
    private List<Integer> cpuTasks(int periods) throws Exception {
        // The SDK's background thread is drained in each period, so work that the main looper's
        // timers hand to it has run before the count is taken.
        Looper background = SceneTests.backgroundLooper();
        List<Integer> counts = new ArrayList<>();
        // Each pass moves the main clock two minutes, then drains the background and main loopers.
        // getBroadcastIntents keeps every broadcast sent, so each count is a running total and not
        // a count per period.
        for (int i = 0; i < periods; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.MINUTES);
            shadowOf(background).idle();
            SceneTests.idle();
            int count = 0;
            for (Intent intent : shadowOf(app).getBroadcastIntents()) {
                count += SceneManager.cpuTaskAction.equals(intent.getAction()) ? 1 : 0;
            }
            counts.add(count);
        }
        return counts;
    }

    @Test
    public void theCpuCheckBroadcastsOnceEveryTwoMinutesAndALiveChangeRebuildsTheScenes() throws Exception {
        // Only batlo is switched on, so the count shows the CPU check's own schedule.
        start(config("", "'batlo':{'switch':true}"));
        // Off the two-minute marks, so that each period holds its broadcast.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // After the one-second offset, periods end at 2:01, 4:01, 6:01 and 8:01, and each holds
        // exactly one broadcast.
        assertEquals("[1, 2, 3, 4]", cpuTasks(4).toString());

        // The config client reads the change within its minute; the check starts again from it.
        SceneTests.writeConfig(config("", "'batlo':{'switch':true},'cpucl':{'switch':true}"));
        // One minute gives the config client time to read the changed file. CPU_COOLER then
        // exists, and the counts go on 5, 6, 7, which is one per period, so the rebuild leaves a
        // single schedule rather than adding a second one.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.MINUTES);
        assertNotNull(SceneManager.getInstance().getScene(SceneType.CPU_COOLER));
        assertEquals("[5, 6, 7]", cpuTasks(3).toString());
    }
}
