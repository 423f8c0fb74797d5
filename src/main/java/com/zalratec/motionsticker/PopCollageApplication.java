package com.zalratec.motionsticker;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.daldato.lazyswipe.SwipeManager;
import com.daldato.lockscreen.ChargingManager;
import com.dl.shell.grid.GridLibrary;
import com.duapps.ad.base.DuAdNetwork;
import com.duapps.scene.SceneSdk;
import com.duapps.search.SearchSdk;
import com.renrelix.fsdk.ad.ADFillService;
import com.renrelix.fsdk.adcache.AdConfig;
import com.stats.core.UsageTracker;
import com.zalratec.livefilters.R;
import com.zalratec.motionsticker.ad.AdPlacementConfig;
import com.zalratec.motionsticker.ad.filter.FilterAdManager;
import com.zalratec.motionsticker.ad.transfer.AdTransfer;
import com.zalratec.motionsticker.alarmNotify.AlarmNotifyHelper;
import com.zalratec.motionsticker.lockscreen.LockScreenAppListProvider;
import com.zalratec.motionsticker.lockscreen.LockScreenBlankItem;
import com.zalratec.motionsticker.lockscreen.LockScreenCollageItem;
import com.zalratec.motionsticker.lockscreen.LockScreenEmptyItem;
import com.zalratec.motionsticker.lockscreen.guide.LockScreenGuideManager;
import com.zalratec.motionsticker.posterdown.PosterDownloadNotifier;
import com.zalratec.motionsticker.utils.AppPrefs;
import com.zalratec.motionsticker.utils.DensityUtils;
import com.zalratec.motionsticker.utils.EventLogger;
import com.zalratec.motionsticker.utils.ToastUtils;
import com.zalratec.motionstickerlib.MotionStickerManager;

/**
 * The application: it keeps the process-wide instance and a main-thread handler, and starts and
 * configures every part of the app and of its bundled SDKs.
 */
public class PopCollageApplication extends Application {

