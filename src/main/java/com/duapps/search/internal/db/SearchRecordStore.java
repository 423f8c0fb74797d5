/*
 * Keeps search history as rows of text content plus a timestamp, reading and writing them only
 * through the ContentResolver against SearchCacheProvider's searchRecord URI. Reads return
 * SearchHistoryItem lists ordered newest first. saveSearchRecord looks the text up
 * case-insensitively, then either refreshes the existing row or trims old rows to the configured
 * maximum before inserting. Each resolver call is wrapped in a catch that logs, so failures show
 * up as -1, empty lists or no change rather than thrown errors.
 */
package com.duapps.search.internal.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.duapps.ad.base.LogHelper;
import com.duapps.search.internal.data.SearchHistoryItem;
import com.duapps.search.internal.settings.SearchSettings;

import java.util.ArrayList;
import java.util.List;

public class SearchRecordStore {
    static final String LOG_TAG = SearchRecordStore.class.getSimpleName();
    /**
     * Lazily created singleton that keeps the application context, so no activity is retained.
     */
    private static SearchRecordStore instance;
    private Context mContext;

    public static synchronized SearchRecordStore getInstance(Context context) {
        if (instance == null) {
            instance = new SearchRecordStore(context.getApplicationContext());
        }
        return instance;
    }

    private SearchRecordStore(Context context) {
        this.mContext = context;
    }


