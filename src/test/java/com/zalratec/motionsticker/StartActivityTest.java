/*
 * Drives the launcher's home activity under Robolectric against a loopback HTTP server that
 * answers each request path from the answers map, and answers 404 for any path not put there. Each
 * test starts from ShellTesting.freshProcess and fills configs, ad inventory or server answers
 * before opening home through open(). Waits go through ShellTesting.idleUntil or idle, which moves
 * the paused main looper's clock forward, so long presses, banner turns and ad timing are checked
 * without real waiting. tearDown ends home's lifecycle, stops the server, moves the API property
 * off its port and clears the inventory and the config.dir property.
 */
package com.zalratec.motionsticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dl.shell.grid.GridTesting;
import com.duapps.ad.AdTests;
import com.sun.net.httpserver.HttpServer;
import com.zalratec.livefilters.R;
import com.zalratec.motionsticker.ad.blurredpic.BlurredPicManager;
import com.zalratec.motionsticker.ad.blurredpic.DeblurringView;
import com.zalratec.motionsticker.ad.enter.EnterAdActivity;
import com.zalratec.motionsticker.ad.filter.FilterAdView;
import com.zalratec.motionsticker.ad.savead.SaveAdLoader;
import com.zalratec.motionsticker.imagepicker.ImagePickerActivity;
import com.zalratec.motionsticker.lockscreen.guide.LockScreenBackDialogFragment;
import com.zalratec.motionsticker.materialstore.MaterialDetailActivity;
import com.zalratec.motionsticker.materialstore.ProductInformation;
import com.zalratec.motionsticker.resultpage.SingleCardResultActivity;
import com.zalratec.motionsticker.utils.AppPrefs;
import com.zalratec.motionstickerlib.MotionStickerActivity;
import com.zalratec.motionstickerlib.MotionStickerManager;
import com.zalratec.motionstickerlib.display.CameraGLSurfaceView;
import com.zalratec.motionstickerlib.util.StoragePaths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * The home screen as the launcher opens it, with a loopback sticker server ("playcam.api") that
 * also serves the banner's pictures.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Response bodies by request path, such as "/pic.png". It is a concurrent map because the
     * server's handler thread reads it while the test thread writes to it.
     */
    private final Map<String, byte[]> answers = new ConcurrentHashMap<>();
    private HttpServer server;
    private String base;
    /**
     * Controller of the home activity opened last. It is null until open() runs, and both open()
     * and tearDown use it to run the lifecycle to its end.
     */
    private ActivityController<StartActivity> home;

    @Before
    public void setUp() throws Exception {
        ShellTesting.freshProcess();
        // Port 0 lets the OS choose a free port. The port actually bound is read back from
        // getAddress when base is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = answers.get(exchange.getRequestURI().getPath());
            // A missing path gets 404 with length -1, which HttpServer takes to mean no body. A
            // known path gets 200 with its exact byte count, then the bytes.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            // Closing the exchange ends the response, so the client's read finishes.
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        System.setProperty("playcam.api", base);
    }

    @After
    public void tearDown() {
        if (home != null) {
            // Pauses, stops and destroys home before the server stops, so no live activity is left
            // over from this test.
            home.pause().stop().destroy();
        }
        server.stop(0);
        // Points the property at a fixed loopback address, so nothing later reads the port of this
        // stopped server.
        System.setProperty("playcam.api", "http://127.0.0.1:9/");
        AdTests.clearInventory();
        System.clearProperty("config.dir");
    }

    /**
     * Destroys any earlier home first, so only one controller is live at a time. It then checks
     * that the package's launch intent names StartActivity and builds the activity from that
     * intent; setup runs it through create, start, resume and visible.
     */
    private StartActivity open() {
        if (home != null) {
            home.pause().stop().destroy();
        }
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(StartActivity.class.getName(), launch.getComponent().getClassName());
        home = Robolectric.buildActivity(StartActivity.class, launch).setup();
        return home.get();
    }

    /**
     * Runs every main-looper task that falls due within the given time, advancing the looper's
     * clock by exactly that much.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    /**
     * Builds one single-quoted inventory entry keyed by placement id. For example, ad(4, "Game 4")
     * gives '4':{'ads':[{'id':4,'name':'Game 4',...,'pkgName':'com.example.app4'}]}. Callers join
     * entries with commas, wrap them in braces and pass the result to AdTests.writeInventory.
     */
    private static String ad(int pid, String title) {
        return "'" + pid + "':{'ads':[{'id':" + pid + ",'name':'" + title + "','body':'Body','iconUrl':'http://127.0.0.1:9/i.png',"
                + "'callToAction':'Install','pkgName':'com.example.app" + pid + "'}]}";
    }

    /**
     * Reads a bundled asset fully into memory in 4096-byte chunks. The loop ends as soon as read
     * returns 0 or -1.
     */
    private byte[] asset(String path) throws Exception {
        try (InputStream in = app.getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** The sharp picture under the banner's blurred one, once shown. */
    private static Bitmap bannerPicture(StartActivity activity) {
        // Returns null while the banner has no child or its first image does not hold a
        // BitmapDrawable yet, so callers can poll on it until a picture appears.
        ViewGroup banner = (ViewGroup) activity.findViewById(R.id.main_banner);
        if (banner.getChildCount() == 0 || !(((ImageView) banner.getChildAt(0)).getDrawable() instanceof BitmapDrawable)) {
            return null;
        }
        return ((BitmapDrawable) ((ImageView) banner.getChildAt(0)).getDrawable()).getBitmap();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void theBannerShowsTheBundledPicturesThenTheOneDownloadedFromTheConfigsAddress() throws Exception {
        ShellTesting.onWifi();
        answers.put("/pic.png", asset("accessory/a2/index.png"));
        // Category 23 lists a single picture URL on this server, and that path serves a bundled
        // asset PNG.
        ShellTesting.put(StickerConfig.categoryId23, "{\"bl_pic_url\":[\"" + base + "pic.png\"]}");
        ShellTesting.applyConfigs();
        // Waits until AppPrefs records the download (index 1) before home opens, so the downloaded
        // picture is available to the banner.
        ShellTesting.idleUntil(() -> AppPrefs.getBlurredPicDownloadIndex() == 1);

        final StartActivity activity = open();
        List<String> shown = new ArrayList<>();
        Bitmap last = null;
        // The first pass takes the picture shown at open. Each later pass cycles home through
        // pause, stop, restart and resume, then waits for a picture other than the last one. Four
        // passes record the current image name and width.
        for (int i = 0; i < 4; i++) {
            if (i > 0) {
                home.pause().stop().restart().resume();
            }
            final Bitmap before = last;
            ShellTesting.idleUntil(() -> bannerPicture(activity) != null && bannerPicture(activity) != before);
            last = bannerPicture(activity);
            shown.add(BlurredPicManager.currentImageName + " " + last.getWidth());
        }
        // The three bundled pictures come first at 360 px wide, then the downloaded one, which is
        // named by its full URL and is 96 px wide.
        assertEquals("[1.jpg 360, 2.jpg 360, 3.jpg 360, " + base + "pic.png 96]", shown.toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.long_press_guide).getVisibility());
    }

    @Test
    public void theRowShowsTheStickerTileTheInventoryAdAndThePhotoEditorPromotion() throws Exception {
        // Puts a single ad in the inventory, under placement codeId18, for the row's ad slot to
        // fill from.
        AdTests.writeInventory("{" + ad(StickerConfig.codeId18, "Game 18") + "}");
        StartActivity activity = open();
        final LinearLayout adSlot = (LinearLayout) activity.findViewById(R.id.grid_ad_layout);
        ShellTesting.idleUntil(() -> "Game 18".equals(text(adSlot, R.id.txt_grid_ad)));
        // The promotion cell needs no inventory entry; its text is checked right after the ad slot
        // fills.
        assertEquals("Photo Editor", text(activity.findViewById(R.id.grid_rec_layout), R.id.txt_grid_ad));

        activity.findViewById(R.id.start_page_sticker_item).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImagePickerActivity.class.getName(), picker.getComponent().getClassName());
        // The sticker tile opens the picker in pick mode with the camera offered, and tags the
        // start with "decoration".
        assertTrue(picker.getBooleanExtra("is_pick_mode", false));
        assertTrue(picker.getBooleanExtra("is_show_camera", false));
        assertEquals("decoration", picker.getStringExtra("is_from"));
    }

    @Test
    public void theGridSdksCellTakesThePhotoEditorPromotionsPlaceAndOpensItsStorePage() throws Exception {
        // Starts the grid SDK's test server. The finally block stops it and resets grid.api
        // whether or not the checks pass.
        GridTesting.start();
        try {
            GridTesting.freshProcess(GridTesting.config(GridTesting.grid(GridTesting.SID1, 1, "x.app", "4")));
            GridTesting.lists.put(GridTesting.SID1, GridTesting.ad("x.app", false, null));
            GridTesting.lists.put(GridTesting.SID2, GridTesting.ad("w.app", false, null));
            // Restarts the application after the grid config is in place, so the app starts the
            // grid SDK with it.
            ShellTesting.restartApplication();
            GridTesting.startApp();
            StartActivity activity = open();
            // With a grid cell present, the promotion's layout is absent from home altogether.
            assertNull(activity.findViewById(R.id.grid_rec_layout));
            // The grid's cell sits at index 2 of the first row.
            View cell = ((ViewGroup) activity.findViewById(R.id.start_page_first_line_group)).getChildAt(2);
            assertEquals("x.app title", text(cell, R.id.activity_start_grid_ad_item_text));
            // Registers the store package before the click. The started intent's data must then
            // carry the details?id= link for x.app.
            GridTesting.install("com.android.vending", false);
            cell.performClick();
            Intent store = shadowOf(activity).getNextStartedActivity();
            assertTrue(store.getDataString(), store.getDataString().contains("details?id=x.app"));
        } finally {
            GridTesting.stop();
            System.setProperty("grid.api", "http://127.0.0.1:9");
        }
    }

    @Test
    public void theMaterialSectionShowsTheServersPacksAndOpensTheirPages() throws Exception {
        // Each %d in the template gets the same number. For example, format(pack, 7, 7, 7, 7)
        // gives id 7, name 'Pack 7', banner b7.png and zip 7.zip, all under this server's base
        // URL.
        String pack = "{'id':%d,'type':5,'name':'Pack %d','baseurl':'" + base + "','recommend_banner':'b%d.png',"
                + "'small':[],'thumb':[],'zipurl':'%d.zip','is_free':'true'}";
        // The single quotes are swapped for double quotes to make the body valid JSON before it is
        // encoded to UTF-8 bytes.
        answers.put("/material-recommend", ("{'data':{'list':[" + String.format(pack, 7, 7, 7, 7) + ","
                + String.format(pack, 8, 8, 8, 8) + "]}}").replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        StartActivity activity = open();
        final ViewGroup section = (ViewGroup) activity.findViewById(R.id.start_page_material_group);
        // The second slot becomes visible once the list arrives. With only two packs, the third
        // slot stays GONE.
        ShellTesting.idleUntil(() -> section.getChildAt(1).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, section.getChildAt(2).getVisibility());
        // Each slot carries its pack as a ProductInformation tag: slot 1 holds id 8, and slot 0
        // holds id 7.
        assertEquals(8, ((ProductInformation) section.getChildAt(1).getTag()).mProductId);

        section.getChildAt(0).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(MaterialDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail page receives the clicked pack as the serializable extra "production".
        assertEquals(7, ((ProductInformation) detail.getSerializableExtra("production")).mProductId);
    }

    @Test
    public void holdingTheBannerOpensThePictureWithItsAdAndCloseOrBackDismissesIt() throws Exception {
        // An inventory ad under codeId30 supplies the ad card that the opened picture shows.
        AdTests.writeInventory("{" + ad(StickerConfig.codeId30, "Game 30") + "}");
        final StartActivity activity = open();
        ShellTesting.idleUntil(() -> bannerPicture(activity) != null);
        final ViewGroup overlay = (ViewGroup) activity.findViewById(R.id.deblurring_pic_container);
        // Child 1 of the banner is the blurred layer; child 0 holds the sharp picture that
        // bannerPicture reads.
        View blurred = ((ViewGroup) activity.findViewById(R.id.main_banner)).getChildAt(1);

        // A short touch only fades the blur a little.
        touch(blurred, MotionEvent.ACTION_DOWN);
        // 100 ms of holding is under the long-press time, so releasing restores full opacity and
        // nothing opens within the next second.
        idle(100);
        touch(blurred, MotionEvent.ACTION_UP);
        assertEquals(1f, blurred.getAlpha(), 0.001f);
        idle(1000);
        assertEquals(0, overlay.getChildCount());

        touch(blurred, MotionEvent.ACTION_DOWN);
        // 600 ms of holding is long enough to put a DeblurringView into the overlay container.
        idle(600);
        assertTrue(overlay.getChildAt(0) instanceof DeblurringView);
        ShellTesting.idleUntil(() -> overlay.findViewById(R.id.ad_title) != null);
        assertEquals("Game 30", text(overlay, R.id.ad_title));
        // The close button removes the picture and its ad card from the overlay.
        overlay.findViewById(R.id.close_button).performClick();
        assertEquals(0, overlay.getChildCount());

        // Once more, and back closes it before it leaves home.
        ShellTesting.idleUntil(() -> ((ViewGroup) activity.findViewById(R.id.main_banner)).getChildCount() == 3);
        blurred = ((ViewGroup) activity.findViewById(R.id.main_banner)).getChildAt(1);
        touch(blurred, MotionEvent.ACTION_DOWN);
        idle(600);
        assertEquals(1, overlay.getChildCount());
        // With the picture open, back only removes it, and home stays unfinished.
        activity.onBackPressed();
        assertEquals(0, overlay.getChildCount());
        assertFalse(activity.isFinishing());
    }

    /**
     * Sends one event at (10, 10) with the current uptime as both its down time and its event
     * time. The time between a down and an up comes only from the idle calls made between them.
     */
    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
    }

    @Test
    public void theCameraButtonOpensTheCameraWithTheFilterAdAndAPhotoOpensTheResultPage() throws Exception {
        // Restarts the application so the camera info and configs set below apply to a newly
        // started app.
        ShellTesting.restartApplication();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers a single back-facing camera under id 0 for the camera page to open.
        ShadowCamera.addCameraInfo(0, back);
        AdTests.writeInventory("{" + ad(StickerConfig.codeId31, "Game 31") + "," + ad(StickerConfig.codeId29, "Game 29") + "}");
        // The save ad and the filter ad are on for every user.
        ShellTesting.put(StickerConfig.categoryId26, "{\"save_org_switch\":true,\"save_notorg_switch\":true,"
                + "\"savead_org_switch\":true,\"savead_notorg_switch\":true}");
        // Category 27 switches the filter ad on for organic and non-organic users alike.
        ShellTesting.put(StickerConfig.categoryId27, "{\"organic\":{\"switch\":true},\"notorganic\":{\"switch\":true}}");
        ShellTesting.applyConfigs();

        StartActivity activity = open();
        activity.findViewById(R.id.camera_btn).performClick();
        idle(300);
        // The camera start is read from the application's shadow, not the activity's.
        Intent camera = shadowOf(app).getNextStartedActivity();
        assertEquals(MotionStickerActivity.class.getName(), camera.getComponent().getClassName());
        ShellTesting.idleUntil(() -> SaveAdLoader.getInstance().hasCachedAd());
        // The filter ad view, with the codeId31 ad, becomes the manager's preview anchor after the
        // camera button is clicked.
        ShellTesting.idleUntil(() -> MotionStickerManager.getInstance().getPreviewAnchor() != null);
        View anchor = MotionStickerManager.getInstance().getPreviewAnchor();
        assertEquals("Game 31", text(anchor, R.id.ad_title));
        assertTrue(anchor instanceof FilterAdView);

        ActivityController<MotionStickerActivity> cameraPage = Robolectric.buildActivity(MotionStickerActivity.class, camera).setup();
        idle(300);
        cameraPage.get().findViewById(com.zalratec.motionstickerlib.R.id.filter_btn).performClick();
        idle(400);
        LinearLayout strip = cameraPage.get().findViewById(com.zalratec.motionstickerlib.R.id.llyt_livefilters);
        // The same anchor view becomes the first item of the filter strip once the strip opens.
        assertSame(anchor, strip.getChildAt(0));

        // Creates the storage root so that the shot can be written to a file.
        new File(StoragePaths.getStorageRoot()).mkdirs();
        cameraPage.get().findViewById(com.zalratec.motionstickerlib.R.id.take_shot).performClick();
        CameraGLSurfaceView view = cameraPage.get().findViewById(com.zalratec.motionstickerlib.R.id.camera_surfaceview);
        // Drives the GL surface callbacks by hand with a null GL and a 36×64 surface. Drawing one
        // frame after take_shot produces the photo and starts the result page.
        view.onSurfaceCreated(null, null);
        view.onSurfaceChanged(null, 36, 64);
        view.onDrawFrame(null);
        idle(10);
        Intent result = shadowOf(cameraPage.get()).getNextStartedActivity();
        assertEquals(SingleCardResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("image/jpg", result.getType());
        // The result page gets a JPEG type, activity_enter 2, and a share_uri whose file is not
        // empty.
        assertEquals(2, result.getIntExtra("activity_enter", 0));
        assertTrue(new File(Uri.parse(result.getStringExtra("share_uri")).getPath()).length() > 0);
        // Lets pending work run for 600 ms before the camera page is torn down.
        idle(600);
        cameraPage.pause().stop().destroy();
    }

    @Test
    public void backClosesTheMenuFirstThenLeavesWhenNoGuideIsDue() {
        StartActivity activity = open();
        View menu = activity.findViewById(R.id.collage_menu_view);
        // The more button opens the menu with two entries.
        activity.findViewById(R.id.img_more).performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals(2, ((ViewGroup) menu.findViewById(R.id.menu_area)).getChildCount());

        // The first back only hides the menu. The second finishes home and starts nothing, because
        // no exit guide is configured.
        activity.onBackPressed();
        assertEquals(View.GONE, menu.getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backOffersTheExitDialogOrTheGuidePageWithinTheExitGuidesLimits() throws Exception {
        // Category 09 turns the exit guide on with no interval, at most 2 shows a day and 5 in
        // total.
        ShellTesting.put(StickerConfig.categoryId09, "{\"switch\":true,\"interval_time\":0,\"per_day_num\":2,\"total_num\":5}");
        ShellTesting.applyConfigs();
        StartActivity activity = open();
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's show is counted at once, so the total stands at 1 before the user answers.
        assertEquals(1, AppPrefs.getLsExitTotalNum());
        // Leaving without the lock screen: the dialog is not offered again.
        dialog.findViewById(R.id.exit_checkbox_ck).performClick();
        // Ticking the checkbox and then yes finishes home.
        dialog.findViewById(R.id.exit_checkbox_yes).performClick();
        assertTrue(activity.isFinishing());

        activity = open();
        // Lets a few milliseconds of real time pass after the last show before back is pressed
        // again.
        Thread.sleep(5);
        activity.onBackPressed();
        Intent guide = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommonFragmentActivity.class.getName(), guide.getComponent().getClassName());
        // This time back opens the guide page instead of the dialog and records the guide state in
        // CommonFragmentActivity.pageState.
        assertEquals(CommonFragmentActivity.PAGE_STATE_GUIDE, CommonFragmentActivity.pageState);
        CommonFragmentActivity page = Robolectric.buildActivity(CommonFragmentActivity.class, guide).setup().get();
        assertTrue(page.getSupportFragmentManager().getFragments().get(0) instanceof LockScreenBackDialogFragment);
        assertFalse(activity.isFinishing());

        // Twice a day at most: the next back leaves.
        Thread.sleep(5);
        // This would be the third show today, over per_day_num 2, so back finishes home, starts
        // nothing and leaves the total at 2.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(2, AppPrefs.getLsExitTotalNum());
    }

    @Test
    public void fromItsSecondStartHomeOpensTheEnterAdWhenResumed() throws Exception {
        AdTests.writeInventory("{" + ad(StickerConfig.codeId04, "Game 4") + "}");
        // Category 02 sets protection times and intervals to 0, so only the start count can hold
        // the enter ad back.
        ShellTesting.put(StickerConfig.categoryId02, "{\"en_org_pro_time\":0,\"en_pro_time\":0,"
                + "\"en_interval_minute\":0,\"en_org_interval_minute\":0}");
        ShellTesting.applyConfigs();
        final StartActivity activity = open();
        idle(1000);
        // On the first start nothing opens, even after a second.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The ad comes while home is resumed: it opens at once.
        home.pause().stop().restart().resume();
        ShellTesting.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent enter = shadowOf(activity).getNextStartedActivity();
        assertEquals(EnterAdActivity.class.getName(), enter.getComponent().getClassName());
        ActivityController<EnterAdActivity> page = Robolectric.buildActivity(EnterAdActivity.class, enter).setup();
        assertEquals("Game 4", text(page.get().findViewById(R.id.fragment), R.id.ad_title));
        // Showing the page adds 1 to the show count.
        assertEquals(1, AppPrefs.getExShowCount());
        // Stopping the page finishes it.
        page.pause().stop();
        assertTrue(page.get().isFinishing());

        // The cache refilled: the ad is there at the next start, before the resume, and waits
        // for it.
        home.pause().stop().restart();
        assertNull(shadowOf(activity).getNextStartedActivity());
        home.resume();
        assertEquals(EnterAdActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
