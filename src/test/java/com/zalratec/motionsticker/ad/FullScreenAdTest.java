/*
 * Tests FullScreenAdActivity against the native ad held by FullScreenAdManager. While the manager
 * has no ad, the page finishes during setup. Once the ad is filled from the PidDefault inventory
 * entry, the page shows a FullScreenCardView with the ad's title and finishes on close.
 * freshProcess runs before the test, and tearDown clears the inventory and the config.dir
 * property.
 */
package com.zalratec.motionsticker.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import com.duapps.ad.AdTests;
import com.zalratec.livefilters.R;
import com.zalratec.motionsticker.ShellTesting;
import com.zalratec.motionsticker.ad.fullscreen.FullScreenAdActivity;
import com.zalratec.motionsticker.ad.fullscreen.FullScreenAdManager;
import com.zalratec.motionsticker.ad.fullscreen.FullScreenCardView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FullScreenAdTest {

    @Before
    public void setUp() throws Exception {
        ShellTesting.freshProcess();
    }

    @After
    public void tearDown() {
        AdTests.clearInventory();
        System.clearProperty("config.dir");
    }

    @Test
    public void thePageShowsTheAdItsManagerHoldsAndClosesAtOnceWithoutOne() throws Exception {
        // Nothing filled yet: nothing to show.
        assertTrue(Robolectric.buildActivity(FullScreenAdActivity.class).setup().get().isFinishing());

        // The manager's placement, as the app starts the ad SDK with it, fills from the inventory.
        AdTests.writeInventory("{'" + AdPlacementConfig.PidDefault + "':{'ads':[{'id':1,'name':'Game 1','body':'Body 1',"
                + "'iconUrl':'http://127.0.0.1:9/1.png','callToAction':'Install','pkgName':'com.example.game1'}]}}");
        // fill runs asynchronously, so the test waits until the manager's ad reports at least one
        // ad before building the page.
        FullScreenAdManager.getInstance().getDuNativeAd().fill();
        ShellTesting.idleUntil(() -> FullScreenAdManager.getInstance().getDuNativeAd().getTotal() > 0);

        ActivityController<FullScreenAdActivity> page = Robolectric.buildActivity(FullScreenAdActivity.class).setup();
        // The card is placed as the first child of the fragment container.
        assertTrue(((ViewGroup) page.get().findViewById(R.id.fragment)).getChildAt(0) instanceof FullScreenCardView);
        assertEquals("Game 1", ((TextView) page.get().findViewById(R.id.ad_title)).getText().toString());
        page.get().findViewById(R.id.close_button).performClick();
        assertTrue(page.get().isFinishing());
    }
}
