package com.duapps.ad.mopub.pool;

import com.duapps.ad.mopub.model.MPData;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * The MoPub ads waiting to be shown, oldest first.
 */
public class MoPubDataPool {

    private final LinkedList<MPData> mItems = new LinkedList<>();

    public synchronized void add(MPData data) {
        mItems.add(data);
    }

    public synchronized MPData poll() {
        return mItems.poll();
    }

    /**
     * Drops the ads that are no longer valid and counts the others.
     */
    public synchronized int size() {
        for (Iterator<MPData> it = mItems.iterator(); it.hasNext(); ) {
            if (!it.next().isValid()) {
                it.remove();
            }
        }
        return mItems.size();
    }

    public synchronized void destroy() {
        mItems.clear();
    }
}
