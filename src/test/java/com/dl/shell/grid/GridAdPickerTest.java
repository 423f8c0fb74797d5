/*
 * Tests GridAdPicker.pickAds against ad data served by GridTesting's local server. Before each
 * test freshProcess sets a config for two slots, SID1 with one cell and SID2 with two, each
 * listing packages with a number, and sets the ad list each slot returns; startApp then starts the
 * application that loads them. pick() reduces the picked presenters to their package names in
 * order, and the show counts that GridPrefs keeps per slot and package decide which app fills a
 * cell next.
 */
package com.dl.shell.grid;

import static com.dl.shell.grid.GridTesting.SID1;
import static com.dl.shell.grid.GridTesting.SID2;
import static com.dl.shell.grid.GridTesting.ad;
import static com.dl.shell.grid.GridTesting.config;
import static com.dl.shell.grid.GridTesting.grid;
import static com.dl.shell.grid.GridTesting.lists;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.dl.shell.grid.view.GridItemPresenter;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class GridAdPickerTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // One server serves the whole class; it is stopped after the last test.
        GridTesting.start();
    }

    @AfterClass
    public static void stopServer() {
        GridTesting.stop();
    }

    @Before
    public void freshProcess() throws Exception {
        // Each test starts from this config and these lists; a test may replace them before
        // startApp.
        GridTesting.freshProcess(config(
                grid(SID1, 1, "a.app", "2", "b.app", "1", "installed.app", "3"),
                grid(SID2, 2, "hot.app", "1", "c.app", "1", "d.app", "1", "e.app", "1")));
        // The host's own package is in SID1's list to show that it is left out.
        lists.put(SID1, ad("a.app", false, null) + "," + ad("b.app", false, null) + ","
                + ad("installed.app", false, null) + "," + ad("com.zalratec.livefilters", false, null));
        // hot.app is the only ad created with true, and it is the one that stays in the first
        // cell.
        lists.put(SID2, ad("hot.app", true, null) + "," + ad("c.app", false, null) + ","
                + ad("d.app", false, null) + "," + ad("e.app", false, null));
    }

    private static String pick(Context context, int sid) {
        List<String> pkgs = new ArrayList<>();
        for (GridItemPresenter presenter : GridAdPicker.pickAds(context, sid)) {
            pkgs.add(presenter.getAdData().pkgName);
        }
        return pkgs.toString();
    }

    @Test
    public void oneCellShowsEachAppUpToItsQuotaThenStartsAgain() throws Exception {
        Application app = GridTesting.startApp();
        GridTesting.install("installed.app", false);
        // the installed app and the host itself are never shown
        assertEquals("[a.app]", pick(app, SID1));
        // Each presenter's text is the ad's title, which the server gives as the package name plus
        // " title".
        assertEquals("a.app title", GridAdPicker.pickAds(app, SID1).get(0).getText());
        assertEquals("[b.app]", pick(app, SID1));
        // all quotas used: a new round
        assertEquals("[a.app]", pick(app, SID1));
        // After the new round, a.app has been counted once and b.app is back at 0.
        assertEquals(1, GridPrefs.getAlreadyShowCount(app, SID1, "a.app"));
        assertEquals(0, GridPrefs.getAlreadyShowCount(app, SID1, "b.app"));
        // A slot id with no config gives an empty list.
        assertEquals("[]", pick(app, 0));
    }

    @Test
    public void severalCellsPinTheHotAppAndRotateTheOthers() throws Exception {
        Application app = GridTesting.startApp();
        // The second cell goes through c.app, d.app and e.app and then wraps to c.app.
        assertEquals("[hot.app, c.app]", pick(app, SID2));
        assertEquals("[hot.app, d.app]", pick(app, SID2));
        assertEquals("[hot.app, e.app]", pick(app, SID2));
        assertEquals("[hot.app, c.app]", pick(app, SID2));
    }

    @Test
    public void aCellLeftFreeIsFilledWithAnotherApp() throws Exception {
        // Three cells over four apps, so one pick cannot show them all.
        GridTesting.freshProcess(config(grid(SID1, 3, "a.app", "2", "b.app", "1", "c.app", "1", "d.app", "1")));
        lists.put(SID1, ad("a.app", false, null) + "," + ad("b.app", false, null) + ","
                + ad("c.app", false, null) + "," + ad("d.app", false, null));
        // SID2 gets a list of its own even though its config is gone.
        lists.put(SID2, ad("e.app", false, null));
        Application app = GridTesting.startApp();
        assertEquals("[a.app, b.app, c.app]", pick(app, SID1));
        // only a.app and d.app have shows left; the third cell takes b.app, not a.app again
        assertEquals("[a.app, d.app, b.app]", pick(app, SID1));
    }
}
