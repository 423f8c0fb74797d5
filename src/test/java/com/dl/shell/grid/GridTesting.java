package com.dl.shell.grid;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.daldato.library.dxbase.TaskRunner;
import com.dl.shell.grid.download.AdApiClient;
import com.dl.shell.grid.download.AdRequestManagerPool;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zalratec.motionsticker.StickerConfig;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The grid server on 127.0.0.1 (the "grid.api" setting points at it), the remote config of the
 * grid's category, and a fresh process for each test: test classes use @LazyApplication, so the
 * application starts only when the test asks for it, after freshProcess.
 */
public class GridTesting {
    public static final int SID1 = StickerConfig.codeId27;
    public static final int SID2 = StickerConfig.codeId28;
    static final String LAST_MODIFIED = "Wed, 01 Jan 2020 00:00:00 GMT";

    /** Ads of each slot, as JSON objects. */
    public static final Map<Integer, String> lists = new ConcurrentHashMap<>();
    /** Status codes that the next requests of a slot get instead of its list. */
    public static final Map<Integer, Deque<Integer>> failures = new ConcurrentHashMap<>();
    /** One line per request: "sid=..., ims=..., query". */
    public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private static HttpServer server;
    private static String apiBefore;

    public static String start() throws IOException {
        apiBefore = System.getProperty("grid.api");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/adunion/slot/getDlAd", GridTesting::answer);
        server.createContext("/", exchange -> send(exchange, 404, new byte[0]));
        server.start();
        String api = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("grid.api", api);
        return api;
    }

    public static void stop() {
        server.stop(0);
        // Back to the build's closed port, so no later test reaches the code's own host.
        System.setProperty("grid.api", apiBefore);
        System.clearProperty("config.dir");
    }

    private static void answer(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        int sid = Integer.parseInt(query.replaceAll(".*(^|&)sid=(\\d+).*", "$2"));
        String ims = exchange.getRequestHeaders().getFirst("If-Modified-Since");
        requests.add("sid=" + sid + ", ims=" + ims + ", " + query);
        Deque<Integer> failing = failures.get(sid);
        Integer status = failing == null ? null : failing.poll();
        if (status != null) {
            send(exchange, status, "{}".getBytes(StandardCharsets.UTF_8));
        } else if (LAST_MODIFIED.equals(ims)) {
            send(exchange, 304, null);
        } else {
            exchange.getResponseHeaders().add("Last-Modified", LAST_MODIFIED);
            String body = "{\"datas\":{\"pn\":1,\"logId\":\"log" + sid + "\",\"sId\":" + sid
                    + ",\"sType\":\"native\",\"list\":[" + lists.get(sid) + "]}}";
            send(exchange, 200, body.getBytes(StandardCharsets.UTF_8));
        }
    }

    public static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body == null || body.length == 0 ? -1 : body.length);
        if (body != null && body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    /** An ad of the server's list; a hot ad is pinned to its place in a grid of several cells. */
    public static String ad(String pkg, boolean hot, String bigImage) {
        return "{\"id\":" + Math.abs(pkg.hashCode()) + ",\"title\":\"" + pkg + " title\",\"pkg\":\"" + pkg
                + "\",\"adUrl\":\"usedefault\",\"shortDesc\":\"About " + pkg + "\",\"buttonDes\":\"Get it\""
                + (hot ? ",\"label\":1" : "") + ",\"customIcons\":[{\"url\":\"http://127.0.0.1/" + pkg + ".png\"}]"
                + (bigImage == null ? "" : ",\"bigImages\":[{\"url\":\"" + bigImage + "\"}]") + "}";
    }

    /**
     * Forgets what a process keeps (the grid SDK's singletons and receivers) and the last test's
     * answers, and gives the grid's category this config.
     */
    public static void freshProcess(String config) throws Exception {
        // Grid work that the last test queued on the SDK's task thread ends with its process. Were
        // it to run later, it would make the new pool with the last application's context.
        CountDownLatch drained = new CountDownLatch(1);
        TaskRunner.post(drained::countDown);
        assertTrue(drained.await(10, TimeUnit.SECONDS));
        setStatic(GridLibrary.class, "packageChangeReceiver", null);
        setStatic(GridLibrary.class, "periodPullReceiver", null);
        setStatic(AdRequestManagerPool.class, "instance", null);
        setStatic(AdApiClient.class, "instance", null);
        lists.clear();
        failures.clear();
        requests.clear();
        File dir = Files.createTempDirectory("config").toFile();
        try (FileOutputStream out = new FileOutputStream(new File(dir, StickerConfig.categoryId25 + ".json"))) {
            out.write(config.getBytes(StandardCharsets.UTF_8));
        }
        System.setProperty("config.dir", dir.getPath());
    }

    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Starts the application and waits until both slots hold the server's list. */
    public static Application startApp() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        waitUntil(() -> !GridPrefs.getCloudAdData(app, SID1).isEmpty()
                && !GridPrefs.getCloudAdData(app, SID2).isEmpty());
        return app;
    }

    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.nanoTime() + 10_000_000_000L;
        while (!condition.call()) {
            assertTrue("timed out", System.nanoTime() < end);
            Thread.sleep(10);
        }
    }

    public static int count(String part) {
        synchronized (requests) {
            int n = 0;
            for (String request : requests) {
                n += request.contains(part) ? 1 : 0;
            }
            return n;
        }
    }

    /** Installs a package, with a launcher screen when asked. */
    public static void install(String pkg, boolean launcher) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        if (launcher) {
            ComponentName main = new ComponentName(pkg, pkg + ".Main");
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, filter);
        }
    }

    /** A grid of the config: its cell count, show order and each package's show quota. */
    public static String grid(int sid, int cells, String... pkgTimes) {
        StringBuilder pkgs = new StringBuilder();
        for (int i = 0; i < pkgTimes.length; i += 2) {
            pkgs.append(i == 0 ? "" : ",").append("{\"pkg\":\"").append(pkgTimes[i])
                    .append("\",\"show_times\":").append(pkgTimes[i + 1]).append("}");
        }
        return "{\"sid\":" + sid + ",\"grid_count\":" + cells + ",\"show_type\":1,\"pkgdatas\":[" + pkgs + "]}";
    }

    public static String config(String... grids) {
        return "{\"globalconfig\":{\"protect_time\":6,\"proid_hours\":6},\"grid\":[" + String.join(",", grids) + "]}";
    }
}
