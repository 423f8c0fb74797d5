/*
 * Serves native ads for one placement by wrapping a DlManager. load either hands out an ad that is
 * already cached or posts message 100 to a background HandlerThread. There, waitForAd blocks and
 * polls the manager until it gets an ad, a failure, a timeout or a destroy. Every outcome goes
 * through adListener, which forwards it to the caller's DuAdDataCallBack on the main thread and
 * reads that callback at delivery time. The caller thread and the request thread share the
 * destroyed flag and the manager's refresh flags. setAdListener should come before load so that
 * results have a receiver, and destroy quits the thread, which a later load recreates.
 */
package com.duapps.ad;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;

import com.duapps.ad.base.LogHelper;
import com.duapps.ad.base.DlManager;
import com.duapps.ad.base.SharedPrefsUtils;
import com.duapps.ad.base.Utils;
import com.duapps.ad.download.util.MainThread;
import com.duapps.ad.entity.strategy.AdStrategies;
import com.duapps.ad.entity.strategy.AdStrategy;
import com.duapps.ad.entity.strategy.AdStrategyListener;
import com.duapps.ad.entity.strategy.NativeAd;

/**
 * 这里直接使用DlManager实现接口
 */
public class DLAdRequestController implements Handler.Callback, IDuAdController {

    private DlManager dlManager;

    private DuAdDataCallBack callback;

    private HandlerThread requestThread;

    private Handler mHandler;

    private Context mContext;

    private int placementId;

    /**
     * Written by load and destroy on the caller's thread and read by the polling loop on the
     * request thread; volatile makes the change visible so the loop can stop.
     */
    private volatile boolean destroyed;

    private static final String TAG = DLAdRequestController.class.getSimpleName();

