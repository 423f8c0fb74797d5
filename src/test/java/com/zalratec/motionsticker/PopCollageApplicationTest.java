/*
 * Checks that the application object is the one Robolectric built from the manifest, that its post
 * helpers run tasks on the main looper in time order, and that a reported event is logged under
 * the StatsService tag.
 */
package com.zalratec.motionsticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zalratec.motionsticker.utils.EventLogger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PopCollageApplicationTest {

    @Test
    public void startsFromTheManifestAndPostsToTheMainLooper() {
        assertSame(RuntimeEnvironment.getApplication(), PopCollageApplication.getInstance());

        final List<String> ran = new ArrayList<>();
        // The delayed task is posted first but runs last, which shows that the order follows due
        // time and not posting order.
        PopCollageApplication.postDelayed(new Runnable() {
            @Override
            public void run() {
                ran.add("later on " + (Looper.myLooper() == Looper.getMainLooper() ? "main" : "other"));
            }
        }, 1000);
        PopCollageApplication.post(new Runnable() {
            @Override
            public void run() {
                ran.add("now");
            }
        });
        // idle() runs only the tasks due now, so the 1000 ms task has not run yet.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ran.size());
        // Moving the clock one second ahead makes the delayed task due, and it records that it ran
        // on the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals("[now, later on main]", ran.toString());
    }

    @Test
    public void statsEventsReachTheStatsClient() {
        EventLogger.reportEvent("collage", "save", "3");
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StatsService")) {
            // A single log line with both the category and the JSON pair "save":"3" is enough; the
            // |= keeps a match once it is found.
            logged |= item.msg.contains("collage") && item.msg.contains("\"save\":\"3\"");
        }
        assertTrue(logged);
    }
}
