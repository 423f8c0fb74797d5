/*
 * Loads a DuNativeAd for PidDefault from a one-ad inventory, builds a PosterDownAdCard from the
 * loaded data and checks its text and how clicks reach the page before and after showContent.
 */
package com.zalratec.motionsticker.ad.poster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.duapps.ad.AdError;
import com.duapps.ad.AdTests;
import com.duapps.ad.DuAdListener;
import com.duapps.ad.DuNativeAd;
import com.zalratec.livefilters.R;
import com.zalratec.motionsticker.ad.AdPlacementConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The poster download page's ad card: it shows the ad, and once on screen the ad takes the clicks
 * of its area and tells the page.
 */
@RunWith(RobolectricTestRunner.class)
public class PosterDownAdCardTest {

    /**
     * The same placement is used for the inventory key and the DuNativeAd, so the load is filled
     * from the entry written in the test.
     */
    private static final int PID = AdPlacementConfig.PidDefault;
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        AdTests.clearInventory();
    }

    @Test
    public void theCardShowsTheAdAndOnceShownItsClicksReachThePage() throws Exception {
        AdTests.writeInventory("{'" + PID + "':{'ads':[{'id':1,'name':'Game 1','callToAction':'Install',"
                + "'iconUrl':'http://img.test/1.png','pkgName':'com.example.game1','clickUrl':'market://details?id=com.example.game1'}]}}");
        final DuNativeAd duAd = new DuNativeAd(app, PID);
        final boolean[] loaded = {false};
        duAd.setMobulaAdListener(new DuAdListener() {
            @Override
            public void onError(DuNativeAd ad, AdError error) {
            }

            @Override
            public void onAdLoaded(DuNativeAd ad) {
                loaded[0] = true;
            }

            @Override
            public void onClick(DuNativeAd ad) {
            }
        });
        duAd.load();
        // The card is built only once onAdLoaded has fired, since it reads getDuAdData.
        AdTests.idleUntil(() -> loaded[0]);

        PosterDownAdCard card = new PosterDownAdCard(app, duAd.getDuAdData());
        assertEquals("Game 1", ((TextView) card.findViewById(R.id.ad_title)).getText().toString());
        assertEquals("Install", ((TextView) card.findViewById(R.id.tv_install)).getText().toString());
        final int[] clicks = {0};
        // Counts each click the card reports to the page.
        card.setDXClickListener(() -> clicks[0]++);
        View area = card.findViewById(R.id.ad_container);
        // Before showContent the ad area has no click listener.
        assertFalse(area.hasOnClickListeners());

        card.showContent();
        area.performClick();
        // After showContent, one click on the area reaches the page's listener asynchronously, so
        // the test waits for exactly one counted click.
        AdTests.idleUntil(() -> clicks[0] == 1);
    }
}
