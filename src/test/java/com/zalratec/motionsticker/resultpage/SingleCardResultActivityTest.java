/*
 * Tests SingleCardResultActivity as opened by the snapshot intent for a saved photo, for a saved
 * video, and for an intent without its URI. Ads come from AdTests inventory. The photo test fills
 * ResultCardHelper's controller for StickerConfig.codeId10 and waits until it holds an ad. The
 * video test fills only SaveAdLoader under codeId29, so the page falls back to a default card and
 * shows no rate dialog. NATIVE graphics mode gives bitmaps real pixels to check, and tearDown
 * clears the inventory between tests.
 */
package com.zalratec.motionsticker.resultpage;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.duapps.ad.AdTests;
import com.duapps.resultcard.adbase.ADCardController;
import com.duapps.resultcard.ui.ResultCardHelper;
import com.zalratec.livefilters.R;
import com.zalratec.motionsticker.ShellTesting;
import com.zalratec.motionsticker.StartActivity;
import com.zalratec.motionsticker.StickerConfig;
import com.zalratec.motionsticker.ad.savead.SaveAdLoader;
import com.zalratec.motionsticker.resultpage.rate.RateDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

/**
 * The result page after a photo or video was saved: its thumbnail, one ad card and the rate
 * dialog a moment later.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SingleCardResultActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        ShellTesting.freshProcess();
    }

    @After
    public void tearDown() {
        AdTests.clearInventory();
    }

    /**
     * Fails unless the ad container holds exactly one card, then returns that card's title view.
     */
    private static TextView adTitle(SingleCardResultActivity page) {
        ViewGroup ad = page.findViewById(R.id.result_page_ad);
        assertEquals(1, ad.getChildCount());
        return ad.findViewById(com.duapps.scene.R.id.toolbox_normal_listitem_name);
    }

    @Test
    public void aSavedPhotoShowsItsThumbnailAnAdAndThenTheRateDialog() throws Exception {
        File photo = ResultPageTesting.savedPhoto();
        // The picker readies the result page's ad before an editor saves.
        ResultPageTesting.inventory(StickerConfig.codeId10, "Game 1");
        final ADCardController cards = ResultCardHelper.getController(StickerConfig.codeId10);
        cards.fill();
        // Waits until the controller has loaded the ad, so the page finds it ready at setup.
        AdTests.idleUntil(() -> cards.getTotalAds() > 0);

        Intent intent = ResultPageTesting.snapshot(true, photo.getPath());
        SingleCardResultActivity page = Robolectric.buildActivity(SingleCardResultActivity.class, intent).setup().get();
        Bitmap thumbnail = ((BitmapDrawable) ((ImageView) page.findViewById(R.id.achieve_thumbnail)).getDrawable()).getBitmap();
        int pixel = thumbnail.getPixel(thumbnail.getWidth() / 2, thumbnail.getHeight() / 2);
        // The thumbnail comes from the blue JPEG, and the thresholds allow for compression and
        // scaling.
        assertTrue(Color.blue(pixel) > 200 && Color.red(pixel) < 60);
        // A photo has no play button.
        assertEquals(View.GONE, page.findViewById(R.id.btn_video_play).getVisibility());
        assertEquals("Game 1", adTitle(page).getText().toString());

        // After 500 ms the rate dialog is showing.
        ShadowLooper.idleMainLooper(500, MILLISECONDS);
        assertTrue(ShadowDialog.getLatestDialog() instanceof RateDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        page.findViewById(R.id.result_page_achieve).performClick();
        Intent full = shadowOf(page).getNextStartedActivity();
        assertEquals(FullScreenShareActivity.class.getName(), full.getComponent().getClassName());
        // The thumbnail opens the full-screen page with the same share_uri and the image/jpg type.
        assertEquals(intent.getStringExtra("share_uri"), full.getStringExtra("share_uri"));
        assertEquals("image/jpg", full.getType());

        page.findViewById(R.id.app_top_bar_right).performClick();
        Intent home = shadowOf(page).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), home.getComponent().getClassName());
        // The top bar's right button goes home with is_from set to "result" and the share_uri as
        // the intent's data.
        assertEquals("result", home.getStringExtra("is_from"));
        assertEquals(intent.getStringExtra("share_uri"), home.getDataString());
    }

    @Test
    public void aVideoShowsItsFirstFrameTheDefaultCardAndNoRateDialogWhileASaveAdWaits() throws Exception {
        File video = new File(app.getFilesDir(), "PlayCam_1.mp4");
        video.createNewFile();
        Bitmap frame = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.GREEN);
        // The first frame, as Robolectric's retriever hands it out.
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 1, frame);
        // The camera readied its save ad; the page's own placement has no ad.
        ResultPageTesting.inventory(StickerConfig.codeId29, "Save ad");
        SaveAdLoader.getInstance().fill();
        AdTests.idleUntil(() -> SaveAdLoader.getInstance().hasCachedAd());

        Intent intent = ResultPageTesting.snapshot(false, video.getPath());
        // The snapshot intent for a video already carries the video/mp4 type.
        assertEquals("video/mp4", intent.getType());
        SingleCardResultActivity page = Robolectric.buildActivity(SingleCardResultActivity.class, intent).setup().get();
        Bitmap thumbnail = ((BitmapDrawable) ((ImageView) page.findViewById(R.id.achieve_thumbnail)).getDrawable()).getBitmap();
        // The centre of the 30 by 30 frame must be exactly green, because no compression happens
        // on this path.
        assertEquals(Color.GREEN, thumbnail.getPixel(15, 15));
        assertEquals(View.VISIBLE, page.findViewById(R.id.btn_video_play).getVisibility());
        // The page's own placement has no ad, so its card is one of three default cards, and any
        // of the three is accepted.
        assertTrue(Arrays.asList(app.getString(com.duapps.scene.R.string.new_res_page_battery_title),
                app.getString(com.duapps.scene.R.string.new_res_page_booster_title),
                app.getString(com.duapps.scene.R.string.new_res_page_collage_title)).contains(adTitle(page).getText().toString()));

        ShadowLooper.idleMainLooper(1000, MILLISECONDS);
        // Even after 1000 ms no dialog has been shown while the save ad is cached.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aPageWithoutItsUriClosesWithAMessageAndNoRateDialog() throws Exception {
        SingleCardResultActivity page = Robolectric.buildActivity(SingleCardResultActivity.class,
                new Intent(app, SingleCardResultActivity.class).setType("video/mp4")).setup().get();
        assertTrue(page.isFinishing());
        // The page finishes at once and shows the share_err_uri message.
        assertEquals(app.getString(R.string.share_err_uri), ShadowToast.getTextOfLatestToast());
        // The rate dialog was due, but its page is finishing by then.
        ShadowLooper.idleMainLooper(500, MILLISECONDS);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
