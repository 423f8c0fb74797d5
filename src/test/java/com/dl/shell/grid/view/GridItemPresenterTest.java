/*
 * Drives the grid's cells and the detail page against the local grid server. The SID1 grid has
 * three cells, x.app, y.app and z.app, each with a quota of 3. Only y.app's ad has a big image.
 * Each test starts the application, picks the cells and clicks them. It then reads the started
 * intents from the application's shadow and the saved click from GridPrefs. The server runs once
 * per class, and each test gets a fresh process before the lazily loaded application starts.
 */
package com.dl.shell.grid.view;

import static com.dl.shell.grid.GridTesting.SID1;
import static com.dl.shell.grid.GridTesting.SID2;
import static com.dl.shell.grid.GridTesting.ad;
import static com.dl.shell.grid.GridTesting.config;
import static com.dl.shell.grid.GridTesting.grid;
import static com.dl.shell.grid.GridTesting.lists;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.dl.shell.grid.GridAdPicker;
import com.dl.shell.grid.GridPrefs;
import com.dl.shell.grid.GridTesting;
import com.dl.shell.scenerydispatcher.SceneryResources;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class GridItemPresenterTest {
    /**
     * Base URL of the local server, kept so that y.app's big image points back at it.
     */
    private static String api;

    @BeforeClass
    public static void startServer() throws Exception {
        api = GridTesting.start();
    }

    @AfterClass
    public static void stopServer() {
        GridTesting.stop();
    }

    @Before
    public void freshProcess() throws Exception {
        GridTesting.freshProcess(config(grid(SID1, 3, "x.app", "3", "y.app", "3", "z.app", "3")));
        // In the tests below, y.app's cell, the one with a big image, opens the detail page, while
        // x.app's cell opens the store.
        lists.put(SID1, ad("x.app", false, null) + "," + ad("y.app", false, api + "/big.png") + ","
                + ad("z.app", false, null));
        lists.put(SID2, ad("w.app", false, null));
    }

    /**
     * A store intent is ACTION_VIEW on the Play details URL with "&referrer=a", aimed at the
     * com.android.vending package.
     */
    private static void assertStorePage(String pkg, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + pkg + "&referrer=a", intent.getDataString());
        assertEquals("com.android.vending", intent.getPackage());
    }

    @Test
    public void aCellOpensTheStoreTheDetailPageOrTheInstalledApp() throws Exception {
        Application app = GridTesting.startApp();
        // Registers the store package, without a launcher screen, before any cell is clicked.
        GridTesting.install("com.android.vending", false);
        // Cells come back in the config's order, so indexes 0, 1 and 2 are x.app, y.app and z.app.
        List<GridItemPresenter> cells = GridAdPicker.pickAds(app, SID1);

        cells.get(0).onItemClick(0);
        assertStorePage("x.app", shadowOf(app).getNextStartedActivity());

        cells.get(1).onItemClick(1);
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(GridRemmendActivity.class.getName(), detail.getComponent().getClassName());
        // The detail page gets the cell's position as the "index" extra. The default of -1 would
        // show up if the extra were missing.
        assertEquals(1, detail.getIntExtra("index", -1));

        // z.app is installed only after the pick, so the click finds it installed. Its launcher
        // activity z.app.Main flattens to "z.app/.Main" because the class name starts with the
        // package.
        GridTesting.install("z.app", true);
        cells.get(2).onItemClick(2);
        assertEquals("z.app/.Main", shadowOf(app).getNextStartedActivity().getComponent().flattenToShortString());
    }

    @Test
    public void theDetailPageShowsTheAppAndItsButtonOpensTheStoreAndSavesTheClick() throws Exception {
        Application app = GridTesting.startApp();
        GridTesting.install("com.android.vending", false);
        // The detail page is built from the intent the click started, so it sees the same extras,
        // including index 1.
        GridAdPicker.pickAds(app, SID1).get(1).onItemClick(1);
        GridRemmendActivity activity = Robolectric.buildActivity(GridRemmendActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();

        // These texts come from the ad JSON of GridTesting.ad: "<pkg> title", "About <pkg>" and
        // the button text "Get it".
        assertEquals("y.app title", text(activity, SceneryResources.ViewIds.tv_titl_name));
        assertEquals("About y.app", text(activity, SceneryResources.ViewIds.tv_decs));
        TextView download = activity.findViewById(SceneryResources.ViewIds.btn_download);
        assertEquals("Get it", download.getText().toString());

        // One click both opens the store and saves the click: the package, the slot, index 1 and
        // the big-image flag, all read back below.
        download.performClick();
        assertStorePage("y.app", shadowOf(app).getNextStartedActivity());
        assertEquals("y.app", GridPrefs.getRecommendClickPkg(app));
        assertEquals(SID1, GridPrefs.getRecommendClickSid(app));
        assertEquals(1, GridPrefs.getRecommendClickIndex(app));
        assertTrue(GridPrefs.hasBigImage(app));
    }

    private static String text(GridRemmendActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
