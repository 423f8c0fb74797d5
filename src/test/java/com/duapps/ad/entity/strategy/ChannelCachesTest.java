/*
 * Drives three network channels and the trending-words cache through two refreshes each and checks
 * that every refresh ends in the error state with nothing available, leaving the channel able to
 * refresh again. The inventory for SID lists one unit under each network key, and tearDown clears
 * it after each test. The network channels report through ChannelCallBack, recorded as "name
 * outcome" strings, and the main looper is idled after each refresh so the callback has run before
 * the checks.
 */
package com.duapps.ad.entity.strategy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.duapps.ad.AdTests;
import com.duapps.ad.admobinterstitial.AdmobInterstitialCacheManager;
import com.duapps.ad.buzz.BuzzAdCache;
import com.duapps.ad.cache.MopubBannerManager;
import com.duapps.ad.mopub.cache.MoPubAdCache;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The ad networks' channels, over their stand-ins: each refresh ends in no fill, and the channel
 * can refresh again.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelCachesTest {

    private static final int SID = 4242;
    private final Application context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        AdTests.clearInventory();
    }

    @Test
    public void eachNetworkChannelEndsARefreshInItsErrorPathAndCanRefreshAgain() throws Exception {
        // Written before the channels are built, under the same SID they are constructed with.
        AdTests.writeInventory("{'" + SID + "':{'admobis':['is-unit'],'mopub':['native-unit'],'mopubb':['banner-unit']}}");
        AdStrategy[] channels = {
                new AdmobInterstitialCacheManager(context, SID, 3000L, 1),
                new MopubBannerManager(context, SID, 3000L, 1),
                new MoPubAdCache(context, SID, 3000L, 1),
        };
        for (AdStrategy channel : channels) {
            final List<String> outcomes = new ArrayList<>();
            channel.setChannelCallBack(new AdStrategy.ChannelCallBack() {
                @Override
                public void loadAdSuccess(String name, long priority) {
                    outcomes.add(name + " loaded");
                }

                @Override
                public void loadAdError(String name, long priority) {
                    outcomes.add(name + " error");
                }

                @Override
                public void loadAdTimeout(String name, long priority) {
                    outcomes.add(name + " timeout");
                }
            }, 0);
            for (int refresh = 1; refresh <= 2; refresh++) {
                channel.refresh();
                shadowOf(Looper.getMainLooper()).idle();
                // The list grows by one per refresh: after refresh n it holds n outcomes and the
                // newest, at index n-1, must end in " error", so a refresh that reports twice or
                // never fails here.
                assertEquals(refresh, outcomes.size());
                assertTrue(outcomes.get(refresh - 1), outcomes.get(refresh - 1).endsWith(" error"));
                // isRefreshing must be false after the error, otherwise the second pass would have
                // no clean state to refresh from.
                assertFalse(channel.isRefreshing);
                assertTrue(channel.hasError);
                assertEquals(0, channel.getValidCount());
            }
        }
    }

    @Test
    public void theTrendingWordsChannelEndsARefreshWithoutWordsAndCanRefreshAgain() {
        BuzzAdCache buzz = new BuzzAdCache(context, SID, 3000L);
        for (int refresh = 1; refresh <= 2; refresh++) {
            // hasError is reset before each refresh so the check below proves this refresh set it
            // again, not the previous one.
            buzz.hasError = false;
            buzz.refresh();
            assertTrue(buzz.hasError);
            // No looper idling is done for this cache, so the test expects its refresh to finish
            // within the refresh call.
            assertFalse(buzz.isRefreshing);
            assertNull(buzz.poll());
        }
    }
}
