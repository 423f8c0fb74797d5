package com.zalratec.motionsticker;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.dl.shell.grid.GridLibrary;
import com.duapps.ad.base.DuAdNetwork;
import com.renrelix.fsdk.ad.ADFillService;
import com.renrelix.fsdk.adcache.AdConfig;
import com.zalratec.motionsticker.ad.AdPlacementConfig;
import com.zalratec.motionsticker.utils.AppPrefs;
import com.zalratec.motionsticker.utils.DensityUtils;

/**
 * The application: it keeps the process-wide instance and a main-thread handler, and starts and
 * configures every part of the app and of its bundled SDKs.
 */
public class PopCollageApplication extends Application {

    private static PopCollageApplication instance;
    private static Handler handler;

    public static PopCollageApplication getInstance() {
        return instance;
    }

    public static void post(Runnable r) {
        handler.post(r);
    }

    public static void postDelayed(Runnable r, long delayMillis) {
        handler.postDelayed(r, delayMillis);
    }

    /**
     * Starts the ad SDK with the app's placements; called again when a pushed config changes the
     * Facebook ids.
     */
    public static void initAdNetwork() {
        DuAdNetwork.init(instance, AdPlacementConfig.buildConfigJson());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first: several classes open their preferences through getInstance() in static
        // initialisers.
        instance = this;
        handler = new Handler(Looper.getMainLooper());
        DensityUtils.init(this);
        // Records the install time on the first start.
        AppPrefs.updateVersionIfChanged();
        // The ad SDK, with the app's placements.
        initAdNetwork();
        // App-recommend grid: its two slots of the home screen, then its remote config.
        GridLibrary.GridConfig gridConfig = new GridLibrary.GridConfig(this, false);
        gridConfig.gridSid = StickerConfig.codeId27;
        gridConfig.gridSid2 = StickerConfig.codeId28;
        gridConfig.environment = StickerConfig.isProduction ? "prod" : "test";
        GridLibrary.init(gridConfig);
        GridLibrary.registerDataPipe(this, StickerConfig.categoryId25);
        // Caller-ID SDK: its call monitor, its ad placements (one per scene), the app's receiver
        // of its events, the fake-spam prompt's timer and the ad prefetch.
        AdConfig.init(this);
        AdConfig.setAdIds(AdPlacementConfig.PidDefault, AdPlacementConfig.PidFbDownload,
                AdPlacementConfig.PidFbSecond, AdPlacementConfig.PidPlainDownloadB, AdPlacementConfig.PidFbThird,
                AdPlacementConfig.PidPlainDownloadC, AdPlacementConfig.PidFbFourth,
                AdPlacementConfig.PidPlainDownloadD, AdPlacementConfig.PidFbFifth,
                AdPlacementConfig.PidPlainDownloadE);
        AdConfig.trackEvent(new CallerSdkReceiver());
        AdConfig.startFakeSpamCardTimer();
        ADFillService.launchService(this);
    }
}
