/*
 * Watches the system downloads provider and tells listeners the package name and status of
 * downloads whose uri carries a packageName parameter. A content observer on the downloads uri
 * feeds changed uris into onUriChanged, which takes the download id from the path and skips ids
 * already seen. queryAndDispatch then reads that download's row and notifies every listener once
 * per package name. The single instance comes from getInstance, and nothing is observed until
 * register is called.
 */
package com.duapps.ad.download;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 下载观察者
 */
public class DownloadObserver {
    private static final Uri DOWNLOADS_URI = Uri.parse("content://downloads");
    private static final String TAG = DownloadObserver.class.getSimpleName();
    private Context mContext;
    private static DownloadObserver instance;
    // 曾经处理过的下载包名
    private List mPackageNames = new ArrayList();
    // 曾经处理过的downloadid
    private List mHandledIds = new ArrayList();
    // 下载结果监听器
    private ArrayList mListeners = new ArrayList();

    private DownloadObserver(Context context) {
        mContext = context;
    }

    /**
     * The content observer delivers onChange through this handler. Created with no looper
     * argument, it is bound to the looper of the thread that builds the instance.
     */
    private final Handler mHandler = new Handler(new DownloadHandlerCallback(this));
    private final ContentObserver mObserver = new DownloadContentObserver(this, mHandler);

    private static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ioe) {

        }
    }

    private void queryAndDispatch(String id) {
        Cursor cursor = null;
        try {
            cursor = queryDownload(id);
            if (cursor == null) {
                return;
            }
            long curr = System.currentTimeMillis();
            // An id with no readable row yet is forgotten again, so a later change notification
            // for it queries once more.
            if (!cursor.moveToNext()) {
                synchronized (mHandledIds) {
                    mHandledIds.remove(id);
                }
                return;
            }
            // The status string and the download's uri are read by column position, from columns 9
            // and 15.
            String status = cursor.getString(9);
            String uri = cursor.getString(15);
            String pckName = "";
            if (!TextUtils.isEmpty(uri)) {
                pckName = Uri.parse(uri).getQueryParameter("packageName");
                if (!TextUtils.isEmpty(pckName)) {
                    synchronized (mPackageNames) {
                        // Each package name is dispatched at most once for the life of the
                        // instance, so later downloads of the same package are not reported.
                        if (mPackageNames.contains(pckName)) {
                            return;
                        }
                        mPackageNames.add(pckName);
                    }
                    synchronized (mListeners) {
                        for (Iterator it = mListeners.iterator(); it.hasNext(); ) {
                            DownloadListener listener = (DownloadListener) it.next();
                            listener.onDownloadResult(pckName, status);
                        }
                    }
                }
            }
        } catch (Throwable t) {
        } finally {
            // Any error while querying or dispatching is swallowed, and the cursor is still closed
            // here.
            closeQuietly(cursor);
        }
    }

    private Cursor queryDownload(String id) {
        return mContext.getContentResolver().query(
                Uri.parse("content://downloads/public_downloads/" + id), null, null,
                null, null);
    }

    public static DownloadObserver getInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadObserver.class) {
                if (instance == null) {
                    instance = new DownloadObserver(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    final void onUriChanged(Uri uri) {
        List pathSegments = uri.getPathSegments();
        // The id is the second path segment; for a path of all_downloads/12 the segments are
        // all_downloads and 12, giving id 12.
        if ((pathSegments != null) && (pathSegments.size() > 1)) {
            String id = (String) pathSegments.get(1);
            //根据Downloadid过滤掉一些相同Id的回调
            synchronized (mHandledIds) {
                // Ids are removed only when their row is not yet readable, so each download id is
                // otherwise queried only on its first change notification.
                if (mHandledIds.contains(id)) {
                    return;
                }
                mHandledIds.add(id);
            }
            queryAndDispatch(id);
        }
    }

    /**
     * 添加监听器
     *
     * @param l 监听器
     */
    public void addListener(DownloadListener l) {
        // Listeners are kept in registration order and added only once, and dispatch calls them in
        // that order.
        if (!mListeners.contains(l)) {
            synchronized (mListeners) {
                mListeners.add(l);
            }
        }
    }

    public void register() {
        // Observes the downloads uri and every uri below it, so per-download changes reach
        // onUriChanged.
        mContext.getContentResolver().registerContentObserver(DOWNLOADS_URI,
                true, mObserver);
    }
}
