/*
 * Checks the search history against the limit set by setSearchPageConfig's records value. Each
 * test saves queries in order and compares getRecentRecords, newest first, with an expected string
 * that ends with an empty entry as the store returns it. save idles the main looper after each
 * query and sleeps, because records are ordered by their real save time.
 */
package com.duapps.search.internal.db;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.duapps.search.SearchTests;
import com.duapps.search.SearchSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class SearchRecordStoreTest {

    @Test
    public void aFullHistoryDropsItsOldestForANewSearchAndMovesARepeatedOneUp() throws Exception {
        SearchTests.freshProcess();
        Application app = RuntimeEnvironment.getApplication();
        SearchSdk.setSearchPageConfig(app, "{\"records\":3}");
        SearchRecordStore store = SearchRecordStore.getInstance(app);
        // Limit 3: a, b, c fill the history, d drops a, and the repeated b moves to the top,
        // giving b, d, c.
        save(store, "a", "b", "c", "d", "b");
        assertEquals("[b, d, c, ]", store.getRecentRecords().toString());
    }

    @Test
    public void aSearchWithWildcardsKeepsTheRecordsItLooksLikeAndALoweredLimitTrimsTheHistory() throws Exception {
        SearchTests.freshProcess();
        Application app = RuntimeEnvironment.getApplication();
        SearchSdk.setSearchPageConfig(app, "{\"records\":3}");
        SearchRecordStore store = SearchRecordStore.getInstance(app);
        // "a_c" and "50%" hold the SQL LIKE wildcards _ and %. All three records survive, so a
        // query matches only itself and not the records it looks like.
        save(store, "abc", "a_c", "50%");
        assertEquals("[50%, a_c, abc, ]", store.getRecentRecords().toString());
        // Lowering the limit to 2 takes effect on the next save: saving x leaves x and 50% only.
        SearchSdk.setSearchPageConfig(app, "{\"records\":2}");
        save(store, "x");
        assertEquals("[x, 50%, ]", store.getRecentRecords().toString());
    }

    private static void save(SearchRecordStore store, String... queries) throws Exception {
        for (String query : queries) {
            store.saveSearchRecord(query);
            shadowOf(Looper.getMainLooper()).idle();
            // Records are ordered by their real save time.
            Thread.sleep(5);
        }
    }
}
