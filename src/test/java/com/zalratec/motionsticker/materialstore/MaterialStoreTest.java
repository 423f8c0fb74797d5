/*
 * Tests the sticker store against an in-process HTTP server on a free loopback port, whose address
 * goes into the "playcam.api" system property before each test and is replaced after it. Tests
 * register canned bodies by path or by path plus query. The handler records every request URI and
 * answers 404 where no body is registered. Requests to /material-list first wait on a latch, so a
 * test can hold the list back and look at what the store shows from its cache. The tests cover the
 * update checker, pack download and install, the store, detail and editor activities, and the home
 * screen, and they wait on background work by idling until a condition holds.
 */
package com.zalratec.motionsticker.materialstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import android.app.Application;

import com.duapps.ad.AdTests;
import com.sun.net.httpserver.HttpServer;
import com.zalratec.livefilters.R;
import com.zalratec.motionsticker.ShellTesting;
import com.zalratec.motionsticker.StartActivity;
import com.zalratec.motionsticker.decoration.DecorationEditorActivity;
import com.zalratec.motionsticker.decoration.panel.DecorationCatalog;
import com.zalratec.motionsticker.decoration.panel.DecorationItem;
import com.zalratec.motionsticker.decoration.panel.PackDecorationItem;
import com.zalratec.motionsticker.decoration.panel.RecentDecorationItem;
import com.zalratec.motionsticker.utils.AppPrefs;
import com.zalratec.motionsticker.view.HorizontalListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The sticker store against a loopback sticker server ("playcam.api"): the check for new packs,
 * and a downloaded pack that the sticker editor's bar then lists.
 */
