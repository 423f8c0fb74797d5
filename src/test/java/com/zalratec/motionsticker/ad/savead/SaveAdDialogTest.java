/*
 * Drives the sticker editor's save button under a pushed config that turns on both the save dialog
 * and its ad, then checks the SaveAdDialog that appears. setUp resets the process, applies that
 * config and builds an editor on a saved photo. save() clicks save and waits for the dialog's
 * progress to reach 100. With no cached ad, the dialog closes itself and the result page starts.
 * With an ad preloaded into the loader's cache, the dialog stays open and holds the ad until its
 * close button is pressed.
 */
package com.zalratec.motionsticker.ad.savead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.duapps.ad.AdTests;
import com.zalratec.livefilters.R;
import com.zalratec.motionsticker.ShellTesting;
import com.zalratec.motionsticker.StickerConfig;
import com.zalratec.motionsticker.decoration.DecorationEditorActivity;
import com.zalratec.motionsticker.resultpage.ResultPageTesting;
import com.zalratec.motionsticker.resultpage.SingleCardResultActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The dialog that the sticker editor's save shows when the pushed config turns it on: its
 * progress, and below it the save ad that the editor readied.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveAdDialogTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private DecorationEditorActivity editor;

    @Before
    public void setUp() throws Exception {
        ShellTesting.freshProcess();
        ShellTesting.put(StickerConfig.categoryId26, "{\"save_org_switch\":true,\"save_notorg_switch\":true,"
                + "\"savead_org_switch\":true,\"savead_notorg_switch\":true}");
        // The config is applied before the editor is built, so the editor starts under these
        // switches.
        ShellTesting.applyConfigs();
        Intent intent = new Intent(app, DecorationEditorActivity.class).setData(Uri.fromFile(ResultPageTesting.savedPhoto()));
        editor = Robolectric.buildActivity(DecorationEditorActivity.class, intent).setup().get();
        // Waits for the top bar's right button, the save button that save() clicks, to exist
        // before any test runs.
        AdTests.idleUntil(() -> editor.findViewById(R.id.app_top_bar_right) != null);
    }

    @After
    public void tearDown() {
        // Empties any inventory a test filled with ResultPageTesting.inventory, so the next test
        // starts with none.
        AdTests.clearInventory();
    }

    private SaveAdDialog save() throws InterruptedException {
        editor.findViewById(R.id.app_top_bar_right).performClick();
        // The dialog may appear only after later main-thread work, so the wait polls for it rather
        // than checking once.
        AdTests.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof SaveAdDialog);
        SaveAdDialog dialog = (SaveAdDialog) ShadowDialog.getLatestDialog();
        // The label is checked only after the bar reaches 100, when both should read the end of
        // the save.
        AdTests.idleUntil(() -> ((ProgressBar) dialog.findViewById(R.id.progress_bar)).getProgress() == 100);
        assertEquals("100%", ((TextView) dialog.findViewById(R.id.loading_process)).getText().toString());
        return dialog;
    }

    @Test
    public void withNoAdTheDialogClosesItselfAtTheEndAndTheResultPageOpens() throws Exception {
        SaveAdDialog dialog = save();
        // With no cached ad, the dialog dismisses itself after reaching 100, so the test waits for
        // that rather than closing it.
        AdTests.idleUntil(() -> !dialog.isShowing());
        assertEquals(0, ((ViewGroup) dialog.findViewById(R.id.ad_container)).getChildCount());
        assertEquals(SingleCardResultActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void theReadiedSaveAdShowsBelowAndTheDialogStaysUntilClosed() throws Exception {
        // Stocks an ad titled "Save ad" under the save ad's code id, for the preload to find.
        ResultPageTesting.inventory(StickerConfig.codeId29, "Save ad");
        SaveAdController.getInstance().preloadAd();
        // Waits until the loader holds the ad, so it is ready before save() is called.
        AdTests.idleUntil(() -> SaveAdLoader.getInstance().hasCachedAd());

        SaveAdDialog dialog = save();
        assertTrue(dialog.isShowing());
        ViewGroup ads = dialog.findViewById(R.id.ad_container);
        assertEquals(1, ads.getChildCount());
        assertEquals("Save ad", ((TextView) ads.findViewById(R.id.ad_title)).getText().toString());
        // While the dialog shows its ad, no activity has been started yet.
        assertNull(shadowOf(editor).getNextStartedActivity());

        dialog.findViewById(R.id.close_button).performClick();
        assertFalse(dialog.isShowing());
        // Runs the main-thread work queued by the close; the result page is only expected after
        // this.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SingleCardResultActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
    }
}
