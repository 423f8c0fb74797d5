/*
 * Drives FocusManager directly with a callback that records each call by name in calls, so each
 * test checks the order of callbacks as one string. setUp creates the manager on the main looper,
 * gives it a FocusRenderer, initializes it with three true flags and a 480x640 preview;
 * withoutAutofocus shows that the third flag turns autofocus off when false. Time moves only
 * through idle(), which runs the main looper's delayed messages, while the capture after a shutter
 * focus arrives from another thread and has to be waited for in real time.
 */
package cn.garrilix.gpucamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;

import cn.garrilix.camera.ui.FocusRenderer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The focus states as the filter camera drives them: tap focus, shutter focus with its capture,
 * and the reset after each result. The preview is 480x640 in portrait; the ring is 64 px.
 */
@RunWith(RobolectricTestRunner.class)
public class FocusManagerTest {

    /**
     * Holds the callback names in the order they were called; cleared where a test starts a second
     * scenario.
     */
    private final List<String> calls = new ArrayList<>();
    private FocusManager manager;

    @Before
    public void setUp() {
        FocusManager.FocusCallback callback = new FocusManager.FocusCallback() {
            public void cancelAutoFocus() {
                calls.add("cancel");
            }

            public void onCaptureRequested() {
                calls.add("captureRequested");
            }

            public void onAutoFocusDone() {
                calls.add("done");
            }

            public void onContinuousCaptureEnd() {
                calls.add("continuousEnd");
            }

            public void onStartAutoFocus() {
                calls.add("focus");
            }

            public void onShutterDownCaptureEnd() {
                calls.add("capture");
            }

            public void startFaceDetection() {
                calls.add("faces on");
            }

            public void stopFaceDetection() {
                calls.add("faces off");
            }
        };
        // The manager posts its delayed work to the main looper, which is why idle() can fire its
        // resets.
        manager = new FocusManager(callback, false, Looper.getMainLooper(), RuntimeEnvironment.getApplication());
        manager.setFocusRenderer(new FocusRenderer(RuntimeEnvironment.getApplication()));
        manager.initialize(true, true, true);
        manager.setPreviewSize(480, 640);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    @Test
    public void aTapFocusesOnceAtATimeAroundThePointAndResetsAfterTheResult() {
        manager.onSingleTapUp(240, 320, false, false);
        // A second tap while the first focus is still running is ignored, so only one "focus" is
        // recorded.
        manager.onSingleTapUp(10, 10, false, false);
        assertEquals("[faces off, focus]", calls.toString());
        // The preview's centre is the driver's (0, 0); the metering area is half as large again.
        assertEquals(new Rect(-133, -100, 133, 100), manager.getFocusAreas().get(0).rect);
        // Half as large again on each side: ±133 becomes ±200 and ±100 becomes ±150.
        assertEquals(new Rect(-200, -150, 200, 150), manager.getMeteringAreas().get(0).rect);

        // A successful result reports "done" at once; the reset waits.
        manager.onAutoFocus(true, false, true);
        // At 1499 ms the reset is still pending; one more millisecond brings face detection back
        // and clears the focus areas.
        idle(1499);
        assertEquals("[faces off, focus, done]", calls.toString());
        idle(1);
        assertEquals("[faces off, focus, done, faces on]", calls.toString());
        assertNull(manager.getFocusAreas());
    }

    @Test
    public void theShutterFocusesAndThenCapturesOrCapturesAtOnceWhenPressed() throws InterruptedException {
        manager.onShutterClick(false);
        // The second click while the shutter focus runs adds no calls.
        manager.onShutterClick(false);
        assertEquals("[faces off, captureRequested, focus]", calls.toString());

        // A failed focus still takes the photo, on a capture thread's message.
        manager.onAutoFocus(false, false, true);
        // The capture comes through another thread, so each round sleeps real time and then runs
        // the looper, for at most 100 rounds.
        for (int i = 0; i < 100 && !calls.contains("capture"); i++) {
            Thread.sleep(10);
            idle(10);
        }
        assertEquals("[faces off, captureRequested, focus, done, capture]", calls.toString());
        // Within 300 ms after the capture, face detection is turned back on.
        idle(300);
        assertTrue(calls.contains("faces on"));

        calls.clear();
        // Passing true cancels any focus and captures at once, with no focus run and no face
        // detection change.
        manager.onShutterClick(true);
        assertEquals("[cancel, capture]", calls.toString());
    }

    @Test
    public void withoutAutofocusEveryShutterReleaseCaptures() {
        // Re-initializing with the third flag false turns off autofocus, so each shutter click
        // captures straight away and face detection is left alone.
        manager.initialize(true, true, false);
        manager.onShutterClick(false);
        manager.onShutterClick(false);
        assertEquals("[capture, capture]", calls.toString());
    }
}
