/*
 * Checks three helpers of the swipe package: AppGroups reading its groups from a config string
 * held by the SwipeSettings singleton, ImageCache downloading an icon once and serving later
 * requests from its disk file, and TaskExecutor running work on a named worker thread. The icon
 * test serves a 4x3 PNG from a local HTTP server and counts its downloads. tearDown clears the
 * config and stops the server, because both would otherwise carry into the next test.
 */
package com.daldato.lazyswipe.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class SwipeHelpersTest {
    private HttpServer server;

    @After
    public void tearDown() {
        // The singleton keeps its config between tests; null brings back the defaults that the
        // first test checks.
        SwipeSettings.getInstance().setAppGroupsConfig(null);
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void appGroupsComeFromTheConfigOrTheDefaults() {
        HashMap<String, List<String>> groups = AppGroups.getGroups();
        // With no config set, the default table has six groups.
        assertEquals(6, groups.size());
        assertTrue(groups.get("a").contains("com.android.chrome"));
        assertTrue(groups.get("e").contains("com.pandora.android"));

        // Groups are split by ':', a name from its packages by '|', and packages by ','; the
        // output shows that "broken", with no '|', is dropped and c|p4 after it is left out as
        // well.
        SwipeSettings.getInstance().setAppGroupsConfig("a|p1,p2:b|p3:broken:c|p4");
        groups = AppGroups.getGroups();
        assertEquals("{a=[p1, p2], b=[p3]}", groups.toString());
    }

    @Test
    public void theImageCacheDownloadsAnIconOnceAndThenServesItFromDisk() throws Exception {
        BufferedImage image = new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        final byte[] bytes = png.toByteArray();
        final AtomicInteger downloads = new AtomicInteger();
        // Port 0 lets the system pick a free port, read back when building the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/icon.png", exchange -> {
            downloads.incrementAndGet();
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/icon.png";
        Application app = RuntimeEnvironment.getApplication();
        ImageCache cache = new ImageCache(app);

        // The first request finds nothing and returns null; the download runs in the background.
        assertNull(cache.getCachedBitmap(url));
        // The disk entry is named by the URL's MD5 as 32 hex digits, left-padded with zeros, plus
        // ".0", under slot_icons in the files directory.
        String key = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(url.getBytes())));
        File entry = new File(app.getFilesDir(), "slot_icons/" + key + ".0");
        long end = System.currentTimeMillis() + 10000;
        // Waits up to 10 s for the background download to write the file.
        while (!entry.isFile() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        Bitmap bitmap = cache.getCachedBitmap(url);
        assertNotNull(bitmap);
        assertEquals(4, bitmap.getWidth());
        // A new ImageCache with empty memory still finds the icon, from the disk entry.
        assertNotNull(new ImageCache(app).getCachedBitmap(url));
        // The pause gives any second download time to reach the server before the count of 1 is
        // checked.
        Thread.sleep(100);
        assertEquals(1, downloads.get());
    }

    @Test
    public void theTaskExecutorRunsWorkOffTheMainThread() throws Exception {
        final AtomicReference<Thread> ran = new AtomicReference<>();
        final CountDownLatch done = new CountDownLatch(1);
        TaskExecutor.getInstance().execute(() -> {
            ran.set(Thread.currentThread());
            done.countDown();
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertNotSame(Looper.getMainLooper().getThread(), ran.get());
        // Worker threads are named with the LockScreenThread # prefix.
        assertTrue(ran.get().getName().startsWith("LockScreenThread #"));
    }
}
