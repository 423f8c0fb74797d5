/*
 * Loads DuNativeAd for the two placements from inventory files. It checks the callbacks and the ad
 * fields, how fill() shares its cached ads, and the trackers of a shown and clicked ad. load()
 * registers a listener that records events, marking any that arrive off the main thread. It then
 * starts the load and runs the main looper until the first event. The last test serves the tracker
 * URLs from a local HTTP server and checks their hits in order.
 */
package com.duapps.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.FrameLayout;

import com.duapps.ad.entity.strategy.NativeAd;
import com.sun.net.httpserver.HttpServer;
import com.zalratec.motionsticker.ad.AdPlacementConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The placements are those the application started the SDK with (AdPlacementConfig): PidDefault
 * asks the ad server ("download"), PidFbDownload asks Facebook first ("facebook#download").
 */
@RunWith(RobolectricTestRunner.class)
public class DuNativeAdTest {

    private static final int PID = AdPlacementConfig.PidDefault;
    private static final int FB_PID = AdPlacementConfig.PidFbDownload;

    /**
     * Robolectric gives each test a new application, so this context isn't shared between tests.
     */
    private final Application context = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();

    @After
    public void tearDown() {
        AdTests.clearInventory();
    }

    /**
     * Builds one inventory ad in single quotes, which writeInventory turns into double quotes. The
     * extra is placed inside the object, so it must start with a comma. For example, ad(3, "") has
     * the name "Game 3" and the package com.example.game3.
     */
    static String ad(int id, String extra) {
        return "{'id':" + id + ",'name':'Game " + id + "','body':'Body " + id + "','iconUrl':'http://img.test/" + id
                + ".png','callToAction':'Install','pkgName':'com.example.game" + id + "'" + extra + "}";
    }

    /**
     * The listener is set before load(), so the first callback is recorded. This returns after the
     * first event, so a test waiting for a later event, such as a click, has to wait again.
     */
    private DuNativeAd load(int pid) throws InterruptedException {
        DuNativeAd duAd = new DuNativeAd(context, pid);
        duAd.setMobulaAdListener(new DuAdListener() {
            @Override
            public void onError(DuNativeAd ad, AdError error) {
                events.add("error " + error.getErrorCode() + onMain());
            }

            @Override
            public void onAdLoaded(DuNativeAd ad) {
                events.add("loaded" + onMain());
            }

            @Override
            public void onClick(DuNativeAd ad) {
                events.add("click" + onMain());
            }
        });
        duAd.load();
        AdTests.idleUntil(() -> !events.isEmpty());
        return duAd;
    }

    private static String onMain() {
        return Looper.myLooper() == Looper.getMainLooper() ? "" : " off the main thread";
    }

    @Test
    public void loadGivesThePlacementsInventoryAdOnTheMainThread() throws Exception {
        AdTests.writeInventory("{'" + PID + "':{'ads':[" + ad(1, "") + "]}}");
        NativeAd ad = load(PID).getDuAdData();
        assertEquals("[loaded]", events.toString());
        assertEquals("Game 1", ad.getAdTitle());
        assertEquals("Body 1", ad.getAdBody());
        assertEquals("http://img.test/1.png", ad.getAdIconUrl());
        assertEquals("Install", ad.getAdCallToAction());
        // The ad's fields are those of ad(1, ""). Channel type 7 is the value the next test
        // expects too.
        assertEquals(7, ad.getAdChannelType());
    }

    @Test
    public void facebooksNoFillFallsThroughToTheAdServer() throws Exception {
        AdTests.writeInventory("{'" + FB_PID + "':{'ads':[" + ad(2, "") + "]}}");
        // The inventory holds only the Facebook-first placement. The ad it yields has the same
        // channel type as the PidDefault ad above.
        NativeAd ad = load(FB_PID).getDuAdData();
        assertEquals("[loaded]", events.toString());
        assertEquals("Game 2", ad.getAdTitle());
        assertEquals(7, ad.getAdChannelType());
    }

