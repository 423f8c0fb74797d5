/*
 * Tests that DownloadObserver turns change notifications on download URIs into listener calls
 * carrying the package named in the download's URI and the row's status. A provider registered
 * under the "downloads" authority answers each query with one row, with "200" in column 9 and a
 * URI naming a package chosen by the last path segment. The subclass returns an empty cursor for
 * its first query only. Each test registers a provider before restarting the SDK, adds a listener,
 * posts notifications and idles the main looper before comparing what the listener collected.
 */
package com.duapps.ad.download;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import com.duapps.ad.AdTests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadObserverTest {

    /**
     * The system's download list: column 9 is the status, column 15 the URI of the download.
     */
    public static class Downloads extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Sixteen columns named c0 to c15 make indices 9 and 15 valid, and every cell other
            // than those two stays null.
            String[] columns = new String[16];
            for (int i = 0; i < columns.length; i++) {
                columns[i] = "c" + i;
            }
            MatrixCursor cursor = new MatrixCursor(columns);
            Object[] row = new Object[16];
            String id = uri.getLastPathSegment();
            row[9] = "200";
            // Id "3" maps to com.example.other and any other id to com.example.game, so ids 1 and
            // 2 name the same package and the once-per-package test can tell a repeat from a new
            // package.
            row[15] = "http://dl.test/app.apk?packageName=" + (id.equals("3") ? "com.example.other" : "com.example.game");
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * The first query finds no row yet.
     */
    public static class LateDownloads extends Downloads {
        private int queries;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            Cursor cursor = super.query(uri, projection, selection, args, sortOrder);
            // super.query still runs, so the empty cursor has the same column names; the counter
            // belongs to the provider instance, so only its first query sees no row.
            return queries++ == 0 ? new MatrixCursor(cursor.getColumnNames()) : cursor;
        }
    }

    @Test
    public void aDownloadWithoutARowYetIsToldOnItsNextChange() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(LateDownloads.class, "downloads");
        AdTests.restartSdk();
        final List<String> told = new ArrayList<>();
        DownloadObserver.getInstance(context).addListener((packName, status) -> told.add(packName + " " + status));

        // Two notifications for id 5: the first query finds no row and nothing is told, the second
        // finds the row, so exactly one report is expected.
        for (int i = 0; i < 2; i++) {
            context.getContentResolver().notifyChange(Uri.parse("content://downloads/public_downloads/5"), null);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("[com.example.game 200]", told.toString());
    }

    @Test
    public void aFinishedDownloadIsToldOncePerPackage() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(Downloads.class, "downloads");
        AdTests.restartSdk();
        final List<String> told = new ArrayList<>();
        DownloadObserver.getInstance(context).addListener(new DownloadListener() {
            @Override
            public void onDownloadResult(String packName, String downloadStatus) {
                told.add(packName + " " + downloadStatus);
            }
        });

        // Ids 1, 1, 2, 3 name game, game, game, other; only one report each for game and other is
        // expected, so a repeated id and a different id for an already-told package both add
        // nothing.
        for (String id : new String[] {"1", "1", "2", "3"}) {
            context.getContentResolver().notifyChange(Uri.parse("content://downloads/public_downloads/" + id), null);
        }
        // A single idle after all four notifications runs the queued main-looper work in posting
        // order before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[com.example.game 200, com.example.other 200]", told.toString());
    }
}
