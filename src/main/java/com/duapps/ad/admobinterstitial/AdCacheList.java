/*
 * Holds cached interstitial wrappers in a synchronized linked list used as a stack, with
 * countValid dropping expired entries. Push adds at the front and pop takes from the front, so the
 * newest ad is handed out first.
 */
package com.duapps.ad.admobinterstitial;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class AdCacheList {
    private final List<AdmobInterstitialWrapper> cachedWrappers = Collections.synchronizedList(new LinkedList<AdmobInterstitialWrapper>());


    public void push(AdmobInterstitialWrapper wrapper) {
        // A wrapper already in the list, by equals, is not added again.
        if (cachedWrappers.contains(wrapper)) {
            return;
        }
        synchronized (cachedWrappers) {
            cachedWrappers.add(0, wrapper);
        }
    }

    /**
     * Removes expired entries and returns the number of valid ones left.
     */
    public int countValid() {
        int count = 0;
        synchronized (cachedWrappers) {
            // Iterating a synchronizedList requires holding its lock by hand, which the enclosing
            // block does; iterator.remove prunes expired wrappers in place.
            Iterator<AdmobInterstitialWrapper> iterator = cachedWrappers.iterator();
            while (iterator.hasNext()) {
                AdmobInterstitialWrapper ad = iterator.next();
                if (ad.isValid()) {
                    count++;
                } else {
                    iterator.remove();
                }
            }
        }
        return count;
    }

    public AdmobInterstitialWrapper pop() {
        AdmobInterstitialWrapper wrapper = null;
        synchronized (cachedWrappers) {
            // Returns null on an empty list instead of throwing.
            wrapper = cachedWrappers.isEmpty() ? null : cachedWrappers.remove(0);
        }
        return wrapper;
    }

    public void destroy() {
        synchronized (cachedWrappers) {
            cachedWrappers.clear();
        }
    }


}