    @Test
    public void aPlacementWithoutAnInventoryEntryHasNoFill() throws Exception {
        AdTests.writeInventory("{'" + PID + "':{'ads':[" + ad(1, "") + "]}}");
        // The inventory has an entry only for PidDefault, so the Facebook-first placement gets
        // NO_FILL.
        load(FB_PID);
        assertEquals("[error " + AdError.NO_FILL.getErrorCode() + "]", events.toString());
    }

    @Test
    public void fillKeepsAdsThatAnyAdOfThePlacementTakesWithoutARequest() throws Exception {
        AdTests.writeInventory("{'" + PID + "':{'ads':[" + ad(1, "") + "," + ad(2, "") + "]}}");
        DuNativeAd filler = new DuNativeAd(context, PID, 2);
        // fill() takes both inventory ads into the cache without a listener, so getTotal is 2.
        filler.fill();
        assertEquals(2, filler.getTotal());

        // With the inventory gone, the takes below can come only from the cache. The filler takes
        // Game 1, a new ad of the same placement takes Game 2, and then the cache is empty.
        AdTests.clearInventory();
        assertEquals("Game 1", filler.getCacheAd().getAdTitle());
        assertEquals("Game 2", new DuNativeAd(context, PID).getCacheAd().getAdTitle());
        assertEquals(0, filler.getTotal());
        assertNull(filler.getCacheAd());

        AdTests.writeInventory("{'" + PID + "':{'ads':[" + ad(1, "") + "," + ad(2, "") + "]}}");
        // A refill followed by clearCache empties the cache again, back to a total of 0.
        filler.fill();
        filler.clearCache();
        assertEquals(0, filler.getTotal());
    }

    @Test
    public void aShownAdCallsItsImpressionTrackerOnceAndAClickOpensItsTarget() throws Exception {
        final BlockingQueue<String> hits = new LinkedBlockingQueue<>();
        // Port 0 picks a free port. Each hit's path is queued and answered with 204 and no body.
        // The queue lets the test wait for hits arriving on the server's thread.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            hits.add(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        try {
            String tracker = "http://127.0.0.1:" + server.getAddress().getPort();
            // The ad gets a market click URL, one impression tracker at /imp and one click tracker
            // at /clk.
            AdTests.writeInventory("{'" + PID + "':{'ads':[" + ad(1, ",'clickUrl':'market://details?id=com.example.game1'"
                    + ",'impressionTrackUrls':['" + tracker + "/imp'],'clickTrackUrls':['" + tracker + "/clk']") + "]}}");
            DuNativeAd duAd = load(PID);
            FrameLayout card = new FrameLayout(context);
            Button install = new Button(context);
            card.addView(install);
            duAd.registerViewForInteraction(card);
            // The card is registered twice. The checks below expect a single impression hit all
            // the same.
            duAd.registerViewForInteraction(card);

            // The click lands on a child button of the registered card and still counts as a click
            // on the ad.
            install.performClick();
            // Waits for the click event that follows "loaded".
            AdTests.idleUntil(() -> events.size() > 1);
            assertEquals("[loaded, click]", events.toString());
            Intent opened = shadowOf(context).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals("market://details?id=com.example.game1", opened.getDataString());
            boolean clickReported = false;
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StatsService")) {
                clickReported |= item.msg.contains("ad_click");
            }
            assertTrue(clickReported);

            // Each poll waits up to 5 s. The impression hit must arrive before the click hit.
            assertEquals("/imp", hits.poll(5, TimeUnit.SECONDS));
            assertEquals("/clk", hits.poll(5, TimeUnit.SECONDS));
            // No third hit within 200 ms: neither the double registration nor the click sends a
            // second tracker call.
            assertNull(hits.poll(200, TimeUnit.MILLISECONDS));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }
}
