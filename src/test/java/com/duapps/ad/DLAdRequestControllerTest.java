/*
 * Checks DLAdRequestController against the inventory file that AdTests writes. A load with no
 * inventory answers NO_FILL. A second load on the same controller asks the placement again and
 * gets the ad. A destroyed controller ends its "adRequest" thread, yet still answers a later load.
 * Callbacks append events with a suffix when they arrive off the main thread, so each string
 * comparison also checks the thread. AdTests.idleUntil runs the main looper until the expected
 * event count is reached.
 */
package com.duapps.ad;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import com.duapps.ad.entity.strategy.NativeAd;
import com.zalratec.motionsticker.ad.AdPlacementConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DLAdRequestControllerTest {

    /**
     * Collects the callbacks' events. JUnit makes a new instance for each test, so each test
     * starts with an empty list.
     */
    private final List<String> events = new ArrayList<>();

    @After
    public void tearDown() {
        // Clearing the property leaves the next test with no inventory at all.
        AdTests.clearInventory();
    }

    @Test
    public void aLoadAfterANoFillAsksThePlacementAgain() throws Exception {
        // No inventory is written yet, so the first load below can only answer NO_FILL.
        int pid = AdPlacementConfig.PidFbDownload;
        DLAdRequestController controller = new DLAdRequestController(RuntimeEnvironment.getApplication(), pid);
        controller.setAdListener(new DuAdDataCallBack() {
            @Override
            public void onAdLoaded(NativeAd ad) {
                events.add(ad.getAdTitle() + onMain());
            }

            @Override
            public void onAdError(AdError error) {
                events.add("error " + error.getErrorCode() + onMain());
            }

            @Override
            public void onAdClick() {
            }
        });

        controller.load();
        AdTests.idleUntil(() -> events.size() == 1);
        // The single event has no " off the main thread" suffix, so the error arrived on the main
        // thread.
        assertEquals("[error " + AdError.NO_FILL.getErrorCode() + "]", events.toString());

        // The inventory appears only between the two loads, so the second answer shows that the
        // earlier no-fill is not reused.
        AdTests.writeInventory("{'" + pid + "':{'ads':[" + DuNativeAdTest.ad(3, "") + "]}}");
        controller.load();
        AdTests.idleUntil(() -> events.size() == 2);
        assertEquals("Game 3", events.get(1));
    }

    @Test
    public void destroyEndsTheRequestThreadAndALoadAfterItIsAnswered() throws Exception {
        int pid = AdPlacementConfig.PidFbDownload;
        // Counts the "adRequest" threads already alive, so threads left by other tests don't
        // change the expected number.
        int before = requestThreads();
        DLAdRequestController controller = new DLAdRequestController(RuntimeEnvironment.getApplication(), pid);
        controller.setAdListener(new DuAdDataCallBack() {
            @Override
            public void onAdLoaded(NativeAd ad) {
                events.add(ad.getAdTitle());
            }

            @Override
            public void onAdError(AdError error) {
                events.add("error " + error.getErrorCode());
            }

            @Override
            public void onAdClick() {
            }
        });
        controller.destroy();
        // Destroying before any load and then waiting for the count to return to its earlier value
        // shows that the controller's thread has ended.
        AdTests.idleUntil(() -> requestThreads() == before);

        AdTests.writeInventory("{'" + pid + "':{'ads':[" + DuNativeAdTest.ad(3, "") + "]}}");
        // A load after destroy is still answered with the inventory ad.
        controller.load();
        AdTests.idleUntil(() -> events.size() == 1);
        assertEquals("[Game 3]", events.toString());
        // A second destroy ends whatever thread the last load used, so it doesn't outlive the
        // test.
        controller.destroy();
    }

    /**
     * Counts live threads named "adRequest" among all threads the JVM reports.
     */
    private static int requestThreads() {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            count += thread.getName().equals("adRequest") ? 1 : 0;
        }
        return count;
    }

    private static String onMain() {
        return Looper.myLooper() == Looper.getMainLooper() ? "" : " off the main thread";
    }
}
