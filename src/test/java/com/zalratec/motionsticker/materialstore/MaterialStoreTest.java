package com.zalratec.motionsticker.materialstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.duapps.ad.AdTests;
import com.sun.net.httpserver.HttpServer;
import com.zalratec.motionsticker.ShellTesting;
import com.zalratec.motionsticker.decoration.panel.DecorationCatalog;
import com.zalratec.motionsticker.decoration.panel.DecorationItem;
import com.zalratec.motionsticker.decoration.panel.PackDecorationItem;
import com.zalratec.motionsticker.decoration.panel.RecentDecorationItem;
import com.zalratec.motionsticker.utils.AppPrefs;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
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
    private final Map<String, byte[]> answers = new ConcurrentHashMap<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        ShellTesting.freshProcess();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            byte[] body = answers.get(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        System.setProperty("playcam.api", base);
    }

    @After
    public void tearDown() {
        server.stop(0);
        System.setProperty("playcam.api", "http://127.0.0.1:9/");
    }

    private void answer(String path, String json) {
        answers.put(path, json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
    }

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
        answer("/material-checknew", "{'data':{'new':[{'id':7}],'timestamp':'1500'}}");
        MaterialUpdateChecker.checkNewMaterial();
        AdTests.idleUntil(MaterialUpdateChecker::isMaterialChecked);
        assertEquals("1500", AppPrefs.getDecorationLastFetchTime());

        // Flagged: no more checks until the store has been opened.
        MaterialUpdateChecker.checkNewMaterial();
        assertEquals(1, requests.size());

        MaterialUpdateChecker.setMaterialChecked(false);
        answer("/material-checknew", "{'data':{'new':[],'timestamp':'1600'}}");
        MaterialUpdateChecker.checkNewMaterial();
        AdTests.idleUntil(() -> "1600".equals(AppPrefs.getDecorationLastFetchTime()));
        assertTrue(requests.get(1).endsWith("material-checknew?timestamp=1500"));
        assertFalse(MaterialUpdateChecker.isMaterialChecked());
    }

    @Test
    public void aDownloadedPackIsInstalledAndListedInTheStickerBar() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            for (String entry : new String[] {"77/001.png", "77/002.png", "77_img/001.png", "77_img/002.png"}) {
                out.putNextEntry(new ZipEntry(entry));
                out.write(asset("accessory/a2/icon/001.png"));
            }
        }
        answers.put("/packs/77.zip", zip.toByteArray());
        answers.put("/packs/77.png", asset("accessory/a2/index.png"));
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
        final File pack = new File(MaterialTypeMapper.getMaterialPath(ProductType.ACCESSORY, true), "77");
        AdTests.idleUntil(() -> new File(pack, "img").isDirectory() || !failures.isEmpty());
        assertTrue(failures.isEmpty());
        assertTrue(DownloadManager.getInstance().listDownloadedIds().contains(77));

        // The bar: the recent stickers, then the downloaded pack (its icons, and the pack's own
        // icon as the preview), then the packs that ship with the app.
        DecorationCatalog catalog = new DecorationCatalog(app);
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
        String json = "{'id':%d,'type':5,'small':[],'thumb':['t1.png','t2.png'],'pageimg':'p.png','is_new':true,"
                + "'baseurl':'http://cdn/','is_free':'false','status':1,'price':'2'}";
        ProductInformation fresh = new ProductInformation(new JSONObject(String.format(json, 5).replace('\'', '"')));
        assertTrue(fresh.mIsNew);
        // The cover page first, then the thumbs.
        assertEquals("http://cdn/p.png", fresh.mThumbUrls[0]);
        assertEquals("http://cdn/t2.png", fresh.mThumbUrls[2]);
        assertEquals(ProductInformation.ProductState.HAS_PAY, fresh.mState);

        app.getSharedPreferences("device_util", 0).edit()
                .putLong("first_seen_6", System.currentTimeMillis() - 8 * 24 * 3600 * 1000L).commit();
        assertFalse(new ProductInformation(new JSONObject(String.format(json, 6).replace('\'', '"'))).mIsNew);
    }
}
