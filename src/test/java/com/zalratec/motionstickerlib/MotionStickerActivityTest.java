/*
 * Drives the sticker camera screen end to end under Robolectric, with no GPU and no real network.
 * Each test sets up preferences, cameras or a local HTTP server, then calls open(), which launches
 * the screen through the manager's callback hookup. It advances the main looper by fixed amounts
 * and checks views, files on storage, stats log lines and the host callbacks gathered in calls.
 * Before each test the manager singleton is rebuilt and two shadow cameras are registered (back id
 * 0, front id 1); close() points the API property at a closed port and tears down whatever screen
 * controller is set.
 */
package com.zalratec.motionstickerlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.LinearLayout;

import com.zalratec.motionstickerlib.cameraui.filter.FilterView;
import com.zalratec.motionstickerlib.cameraui.pickpanel.PickPanelAdapter;
import com.zalratec.motionstickerlib.cameraui.pickpanel.ResourceItem;
import com.zalratec.motionstickerlib.display.CameraGLSurfaceView;
import com.zalratec.motionstickerlib.display.CameraHelper;
import com.zalratec.motionstickerlib.display.FaceTrackingManager;
import com.zalratec.motionstickerlib.display.MsResourcesInfo;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zalratec.motionstickerlib.util.CameraHintPrefs;
import com.zalratec.motionstickerlib.util.NetworkUtils;
import com.zalratec.motionstickerlib.util.StoragePaths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The camera screen as the host opens it: MotionStickerManager.setCallback starts it. There is no
 * GPU here, so a frame is drawn by calling the view's renderer callbacks as its GL thread would;
 * every GL call then does nothing and reads back nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class MotionStickerActivityTest {

    /**
     * Each host callback appends one line here, in the order it ran, so tests compare whole
     * sequences such as "[resume, back]"; photo and video entries are "photo <path>" or "video
     * <path>".
     */
    final List<String> calls = new ArrayList<>();
    /**
     * File length taken inside onSnapshot, at the moment the host is handed the path; the video
     * test compares it with the length read afterwards to show nothing was written later.
     */
    private long handedOverLength;
    /**
     * Set only by open(); it stays null for a test that never opens the screen, which close()
     * checks before tearing down.
     */
    private ActivityController<MotionStickerActivity> controller;

    /**
     * The host side as the screen sees it: every method only records what it was told, so
     * assertions can check order and count.
     */
    private final MotionStickerManager.MotionStickerCallback callback = new MotionStickerManager.MotionStickerCallback() {
        @Override
        public void onSnapshot(Activity activity, boolean isPhoto, String path) {
            calls.add((isPhoto ? "photo " : "video ") + path);
            // Measured here rather than later, so the value is the file as it was when handed
            // over.
            handedOverLength = new File(path).length();
        }

        @Override
        public void onCaptureStateChanged(boolean started) {
            calls.add("capture " + started);
        }

        @Override
        public void onBackPressed(Activity activity) {
            calls.add("back");
        }

        @Override
        public void onResume() {
            calls.add("resume");
        }
    };

    /**
     * The manager keeps the first application of the process, while each test here runs with an
     * application of its own: start it again from this one.
     */
    static void startWithThisApplication() throws ReflectiveOperationException {
        // Clears the manager's private static singleton by reflection; the test relies on the
        // field being called "instance".
        Field instance = MotionStickerManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The field is emptied first, so this start-up does not find the instance still bound to
        // an earlier test's application.
        RuntimeEnvironment.getApplication().onCreate();
    }

    /**
     * Sets the API property before start-up, so a screen opened by any test that does not start
     * its own server points at a port with nothing on it.
     */
    @Before
    public void addCameras() throws ReflectiveOperationException {
        // No sticker server unless a test starts one: nothing listens on port 1.
        System.setProperty("playcam.api", "http://127.0.0.1:1/");
        startWithThisApplication();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // The sensor mountings, 90 for back and 270 for front, give the quarter turns the
        // focus-area test expects.
        back.orientation = 90;
        // Back is id 0 and front id 1, which is why switching to the back camera leaves id 0 as
        // the last one opened.
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
    }

    /**
     * Runs after every test, whether it passed or failed.
     */
    @After
    public void close() {
        // Back to a closed port, so no later test reaches the code's own server.
        System.setProperty("playcam.api", "http://127.0.0.1:9/");
        ShadowAudioRecord.clearSource();
        // Lets the shutter's click lock run out before the next test.
        idle(600);
        if (controller != null) {
            // Pause, stop, destroy in lifecycle order, so the screen releases what it holds before
            // the next test builds a new one.
            controller.pause().stop().destroy();
        }
    }

    /**
     * setCallback is what launches the screen; the intent it started is fetched from the shadow
     * application and must carry NEW_TASK. setup() then takes the screen through create, start and
     * resume before the wait for the camera.
     */
    MotionStickerActivity open() {
        MotionStickerManager.getInstance().setCallback(callback);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        controller = Robolectric.buildActivity(MotionStickerActivity.class, intent).setup();
        // The camera opens 200 ms after the screen resumes.
        idle(300);
        return controller.get();
    }

    /**
     * Moves only the main looper's clock forward and runs what is due by then; work on other
     * threads is not advanced.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    /** Draws one frame the way the view's GL thread does. */
    static void drawFrame(MotionStickerActivity activity) {
        // Surface created, then sized to 36x64, then one frame drawn, the order a GL thread calls
        // them; the short idle runs whatever the frame posted back to the main thread.
        CameraGLSurfaceView view = activity.findViewById(R.id.camera_surfaceview);
        view.onSurfaceCreated(null, null);
        view.onSurfaceChanged(null, 36, 64);
        view.onDrawFrame(null);
        idle(10);
    }

    /**
     * One event whose down time and event time are both now, with no meta state; a lone ACTION_UP
     * is enough to end a long press.
     */
    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void setCallbackOpensThePreviewWithTheCarouselAndHintsAndBackGoesToTheHost() {
        // A count of 0 is below the three launches after which the hold hint goes, so it must show
        // here.
        CameraHintPrefs.setHintLaunchCount(0);
        // Misnamed in the code: this makes the next open prefer the front camera.
        MotionStickerManager.getInstance().openStickerCenter();
        MotionStickerActivity activity = open();

        assertTrue(CameraHelper.isCameraOpen());
        assertTrue(CameraHelper.isFrontCamera());
        RecyclerView carousel = activity.findViewById(R.id.recycler_view);
        PickPanelAdapter adapter = (PickPanelAdapter) carousel.getAdapter();
        // The seven built-in packs between three leading slots (the first is "no sticker") and two
        // trailing ones.
        assertEquals(7, adapter.getRealItemCount());
        // 7 packs + 3 leading + 2 trailing = 12 adapter positions, while getItem(0) indexes packs
        // only and so gives the first pack.
        assertEquals(12, adapter.getItemCount());
        assertEquals("pink_deer", adapter.getItem(0).getId());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.hint_hold_to_record).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.switch_camera).getVisibility());
        // Opening reports only onResume; no capture-state change has been sent yet.
        assertEquals("[resume]", calls.toString());

        activity.findViewById(R.id.back_btn).performClick();
        assertEquals("[resume, back]", calls.toString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theHoldHintGoesAfterThreeLaunches() {
        CameraHintPrefs.setHintLaunchCount(3);
        assertEquals(View.GONE, open().findViewById(R.id.hint_hold_to_record).getVisibility());
    }

    @Test
    public void snappingASlotPutsThatPackOnThePreview() {
        MotionStickerActivity activity = open();
        RecyclerView carousel = activity.findViewById(R.id.recycler_view);
        // Adapter position 3 is the first pack.
        carousel.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.item_icon).performClick();
        idle(500);
        drawFrame(activity);

        // The log is cleared so the stats line matched afterwards can only come from this shot.
        ShadowLog.clear();
        activity.findViewById(R.id.take_shot).performClick();
        assertTrue(loggedStats("ms_cc", "\"id\":\"pink_deer\""));
    }

    @Test
    public void aTapOnTheShutterSavesAJpegBesideEarlierPhotosAndTellsTheHost() throws IOException {
        MotionStickerActivity activity = open();
        // Created here in case it does not exist yet, so the earlier photos can be written.
        File dir = new File(StoragePaths.getStorageRoot());
        dir.mkdirs();
        // Photos already under the names this second and the next one give.
        long now = System.currentTimeMillis();
        // Names use a one-second stamp, so a photo taken during this or the next second would land
        // on one of these names unless the code picks another; the loop below shows neither was
        // overwritten.
        File[] earlier = {photoAt(dir, now), photoAt(dir, now + 1000)};
        for (File file : earlier) {
            write(file, "earlier");
        }

        activity.findViewById(R.id.take_shot).performClick();
        drawFrame(activity);

        // Two calls are expected: resume, then the photo.
        assertEquals(2, calls.size());
        String path = calls.get(1).substring("photo ".length());
        File photo = new File(path);
        assertEquals(dir.getPath(), photo.getParent());
        assertTrue(photo.getName().startsWith("PlayCam_") && photo.getName().endsWith(".jpg"));
        assertTrue(photo.length() > 0);
        for (File file : earlier) {
            assertNotEquals(file, photo);
            assertEquals("earlier", read(file));
        }
    }

    @Test
    public void holdingTheShutterRecordsAVideoUntilRelease() throws Exception {
        // A microphone that counts out bytes 0..126 over and over, each chunk taking a while; the
        // codec stand-in passes its input on as it is, so the file holds the sound as recorded.
        final AtomicInteger recorded = new AtomicInteger();
        // Values run recorded % 127, so they stay in 0..126 and fit a signed byte without going
        // negative; each later byte is one more, modulo 127.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInDirectBuffer(ByteBuffer buffer, int size, boolean blocking) {
                for (int i = 0; i < size; i++) {
                    buffer.put((byte) (recorded.getAndIncrement() % 127));
                }
                // The 40 ms per chunk keeps recording going for several chunks while real time
                // passes below.
                try {
                    Thread.sleep(40);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
                return size;
            }
        });
        MotionStickerActivity activity = open();
        View shutter = activity.findViewById(R.id.take_shot);
        // The long click starts recording, and the back button is hidden for as long as it runs.
        shutter.performLongClick();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.back_btn).getVisibility());
        drawFrame(activity);
        // Real time, not looper time: the microphone thread needs it to read about seven 40 ms
        // chunks.
        Thread.sleep(300);

        // Releasing the finger ends recording; afterwards the back button is back and the host has
        // the video path.
        touch(shutter, MotionEvent.ACTION_UP, 10, 10);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.back_btn).getVisibility());
        assertEquals(2, calls.size());
        String path = calls.get(1);
        assertTrue(path, path.startsWith("video " + new File(StoragePaths.getStorageRoot(), "PlayCam_").getPath()));
        assertTrue(path, path.endsWith(".mp4"));
        // The host got the finished file: every byte since the muxer started, the microphone's
        // last chunk included, and nothing added after.
        byte[] video = readBytes(new File(path.substring("video ".length())));
        assertEquals(handedOverLength, video.length);
        assertTrue(video.length > 0);
        // Every byte must be one more than the one before, modulo 127; a dropped or duplicated
        // chunk would break the count.
        for (int i = 1; i < video.length; i++) {
            assertEquals((video[i - 1] + 1) % 127, video[i]);
        }
        // recorded.get() - 1 is the last value the source wrote; for example, after 1000 bytes the
        // file must end in 999 % 127 = 110.
        assertEquals((recorded.get() - 1) % 127, video[video.length - 1]);
    }

    @Test
    public void theFilterStripListsTheFiltersAfterTheAnchorAndKeepsTheChoice() {
        View anchor = new View(RuntimeEnvironment.getApplication());
        // The anchor is any view; the strip is expected to put it first.
        MotionStickerManager.getInstance().setPreviewAnchor(anchor);
        MotionStickerActivity activity = open();
        activity.findViewById(R.id.filter_btn).performClick();
        idle(400);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.llyt_filters_menu).getVisibility());
        // Opening the filter menu is reported to the host as capture true.
        assertEquals("[resume, capture true]", calls.toString());
        LinearLayout strip = activity.findViewById(R.id.llyt_livefilters);
        // The anchor plus fourteen filters, with Mono last at index 14.
        assertEquals(15, strip.getChildCount());
        assertSame(anchor, strip.getChildAt(0));
        FilterView mono = (FilterView) strip.getChildAt(14);
        assertEquals("Mono", mono.getText());
        mono.performClick();
        drawFrame(activity);
        // The marker on the tapped filter shows which one is chosen.
        assertEquals(View.VISIBLE, mono.findViewById(R.id.riv_shoot_icon).getVisibility());

        // The next start comes back to it; the anchor went with the screen.
        idle(600);
        controller.pause().stop().destroy();
        // open() replaces controller, so close() later tears down this second screen only.
        strip = open().findViewById(R.id.llyt_livefilters);
        assertEquals(14, strip.getChildCount());
        // Without the anchor, Mono is now at index 13 and still marked; the first filter is not.
        assertEquals(View.VISIBLE, strip.getChildAt(13).findViewById(R.id.riv_shoot_icon).getVisibility());
        assertEquals(View.INVISIBLE, strip.getChildAt(0).findViewById(R.id.riv_shoot_icon).getVisibility());
    }

    @Test
    public void switchingCameraAndTapToFocusUseThePlatformCamera() {
        // Both cameras take a focus area; the shadow keeps each camera's parameters.
        for (int id = 0; id < 2; id++) {
            Camera camera = Camera.open(id);
            shadowOf(camera.getParameters()).setMaxNumFocusAreas(1);
            camera.release();
        }
        // Makes the next open prefer the front camera, as the first test shows.
        MotionStickerManager.getInstance().openStickerCenter();
        MotionStickerActivity activity = open();
        assertTrue(CameraHelper.isFrontCamera());
        View preview = activity.findViewById(R.id.camera_surfaceview);
        // The driver's space is the sensor's: the front one is turned a quarter left of the screen
        // and mirrored, the back one a quarter right.
        assertFocusAreaAt(preview, 300, 600, 375, 444);
        assertFocusAreaAt(preview, 900, 300, 688, -667);

        activity.findViewById(R.id.switch_camera).performClick();
        assertFalse(CameraHelper.isFrontCamera());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());

        // The back camera gives (y, -x): (-375, 444) and (-688, -667) for the same taps.
        assertFocusAreaAt(preview, 300, 600, -375, 444);
        assertFocusAreaAt(preview, 900, 300, -688, -667);
        // The tap also starts autofocus and shows the focus ring.
        assertTrue(shadowOf(CameraHelper.getCamera()).hasRequestedAutoFocus());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.focus_iv).getVisibility());
    }

    @Test
    public void aPhoneHeldNearUprightTiltsTheStickersByTheSmallAngleFromUpright() throws ReflectiveOperationException {
        MotionStickerActivity activity = open();
        // Reaches the screen's private listener by reflection, since no device orientation can be
        // driven here.
        Field field = MotionStickerActivity.class.getDeclaredField("orientationListener");
        field.setAccessible(true);
        OrientationEventListener listener = (OrientationEventListener) field.get(activity);
        // 330 is 30 degrees short of upright, so the stickers tilt by 330 - 360 = -30; exactly
        // upright gives 0.
        listener.onOrientationChanged(330);
        assertEquals(-30, FaceTrackingManager.getInstance().getRotationDegree());
        listener.onOrientationChanged(0);
        assertEquals(0, FaceTrackingManager.getInstance().getRotationDegree());
    }

    /** Taps the preview where (x, y) is on a 1080x1920 one; the area's centre is in -1000..1000. */
    private static void assertFocusAreaAt(View preview, int x, int y, int driverX, int driverY) {
        // Scales the tap from the 1080x1920 reference to the view's real size, so expected driver
        // values hold whatever size the preview was laid out at.
        touch(preview, MotionEvent.ACTION_DOWN, x * preview.getWidth() / 1080f, y * preview.getHeight() / 1920f);
        Rect area = CameraHelper.getCamera().getParameters().getFocusAreas().get(0).rect;
        // A tolerance of 10 covers rounding in the mapping and in the area's rectangle.
        assertEquals(driverX, area.centerX(), 10);
        assertEquals(driverY, area.centerY(), 10);
    }

    @Test
    public void theStickerCentreListsTheServersPacksAndADownloadedPackJoinsTheCarousel() throws Exception {
        final byte[] zip = packZip("hat");
        final AtomicInteger zipRequests = new AtomicInteger();
        final CountDownLatch rebound = new CountDownLatch(1);
        // Port 0 takes any free port; base is built from the port actually bound.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().toString();
                byte[] body = new byte[0];
                int code = 404;
                // The list reply has one pack, "hat", whose zip sits under this server's base,
                // with size -1.
                if (path.equals("/material-list?type=2")) {
                    code = 200;
                    body = ("{\"data\":{\"list\":[{\"id\":\"hat\",\"baseurl\":\"" + base + "\",\"iconurl\":\"hat.png\","
                            + "\"zipurl\":\"hat.zip\",\"size\":-1,\"is_active\":true}]}}").getBytes("UTF-8");
                } else if (path.equals("/hat.zip") && zipRequests.getAndIncrement() > 0) {
                    // The first try fails; the second is sent without a length, once its tile
                    // shows another sticker.
                    try {
                        rebound.await(10, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        throw new IOException(e);
                    }
                    code = 200;
                    body = zip;
                }
                // With HttpServer a length of 0 means chunked (no length sent), -1 means no body,
                // and anything else is a fixed length; only the zip goes out chunked.
                exchange.sendResponseHeaders(code, code == 200 && body == zip ? 0 : (body.length == 0 ? -1 : body.length));
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        // Set before start-up runs again, so the rebuilt manager starts with this server's base.
        System.setProperty("playcam.api", base);
        try {
            startWithThisApplication();
            // Removes packs left on disk by earlier tests, so the centre holds only the built-in
            // seven plus the server's one.
            deleteTree(new File(StoragePaths.getMsDataDir()));
            MotionStickerActivity activity = open();
            activity.findViewById(R.id.sticker_btn).performClick();
            final RecyclerView grid = activity.findViewById(R.id.menu_sticker_center);
            // Eight tiles: the seven built-in packs and hat.
            waitFor(new Condition() {
                public boolean met() {
                    return grid.getAdapter().getItemCount() == 8;
                }
            });
            // The server's pack comes after the built-in ones, to be downloaded.
            final View tile = grid.findViewHolderForAdapterPosition(7).itemView;
            assertEquals(View.VISIBLE, tile.findViewById(R.id.download_badge).getVisibility());
            // The first tap starts a download that gets 404; the progress bar shows, then goes
            // when that try ends.
            tile.findViewById(R.id.item_icon).performClick();
            assertEquals(View.VISIBLE, tile.findViewById(R.id.progress_bar).getVisibility());
            waitFor(new Condition() {
                public boolean met() {
                    return tile.findViewById(R.id.progress_bar).getVisibility() == View.INVISIBLE;
                }
            });

            // The second tap retries, and the server holds this request until the latch opens.
            tile.findViewById(R.id.item_icon).performClick();
            // The tile scrolls away while the pack downloads: its holder is bound to the first
            // sticker.
            grid.getAdapter().bindViewHolder(grid.getChildViewHolder(tile), 0);
            rebound.countDown();
            final PickPanelAdapter carousel = (PickPanelAdapter) ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter();
            waitFor(new Condition() {
                public boolean met() {
                    // Eight real carousel items once hat is unpacked and added.
                    return carousel.getRealItemCount() == 8;
                }
            });
            // The new pack is first in the carousel.
            assertEquals("hat", carousel.getItem(0).getId());
            List<ResourceItem> shown = ReflectionHelpers.getField(grid.getAdapter(), "mItems");
            // Hat's entry in the centre's list must not be left marked selected after its holder
            // was rebound to another sticker.
            assertFalse(shown.get(7).isSelected());
            File pack = new File(StoragePaths.getMsDataDir() + "hat");
            assertTrue(new File(pack, "icon.png").exists());
            // The zip's config names one part, so one sub-resource is read from the unpacked
            // folder.
            assertEquals(1, new MsResourcesInfo(pack.getPath(), false).getSubResources().size());
            // The zip's entry that points outside the pack folder was skipped.
            assertFalse(new File(pack.getParentFile(), "outside.png").exists());
            // Exactly two zip requests: the failed first try and the retry.
            assertEquals(2, zipRequests.get());
        } finally {
            // Stopped in finally so the port is released even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void aDownloadedPackTheServerNoLongerListsStaysInTheStickerCentre() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // An empty list: the server offers no packs at all.
                byte[] body = "{\"data\":{\"list\":[]}}".getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        System.setProperty("playcam.api", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        // Declared outside try so finally can remove the folder whatever happens.
        File old = null;
        try {
            startWithThisApplication();
            deleteTree(new File(StoragePaths.getMsDataDir()));
            // An empty folder under the data dir serves as a pack downloaded earlier that the
            // server no longer lists.
            old = new File(StoragePaths.getMsDataDir() + "old");
            old.mkdirs();
            MotionStickerActivity activity = open();
            activity.findViewById(R.id.sticker_btn).performClick();
            final RecyclerView grid = activity.findViewById(R.id.menu_sticker_center);
            // The server's answer puts the built-in packs first.
            waitFor(new Condition() {
                public boolean met() {
                    List<ResourceItem> shown = ReflectionHelpers.getField(grid.getAdapter(), "mItems");
                    return !shown.isEmpty() && !shown.get(0).getId().equals("old");
                }
            });
            List<ResourceItem> shown = ReflectionHelpers.getField(grid.getAdapter(), "mItems");
            // The unlisted pack stays, placed after everything else.
            assertEquals("old", shown.get(shown.size() - 1).getId());
        } finally {
            server.stop(0);
            if (old != null) {
                deleteTree(old);
            }
        }
    }

    @Test
    public void withoutANetworkTheStickerCentreShowsTheHintAndItsRetryButton() throws ReflectiveOperationException {
        // NetworkUtils keeps the first connectivity manager it is given: let it take this test's.
        Field cached = NetworkUtils.class.getDeclaredField("connectivityManager");
        cached.setAccessible(true);
        // Clears the cached manager by reflection, so NetworkUtils picks up this test's manager
        // with its changed state.
        cached.set(null, null);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept to restore the network later in the test.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // No active network counts as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MotionStickerActivity activity = open();

        activity.findViewById(R.id.sticker_btn).performClick();
        View hint = activity.findViewById(R.id.no_network_hint);
        assertEquals(View.VISIBLE, hint.getVisibility());
        ShadowLog.clear();
        hint.findViewById(R.id.no_network_hint_retry_btn).performClick();
        assertEquals(View.VISIBLE, hint.getVisibility());
        // The offline retry logs a stats line with both keys, and the hint stays up.
        assertTrue(loggedStats("ms_scc", "ms_scnn"));

        shadowOf(connectivity).setActiveNetworkInfo(online);
        hint.findViewById(R.id.no_network_hint_retry_btn).performClick();
        // Once online, the retry hides the hint and shows the sticker grid.
        assertEquals(View.GONE, hint.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.menu_sticker_center).getVisibility());
    }

    interface Condition {
        boolean met();
    }

    /**
     * Up to 500 rounds, each sleeping 10 ms of real time so background threads can progress and
     * then running 10 ms of looper time so their posts land; the closing assertion fails the test
     * if the condition was never met.
     */
    static void waitFor(Condition condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.met(); i++) {
            Thread.sleep(10);
            idle(10);
        }
        assertTrue(condition.met());
    }

    /** A pack zip: icon, config and frame, and an entry that tries to leave the pack's folder. */
    private static byte[] packZip(String id) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] png = readAsset("msdata/fox/icon.png");
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            String[] names = {"icon.png", id + "_front_00000.png", "../outside.png"};
            for (String name : names) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(png);
            }
            // The config is written last, after all image entries.
            zip.putNextEntry(new ZipEntry("config.json"));
            zip.write(("{\"front\": {\"name\": \"" + id + "_front\", \"frames\": 1, \"width\": 64, \"height\": 64}}").getBytes("UTF-8"));
        }
        return bytes.toByteArray();
    }

    private static byte[] readAsset(String path) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(path)) {
            byte[] buffer = new byte[4096];
            // Copies in 4 KB pieces until read returns -1.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        }
        return out.toByteArray();
    }

    /**
     * Children go first because a folder must be empty to be deleted; listFiles gives null for a
     * plain file or a missing path, so it works on both.
     */
    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }

    /**
     * A match needs both substrings in the same message under the StatsService tag.
     */
    static boolean loggedStats(String key, String part) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StatsService")) {
            if (item.msg.contains(key) && item.msg.contains(part)) {
                return true;
            }
        }
        return false;
    }

    private static File photoAt(File dir, long millis) {
        // The same PlayCam_ plus yyyyMMddHHmmss shape as the photos the screen saves; Locale.US
        // keeps the digits ASCII.
        String stamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(millis));
        return new File(dir, "PlayCam_" + stamp + ".jpg");
    }

    private static void write(File file, String text) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
    }

    private static String read(File file) throws IOException {
        return new String(readBytes(file), "UTF-8");
    }

    private static byte[] readBytes(File file) throws IOException {
        // The array is sized from the length before the file is opened; the int cast limits it to
        // files under 2 GB.
        byte[] bytes = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            in.read(bytes);
        }
        return bytes;
    }
}
