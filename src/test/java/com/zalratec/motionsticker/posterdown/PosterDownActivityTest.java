/*
 * Tests the new-content notification that a pushed config under StickerConfig.categoryId18
 * switches on, and the PosterDownActivity page it opens. Each test starts from
 * ShellTesting.freshProcess() with the Choreographer paused, so the page's animations move only
 * when a helper moves the looper. runUntil moves the looper in 10 ms steps while also sleeping in
 * real time, and advance moves it in 10 ms steps without sleeping. unlock() sends the user-present
 * broadcast and reads the notification posted under id 111. templates() opens the poster grid and
 * collects the product ids of its CollageTemplate items, so a test can check whether template 207
 * is offered.
 */
package com.zalratec.motionsticker.posterdown;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.duapps.ad.AdTests;
import com.zalratec.livefilters.R;
import com.zalratec.motionsticker.ShellTesting;
import com.zalratec.motionsticker.StartActivity;
import com.zalratec.motionsticker.StickerConfig;
import com.zalratec.motionsticker.ad.AdPlacementConfig;
import com.zalratec.motionsticker.poster.PosterTemplateSelectActivity;
import com.zalratec.motionsticker.resultpage.ResultPageTesting;
import com.zalratec.motionsticker.template.CollageTemplate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashSet;
import java.util.Set;

/**
 * The new poster and sticker notification, which the pushed config turns on, and the download
 * page it leads to: progress, an ad sliding in, then "use", which unlocks the new posters.
 */
