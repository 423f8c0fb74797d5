/*
 * Walks a placement's channel list one index at a time: refresh() sets the flags and calls ask(0),
 * and ask arms a main-thread timer and asks the channel. The channel answers through a callback
 * that forwards to every manager listed for it in sAsking. Each step is keyed by the channel's
 * index, passed to the channel as its priority, and mCurrent lets next() drop answers and timeouts
 * for a step already passed. finish() ends the walk, clears the flags and removes this manager
 * from sAsking.
 */
package com.duapps.ad.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.duapps.ad.AdError;
import com.duapps.ad.DuAdDataCallBack;
import com.duapps.ad.admobinterstitial.AdmobInterstitialCacheManager;
import com.duapps.ad.buzz.BuzzAdCache;
import com.duapps.ad.cache.MopubBannerManager;
import com.duapps.ad.entity.strategy.AdStrategy;
import com.duapps.ad.entity.strategy.AdStrategyListener;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.facebook1.FacebookCacheManager;
import com.duapps.ad.mopub.cache.MoPubAdCache;
import com.duapps.ad.nativead.TaboolaCacheManager;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the channels of one placement in the order DuAdNetwork gives them. refresh() asks the
 * first channel for ads and falls through to the next one when a channel ends without ads (an
 * error, a timeout, or no answer within the load timeout); pollAd() takes an ad from the first
 * channel that holds one. The channels, and so the cached ads, are shared by every DlManager of
 * the placement; the refresh state below is this manager's own.
 */
public class DlManager {

    private static final String TAG = DlManager.class.getSimpleName();
    /**
     * Channel lists by placement id, built on first use and reused until clearChannels(); guarded
     * by locking on the array itself.
     */
    private static final SparseArray<List<AdStrategy>> sChannels = new SparseArray<>();
    /**
     * For each shared channel, the managers whose refresh is asking it.
     */
    private static final Map<AdStrategy, List<DlManager>> sAsking = new IdentityHashMap<>();

    /**
     * Set by refresh() and cleared when the refresh ends.
     */
    public volatile boolean refreshRequested;
    /**
     * Set when the last refresh ended with no channel holding an ad.
     */
    public volatile boolean loadFailed;
    /**
     * Guards refresh() against re-entry; a second call while it is true returns at once without
     * touching the flags.
     */
    public volatile boolean isRefreshing;

    private final Context mContext;
    private final long mTimeout;
    private final List<AdStrategy> mChannels;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private volatile AdStrategyListener mListener;
    /**
     * The channel being asked, or -1 while no refresh runs.
     */
    private int mCurrent = -1;

    public DlManager(Context context, int sid, long timeout) {
        mContext = context.getApplicationContext();
        // A positive timeout is used as given; zero or negative (DuNativeAd passes -1) falls back
        // to the placement's stored load timeout.
        mTimeout = timeout > 0 ? timeout : SharedPrefsUtils.getLoadTimeout(mContext, sid);
        // Later managers of a placement get the existing channels, built with the timeout of the
        // manager that created them, while their own step timer still uses mTimeout.
        mChannels = getChannels(mContext, sid, mTimeout);
    }

    private static List<AdStrategy> getChannels(Context context, int sid, long timeout) {
        synchronized (sChannels) {
            List<AdStrategy> channels = sChannels.get(sid);
            if (channels == null) {
                channels = new ArrayList<>();
                // Unknown names are skipped with a warning, so the list can be shorter than the
                // config and indexes are positions in this list, not in the config string.
                for (String name : DuAdNetwork.getPriority(sid)) {
                    AdStrategy channel = createChannel(context, sid, name, timeout);
                    if (channel != null) {
                        channels.add(channel);
                    } else {
                        LogHelper.w(TAG, "unknown channel " + name + " for sid " + sid);
                    }
                }
                sChannels.put(sid, channels);
            }
            return channels;
        }
    }

