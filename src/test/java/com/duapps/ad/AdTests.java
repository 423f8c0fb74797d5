package com.duapps.ad;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.duapps.ad.base.DuAdNetwork;
import com.duapps.ad.download.DownloadObserver;
import com.duapps.ad.download.activity.ActivityResumeTracker;
import com.zalratec.motionsticker.PopCollageApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;

/**
 * Test help: the ad inventory file of the ad server's stand-in, waiting for the main thread, and
 * a fresh start of the SDK.
 */
public class AdTests {

    private static File file;

    /**
     * Writes the inventory (single quotes stand for double quotes) and points "ad.inventory" at it.
     */
    public static void writeInventory(String json) throws IOException {
        if (file == null) {
            file = File.createTempFile("inventory", ".json");
            file.deleteOnExit();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        }
        System.setProperty("ad.inventory", file.getPath());
    }

    public static void clearInventory() {
        System.clearProperty("ad.inventory");
    }

    /**
     * Runs the main looper until done says so, for at most five seconds.
     */
    public static void idleUntil(Condition done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!done.met()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /**
     * Starts the SDK as the application does, as if for the first time in this process: each test
     * has a new application, while the SDK's singletons outlive it.
     */
    public static void restartSdk() throws Exception {
        for (Class<?> c : new Class<?>[] {DuAdNetwork.class, DownloadObserver.class, ActivityResumeTracker.class}) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == c) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        PopCollageApplication.initAdNetwork();
    }

    public interface Condition {
        boolean met();
    }
}