@RunWith(RobolectricTestRunner.class)
public class MaterialStoreTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Keyed either "path?query" or plain path; a concurrent map because the server's handler reads
     * it on the server's own thread while the test thread writes it.
     */
    private final Map<String, byte[]> answers = new ConcurrentHashMap<>();
    /**
     * Kept in arrival order, so tests can index it (requests.get(1) is the second request) and
     * count it.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private HttpServer server;
    /** The store's list answers wait for it. */
    private volatile CountDownLatch listGate = new CountDownLatch(0);
    private String base;

    @Before
    public void setUp() throws Exception {
        // Packs installed by an earlier test stay on disk, so they are removed before the server
        // comes up.
        ShellTesting.freshProcess();
        clearInstalledPacks();
        // Port 0 lets the OS choose a free port, read back below for the base URL; backlog 0 means
        // the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/material-list")) {
                try {
                    // Runs on the server thread, so a held latch delays only the HTTP answer and
                    // never the test thread.
                    listGate.await();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
            // "/material-list?pno=2" matches its own key; a request with no query gives getQuery()
            // null, so the key "/material-checknew?null" misses and the next line falls back to
            // "/material-checknew".
            byte[] body = answers.get(path + "?" + exchange.getRequestURI().getQuery());
            body = body != null ? body : answers.get(path);
            // A length of -1 sends no body for the 404; otherwise the exact byte count is declared
            // before writing.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // Must be set before the code under test builds a request URL, so it is the last step of
        // setup.
        System.setProperty("playcam.api", base);
    }

    @After
    public void tearDown() {
        server.stop(0);
        // Points the property away from the stopped server, so nothing later reaches this test's
        // port.
        System.setProperty("playcam.api", "http://127.0.0.1:9/");
    }

    /**
     * Single quotes become double quotes so JSON can be written inline in Java strings; as a
     * result, an answer cannot contain a literal apostrophe.
     */
    private void answer(String path, String json) {
        answers.put(path, json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Reads the whole asset into memory in 4 KB chunks; read returns -1 at end of stream, which
     * ends the loop.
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

    @Test
    public void newPacksAreFlaggedOnceAndTheNextCheckSendsTheServersTimestamp() throws Exception {
        // The server reports one new pack and the timestamp "1500", which the checker is expected
        // to store.
        answer("/material-checknew", "{'data':{'new':[{'id':7}],'timestamp':'1500'}}");
        MaterialUpdateChecker.checkNewMaterial();
        AdTests.idleUntil(MaterialUpdateChecker::isMaterialChecked);
        assertEquals("1500", AppPrefs.getDecorationLastFetchTime());

        // Flagged: no more checks until the store has been opened.
        MaterialUpdateChecker.checkNewMaterial();
        // The second call sent no request: only the first check reached the server while the flag
        // is set.
        assertEquals(1, requests.size());

        // Clearing the flag is what lets the next check go out.
        MaterialUpdateChecker.setMaterialChecked(false);
        answer("/material-checknew", "{'data':{'new':[],'timestamp':'1600'}}");
        MaterialUpdateChecker.checkNewMaterial();
        AdTests.idleUntil(() -> "1600".equals(AppPrefs.getDecorationLastFetchTime()));
        // The stored "1500" goes out as the timestamp query, and an empty "new" list leaves the
        // flag cleared.
        assertTrue(requests.get(1).endsWith("material-checknew?timestamp=1500"));
        assertFalse(MaterialUpdateChecker.isMaterialChecked());
    }

    @Test
    public void aDownloadedPackIsInstalledAndListedInTheStickerBar() throws Exception {
        // One 16x16-style asset copied under four names: "77/" and "77_img/" folders; the
        // assertions below expect these to end up as the pack's icon and img folders.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            for (String entry : new String[] {"77/001.png", "77/002.png", "77_img/001.png", "77_img/002.png"}) {
                out.putNextEntry(new ZipEntry(entry));
                out.write(asset("accessory/a2/icon/001.png"));
            }
        }
        answers.put("/packs/77.zip", zip.toByteArray());
        answers.put("/packs/77.png", asset("accessory/a2/index.png"));
        // "is_free" is sent as the string "true", and the assertion checks that it parses to a
        // boolean true.
        ProductInformation product = new ProductInformation(new JSONObject(("{'id':77,'type':5,'baseurl':'" + base
                + "packs/','name':'Shapes','small':[],'thumb':[],'zipurl':'77.zip','icon':'77.png','is_free':'true'}")
                .replace('\'', '"')));
        assertTrue(product.mIsFree);

        final List<String> failures = new CopyOnWriteArrayList<>();
        DownloadManager.getInstance().startTask("77", new MaterialDownloadTask(product, new MaterialDownloadTask.DownloadListener() {
            @Override
            public void onProgress(long progress, long max) {
            }

            @Override
            public void onFailure() {
                failures.add("failed");
            }
        }));
        // Where the installer is expected to put pack 77: a folder named by its id under the
        // accessory material path.
        final File pack = new File(MaterialTypeMapper.getMaterialPath(ProductType.ACCESSORY, true), "77");
        // Waits for either success (the img folder exists) or a reported failure, so a failed
        // download ends the wait instead of idling until timeout.
        AdTests.idleUntil(() -> new File(pack, "img").isDirectory() || !failures.isEmpty());
        assertTrue(failures.isEmpty());
        // Downloaded ids are listed as integers, so 77 here is boxed, not the string "77".
        assertTrue(DownloadManager.getInstance().listDownloadedIds().contains(77));

        // The bar: the recent stickers, then the downloaded pack (its icons, and the pack's own
        // icon as the preview), then the packs that ship with the app.
        DecorationCatalog catalog = new DecorationCatalog(app);
        // Reload rereads the pack folders, so the catalog sees the pack installed above.
        catalog.reload();
        List<DecorationItem> items = catalog.getItems();
        assertTrue(items.get(0) instanceof RecentDecorationItem);
        PackDecorationItem downloaded = (PackDecorationItem) items.get(1);
        assertEquals(77, downloaded.getPackId());
        assertEquals(2, downloaded.getIconPaths().size());
        assertEquals(pack.getPath() + "/icon/001.png", downloaded.getIconPaths().get(0));
        assertTrue(new File(downloaded.getPreviewPath()).isFile());
    }

    @Test
    public void aPackIsNewForItsFirstWeekOnTheDevice() throws Exception {
        // %d takes the pack id; the same paid pack (is_free "false", status 1, price "2", is_new
        // true) is parsed twice with different ids.
        String json = "{'id':%d,'type':5,'small':[],'thumb':['t1.png','t2.png'],'pageimg':'p.png','is_new':true,"
                + "'baseurl':'http://cdn/','is_free':'false','status':1,'price':'2'}";
        ProductInformation fresh = new ProductInformation(new JSONObject(String.format(json, 5).replace('\'', '"')));
        assertTrue(fresh.mIsNew);
        // The cover page first, then the thumbs.
        assertEquals("http://cdn/p.png", fresh.mThumbUrls[0]);
        assertEquals("http://cdn/t2.png", fresh.mThumbUrls[2]);
        assertEquals(ProductInformation.ProductState.HAS_PAY, fresh.mState);

        // Records pack 6 as first seen eight days ago under "first_seen_" + id in the
        // "device_util" preferences, past the one week, so its server "is_new" flag is overridden
        // to false.
        app.getSharedPreferences("device_util", 0).edit()
                .putLong("first_seen_6", System.currentTimeMillis() - 8 * 24 * 3600 * 1000L).commit();
        assertFalse(new ProductInformation(new JSONObject(String.format(json, 6).replace('\'', '"'))).mIsNew);
    }

    /** A sticker pack as the server lists it, its zip and icon under /packs/. */
    private String pack(int id, String name) {
        // Zip and icon names come from the id (e.g. 88 gives 88.zip and 88.png) under base +
        // "packs/", matching what serveZip serves.
        return ("{'id':" + id + ",'type':5,'baseurl':'" + base + "packs/','name':'" + name + "','desc':'Shapes to stick',"
                + "'small':[],'thumb':['t.png'],'pageimg':'p.png','cover':'c.png','recommend_banner':'b.png',"
                + "'zipurl':'" + id + ".zip','icon':'" + id + ".png','is_free':'true'}");
    }

    /**
     * Same zip layout as the download test, served for any id: "id/" and "id_img/" entries plus
     * the pack icon.
     */
    private void serveZip(int id) throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            for (String entry : new String[] {id + "/001.png", id + "/002.png", id + "_img/001.png", id + "_img/002.png"}) {
                out.putNextEntry(new ZipEntry(entry));
                out.write(asset("accessory/a2/icon/001.png"));
            }
        }
        answers.put("/packs/" + id + ".zip", zip.toByteArray());
        answers.put("/packs/" + id + ".png", asset("accessory/a2/index.png"));
    }

    /** Removes the packs that earlier tests installed (the folder outlives a test). */
    public static void clearInstalledPacks() throws Exception {
        // Clears the DownloadManager singleton by reflection so the next getInstance starts
        // without state from a previous test.
        ShellTesting.setStatic(DownloadManager.class, "instance", null);
        // listFiles returns null when the folder does not exist yet, which is treated as no packs.
        File[] packs = new File(MaterialTypeMapper.getMaterialPath(ProductType.ACCESSORY, true)).listFiles();
        for (File pack : packs == null ? new File[0] : packs) {
            deleteAll(pack);
        }
    }

    /**
     * Depth-first: children go before their folder, since File.delete fails on a non-empty
     * directory.
     */
    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        for (File child : children == null ? new File[0] : children) {
            deleteAll(child);
        }
        file.delete();
    }

    private static void idle() {
        // Runs main-looper tasks due within one second of Robolectric's clock, letting posted
        // layout and scroll work finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Synthesises a vertical drag at x=100 in ten equal moves: 900 to 100 gives steps of -80 px,
     * ending exactly at toY before the ACTION_UP.
     */
    private static void pull(View layout, float fromY, float toY) {
        idle();
        long now = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, toY, 0));
        idle();
    }

    private static View row(GridView grid, int position) {
        // Builds a new row view from the adapter's current data instead of reading the grid's
        // children, so any position can be checked and it reflects changes made after layout.
        return grid.getAdapter().getView(position, null, grid);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theStoreListsPacksPageByPageUnderItsBannerAndADownloadedPackOpensInTheStickerEditor() throws Exception {
        // Pages are told apart only by the pno query, so a request for page 3 gets a 404.
        answer("/material-list?pno=1", "{'data':{'list':[" + pack(88, "Shapes") + "," + pack(89, "Dots") + "]}}");
        answer("/material-list?pno=2", "{'data':{'list':[" + pack(90, "Lines") + "]}}");
        // This list feeds the banner pager, so one recommended pack means one banner page.
        answer("/list-page-material-recommend", "{'data':{'list':[" + pack(90, "Lines") + "]}}");
        // Only pack 88 has a zip to download; 89 and 90 appear in lists only.
        serveZip(88);

        // From the sticker editor's store button.
        File photo = new File(app.getCacheDir(), "p.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // An 80x60 JPEG written to the cache serves as the photo the editor opens through the
            // intent's data URI.
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ActivityController<DecorationEditorActivity> editor = Robolectric.buildActivity(DecorationEditorActivity.class,
                new Intent().setData(Uri.fromFile(photo))).setup();
        AdTests.idleUntil(() -> editor.get().findViewById(R.id.bt_store) != null);
        editor.get().findViewById(R.id.bt_store).performClick();
        // The click only records the started intent; the test builds the store activity from it
        // itself.
        Intent toStore = shadowOf(editor.get()).getNextStartedActivity();
        ActivityController<StickerPackCloudPreviewActivity> storeController =
                Robolectric.buildActivity(StickerPackCloudPreviewActivity.class, toStore).setup();
        StickerPackCloudPreviewActivity store = storeController.get();
        GridView grid = store.findViewById(R.id.grid_recycler);
        // The banner header takes the first row, across both columns.
        AdTests.idleUntil(() -> grid.getAdapter().getCount() == 2 + 2 && store.findViewById(R.id.vp_banner) != null
                && ((ViewPager) store.findViewById(R.id.vp_banner)).getAdapter() != null);
        assertEquals(1, ((ViewPager) store.findViewById(R.id.vp_banner)).getAdapter().getCount());
        assertEquals("Shapes", ((TextView) row(grid, 2).findViewById(R.id.tv_sticker_name)).getText().toString());

        // Pulling up past the last row loads the next page.
        pull(store.findViewById(R.id.pull_to_refresh_layout), 900, 100);
        AdTests.idleUntil(() -> grid.getAdapter().getCount() == 2 + 3);
        assertEquals("Lines", ((TextView) row(grid, 4).findViewById(R.id.tv_sticker_name)).getText().toString());
        assertTrue(requests.contains("/material-list?pno=2"));

        // Position 2 is pack 88; the detail intent carries it as the serializable "production"
        // extra.
        grid.performItemClick(row(grid, 2), 2, 0);
        Intent toDetail = shadowOf(store).getNextStartedActivity();
        assertEquals(88, ((ProductInformation) toDetail.getSerializableExtra("production")).getProductId());
        ActivityController<MaterialDetailActivity> detail = Robolectric.buildActivity(MaterialDetailActivity.class, toDetail).setup();
        TextView button = detail.get().findViewById(R.id.download_button);
        assertEquals("Shapes", ((TextView) detail.get().findViewById(R.id.title)).getText().toString());
        assertEquals("Download", button.getText().toString());
        detail.get().findViewById(R.id.download_layout).performClick();
        // The label turns to "0%" right after the click, before any download progress is reported.
        assertEquals("0%", button.getText().toString());
        AdTests.idleUntil(() -> "Use".equals(button.getText().toString()));

        // Back tells the list that the pack is downloaded.
        detail.get().onBackPressed();
        // Result code 1 is what the store treats as "downloaded".
        assertEquals(1, shadowOf(detail.get()).getResultCode());
        // Until the result is delivered, a freshly built row still shows the pack as not
        // downloaded; receiveResult below updates the adapter.
        assertEquals(View.INVISIBLE, row(grid, 2).findViewById(R.id.img_downloaded).getVisibility());
        shadowOf(store).receiveResult(toDetail, 1, shadowOf(detail.get()).getResultIntent());
        assertEquals(View.VISIBLE, row(grid, 2).findViewById(R.id.img_downloaded).getVisibility());

        // Opened again, "use" goes back to the editor (one per task) on that pack.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, app.getPackageManager().getActivityInfo(
                new ComponentName(app, DecorationEditorActivity.class), 0).launchMode);
        detail = Robolectric.buildActivity(MaterialDetailActivity.class, toDetail).setup();
        assertEquals("Use", ((TextView) detail.get().findViewById(R.id.download_button)).getText().toString());
        detail.get().findViewById(R.id.download_layout).performClick();
        Intent use = shadowOf(detail.get()).getNextStartedActivity();
        assertEquals(DecorationEditorActivity.class.getName(), use.getComponent().getClassName());
        assertTrue(detail.get().isFinishing());
        // The store is torn down before the editor gets the intent.
        storeController.pause().stop().destroy();
        editor.newIntent(use);
        HorizontalListView packs = editor.get().findViewById(R.id.decoration_package_list);
        // Five entries in the editor's pack bar; entry 1 is expected to be pack 88, shown
        // selected.
        AdTests.idleUntil(() -> packs.getAdapter().getCount() == 5);
        PackDecorationItem shown = (PackDecorationItem) packs.getAdapter().getItem(1);
        assertEquals(88, shown.getPackId());
        assertTrue(packs.getAdapter().getView(1, null, packs).isSelected());

        // A restart shows the list kept from before at once, the pack still downloaded, until
        // the server's first page replaces it.
        listGate = new CountDownLatch(1);
        GridView cached = Robolectric.buildActivity(StickerPackCloudPreviewActivity.class, toStore).setup().get()
                .findViewById(R.id.grid_recycler);
        assertEquals(2 + 3, cached.getAdapter().getCount());
        assertEquals(View.VISIBLE, row(cached, 2).findViewById(R.id.img_downloaded).getVisibility());
        // Releasing the latch lets page 1 through, which replaces the cached five cells with 2 + 2
        // and shows the update toast.
        listGate.countDown();
        AdTests.idleUntil(() -> cached.getAdapter().getCount() == 2 + 2);
        assertEquals("Sticker store updated", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPackWithoutPicturesStillOpensItsDetailPage() throws Exception {
        // Only id, type and name: no base URL, thumbs, cover or zip.
        ProductInformation bare = new ProductInformation(new JSONObject("{\"id\":91,\"type\":5,\"name\":\"Bare\"}"));
        MaterialDetailActivity detail = Robolectric.buildActivity(MaterialDetailActivity.class,
                new Intent().putExtra("production", bare)).setup().get();
        assertEquals("Bare", ((TextView) detail.findViewById(R.id.title)).getText().toString());
        assertEquals("Download", ((TextView) detail.findViewById(R.id.download_button)).getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void homeLooksForNewPacksAndShowsTheServersRecommendations() throws Exception {
        answer("/material-checknew", "{'data':{'new':[{'id':90}],'timestamp':'1700'}}");
        answer("/material-recommend", "{'data':{'list':[" + pack(90, "Lines") + "]}}");
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        ViewGroup section = (ViewGroup) home.findViewById(R.id.start_page_material_group);
        // Starting home triggers both the new-pack check and the recommendations; the first child
        // of the section is expected to carry the pack as its tag once filled.
        AdTests.idleUntil(() -> MaterialUpdateChecker.isMaterialChecked()
                && section.getChildAt(0).getTag() instanceof ProductInformation);

        View recommended = section.getChildAt(0);
        assertTrue(recommended.isShown());
        recommended.performClick();
        Intent toDetail = shadowOf(home).getNextStartedActivity();
        assertEquals(MaterialDetailActivity.class.getName(), toDetail.getComponent().getClassName());
        assertEquals(90, ((ProductInformation) toDetail.getSerializableExtra("production")).getProductId());
    }
}