    /**
     * Returns -1 when no row matches or the query fails; saveSearchRecord relies on -1 to choose
     * insert over update. % and _ in content match only themselves, and the NOCASE comparison
     * ignores ASCII case.
     */
    public int findRecordId(String content) {
        Cursor cursor = null;
        final String[] cols = {"_id"};
        final String[] selectionArgs = {content};
        try {
            cursor = mContext.getContentResolver()
                    .query(SearchCacheProvider.getContentUri(mContext, 8),
                            cols, "content = ? COLLATE NOCASE ",
                            selectionArgs, null);
            // If several rows differ only in case, only the first matching row's id is used.
            return cursor != null && cursor.moveToFirst() ? cursor.getInt(0) : -1;
        } catch (Exception e) {
            LogHelper.d(LOG_TAG, "querySearchRecord failed: ", e);
            return -1;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    public List<SearchHistoryItem> getRecentRecords() {
        List<SearchHistoryItem> list = new ArrayList<>();

        final String[] cols = new String[]{"content"};
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver()
                    .query(SearchCacheProvider.getContentUri(mContext, 8),
                            cols, null, null,
                            "ts desc LIMIT 6 OFFSET 0");

            while (cursor != null && cursor.moveToNext()) {
                String content = cursor.getString(0);
                list.add(new SearchHistoryItem(content, 0));
            }
        } catch (Exception e) {
            if (LogHelper.isLogEnabled()) {
                LogHelper.d(LOG_TAG, "getSearchRecord failed: ", e);
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        // A non-empty history gets one extra item with empty content appended at the end, so
        // callers see up to seven items; an empty history stays empty.
        if (list.size() > 0) {
            list.add(new SearchHistoryItem("", 0));
        }
        return list;
    }


    public List<SearchHistoryItem> searchRecords(String tagCommand) {
        List<SearchHistoryItem> list = new ArrayList<>();

        final String[] cols = new String[]{"content"};
        // Wrapping in % matches the text anywhere in content. Unlike findRecordId, a % or _ inside
        // tagCommand acts as a wildcard, SQLite LIKE ignores ASCII case, and a null tagCommand
        // becomes the literal text "null".
        final String[] selectionArgs = new String[]{"%" + tagCommand + "%"};
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver()
                    .query(SearchCacheProvider.getContentUri(mContext, 8),
                            cols, "content like ?", selectionArgs,
                            "ts desc LIMIT 2 OFFSET 0");

            while (cursor != null && cursor.moveToNext()) {
                String content = cursor.getString(0);
                list.add(new SearchHistoryItem(content, 0));
            }
        } catch (Exception e) {
            if (LogHelper.isLogEnabled()) {
                LogHelper.d(LOG_TAG, "getSearchRecord failed: ", e);
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return list;
    }

    public void saveSearchRecord(String content) {
        final ContentValues values = new ContentValues();
        values.put("content", content);
        // ts is wall-clock time in milliseconds and drives the newest-first ordering of every
        // read.
        values.put("ts", System.currentTimeMillis());

        final String[] selectionArgs = {content};
        try {
            int id = findRecordId(content);
            // findRecordId also returns -1 when the lookup fails, so a query error leads to an
            // insert.
            if (id == -1) {
                int maxCount = SearchSettings.getMaxRecordCount(mContext);
                // If this read fails it yields an empty list, so the count is 0 and no trimming
                // happens.
                List<SearchHistoryItem> allRecords = getAllRecords();
                int currentCount = allRecords.size();
                LogHelper.d(LOG_TAG, "currentCount ---> " + currentCount);
                // Drop the oldest record when the limit is reached
                if (maxCount > 0 && currentCount >= maxCount) {
                    // Deletes from the oldest end down to index maxCount-1, leaving maxCount-1
                    // rows so the insert brings the total back to maxCount. For example, maxCount
                    // 5 with 7 rows deletes indices 6, 5 and 4, keeps 4, then inserts the fifth. A
                    // maxCount of 0 or less skips trimming. Each delete matches content exactly,
                    // so it also removes any other row with the same text.
                    for (int i = currentCount - 1; i >= maxCount - 1; i--) {
                        SearchHistoryItem lastRecord = allRecords.get(i);
                        deleteSearchRecord(lastRecord.getContent());
                    }
                }
                mContext.getContentResolver()
                        .insert(SearchCacheProvider.getContentUri(mContext, 8),
                                values);
            } else {
                // Rewrites content with the new casing and refreshes ts for every row that matches
                // case-insensitively, which moves it to the front of the history.
                mContext.getContentResolver()
                        .update(SearchCacheProvider.getContentUri(mContext, 8),
                                values,
                                "content = ? COLLATE NOCASE", selectionArgs);
            }
        } catch (Exception e) {
            LogHelper.d(LOG_TAG, "updateSearchRecord failed: ", e);
        }
    }


    /**
     * Deletes by exact equality, case included, unlike the lookups. Failures are only logged.
     */
    public void deleteSearchRecord(String content) {
        String[] whereArgs = {content};
        try {
            mContext.getContentResolver()
                    .delete(SearchCacheProvider.getContentUri(mContext, 8),
                            "content=?", whereArgs);
        } catch (Exception e) {
            LogHelper.d(LOG_TAG, "mDatabase removeValidClickRecord() del exception: ", e);
        }
    }


    public void deleteAllSearchRecords() {
        try {
            // A null selection deletes every row in the table.
            mContext.getContentResolver()
                    .delete(SearchCacheProvider.getContentUri(mContext, 8),
                            null, null);

        } catch (Exception e) {
            LogHelper.d(LOG_TAG, "mDatabase removeValidClickRecord() del exception: ", e);
        }
    }


    /**
     * Like getRecentRecords but with no limit; only saveSearchRecord uses it, to count the rows
     * and locate the oldest ones for trimming.
     */
    private List<SearchHistoryItem> getAllRecords() {
        List<SearchHistoryItem> list = new ArrayList<>();

        final String[] cols = new String[]{"content"};
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver()
                    .query(SearchCacheProvider.getContentUri(mContext, 8),
                            cols, null, null,
                            "ts desc");

            while (cursor != null && cursor.moveToNext()) {
                String content = cursor.getString(0);
                list.add(new SearchHistoryItem(content, 0));
            }
        } catch (Exception e) {
            if (LogHelper.isLogEnabled()) {
                LogHelper.d(LOG_TAG, "getSearchRecord failed: ", e);
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return list;
    }

}
