package com.zalratec.motionsticker;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.SparseArray;

import com.daldato.lazyswipe.SwipeManager;
import com.daldato.lockscreen.ChargingManager;
import com.duapps.ad.AdTests;
import com.duapps.resultcard.ui.ResultCardHelper;
import com.nineoldandroids.animation.ValueAnimator;
import com.renrelix.fsdk.adcache.AdConfig;
import com.zalratec.motionsticker.ad.blurredpic.BlurredPicManager;
import com.zalratec.motionsticker.ad.blurredpic.DeblurringAdController;
import com.zalratec.motionsticker.ad.enter.EnterAdController;
import com.zalratec.motionsticker.ad.filter.FilterAdManager;
import com.zalratec.motionsticker.ad.fullscreen.FullScreenAdManager;
import com.zalratec.motionsticker.ad.poster.PosterAdController;
import com.zalratec.motionsticker.ad.savead.SaveAdController;
import com.zalratec.motionsticker.ad.savead.SaveAdLoader;
import com.zalratec.motionsticker.ad.transfer.AdTransfer;
import com.zalratec.motionsticker.floatnotify.FloatNotifyManager;
import com.zalratec.motionsticker.lockscreen.exit.ExitDialogManager;
import com.zalratec.motionsticker.lockscreen.guide.LockScreenGuidePrefs;
import com.zalratec.motionsticker.posterdown.PosterDownloadConfig;
import com.zalratec.motionsticker.posterdown.PosterDownloadNotifier;
import com.zalratec.motionsticker.resultpage.rate.RecommendWindow;
import com.zalratec.motionsticker.utils.AppPrefs;
import com.zalratec.motionstickerlib.MotionStickerManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A fresh process for each test of the shell: the classes that keep the preferences of the first
 * application, the SDK stand-ins' singletons and the app's ad loaders start again, as does the ad
 * SDK; the remote config is an empty folder ("config.dir") that put() fills.
 */
public class ShellTesting {
    private static File configDir;

    public static void freshProcess() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        setStatic(AppPrefs.class, "prefs", app.getSharedPreferences("global_config", 0));
        setStatic(LockScreenGuidePrefs.class, "prefs", app.getSharedPreferences("ls_notify_guide", 0));
        DataCallbackManager.dataCallbackPrefs = app.getSharedPreferences("data_callback", 0);
        setStatic(ChargingManager.class, "instance", null);
        setStatic(SwipeManager.class, "instance", null);
        ExitDialogManager.dismiss();
        for (Class<?> c : new Class<?>[] {BlurredPicManager.class, FloatNotifyManager.class, EnterAdController.class,
                DeblurringAdController.class, FilterAdManager.class, SaveAdController.class, SaveAdLoader.class,
                FullScreenAdManager.class}) {
            setStatic(c, "instance", null);
        }
        setStatic(AdTransfer.class, "prefs", null);
        AdTests.restartSdk();
        // The result, rating, save-ad and poster download pages' singletons and preferences.
        setStatic(PosterDownloadConfig.class, "prefs", app.getSharedPreferences("poster_dl_config", 0));
        for (Class<?> c : new Class<?>[] {PosterDownloadNotifier.class, PosterAdController.class, RecommendWindow.class}) {
            setStatic(c, "instance", null);
        }
        Field cards = ResultCardHelper.class.getDeclaredField("controllers");
        cards.setAccessible(true);
        ((SparseArray<?>) cards.get(null)).clear();
        // Animations the last test left running: their next frame went with its looper's queue,
        // and while they are listed no new animation gets a frame.
        ValueAnimator.clearAllAnimations();
        configDir = Files.createTempDirectory("config").toFile();
        System.setProperty("config.dir", configDir.getPath());
    }

    /** Sets the remote config of a category. */
    public static void put(String category, String json) throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(configDir, category + ".json"))) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Applies the remote config at hand, as the start does. */
    public static void applyConfigs() {
        DataCallbackManager.applyCachedConfigs();
    }

    /** The active network is Wi-Fi (Robolectric's own is mobile data). */
    public static void onWifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Starts the application again, with the motion-sticker camera's manager, which keeps the
     * first application of the process, and without the caller-ID SDK's context, as in a new
     * process.
     */
    public static void restartApplication() throws Exception {
        setStatic(MotionStickerManager.class, "instance", null);
        setStatic(AdConfig.class, "appContext", null);
        RuntimeEnvironment.getApplication().onCreate();
    }

    /** Runs the main looper until done says so, for at most ten seconds. */
    public static void idleUntil(AdTests.Condition done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.met()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    public static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
