package com.zalratec.motionsticker;

import android.content.Context;
import android.util.SparseArray;

import com.daldato.lazyswipe.SwipeManager;
import com.daldato.lockscreen.ChargingManager;
import com.duapps.resultcard.ui.ResultCardHelper;
import com.nineoldandroids.animation.ValueAnimator;
import com.zalratec.motionsticker.ad.poster.PosterAdController;
import com.zalratec.motionsticker.ad.savead.SaveAdController;
import com.zalratec.motionsticker.ad.savead.SaveAdLoader;
import com.zalratec.motionsticker.lockscreen.exit.ExitDialogManager;
import com.zalratec.motionsticker.lockscreen.guide.LockScreenGuidePrefs;
import com.zalratec.motionsticker.posterdown.PosterDownloadConfig;
import com.zalratec.motionsticker.posterdown.PosterDownloadNotifier;
import com.zalratec.motionsticker.resultpage.rate.RecommendWindow;
import com.zalratec.motionsticker.utils.AppPrefs;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A fresh process for each test of the shell: the classes that keep the preferences of the first
 * application, and the SDK stand-ins' singletons, start again; the remote config is an empty
 * folder ("config.dir") that put() fills.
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
        // The result, rating, save-ad and poster download pages' singletons and preferences.
        setStatic(PosterDownloadConfig.class, "prefs", app.getSharedPreferences("poster_dl_config", 0));
        for (Class<?> c : new Class<?>[] {PosterDownloadNotifier.class, PosterAdController.class, RecommendWindow.class,
                SaveAdLoader.class, SaveAdController.class}) {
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

    public static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
