package com.duapps.search.internal.db;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.duapps.search.SearchTests;
import com.duapps.search.a_2;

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
        a_2.bi(app, "{\"records\":3}");
        SearchRecordStore store = SearchRecordStore.getInstance(app);
        for (String query : new String[] {"a", "b", "c", "d", "b"}) {
            store.saveSearchRecord(query);
            shadowOf(Looper.getMainLooper()).idle();
            // Records are ordered by their real save time.
            Thread.sleep(5);
        }
        assertEquals("[b, d, c, ]", store.getRecentRecords().toString());
    }
}
