/*
 * Holds loaded banner wrappers in a thread-safe list with the newest at the front. It hands them
 * out one at a time from the front and drops expired ones whenever the valid ones are counted.
 */
package com.duapps.ad.cache;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class BannerCache {
    private final List<MopubBannerWrapper> mItems = Collections.synchronizedList(new LinkedList<MopubBannerWrapper>());

    public void add(MopubBannerWrapper wrapper) {
        // Duplicates are ignored, and new items go to index 0, so take returns the most recently
        // added banner first.
        if (!mItems.contains(wrapper)) {
            synchronized (mItems) {
                mItems.add(0, wrapper);
            }
        }
    }

    /**
     * count up available items
     *
     * @return item count
     */
    public int countValid() {
        int count = 0;
        // Counting also prunes the list: any item whose isValid is false is removed through the
        // iterator while the list lock is held.
        synchronized (mItems) {
            Iterator<MopubBannerWrapper> iterator = mItems.iterator();
            while (iterator.hasNext()) {
                MopubBannerWrapper item = iterator.next();
                if (item.isValid()) {
                    count++;
                } else {
                    iterator.remove();
                }
            }
        }
        return count;
    }

    /**
     * get an item and remove it from cache
     *
     * @return mopub banner wrapper
     */
    public MopubBannerWrapper take() {
        MopubBannerWrapper pool;
        synchronized (mItems) {
            // An empty cache yields null rather than an exception.
            pool = mItems.isEmpty() ? null : mItems.remove(0);
        }
        return pool;
    }

    public void destroy() {
        synchronized (mItems) {
            // remove all items from list
            mItems.clear();
        }
    }
}