    /**
     * The motion-sticker camera's host callback, handed to it when the camera opens: a photo or
     * video taken opens the result page, and the filter strip's ad counts as shown when the strip
     * opens with it. The camera leaves on back and needs nothing on resume.
     */
    public static MotionStickerManager.MotionStickerCallback adCallback = new MotionStickerManager.MotionStickerCallback() {
        @Override
        public void onSnapshot(Activity activity, boolean isPhoto, String path) {
            // A snapshot that could not be saved comes without a path.
            if (path == null) {
                ToastUtils.show(R.string.open_error);
            } else {
                StartActivity.openSharedResult(activity, isPhoto, path);
            }
        }

        @Override
        public void onCaptureStateChanged(boolean started) {
            if (started) {
                EventLogger.reportAdEvent("fliter_ad", false, FilterAdManager.getInstance().getSourceType());
            }
        }

        @Override
        public void onBackPressed(Activity activity) {
        }

        @Override
        public void onResume() {
        }
    };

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
        // Usage time, which the entry ad's protection period counts from.
        UsageTracker.getInstance().start(this);
        // Motion-sticker camera: the sticker server (cacheDir), the face SDK's key (stickerDir),
        // the folder of downloaded packs (licenseKey), and where photos and videos go.
        MotionStickerManager.MotionStickerConfig stickerConfig = new MotionStickerManager.MotionStickerConfig(this);
        String storage = Environment.getExternalStorageDirectory().getPath();
        stickerConfig.cacheDir = System.getProperty("playcam.api", StickerConfig.apiBaseUrl);
        stickerConfig.stickerDir = StickerConfig.faceAppKey;
        stickerConfig.licenseKey = storage + "/PlayCam/";
        stickerConfig.resourceDir = storage + "/DCIM/Camera/";
        stickerConfig.packageTag = "PlayCam";
        stickerConfig.keyDir = "PlayCam_";
        MotionStickerManager.init(stickerConfig);
        // The ad SDK, with the app's placements.
        initAdNetwork();
        // Caller-ID SDK: its context and call monitor, before the held configs hand it its ad
        // switch and limit.
        AdConfig.init(this);
        // The app's remote config: live changes, then what the config client already holds.
        DataCallbackManager.registerConfigCallbacks();
        DataCallbackManager.applyCachedConfigs();
        // App-recommend grid: its two slots of the home screen, then its remote config.
        GridLibrary.GridConfig gridConfig = new GridLibrary.GridConfig(this, false);
        gridConfig.gridSid = StickerConfig.codeId27;
        gridConfig.gridSid2 = StickerConfig.codeId28;
        gridConfig.environment = StickerConfig.isProduction ? "prod" : "test";
        GridLibrary.init(gridConfig);
        GridLibrary.registerDataPipe(this, StickerConfig.categoryId25);
        // Scene notifications and their result pages: the remote-config category of the scenes,
        // one card and one scene at a time, and the app's placements for the result page's ad
        // card and the ad-unlock panel of each inner entrance.
        SceneSdk.SceneConfig sceneConfig = new SceneSdk.SceneConfig(this);
        sceneConfig.key = StickerConfig.categoryId03;
        sceneConfig.debugEnabled = !StickerConfig.isProduction;
        sceneConfig.cardCountLimit = 1;
        sceneConfig.sceneCountLimit = 1;
        sceneConfig.unlockCountLimit = 1;
        sceneConfig.innerMultiPrimaryId = AdPlacementConfig.PidPlainDownloadB;
        sceneConfig.innerMultiSecondaryId = AdPlacementConfig.PidPlainDownloadC;
        sceneConfig.innerSinglePrimaryId = AdPlacementConfig.PidPlainDownloadD;
        sceneConfig.innerSingleSecondaryId = AdPlacementConfig.PidPlainDownloadE;
        SceneSdk.init(sceneConfig);
        // Caller-ID SDK: its ad placements (one per scene), the app's receiver of its events, the
        // fake-spam prompt's timer and the ad prefetch.
        AdConfig.setAdIds(AdPlacementConfig.PidDefault, AdPlacementConfig.PidFbDownload,
                AdPlacementConfig.PidFbSecond, AdPlacementConfig.PidPlainDownloadB, AdPlacementConfig.PidFbThird,
                AdPlacementConfig.PidPlainDownloadC, AdPlacementConfig.PidFbFourth,
                AdPlacementConfig.PidPlainDownloadD, AdPlacementConfig.PidFbFifth,
                AdPlacementConfig.PidPlainDownloadE);
        AdConfig.trackEvent(new CallerSdkReceiver());
        AdConfig.startFakeSpamCardTimer();
        ADFillService.launchService(this);
        // Search SDK: the new-user protection starts with the first start.
        SearchSdk.init(this);
        // The daily notification's alarm, and the lock-screen guides, offered when the user
        // unlocks the phone: the guide page on the home screen, else the guide notification.
        // The new poster and sticker notification is offered then too, when its config allows.
        AlarmNotifyHelper.rescheduleAlarm();
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LockScreenGuideManager.showGuideActivityIfAllowed(context);
                LockScreenGuideManager.showGuideNotificationIfAllowed();
                PosterDownloadNotifier.getInstance().showNotificationIfDue();
            }
        }, new IntentFilter(Intent.ACTION_USER_PRESENT));
    }

    /**
     * Hands the lock screen what the pushed config says for this user: whether it opens by
     * default and after how many hours, its label, its ad, the app list and the app's items.
     */
    public void registerChargingTask() {
        boolean organic = AppPrefs.isOrganicUser();
        ChargingManager manager = ChargingManager.getInstance(this);
        manager.setAppListProvider(new LockScreenAppListProvider());
        manager.setItems(new LockScreenCollageItem(this), new LockScreenBlankItem(this), new LockScreenEmptyItem(this));
        manager.setLabelEnabled(DataCallbackManager.isLsLabelEnabled(organic));
        manager.setAdStrategy(AdTransfer.getInstance().getScreenStrategy());
        manager.setDefaultOpen(DataCallbackManager.isLsEnabled(organic), DataCallbackManager.getLsProtectedTime());
    }

    /**
     * Turns the swipe panel on or off as the pushed config says for this user, after its
     * protection hours.
     */
    public void registerSwipeTask() {
        SwipeManager.getInstance().setEnabled(this, DataCallbackManager.isSwipeEnabled(AppPrefs.isOrganicUser()),
                DataCallbackManager.getSwipeProtectedTime());
    }
}