@RunWith(RobolectricTestRunner.class)
public class PosterDownActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Read through its Robolectric shadow in unlock(), and cleared with cancelAll() in the second
     * test.
     */
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void setUp() throws Exception {
        ShellTesting.freshProcess();
        // Animations move only as the test's clock does.
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() {
        // Removes the ad inventory that the first test writes, and unpauses the Choreographer so
        // these settings do not reach other test classes.
        AdTests.clearInventory();
        ShadowChoreographer.setPaused(false);
    }

    /**
     * Stores the JSON under the category id and applies it. Its notify_switch and
     * notify_inter_time keys are what the second test varies.
     */
    private void config(String json) throws Exception {
        ShellTesting.put(StickerConfig.categoryId18, json);
        ShellTesting.applyConfigs();
    }

    /** The user unlocks the phone; returns the download notification it brought, if any. */
    private Notification unlock() {
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        // Gives the broadcast's receiver 100 ms to run and post. getNotification(111) returns null
        // when nothing is posted under that id, and the second test relies on that null.
        ShadowLooper.idleMainLooper(100, MILLISECONDS);
        return shadowOf(notifications).getNotification(111);
    }

    /** Runs the page's clock no faster than real time until done, for at most 15 seconds. */
    private static void runUntil(AdTests.Condition done) throws InterruptedException {
        // i counts 10 ms steps, so the 1500-step cap is the 15 seconds of the Javadoc. The sleep
        // keeps real time in step with the looper clock, because idling alone would only move the
        // looper clock.
        for (int i = 0; !done.met(); i++) {
            assertTrue("timed out", i < 1500);
            ShadowLooper.idleMainLooper(10, MILLISECONDS);
            Thread.sleep(10);
        }
    }

    /** Moves the clock on in frame-sized steps, as the animations expect. */
    private static void advance(int millis) {
        // Rounds up to whole 10 ms steps. advance(1000) runs 100 steps, and advance(15) would run
        // two.
        for (int i = 0; i < millis; i += 10) {
            ShadowLooper.idleMainLooper(10, MILLISECONDS);
        }
    }

    private static Set<Integer> templates(PosterTemplateSelectActivity page) throws InterruptedException {
        final GridView grid = page.findViewById(R.id.material_element_grid);
        // The grid may still be empty right after setup, so this waits for at least one item. If
        // it never fills, runUntil fails with "timed out".
        runUntil(() -> grid.getAdapter().getCount() > 0);
        Set<Integer> ids = new HashSet<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Object item = grid.getAdapter().getItem(i);
            // Items that are not templates are skipped, so only template product ids are compared.
            if (item instanceof CollageTemplate) {
                ids.add(((CollageTemplate) item).getProductId());
            }
        }
        return ids;
    }

    @Test
    public void theNotificationLeadsThroughTheDownloadPageToTheNewPosters() throws Exception {
        config("{\"notify_switch\":true,\"notify_inter_time\":24}");
        // The first stickers' page already ran, so the new posters come next.
        PosterDownloadNotifier.getInstance().markFinished(0);
        // Template 207 must be absent before the flow starts, so its presence at the end shows
        // that "use" unlocked it.
        assertFalse(templates(Robolectric.buildActivity(PosterTemplateSelectActivity.class).setup().get()).contains(207));
        // One ad goes under the default placement. This is the ad that the download page later
        // shows with the title "Poster ad".
        ResultPageTesting.inventory(AdPlacementConfig.PidDefault, "Poster ad");

        Notification notification = unlock();
        // Because markFinished(0) already ran, the ticker uses the new-poster text. Without that
        // call the second test gets the sticker text.
        assertEquals(app.getString(R.string.collage_new_poster_notification_content), notification.tickerText.toString());
        // The saved intent is the one inside the notification's PendingIntent. Starting
        // StartActivity with it must forward to PosterDownActivity.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        StartActivity home = Robolectric.buildActivity(StartActivity.class, tap).setup().get();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(PosterDownActivity.class.getName(), next.getComponent().getClassName());

        PosterDownActivity page = Robolectric.buildActivity(PosterDownActivity.class, next).setup().get();
        assertEquals(app.getString(R.string.collage_loading_new_poster), ((TextView) page.findViewById(R.id.loading_text)).getText().toString());
        final ProgressBar progress = page.findViewById(R.id.progress_bar);
        final ViewGroup ad = page.findViewById(R.id.ad_container_adview);
        // The ad's view is added later, so this waits until the container has a child.
        runUntil(() -> ad.getChildCount() > 0);
        // The ad waits for two seconds of progress, then slides in.
        assertTrue(progress.getProgress() >= 25 && progress.getProgress() < 100);
        assertEquals("Poster ad", ((TextView) ad.findViewById(R.id.ad_title)).getText().toString());
        advance(1000);
        ViewGroup.MarginLayoutParams background = (ViewGroup.MarginLayoutParams) page.findViewById(R.id.ad_background_default).getLayoutParams();
        // One second later the default background's left margin is the negative of the ad content
        // width.
        assertEquals(-app.getResources().getDimensionPixelSize(R.dimen.collage_down_ad_content_width), background.leftMargin);

        // Eight more seconds of frames bring the progress to 100, and the "use" button is then
        // fully opaque.
        advance(8000);
        assertEquals(100, progress.getProgress());
        TextView use = page.findViewById(R.id.bt_poster_download);
        assertEquals(1f, use.getAlpha(), 0f);
        use.performClick();
        Intent posters = shadowOf(page).getNextStartedActivity();
        assertEquals(PosterTemplateSelectActivity.class.getName(), posters.getComponent().getClassName());
        // The grid opened from the "use" intent now offers template 207.
        assertTrue(templates(Robolectric.buildActivity(PosterTemplateSelectActivity.class, posters).setup().get()).contains(207));
    }

    @Test
    public void theNotificationFollowsItsSwitchAndIntervalAndSkipsFinishedDownloads() throws Exception {
        // Nothing is posted before any config has been applied.
        assertNull(unlock());
        config("{\"notify_switch\":true,\"notify_inter_time\":24}");
        Notification first = unlock();
        assertEquals(app.getString(R.string.collage_new_sticker_notification_content), first.tickerText.toString());
        // With no download finished, the first notification is the sticker one, and its intent
        // carries from = 0.
        assertEquals(0, shadowOf(first.contentIntent).getSavedIntent().getIntExtra("from", -1));
        // Cancelling the first notification means a non-null result from the next unlock could
        // only come from a new post.
        notifications.cancelAll();
        // Not again within its interval.
        assertNull(unlock());

        // An interval of 0 lets the notification post again right away. After markFinished(0) it
        // moves on to from = 1.
        config("{\"notify_switch\":true,\"notify_inter_time\":0}");
        PosterDownloadNotifier.getInstance().markFinished(0);
        assertEquals(1, shadowOf(unlock().contentIntent).getSavedIntent().getIntExtra("from", -1));
    }
}
