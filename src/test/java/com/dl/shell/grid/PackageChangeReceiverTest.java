/*
 * Checks what an install broadcast does to the grid after a saved recommend click. Before each
 * test, a fresh process gets a one-cell SID1 grid and server lists for both slots. The test then
 * starts the application, picks ads, saves clicks and sends package-added broadcasts, in that
 * order. Results are read back through GridPrefs show counts and the "StatsService" log tag. The
 * local grid server runs once for the whole class, between the class hooks.
 */
package com.dl.shell.grid;

import static com.dl.shell.grid.GridTesting.SID1;
import static com.dl.shell.grid.GridTesting.SID2;
import static com.dl.shell.grid.GridTesting.ad;
import static com.dl.shell.grid.GridTesting.config;
import static com.dl.shell.grid.GridTesting.grid;
import static com.dl.shell.grid.GridTesting.lists;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PackageChangeReceiverTest {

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
        // x.app has a quota of 4 shows and y.app a quota of 2. Both slots get a list because
        // startApp waits until SID1 and SID2 both hold one.
        GridTesting.freshProcess(config(grid(SID1, 1, "x.app", "4", "y.app", "2")));
        lists.put(SID1, ad("x.app", false, null) + "," + ad("y.app", false, null));
        lists.put(SID2, ad("w.app", false, null));
    }

    private static void installed(Application app, String pkg) {
        // The data URI has the "package:<name>" form of a real package-added broadcast. Idling the
        // main looper delivers the broadcast before the caller reads the prefs.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean reported(String event, String pkg) {
        // A match needs one message holding both the event name followed by a colon and the
        // package.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StatsService")) {
            if (item.msg.contains(event + ":") && item.msg.contains(pkg)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void anInstallWithinAnHourOfItsClickIsReportedAndEndsItsRound() throws Exception {
        Application app = GridTesting.startApp();
        // This first pick shows x.app in the single cell, so its show count is already 1 before
        // any install.
        GridAdPicker.pickAds(app, SID1);
        long now = System.currentTimeMillis();

        // clicked more than an hour ago: not counted
        GridPrefs.saveRecommendClick(app, "x.app", now - 61 * 60 * 1000, SID1, "log", 1, 0, false);
        // The saved click is 61 minutes (3,660,000 ms) old, which is outside the hour. After the
        // install, the count stays at the 1 from the pick and nothing is reported.
        installed(app, "x.app");
        assertEquals(1, GridPrefs.getAlreadyShowCount(app, SID1, "x.app"));
        assertFalse(reported("g_sdk_r_install", "x.app"));

        GridPrefs.saveRecommendClick(app, "x.app", now, SID1, "log", 1, 0, false);
        // An install of a package other than the clicked one leaves x.app's count at 1.
        installed(app, "y.app");
        assertEquals(1, GridPrefs.getAlreadyShowCount(app, SID1, "x.app"));
        installed(app, "x.app");
        // The matching install ends the round by setting the count to x.app's quota of 4, not by
        // adding 1 to it.
        assertEquals(4, GridPrefs.getAlreadyShowCount(app, SID1, "x.app"));
        assertTrue(reported("g_sdk_r_install", "x.app"));

        // a click on a detail page's button is reported as such
        GridPrefs.saveRecommendClick(app, "y.app", now, SID1, "log", 2, 0, true);
        installed(app, "y.app");
        // y.app likewise jumps to its quota of 2. With the detail-page flag true, the event
        // becomes "g_sdk_install" instead of "g_sdk_r_install".
        assertEquals(2, GridPrefs.getAlreadyShowCount(app, SID1, "y.app"));
        assertTrue(reported("g_sdk_install", "y.app"));
    }
}
