/*
 * Tests EnterAdController's gate on loading the enter ad and EnterAdActivity's display of the
 * cached ad. Before each test, a single ad for placement codeId04 is written to the inventory. The
 * listener adds "loaded" or "error" to events, and each refusal is found by its reason code among
 * the messages logged under StatsService. Each case changes category 02 through ShellTesting.put
 * and applyConfigs, then calls loadAd again on the same controller instance.
 */
package com.zalratec.motionsticker.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duapps.ad.AdError;
import com.duapps.ad.AdTests;
import com.duapps.ad.DuAdListener;
import com.duapps.ad.DuNativeAd;
import com.zalratec.livefilters.R;
import com.zalratec.motionsticker.ShellTesting;
import com.zalratec.motionsticker.StickerConfig;
import com.zalratec.motionsticker.ad.enter.EnterAdActivity;
import com.zalratec.motionsticker.ad.enter.EnterAdController;
import com.zalratec.motionsticker.utils.AppPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EnterAdTest {
    /**
     * Records listener callbacks in the order they arrive. Clicks are not recorded.
     */
    private final List<String> events = new ArrayList<>();
    private final DuAdListener listener = new DuAdListener() {
        public void onAdLoaded(DuNativeAd ad) {
            events.add("loaded");
        }

        public void onClick(DuNativeAd ad) {
        }

        public void onError(DuNativeAd ad, AdError error) {
            events.add("error");
        }
    };

    @Before
    public void setUp() throws Exception {
        ShellTesting.freshProcess();
        AdTests.writeInventory("{'" + StickerConfig.codeId04 + "':{'ads':[{'id':4,'name':'Game 4','body':'Body 4',"
                + "'iconUrl':'http://img.test/4.png','callToAction':'Install','pkgName':'com.example.game4'}]}}");
    }

    @After
    public void tearDown() {
        AdTests.clearInventory();
        System.clearProperty("config.dir");
    }

    /**
     * Looks through every StatsService log message for one that contains the reason code, and
     * returns false if none does.
     */
    private static boolean logged(String reason) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StatsService")) {
            if (item.msg.contains(reason)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void enterAdWaitsForItsProtectionTimeThenShowsAndCountsTheAd() throws Exception {
        // A new (organic) user is protected for 6 hours of use.
        EnterAdController.getInstance().loadAd(listener);
        // With the default config, the load is refused and the refusal is logged at once.
        assertTrue(logged("easfp2"));

        // Zeroing both protection times lets the same load go through and report "loaded".
        ShellTesting.put(StickerConfig.categoryId02, "{\"en_org_pro_time\":0,\"en_pro_time\":0}");
        ShellTesting.applyConfigs();
        EnterAdController.getInstance().loadAd(listener);
        AdTests.idleUntil(() -> !events.isEmpty());
        assertEquals("[loaded]", events.toString());

        // The page is built without an intent and shows the ad the controller has just loaded.
        ActivityController<EnterAdActivity> page = Robolectric.buildActivity(EnterAdActivity.class).setup();
        LinearLayout container = (LinearLayout) page.get().findViewById(R.id.fragment);
        assertEquals("Game 4", ((TextView) container.findViewById(R.id.ad_title)).getText().toString());
        assertEquals("Install", ((TextView) container.findViewById(R.id.tv_install)).getText().toString());
        // The dialog is wide enough for the card's title, text and button.
        assertTrue(container.findViewById(R.id.ad_title).getWidth() > 0);
        // Showing the page counts one show in AppPrefs, and the close button finishes it.
        assertEquals(1, AppPrefs.getExShowCount());
        container.findViewById(R.id.close_button).performClick();
        assertTrue(page.get().isFinishing());
    }

    @Test
    public void theSwitchTheIntervalTheDailyLimitAndTheNetworkEachHoldTheAdBack() throws Exception {
        // The organic switch turned off is the first thing checked here.
        ShellTesting.put(StickerConfig.categoryId02, "{\"en_org_switch\":false,\"en_org_pro_time\":0}");
        ShellTesting.applyConfigs();
        EnterAdController.getInstance().loadAd(listener);
        assertTrue(logged("easfp1"));

        // Shown a minute ago, with half an hour between two.
        ShellTesting.put(StickerConfig.categoryId02, "{\"en_org_pro_time\":0,\"en_org_show_limit\":1}");
        ShellTesting.applyConfigs();
        // Records a show at the current time. The 5 ms sleep makes that show fall strictly before
        // the next load.
        AppPrefs.setEnShowTimeNow();
        Thread.sleep(5);
        EnterAdController.getInstance().loadAd(listener);
        assertTrue(logged("easfp3"));

        // Once a day: shown today already.
        ShellTesting.put(StickerConfig.categoryId02, "{\"en_org_pro_time\":0,\"en_org_show_limit\":1,"
                + "\"en_org_interval_minute\":0}");
        ShellTesting.applyConfigs();
        AppPrefs.setExBeginNow();
        // The day starts now and already has one show, which meets en_org_show_limit 1.
        AppPrefs.setExShowCount(1);
        EnterAdController.getInstance().loadAd(listener);
        assertTrue(logged("easfp4"));

        // Resets the count so that only the missing network, set to null below, is left to refuse
        // the load.
        AppPrefs.setExShowCount(0);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        EnterAdController.getInstance().loadAd(listener);
        assertTrue(logged("easfp5"));
        // No refusal calls the listener, so events stays empty.
        assertTrue(events.isEmpty());

        // With no ad, the page closes at once.
        ActivityController<EnterAdActivity> page = Robolectric.buildActivity(EnterAdActivity.class).setup();
        assertTrue(page.get().isFinishing());
        // Finishing for lack of an ad is itself logged with its own reason code.
        assertTrue(logged("easfp6"));
    }
}
