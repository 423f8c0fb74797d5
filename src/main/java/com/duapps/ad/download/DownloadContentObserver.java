/*
 * Content observer that passes change notifications carrying a uri to its DownloadObserver. The
 * handler given to the constructor decides which thread onChange runs on.
 */
package com.duapps.ad.download;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

class DownloadContentObserver
        extends ContentObserver {
    final DownloadObserver owner;

    DownloadContentObserver(DownloadObserver owner, Handler handler) {
        super(handler);
        this.owner = owner;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange, uri);
        // Notifications without a uri are dropped, since the owner needs the uri path to find the
        // download id.
        if (uri != null) {
            this.owner.onUriChanged(uri);
        }
    }
}
