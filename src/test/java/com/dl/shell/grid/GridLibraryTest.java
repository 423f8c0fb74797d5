/*
 * Tests GridLibrary's startup, pulls and data pipe against GridTesting's local server, which
 * records each request so count() can match it by text, and can answer with queued failure
 * statuses. Before each test freshProcess sets a config with a.app for SID1 and a two-cell SID2,
 * plus the list each slot serves; startApp starts the application, which registers the receivers,
 * sets the pull alarm and pulls each slot. The pull success time in GridPrefs decides whether a
 * refresh pulls again, so tests set it to 0 to force one. Pulls finish asynchronously, so results
 * are awaited with waitUntil.
 */
package com.dl.shell.grid;

import static com.dl.shell.grid.GridTesting.SID1;
import static com.dl.shell.grid.GridTesting.SID2;
import static com.dl.shell.grid.GridTesting.ad;
import static com.dl.shell.grid.GridTesting.config;
import static com.dl.shell.grid.GridTesting.count;
import static com.dl.shell.grid.GridTesting.grid;
import static com.dl.shell.grid.GridTesting.lists;
import static com.dl.shell.grid.GridTesting.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.dl.shell.grid.download.AdData;
import com.dl.shell.grid.download.AdRequestManagerPool;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class GridLibraryTest {

    @BeforeClass
    public static void startServer() throws Exception {
        GridTesting.start();
    }

    @AfterClass
    public static void stopServer() {
        GridTesting.stop();
    }

    @Before
    public void freshProcess() throws Exception {
        GridTesting.freshProcess(config(grid(SID1, 1, "a.app", "3"), grid(SID2, 2, "b.app", "3")));
        lists.put(SID1, ad("a.app", false, null));
        lists.put(SID2, ad("b.app", false, null) + "," + ad("c.app", false, null));
    }

    /** The grid's pull alarms among the ones the application set. */
    private static List<ShadowAlarmManager.ScheduledAlarm> pullAlarms(Application app) {
        // Keeps only the alarms whose PendingIntent carries the action "pull_ad_action_" plus the
        // application's package name.
        List<ShadowAlarmManager.ScheduledAlarm> pulls = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm
                : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (("pull_ad_action_" + app.getPackageName()).equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                pulls.add(alarm);
            }
        }
        return pulls;
    }

    @Test
    public void startsWithTheApplication() throws Exception {
        Application app = GridTesting.startApp();
        String action = "pull_ad_action_" + app.getPackageName();

        List<ShadowAlarmManager.ScheduledAlarm> pulls = pullAlarms(app);
        assertEquals(1, pulls.size());
        // The pull alarm repeats every six hours, 21,600,000 ms.
        assertEquals(6 * 60 * 60 * 1000L, pulls.get(0).interval);

        boolean period = false, packages = false;
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            BroadcastReceiver receiver = wrapper.getBroadcastReceiver();
            // Both receivers must be registered at run time with the matching action, not only be
            // present.
            period |= receiver instanceof PeriodPullReceiver && wrapper.getIntentFilter().hasAction(action);
            packages |= receiver instanceof PackageChangeReceiver
                    && wrapper.getIntentFilter().hasAction(Intent.ACTION_PACKAGE_ADDED);
        }
        assertTrue(period && packages);
        // the remote config of the grid's category is stored
        assertEquals(2, GridPrefs.getDataPipeCount(app, SID2));

        // a second init keeps one period receiver
        GridLibrary.GridConfig again = new GridLibrary.GridConfig(app, false);
        again.gridSid = SID1;
        again.gridSid2 = SID2;
        assertTrue(GridLibrary.init(again));
        int periods = 0;
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            periods += wrapper.getBroadcastReceiver() instanceof PeriodPullReceiver ? 1 : 0;
        }
        assertEquals(1, periods);
    }

    @Test
    public void pullCachesEachSlotAndA304KeepsTheCache() throws Exception {
        Application app = GridTesting.startApp();
        // The first pull of SID1 goes out with no If-Modified-Since value, shown as ims=null.
        assertEquals(1, count("sid=" + SID1 + ", ims=null"));
        // Requests carry the host's package name.
        assertTrue(GridTesting.requests.get(0).contains("pkg=" + app.getPackageName()));
        List<AdData> ads = AdRequestManagerPool.getInstance().getManager(SID2).getRecommendList();
        assertEquals(2, ads.size());
        assertEquals("c.app title", ads.get(1).title);
        // Each ad is stamped with the slot it came from and the log id "log" plus that slot id.
        assertEquals(SID2, ads.get(1).slotId);
        assertEquals("log" + SID2, ads.get(1).logId);
        String cached = GridPrefs.getCloudAdData(app, SID1);
        assertTrue(cached.contains("a.app"));

        // a pull past the protect time sends the Last-Modified time back; the 304 keeps the list
        lists.put(SID1, ad("z.app", false, null));
        // A success time of 0 puts the slot past its protect time, so the refresh below pulls.
        GridPrefs.setPullSuccessTime(app, SID1, 0);
        GridLibrary.refreshGrids();
        waitUntil(() -> GridPrefs.getPullSuccessTime(app, SID1) != 0);
        // The second pull sends the server's Last-Modified value back; the 304 answer leaves both
        // the cached text and the manager's list on a.app, even though the server now lists z.app.
        assertEquals(1, count("sid=" + SID1 + ", ims=" + GridTesting.LAST_MODIFIED));
        assertEquals(cached, GridPrefs.getCloudAdData(app, SID1));
        assertEquals("a.app", AdRequestManagerPool.getInstance().getManager(SID1).getRecommendList().get(0).pkgName);
        // within the protect time nothing is pulled
        GridLibrary.refreshGrids();
        // The pause gives a pull that shouldn't happen time to reach the server before the count
        // of 2 is checked.
        Thread.sleep(200);
        assertEquals(2, count("sid=" + SID1));
    }

    @Test
    public void aFailedAnswerLetsTheNextPullRun() throws Exception {
        // an error status, then a 200 answer without its "datas"
        GridTesting.failures.put(SID1, new ArrayDeque<>(Arrays.asList(500, 200)));
        final Application app = RuntimeEnvironment.getApplication();
        waitUntil(() -> count("sid=" + SID1) == 1);
        for (int expected = 2; expected <= 3; expected++) {
            final int n = expected;
            // Each round refreshes and waits 20 ms until the request count reaches n, since a
            // refresh can arrive while the previous pull is still running: counts go 1, 2, 3.
            waitUntil(() -> {
                GridLibrary.refreshGrids();
                Thread.sleep(20);
                return count("sid=" + SID1) >= n;
            });
        }
        // The third answer is the normal list, so it is the one that gets cached.
        waitUntil(() -> GridPrefs.getCloudAdData(app, SID1).contains("a.app"));
    }

    @Test
    public void thePeriodAlarmPullsAgainNowAndLater() throws Exception {
        Application app = GridTesting.startApp();
        GridPrefs.setPullSuccessTime(app, SID1, 0);
        // Sending the alarm's PendingIntent delivers the broadcast, and idling the looper lets
        // PeriodPullReceiver handle it and pull right away.
        pullAlarms(app).get(0).operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        waitUntil(() -> count("sid=" + SID1) == 2 && GridPrefs.getPullSuccessTime(app, SID1) != 0);

        GridPrefs.setPullSuccessTime(app, SID1, 0);
        // 30 seconds later the same broadcast has scheduled another pull, the third request for
        // SID1.
        shadowOf(Looper.getMainLooper()).idleFor(30, TimeUnit.SECONDS);
        waitUntil(() -> count("sid=" + SID1) == 3);
        waitUntil(() -> GridPrefs.getPullSuccessTime(app, SID1) != 0);
    }

    @Test
    public void theLocalJsonServesTheHostTheCodeNames() throws Exception {
        Application app = GridTesting.startApp();
        // A context with a different package name stands for another host reading the shared data.
        Context host = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.baidu.simple";
            }
        };
        // The data pipe writes grid_json.txt under external storage, in a folder named by the
        // host's package.
        GridLibrary.registerDataPipe(host, "none");
        assertTrue(new File(Environment.getExternalStorageDirectory(), "com.baidu.simple/grid_json.txt").isFile());
        // The host reads its own counts from that file, 1 for SID1 and 4 for SID2.
        assertEquals(1, GridPrefs.getDataPipeCount(host, SID1));
        assertEquals(4, GridPrefs.getDataPipeCount(host, SID2));
        // the app itself reads its category
        assertEquals(2, GridPrefs.getDataPipeCount(app, SID2));
    }
}
