/*
 * Opens LandingPageActivity for a scene through an intent whose "extra_data" bundle carries
 * "scene_type", then checks the warning texts, the list of running apps and, for battery low, the
 * path from the bottom button to the result page with its inner ad card. open() waits until the
 * feature container is visible because the running apps are looked up off the main thread. Tests
 * set the number of background apps, the ad inventory and the app config before opening, and
 * tearDown clears the inventory.
 */
package com.duapps.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duapps.ad.AdTests;
import com.duapps.resultcard.ui.NativeAdCardView;
import com.duapps.resultcard.ui.ResultPage;
import com.zalratec.motionsticker.ad.AdPlacementConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LandingPageActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        AdTests.clearInventory();
    }

    private LandingPageActivity open(String scene, Bundle data) throws Exception {
        // The scene type is written into the caller's own bundle, so a bundle passed in is
        // changed.
        data.putString("scene_type", scene);
        Intent intent = new Intent(app, LandingPageActivity.class).putExtra("extra_data", data);
        final LandingPageActivity activity = Robolectric.buildActivity(LandingPageActivity.class, intent).setup().get();
        // The running apps are looked up off the main thread.
        AdTests.idleUntil(() -> activity.findViewById(R.id.lp_feature_container).getVisibility() == View.VISIBLE);
        return activity;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void theButtonStopsTheListedAppsAndShowsTheResultPageWithTheInnerAdCard() throws Exception {
        SceneTests.runBackgroundApps(2);
        // The ad goes under AdPlacementConfig.PidPlainDownloadD, the placement whose card the
        // result page is expected to show here.
        AdTests.writeInventory("{'" + AdPlacementConfig.PidPlainDownloadD + "':{'ads':[{'id':1,'name':'Game 1',"
                + "'body':'Body 1','callToAction':'Install','pkgName':'com.example.game1'}]}}");
        SceneTests.startApp("{'general':{'organic':true},'batlo':{'switch':true}}");
        Bundle data = new Bundle();
        // This 15 comes back in the warning text as "Battery at 15%".
        data.putInt("battery_low_percent", 15);
        LandingPageActivity activity = open("batlo", data);

        assertEquals("Problem found", text(activity.getWindow().getDecorView(), R.id.title));
        assertEquals("Battery at 15%", text(activity.getWindow().getDecorView(), R.id.lp_top_panel_txt_warn));
        ViewGroup list = (ViewGroup) activity.findViewById(R.id.lp_run_app_list);
        // runBackgroundApps(2) must give two rows, the first labelled "App 0".
        assertEquals(2, list.getChildCount());
        assertEquals("App 0", ((TextView) list.getChildAt(0)).getText().toString());
        assertTrue(!ResultPage.isShowing(activity));

        activity.findViewById(R.id.bottom_content).performClick();
        // Idling one second after the click lets the activity's timed steps run before waiting for
        // the result page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AdTests.idleUntil(() -> ResultPage.isShowing(activity));
        // The result page takes the feature container's place, which goes GONE, and the title
        // becomes "Suggestion".
        assertEquals(View.GONE, activity.findViewById(R.id.lp_feature_container).getVisibility());
        assertEquals("Suggestion", text(activity.getWindow().getDecorView(), R.id.title));
        // The header's white texts stand on the header's own colour.
        assertNotNull(activity.findViewById(R.id.springRopeView).getBackground());
        ViewGroup adLayout = (ViewGroup) activity.findViewById(R.id.ad_layout);
        assertTrue(adLayout.getChildAt(0) instanceof NativeAdCardView);
        assertEquals("Game 1", text(adLayout, R.id.toolbox_normal_listitem_name));
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // The button stops the listed apps; the shadow ActivityManager's last background package
        // is expected to reach com.example.app1.
        AdTests.idleUntil(() -> "com.example.app1".equals(shadowOf(am).getBackgroundPackage()));

        boolean shownReported = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StatsManager")) {
            // The show event must appear with exactly this text; |= keeps the flag set once any
            // line matches.
            shownReported |= item.msg.equals("ds_show: batlo=1");
        }
        assertTrue(shownReported);
    }

    @Test
    public void theCpuCoolerAndMemorySceneNameTheirProblemsToo() throws Exception {
        SceneTests.runBackgroundApps(1);
        SceneTests.startApp("{'general':{'organic':true}}");
        LandingPageActivity activity = open("cpucl", new Bundle());
        assertEquals("Your phone is getting hot", text(activity.getWindow().getDecorView(), R.id.lp_top_panel_txt_warn));
        // A second activity opens in the same test, and open() waits on that activity's own
        // container.
        activity = open("bgmol", new Bundle());
        assertEquals("Memory is almost full", text(activity.getWindow().getDecorView(), R.id.lp_top_panel_txt_warn));
    }
}
