/*
 * Drives the filter camera activity under Robolectric with two shadow cameras, a back one at id 0
 * turned 90 degrees and a front one at id 1 turned 270, registered before each test. Each test
 * opens the activity through open(), which keeps the controller so close() can tear it down, and
 * renders by calling the GLSurfaceView's renderer directly in drawFrame and then letting the main
 * looper run. Camera state is read from the shadow of the Camera that the activity's private
 * cameraDevice wraps, so camera(activity) only works once the activity has opened one. The tests
 * cover the photo result, fixed focus, tap focus with face boxes, the self-timer and switching
 * cameras.
 */
package cn.garrilix.gpucamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.garrilix.lib.DeviceUtil;

import com.zalratec.livefilters.R;
import com.zalratec.motionsticker.template.PlayCamResources;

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
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import jp.co.cyberagent.android.gpuimage.CameraHolder;
import jp.co.cyberagent.android.gpuimage.CameraOpener;

/**
 * The filter camera as the image picker opens it. There is no GPU here: a frame is drawn by
 * calling the renderer's callbacks as the GL thread would, every GL call does nothing, and the
 * photo is the (blank) frame read back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityGPUCameraTest {

    /**
     * Set by open() and read by close(); it stays null in a test that never opens the activity,
     * and close() then does nothing.
     */
    private ActivityController<ActivityGPUCamera> controller;

    @Before
    public void addCameras() {
        // Ids matter here: the tests expect id 0 to open first, so registering the back camera
        // there makes it the default.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
    }

    /**
     * Resetting CameraHolder's static instance after each registration means a test that replaces
     * the camera list midway, as the switch test does, has the new list read on the holder's next
     * use.
     */
    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
        // The holder reads the cameras once, when it is first used.
        ReflectionHelpers.setStaticField(CameraHolder.class, "instance", null);
    }

    @After
    public void close() {
        // The isDestroyed check keeps an activity that the test has already taken down from being
        // paused, stopped and destroyed a second time.
        if (controller != null && !controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    /** Opens the camera with the intent that the image picker's camera cell builds. */
    private ActivityGPUCamera open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityGPUCamera.class);
        // setup() takes the activity through create, start, resume and making it visible, so its
        // views are laid out and its camera is open when this returns.
        controller = Robolectric.buildActivity(ActivityGPUCamera.class, intent).setup();
        return controller.get();
    }

    private static void idle(long millis) {
        // Runs every main-looper task due within the given time and moves the paused clock forward
        // by that much; the timer and focus tests use this to pass seconds without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    /** Draws one frame the way the view's GL thread does. */
    private static void drawFrame(Activity activity) {
        GLSurfaceView view = activity.findViewById(R.id.gpu_surface_view);
        // The renderer is taken from GLSurfaceView's private field because no GL thread runs; null
        // is passed for the GL objects because the GL calls do nothing, and 36x64 is the surface
        // size the renderer is told it draws into.
        GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(view, "mRenderer");
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 36, 64);
        renderer.onDrawFrame(null);
        // The short idle lets main-thread work posted while drawing run before the caller checks
        // the result.
        idle(10);
    }

    private static Camera camera(ActivityGPUCamera activity) {
        // After a camera switch this field wraps a different Camera, so callers fetch the camera
        // again instead of reusing one they read earlier.
        CameraOpener.CameraDevice device = ReflectionHelpers.getField(activity, "cameraDevice");
        return device.getCamera();
    }

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same time and the same point make a single tap for the view's
        // touch handling.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The pixels that a view paints. */
    private static int paintedPixels(View view) {
        // Draws the view into an ARGB bitmap and counts pixels whose top 8 bits, the alpha, are
        // non-zero, so a view that draws nothing gives 0 and any drawn colour counts.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int painted = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (bitmap.getPixel(x, y) >>> 24 != 0) {
                    painted++;
                }
            }
        }
        return painted;
    }

    /** The shutter's photo is taken on a focus thread's message and then in the next frame. */
    private static void waitForFinish(ActivityGPUCamera activity) throws InterruptedException {
        // Up to 200 rounds of 10 ms sleep give the focus thread's message time to arrive; each
        // round draws a frame because the photo is only taken in the frame after that message.
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            drawFrame(activity);
        }
        assertTrue(activity.isFinishing());
    }

    private static String stamp(long millis) {
        // The yyyyMMddHHmmss pattern makes stamps that sort as strings in time order, which is
        // what the file-name bracket in the first test relies on.
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(millis));
    }

    @Test
    public void thePickersCameraShowsThePreviewAndTheShutterReturnsASavedPhoto() throws Exception {
        // The picker opens this camera only where the platform declares OpenGL ES 2.0.
        ConfigurationInfo gles2 = new ConfigurationInfo();
        // The shadow ActivityManager reports this configuration, and the assertion below confirms
        // DeviceUtil.getGlCompatibility reads it as 2.
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(gles2);
        assertEquals(2, DeviceUtil.getGlCompatibility());

        ActivityGPUCamera activity = open();
        drawFrame(activity);
        Camera camera = camera(activity);
        // No camera was chosen in the intent, so the activity opens id 0, the back camera.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera).isPreviewing());
        // The 640x480 preview stands upright across the screen's width.
        View preview = activity.findViewById(R.id.gpu_surface_view);
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, preview.getWidth());
        // The height is the width times 4/3 in integer division; for example a 480 px wide screen
        // gives a 640 px tall preview.
        assertEquals(preview.getWidth() * 4 / 3, preview.getHeight());

        long before = System.currentTimeMillis();
        activity.findViewById(R.id.shutter_btn).performClick();
        // The shutter first asks for autofocus; invoking the callback with success then lets the
        // capture go ahead.
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        waitForFinish(activity);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result intent's share_uri extra is a file Uri; its path is checked for the picture
        // directory and a PlayCam_ name with a .jpg suffix.
        Uri uri = shadowOf(activity).getResultIntent().getParcelableExtra("share_uri");
        File photo = new File(uri.getPath());
        assertEquals(new File(PlayCamResources.getPlayCamPictureDir()), photo.getParentFile());
        String name = photo.getName();
        // Both ends of the bracket are inclusive, so a name stamped in the same second as the
        // click or as the finish still passes.
        assertTrue(name, name.compareTo("PlayCam_" + stamp(before) + ".jpg") >= 0
                && name.compareTo("PlayCam_" + stamp(System.currentTimeMillis()) + ".jpg") <= 0);
        assertTrue(photo.length() > 0);
    }

    @Test
    public void aFixedFocusCameraTakesThePhotoAtOnce() {
        // The probe edits the parameters so that only the fixed focus mode is listed, which the
        // test relies on the activity's camera reporting when it opens id 0 again.
        Camera probe = Camera.open(0);
        probe.getParameters().set("focus-mode-values", "fixed");
        probe.release();
        ActivityGPUCamera activity = open();
        drawFrame(activity);
        activity.findViewById(R.id.shutter_btn).performClick();
        assertFalse(shadowOf(camera(activity)).hasRequestedAutoFocus());
        // With no focus run to wait for, the next frame takes the photo and finishes the activity.
        drawFrame(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tapToFocusDrawsTheRingUntilTheResultAndReportedFacesDrawTheirBoxes() {
        Camera probe = Camera.open(0);
        // As in the fixed-focus test, the probe makes the camera report room for up to 3
        // hardware-detected faces, which lets the activity start face detection with the preview.
        probe.getParameters().set("max-num-detected-faces-hw", 3);
        probe.release();
        ActivityGPUCamera activity = open();
        drawFrame(activity);
        Camera camera = camera(activity);
        // Face detection starts with the preview, and the activity hears the faces.
        Camera.FaceDetectionListener listener = ReflectionHelpers.getField(camera, "mFaceListener");
        assertSame(activity, listener);
        View faceView = activity.findViewById(R.id.face_view);
        assertEquals(0, paintedPixels(faceView));
        Camera.Face face = new Camera.Face();
        // Face rectangles use the driver's -1000..1000 range on each axis, so this box covers the
        // middle fifth of the preview both ways.
        face.rect = new Rect(-200, -200, 200, 200);
        face.score = 100;
        listener.onFaceDetection(new Camera.Face[]{face}, camera);
        assertTrue(paintedPixels(faceView) > 0);

        // A tap stops face detection for the focus run and shows the ring where it was.
        View ring = activity.findViewById(R.id.focus_renderer);
        assertEquals(0, paintedPixels(ring));
        // The tap is in the preview frame's own pixels, at (100, 200).
        tap(activity.findViewById(R.id.preview_frame), 100, 200);
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        assertNotNull(camera.getParameters().getFocusAreas());
        assertNull(ReflectionHelpers.getField(camera, "mFaceListener"));
        assertEquals(0, paintedPixels(faceView));
        assertTrue(paintedPixels(ring) > 0);

        // The result shows once; then the ring goes, and after its time face detection is back.
        shadowOf(camera).invokeAutoFocusCallback(false, camera);
        // Each paintedPixels call draws the ring again: the first draw after the result still
        // paints it, the second paints nothing.
        assertTrue(paintedPixels(ring) > 0);
        assertEquals(0, paintedPixels(ring));
        // 1500 ms is the reset delay that FocusManagerTest measures as 1499 ms plus 1; after it
        // face detection is restarted.
        idle(1500);
        assertSame(activity, ReflectionHelpers.getField(camera, "mFaceListener"));
    }

    @Test
    public void theTimerCyclesAndTheShutterCountsDownBeforeTakingThePhoto() throws Exception {
        ActivityGPUCamera activity = open();
        drawFrame(activity);
        Camera camera = camera(activity);
        TextView timer = activity.findViewById(R.id.timer_btn);
        assertEquals("Timer off", timer.getText().toString());
        // Clicks go off, 3, 5, 10 and then back to off; seven clicks pass once round and stop at
        // 10 s, so the shutter below starts a ten-second count.
        String[] cycle = {"Timer 3 s", "Timer 5 s", "Timer 10 s", "Timer off", "Timer 3 s", "Timer 5 s", "Timer 10 s"};
        for (String label : cycle) {
            timer.performClick();
            assertEquals(label, timer.getText().toString());
        }

        View countDown = activity.findViewById(R.id.count_down_view);
        activity.findViewById(R.id.shutter_btn).performClick();
        assertEquals(View.VISIBLE, countDown.getVisibility());
        // A step can wait for the next frame, so ten steps take a little over ten seconds.
        idle(9000);
        assertEquals(View.VISIBLE, countDown.getVisibility());
        assertFalse(shadowOf(camera).hasRequestedAutoFocus());
        idle(1500);
        assertEquals(View.GONE, countDown.getVisibility());
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        waitForFinish(activity);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void theSwitchTurnsToTheFrontCameraAndBackAndShowsOnlyWithBoth() {
        ActivityGPUCamera activity = open();
        Camera back = camera(activity);
        View switchButton = activity.findViewById(R.id.switch_camera_btn);
        // Both a back and a front camera are registered, so the switch is shown.
        assertEquals(View.VISIBLE, switchButton.getVisibility());

        switchButton.performClick();
        drawFrame(activity);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        // The back camera is released by the switch and the front one then previews.
        assertTrue(shadowOf(back).isReleased());
        Camera front = camera(activity);
        assertTrue(shadowOf(front).isPreviewing());

        switchButton.performClick();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(front).isReleased());
        // Destroying the first activity here lets the single-camera setup below start from a
        // freshly opened one.
        close();

        ShadowCamera.clearCameraInfo();
        // With one front camera at id 0 the switch is hidden and id 0 still opens.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        activity = open();
        assertEquals(View.GONE, activity.findViewById(R.id.switch_camera_btn).getVisibility());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }
}
