package com.duapps.ad.entity.strategy;

import android.content.Context;

import com.duapps.ad.DuAdDataCallBack;

/**
 * One channel of a placement: a cache of that channel's ads, filled by refresh() and emptied by
 * poll(). A channel tells its ChannelCallBack how each load ended.
 */
public abstract class AdStrategy {

    /**
     * The second argument is the priority the channel was given with the callback.
     */
    public interface ChannelCallBack {
        void loadAdSuccess(String channel, long priority);

        void loadAdError(String channel, long priority);

        void loadAdTimeout(String channel, long priority);
    }

    protected Context mContext;
    protected int mSid;
    /**
     * How long, in ms, one load may take before the channel reports a timeout.
     */
    protected long mTimeout;
    protected volatile boolean isRefreshing;
    protected volatile boolean hasError;
    protected boolean hasRequested;
    protected int mPriority;
    protected ChannelCallBack mChannelCallBack;
    /**
     * Given to the ads the channel makes; the placement that takes an ad gives it its own.
     */
    protected DuAdDataCallBack mAdDataCallBack;

    public AdStrategy(Context context, int sid, long timeout) {
        mContext = context;
        mSid = sid;
        mTimeout = timeout;
    }

    public abstract Object poll();

    public abstract void refresh();

    /**
     * Drops the ads that are no longer valid and counts the others.
     */
    public abstract int getValidCount();

    public abstract void clearCache();

    public int getCacheSize() {
        return 1;
    }

    public void setCacheSize(int cacheSize) {
    }

    public int totalCount() {
        return getValidCount();
    }

    public void setChannelCallBack(ChannelCallBack callBack, int priority) {
        mChannelCallBack = callBack;
        mPriority = priority;
    }
}