    private static AdStrategy createChannel(Context context, int sid, String name, long timeout) {
        switch (name) {
            case "download":
                return new TaboolaCacheManager(context, sid, timeout, 1);
            case "facebook":
                return new FacebookCacheManager(context, sid, timeout, 1, DuAdNetwork.getFbIds(sid), false);
            case "facebook1":
                return new FacebookCacheManager(context, sid, timeout, 1, DuAdNetwork.getFbIds(sid), true);
            case "admobis":
                return new AdmobInterstitialCacheManager(context, sid, timeout, 1);
            case "mopub":
                return new MoPubAdCache(context, sid, timeout, 1);
            case "mopubb":
                return new MopubBannerManager(context, sid, timeout, 1);
            case "buzz":
                return new BuzzAdCache(context, sid, timeout);
            default:
                return null;
        }
    }

    /**
     * Drops every placement's channels, so they are built again from the current config.
     */
    static void clearChannels() {
        synchronized (sChannels) {
            sChannels.clear();
        }
    }

    public void setListener(AdStrategyListener listener) {
        mListener = listener;
    }

    /**
     * Applies to the shared channels, so it changes the cache size for every manager of the
     * placement.
     */
    public void setCacheSize(int cacheSize) {
        for (AdStrategy channel : mChannels) {
            channel.setCacheSize(cacheSize);
        }
    }

    public void refresh() {
        // The check and the three flag writes happen under one lock, so two concurrent refresh()
        // calls start only one walk.
        synchronized (this) {
            if (isRefreshing) {
                return;
            }
            isRefreshing = true;
            refreshRequested = true;
            loadFailed = false;
        }
        if (!Utils.checkNetWork(mContext)) {
            finish(false);
            return;
        }
        ask(0);
    }

