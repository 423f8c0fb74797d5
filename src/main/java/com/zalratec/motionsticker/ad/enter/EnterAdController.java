/*
 * Holds one process-wide native ad loader for the enter-ad placement and puts every load and fill
 * behind getBlockReason. loadAd either sends the block reason code as an event, or attaches the
 * listener and starts a load. fill runs the same check without logging. getAdData returns whatever
 * ad the loader holds, which EnterAdActivity reads when it opens. destroy detaches the listener
 * before releasing the loader.
 */
package com.zalratec.motionsticker.ad.enter;

import android.content.Context;

import com.duapps.ad.DuAdListener;
import com.duapps.ad.DuNativeAd;
import com.duapps.ad.base.LogHelper;
import com.duapps.ad.base.Utils;
import com.duapps.ad.entity.strategy.NativeAd;
import com.zalratec.motionsticker.DataCallbackManager;
import com.zalratec.motionsticker.PopCollageApplication;
import com.zalratec.motionsticker.StickerConfig;
import com.zalratec.motionsticker.utils.AppPrefs;
import com.zalratec.motionsticker.utils.EventLogger;
import com.stats.core.UsageTracker;

public class EnterAdController {
    private static EnterAdController instance;
    private DuNativeAd nativeAdLoader;
    private final Context mAppContext = PopCollageApplication.getInstance();

    private EnterAdController() {
        nativeAdLoader = new DuNativeAd(mAppContext, StickerConfig.codeId04);
    }

    public static EnterAdController getInstance() {
        if (instance == null) {
            synchronized (EnterAdController.class) {
                if (instance == null) {
                    instance = new EnterAdController();
                }
            }
        }
        return instance;
    }

    /**
     * 获取无广告的条件.
     * 
     * @return 无广告的原因码
     */
    private String getBlockReason() {
        final long date = System.currentTimeMillis();  // 当前时间

        boolean bigRuser = AppPrefs.isOrganicUser();
        // The checks run in a fixed order and the first failure wins: switch off, protection
        // period, interval, daily limit, then no network. A null result means the load may
        // proceed.
        if (!DataCallbackManager.isEnterAdEnabled(bigRuser)) {
            LogHelper.d("EnterAdController", "isOrganic = " + bigRuser + " ,exit ad switch is off");
            return "easfp1";
        }
        // 获取保护期
        int protectTime = DataCallbackManager.getEnterAdProTime(bigRuser);
        // 判断当前时间是否在保护期内
        if (protectTime * 3600L * 1000 > UsageTracker.getInstance().getElapsedTime()) {
            // The protection time is in hours. For example, 2 hours is 7,200,000 ms, and no ad
            // loads while UsageTracker's elapsed time is below that.
            LogHelper.d("EnterAdController", "isOrganic = " + bigRuser + " ,exit in protect time, protime = " + protectTime);
            return "easfp2";
        }
        // 获取展示间隔
        long timeInterval = DataCallbackManager.getEnterAdIntervalMinute(bigRuser) * 60L * 1000;
        // 获取当前间隔
        long currentInterval = date - AppPrefs.getEnShowTime();  // 距离上一次展示时间的间隔

        // Only a positive gap shorter than the configured minutes blocks. A gap of zero or less,
        // such as after the clock moves back, lets the load through. With 30 minutes (1,800,000
        // ms), a show 10 minutes ago blocks.
        if (currentInterval > 0 && currentInterval < timeInterval) {
            // 若间隔时间未满，不请求广告
            LogHelper.d("EnterAdController", "isOrganic = " + bigRuser + " , interval time limit");
            return "easfp3";
        }
        // 获取显示上限
        int showLimit = DataCallbackManager.getEnterAdShowLimit(bigRuser);
        LogHelper.d("EnterAdController", "showLimit " + showLimit);
        // 显示了多少次广告
        if (date - AppPrefs.getExBegin() > 24 * 60 * 60 * 1000L) {
            // An expired 24-hour window resets the count to 0 here but leaves the window start
            // unchanged. EnterAdActivity restarts the window on the next show.
            AppPrefs.setExShowCount(0);
        }
        int showCount = AppPrefs.getExShowCount();
        LogHelper.d("EnterAdController", "showCount " + showCount);
        // A limit of 0 or less blocks every load.
        if (showLimit <= showCount) {
            LogHelper.d("EnterAdController", "isOrganic = " + bigRuser + " ,exit in show limit, showLimit = " + showLimit + " ,showCount = " + showCount);
            return "easfp4";
        }
        if (!Utils.checkNetWork(PopCollageApplication.getInstance())) {
            LogHelper.d("EnterAdController", "no net work");
            return "easfp5";
        }
        return null;
    }


    public void loadAd(DuAdListener duAdListener) {
        // A null listener is rejected before any check runs, even when the load would be blocked.
        if (duAdListener == null) {
            throw new IllegalArgumentException();
        }

        String reason = getBlockReason();
        if (reason != null) {
            // A blocked load only sends its reason code, under the same event name the activity
            // uses when it finds no ad.
            EventLogger.sendEvent("eacp", reason);
        }
        else {
            nativeAdLoader.setMobulaAdListener(duAdListener);
            nativeAdLoader.load();
        }
    }

    public void fill() {
        // Unlike loadAd, a blocked fill sends no event.
        if (getBlockReason() == null) {
            nativeAdLoader.fill();
        }
    }

    public NativeAd getAdData() {
        return nativeAdLoader.getDuAdData();
    }

    public void destroy() {
        nativeAdLoader.setMobulaAdListener(null);
        nativeAdLoader.destroy();
    }

    public void clearCache() {
        nativeAdLoader.clearCache();
    }
}