    /**
     * Passes manager and controller results to the callback on the main thread. The callback field
     * is read when each result is delivered, not when the ad request starts.
     */
    private AdStrategyListener adListener = new AdStrategyListener() {
        @Override
        public void onAdLoaded(final NativeAd ad) {
            // On the main thread the ad goes straight to the callback; if no callback is set,
            // nothing else happens with it.
            if (MainThread.isMainThread()) {
                final DuAdDataCallBack callback1 = callback;
                if (callback1 != null) {
                    callback1.onAdLoaded(ad);
                }
            } else {
                MainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        DuAdDataCallBack duAdDataCallBack = callback;
                        if (duAdDataCallBack != null) {
                            duAdDataCallBack.onAdLoaded(ad);
                        } else {
                            // In the posted path, an ad with no receiver at run time is destroyed
                            // rather than dropped.
                            ad.destroy();
                        }
                    }
                });

            }
        }

        @Override
        public void onAdError(AdStrategy adStrategy, final AdError error) {
            // Only errors tagged with the DEFAULT strategy reach the callback; the errors load and
            // waitForAd raise always carry that tag, while others from the manager are ignored.
            if (AdStrategies.DEFAULT.equals(adStrategy)) {
                if (MainThread.isMainThread()) {
                    final DuAdDataCallBack callBack = callback;
                    if (callBack != null) {
                        callBack.onAdError(error);
                    }
                } else {
                    MainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            DuAdDataCallBack duAdDataCallBack = callback;
                            if (duAdDataCallBack != null) {
                                duAdDataCallBack.onAdError(error);
                            }
                        }
                    });
                }
            }
        }

        @Override
        public void onAdClick(final AdStrategy adStrategy) {
            // Clicks are always posted, even from the main thread, so onAdClick runs on a later
            // message.
            MainThread.post(new Runnable() {
                @Override
                public void run() {
                    DuAdDataCallBack callBack = callback;
                    if (callBack != null) {
                        callBack.onAdClick();
                    }
                }
            });
        }
    };

    /**
     * @param context         Context
     * @param placementId     广告位id
     */
    public DLAdRequestController(Context context, int placementId) {
        this.mContext = context;
        this.placementId = placementId;
        initManager();
    }

    private void initManager() {
        dlManager = new DlManager(mContext, placementId, -1L);
        // Background priority keeps polling off the UI; the handler bound to this looper makes
        // handleMessage run on this thread.
        requestThread = new HandlerThread("adRequest", Process.THREAD_PRIORITY_BACKGROUND);
        requestThread.start();
        mHandler = new Handler(requestThread.getLooper(), this);
    }

    @Override
    public void fill() {
        if (dlManager != null) {
            dlManager.refresh();
        }
    }

    public void setAdListener(DuAdDataCallBack callBack) {
        this.callback = callBack;
        // Registers adListener with the manager, so results the manager reports reach the callback
        // stored just above.
        dlManager.setListener(adListener);
    }

    @Override
    public void load() {

        // With no network, the error goes to the callback at once and no request is queued.
        if (!Utils.checkNetWork(mContext)) {

            adListener.onAdError(AdStrategies.DEFAULT, AdError.NETWORK_ERROR);

        } else {
            // Clears a destroy flag left by an earlier destroy, so a new wait can run.
            destroyed = false;
            int count = dlManager.getValidCount();
            if (count == 0) {
                // Cleared so that waitForAd may start a refresh itself, and does not take the
                // failure of an earlier refresh for this one's.
                dlManager.refreshRequested = false;
                dlManager.loadFailed = false;
                // sendEmptyMessage returns false once the looper has quit, for example after
                // destroy; a new thread and handler are then built and the message is sent again.
                if (!mHandler.sendEmptyMessage(100)) {
                    requestThread = new HandlerThread("adRequest", Process.THREAD_PRIORITY_BACKGROUND);
                    requestThread.start();
                    mHandler = new Handler(requestThread.getLooper(), this);
                    mHandler.sendEmptyMessage(100);
                }
            } else if (count > 0) {
                // With a cached ad the result comes back synchronously without using the request
                // thread; a null poll produces no callback at all. A negative count does nothing.
                NativeAd ad = dlManager.pollAd();
                if (ad != null) {
                    adListener.onAdLoaded(ad);
                }
            }
        }
    }

    @Override
    public void setPriority(String[] pkgNames) {
        //doNothing
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 100:
                //step1. 移除旧消息
                mHandler.removeMessages(100);
                //step2. 等待广告
                waitForAd();
                break;
        }

        // Returning false lets the Handler's own handleMessage run too, which here is the default
        // one.
        return false;
    }

    /**
     * 轮询等待是否存在广告
     */
    private void waitForAd() {

        // Polls every 10 ms and blocks the request thread until one of four things happens:
        // timeout, load failure (every channel ended without an ad: NO_FILL), one ad delivered, or
        // destroy (which gives no callback). The limit from SharedPrefsUtils.getLoadTimeout is
        // compared in milliseconds; for example, 3000 allows about 300 polls.
        final long tStart = SystemClock.elapsedRealtime();
        while (!destroyed) {
            SystemClock.sleep(10L);

            long ttl = SystemClock.elapsedRealtime() - tStart;

            // The timeout is read again on every poll, and it is checked before the failure flag,
            // so when both hold the caller gets TIME_OUT_ERROR.
            if (ttl > SharedPrefsUtils.getLoadTimeout(mContext, placementId)) {
                adListener.onAdError(AdStrategies.DEFAULT, AdError.TIME_OUT_ERROR);
                break;
            }
            if (dlManager.loadFailed) {
                adListener.onAdError(AdStrategies.DEFAULT, AdError.NO_FILL);
                break;
            }

            LogHelper.d(TAG, "validCount:" + dlManager.getValidCount() + ",ttl-->" + ttl);
            if (dlManager.getValidCount() <= 0) {
                // The guard stops the loop from starting a new refresh on every 10 ms poll while
                // one is running or already asked for.
                if (!dlManager.isRefreshing && !dlManager.refreshRequested) {
                	dlManager.refresh();
                	LogHelper.d(TAG, "mDlManager is refreshing!");
                }
            } else {
                NativeAd ad = dlManager.pollAd();
                // A null poll despite a positive count just leads to another poll.
                if (ad != null) {
                    adListener.onAdLoaded(ad);
                    LogHelper.d(TAG, "onAdLoaded in load method");
                    break;
                }
            }
        }
    }

    @Override
    public void clearCache() {
        if (dlManager != null) {
            dlManager.clearCache();
        }
    }

    @Override
    public void destroy() {
        // Set before the thread quits, so a wait in progress leaves its loop on its next poll.
        destroyed = true;
        if (dlManager != null) {
            dlManager.destroy();
        }
        // quit discards any queued messages; a later load sees sendEmptyMessage fail and starts a
        // fresh thread.
        requestThread.quit();
    }

}