    private void ask(final int index) {
        mHandler.removeCallbacksAndMessages(null);
        synchronized (this) {
            mCurrent = index;
        }
        // Running past the last channel, including an empty list, ends the refresh as failed; e.g.
        // with two channels, ask(2) calls finish(false).
        if (index >= mChannels.size()) {
            finish(false);
            return;
        }
        AdStrategy channel = mChannels.get(index);
        boolean hasAds = channel.getValidCount() > 0;
        // The index is passed as the priority; the callbacks cast it back to int to know which
        // step answered.
        channel.setChannelCallBack(listen(channel), index);
        if (hasAds) {
            // The placement has an ad already; the channel only tops its cache up.
            finish(true);
            // finish(true) has already removed this manager from the channel's asking list, so the
            // answer to this top-up refresh does not reach it.
            channel.refresh();
            return;
        }
        // If the channel gives no answer within mTimeout, the timer moves on to the next channel,
        // the same as an error.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                next(index);
            }
        }, mTimeout);
        // The timer is armed before asking, so an answer that arrives immediately still finds
        // mCurrent set and cancels it in finish().
        channel.refresh();
    }

    private AdStrategy.ChannelCallBack listen(final AdStrategy channel) {
        synchronized (sAsking) {
            // One list per channel object, keyed by identity; contains() keeps a manager from
            // being added twice when it asks the same channel again.
            List<DlManager> managers = sAsking.get(channel);
            if (managers == null) {
                managers = new ArrayList<>();
                sAsking.put(channel, managers);
            }
            if (!managers.contains(this)) {
                managers.add(this);
            }
        }
        return new AdStrategy.ChannelCallBack() {
            @Override
            public void loadAdSuccess(String name, long priority) {
                // Forwards to every manager asking this channel, not only the one that built this
                // callback, so one channel answer can end several managers' steps.
                for (DlManager manager : asking(channel)) {
                    manager.mChannelCallBack.loadAdSuccess(name, priority);
                }
            }

            @Override
            public void loadAdError(String name, long priority) {
                for (DlManager manager : asking(channel)) {
                    manager.mChannelCallBack.loadAdError(name, priority);
                }
            }

            @Override
            public void loadAdTimeout(String name, long priority) {
                for (DlManager manager : asking(channel)) {
                    manager.mChannelCallBack.loadAdTimeout(name, priority);
                }
            }
        };
    }

    private static List<DlManager> asking(AdStrategy channel) {
        synchronized (sAsking) {
            List<DlManager> managers = sAsking.get(channel);
            // Returns a copy so the forwarding loops can call into managers, which remove
            // themselves in finish(), without holding the lock or changing the list being
            // iterated.
            return managers == null ? new ArrayList<DlManager>() : new ArrayList<>(managers);
        }
    }

    private void next(int index) {
        synchronized (this) {
            // A stale call, from an old timer or from a channel answering a step already passed or
            // a finished refresh (mCurrent -1), is ignored; e.g. after ask(2), a late error with
            // priority 1 returns here.
            if (index != mCurrent) {
                return;
            }
        }
        LogHelper.d(TAG, "channel " + index + " gave no ad");
        ask(index + 1);
    }

    private void finish(boolean loaded) {
        mHandler.removeCallbacksAndMessages(null);
        synchronized (this) {
            mCurrent = -1;
            // loadFailed is true both when every channel failed and when the network check or
            // destroy() ended the refresh.
            loadFailed = !loaded;
            refreshRequested = false;
            isRefreshing = false;
        }
        synchronized (sAsking) {
            for (AdStrategy channel : mChannels) {
                List<DlManager> managers = sAsking.get(channel);
                // Removes this manager from every channel's list and drops lists that become
                // empty, so finished channels leave sAsking.
                if (managers != null && managers.remove(this) && managers.isEmpty()) {
                    sAsking.remove(channel);
                }
            }
        }
    }

    private final AdStrategy.ChannelCallBack mChannelCallBack = new AdStrategy.ChannelCallBack() {
        @Override
        public void loadAdSuccess(String channel, long priority) {
            boolean running;
            synchronized (DlManager.this) {
                running = mCurrent >= 0;
            }
            if (running) {
                finish(true);
            }
        }

        @Override
        public void loadAdError(String channel, long priority) {
            // priority carries the step index set in ask(); next() compares it with mCurrent.
            next((int) priority);
        }

        @Override
        public void loadAdTimeout(String channel, long priority) {
            next((int) priority);
        }
    };

    /**
     * Counts across the shared channels, so it includes ads that other managers of the placement
     * filled.
     */
    public int getValidCount() {
        int count = 0;
        for (AdStrategy channel : mChannels) {
            count += channel.getValidCount();
        }
        return count;
    }

    /**
     * An ad from the first channel that holds one, or null. Its clicks reach this manager's
     * listener.
     */
    public NativeAd pollAd() {
        for (final AdStrategy channel : mChannels) {
            if (channel.getValidCount() > 0) {
                NativeAd ad = (NativeAd) channel.poll();
                if (ad != null) {
                    // The listener is set on each polled ad, so its clicks are reported with the
                    // channel it came from; the ad's load and error calls are ignored.
                    ad.setMobulaAdListener(new DuAdDataCallBack() {
                        @Override
                        public void onAdLoaded(NativeAd ad) {
                        }

                        @Override
                        public void onAdError(AdError error) {
                        }

                        @Override
                        public void onAdClick() {
                            // Read at click time, so a click after destroy() or before setListener
                            // reaches no one.
                            AdStrategyListener listener = mListener;
                            if (listener != null) {
                                listener.onAdClick(channel);
                            }
                        }
                    });
                    return ad;
                }
            }
        }
        return null;
    }

    public void clearCache() {
        for (AdStrategy channel : mChannels) {
            channel.clearCache();
        }
    }

    /**
     * Stops this manager's refresh and drops its listener; the placement's cached ads stay.
     */
    public void destroy() {
        mListener = null;
        finish(false);
    }
}
