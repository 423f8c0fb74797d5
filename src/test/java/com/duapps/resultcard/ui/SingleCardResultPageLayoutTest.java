/*
 * Walks the single-card result page's ad-unlock panel from offer to unlock, then checks that the
 * feature's on/off switch keeps its state across an app restart. The app starts with ad unlock on
 * for the inner scene, one ad is written under INNER_SINGLE's ad pid and filled through
 * DuNativeAd, and checkAdUnlock is asked for INNER_SINGLE and INNER_MULTI. The layout is then
 * attached, styled and shown for AUTO_KILL_APP. Its enable button opens a dialog whose ad button
 * unlocks and enables the feature, and the switch then turns the feature off.
 */
package com.duapps.resultcard.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.duapps.ad.AdTests;
import com.duapps.ad.DuNativeAd;
import com.duapps.adunlock.AdUnlockHelper;
import com.duapps.adunlock.LockedFeature;
import com.duapps.resultcard.EntranceType;
import com.duapps.scene.R;
import com.duapps.scene.SceneTests;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SingleCardResultPageLayoutTest {

    @After
    public void tearDown() {
        AdTests.clearInventory();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theAdUnlockPanelsAdUnlocksAutoKillAppAndItsSwitchKeepsAcrossARestart() throws Exception {
        // The same config string is passed again for the restart below, so only stored state can
        // differ between the two starts.
        String config = "{'general':{'organic':true},'adunlock':{'iscene':true}}";
        SceneTests.startApp(config);
        AdTests.writeInventory("{'" + EntranceType.INNER_SINGLE.getAdPid() + "':{'ads':[{'id':1,'name':'Game 1',"
                + "'body':'Match gems across a hundred levels and unlock new worlds as you play',"
                + "'callToAction':'Play','pkgName':'com.example.game1','clickUrl':'market://details?id=com.example.game1'}]}}");
        Activity activity = Robolectric.setupActivity(Activity.class);
        // The ad is filled before the checks so the placement already has an ad when checkAdUnlock
        // is asked with true.
        new DuNativeAd(activity, EntranceType.INNER_SINGLE.getAdPid()).fill();
        assertTrue(AdUnlockHelper.checkAdUnlock(activity, EntranceType.INNER_SINGLE, true));
        // INNER_MULTI asked with false must be refused.
        assertFalse(AdUnlockHelper.checkAdUnlock(activity, EntranceType.INNER_MULTI, false));

        SingleCardResultPageLayout layout = new SingleCardResultPageLayout(activity, null);
        activity.setContentView(layout);
        layout.setEntranceType(EntranceType.INNER_SINGLE);
        layout.applyStyle(null);
        layout.showAdUnlockPage(true, LockedFeature.AUTO_KILL_APP);
        // Idling one second lets the panel's delayed work run before the enable button's
        // visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, layout.findViewById(R.id.adunlock_enable_btn).getVisibility());
        // Offered just now: not again within the interval while locked.
        assertFalse(AdUnlockHelper.checkAdUnlock(activity, EntranceType.INNER_SINGLE, false));

        layout.findViewById(R.id.adunlock_enable_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The ad's whole description shows.
        shadowOf(Looper.getMainLooper()).idle();
        TextView desc = dialog.findViewById(R.id.ds_adunlock_ad_desc);
        // The text layout being no taller than the view means no line of the long description is
        // cut off.
        assertTrue(desc.getLayout().getHeight() <= desc.getHeight());
        dialog.findViewById(R.id.ds_adunlock_ad_btn).performClick();
        // The dialog closes after the ad button's click is processed, so waiting for it to close
        // means the unlock has been recorded.
        AdTests.idleUntil(() -> !dialog.isShowing());
        assertTrue(LockedFeature.AUTO_KILL_APP.isUnlocked());
        assertTrue(LockedFeature.AUTO_KILL_APP.isEnabled());

        // Once unlocked, refreshing the panel hides the enable button and leaves the switch to
        // turn the feature on and off.
        layout.setAdUnlockStatus(LockedFeature.AUTO_KILL_APP);
        assertEquals(View.GONE, layout.findViewById(R.id.adunlock_enable_btn).getVisibility());
        layout.findViewById(R.id.adunlock_switch).performClick();
        assertFalse(LockedFeature.AUTO_KILL_APP.isEnabled());

        // After the restart the feature must stay unlocked and stay switched off, and the
        // INNER_SINGLE offer check with true passes again.
        SceneTests.startApp(config);
        assertTrue(LockedFeature.AUTO_KILL_APP.isUnlocked());
        assertFalse(LockedFeature.AUTO_KILL_APP.isEnabled());
        assertTrue(AdUnlockHelper.checkAdUnlock(activity, EntranceType.INNER_SINGLE, true));
    }
}
