/*
 * Tests the result page's rate dialog under Robolectric by showing it over a plain activity,
 * clicking its views and advancing main-looper time by set amounts. Each test then checks three
 * things: whether the dialog is still offered, which intent was started, and whether the guide
 * window is attached. guideShown finds the guide by scanning every view the shadow window manager
 * holds for rate_bottom_card. Delayed work such as the star fade and the guide's own timers runs
 * only when the main looper is idled, so each check must follow the idle that moves time past its
 * delay.
 */
package com.zalratec.motionsticker.resultpage.rate;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.WindowManager;

import com.zalratec.livefilters.R;
import com.zalratec.motionsticker.ShellTesting;
import com.zalratec.motionsticker.resultpage.item.RateCardItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The result page's rate dialog: offered a few times, and its rate button leads to the app's store
 * page with the guide over it.
 */
@RunWith(RobolectricTestRunner.class)
public class RateDialogTest {

    /**
     * The application's package manager is shadowed to register a store activity, and its window
     * service is shadowed to list attached windows.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // The static RecommendWindow.instance is reset by reflection so no window object from an
        // earlier test is reused here.
        ShellTesting.freshProcess();
        ShellTesting.setStatic(RecommendWindow.class, "instance", null);
        // setup() takes the activity through create, start and resume, so the dialog has a live
        // window to show over.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void theRateDialogIsOfferedUntilItWasShownThreeTimes() {
        // The offer check must pass before each of three shows and fail after the third, even
        // though each round builds a new RateDialog, so the shown count outlives the dialog
        // objects.
        for (int i = 0; i < 3; i++) {
            assertTrue(RateCardItem.shouldShowRateDialog(activity));
            RateDialog dialog = new RateDialog(activity);
            dialog.show();
            // Right after show the card is not ready yet, because the fade has not been allowed to
            // run.
            assertFalse(dialog.isCardReady());
            // The stars fade in half a second after the dialog is on screen.
            ShadowLooper.idleMainLooper(1000, MILLISECONDS);
            assertTrue(dialog.isCardReady());
            assertEquals(View.VISIBLE, dialog.findViewById(R.id.star_5).getVisibility());
            // Dismissing ends the round, so the next iteration shows a new dialog against the
            // count so far.
            dialog.dismiss();
        }
        assertFalse(RateCardItem.shouldShowRateDialog(activity));
    }

    @Test
    public void rateOpensTheStorePageWithTheGuideOverIt() throws Exception {
        // Registering a store activity with a VIEW filter for the market scheme gives the rate
        // intent an activity to resolve to in the shadow package manager.
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.Details");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(store);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(store, filter);

        RateDialog dialog = new RateDialog(activity);
        dialog.show();
        dialog.findViewById(R.id.rate_btn).performClick();
        // getNextStartedActivity takes the intent the click started, and its data must be the
        // store URI for this app's own package name.
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
        // One tap on rate stops further offers, even though the dialog was shown only once.
        assertFalse(RateCardItem.shouldShowRateDialog(activity));

        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        // After 500 ms of looper time the guide window must be attached.
        ShadowLooper.idleMainLooper(500, MILLISECONDS);
        assertTrue(guideShown(windows));
        // The guide goes away by itself after four seconds, also after a second tap meanwhile.
        dialog.findViewById(R.id.rate_btn).performClick();
        ShadowLooper.idleMainLooper(4000, MILLISECONDS);
        assertFalse(guideShown(windows));
    }

    @Test
    public void theStarsLeadToTheStoreTooAndHomeHidesTheGuideEachTime() throws Exception {
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.Details");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(store);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(store, filter);
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        // A close-system-dialogs broadcast with reason "homekey" is what the platform sends when
        // the home key is pressed, and the application sends it here to act as that key.
        Intent home = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey");

        // Two rounds check that the guide can be shown and hidden again, not only the first time.
        for (int i = 0; i < 2; i++) {
            RateDialog dialog = new RateDialog(activity);
            dialog.show();
            // The star row is clicked this time instead of the rate button, and it must start the
            // same store intent.
            dialog.findViewById(R.id.rate_card_stars).performClick();
            assertEquals("market://details?id=" + app.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
            ShadowLooper.idleMainLooper(500, MILLISECONDS);
            assertTrue(guideShown(windows));
            app.sendBroadcast(home);
            // Robolectric delivers the broadcast through the main looper, so the 100 ms idle must
            // run before the guide is checked.
            ShadowLooper.idleMainLooper(100, MILLISECONDS);
            assertFalse(guideShown(windows));
            // Dismissing lets the second round start from a new dialog.
            dialog.dismiss();
        }
    }

    /**
     * Returns true at the first attached window whose view tree contains rate_bottom_card, and
     * false when there are no windows or none contain it.
     */
    private static boolean guideShown(ShadowWindowManagerImpl windows) {
        for (View view : windows.getViews()) {
            if (view.findViewById(R.id.rate_bottom_card) != null) {
                return true;
            }
        }
        return false;
    }
}
