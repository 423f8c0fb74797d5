/*
 * Callback for the download observer's handler that handles no messages itself; returning false
 * leaves each one to the handler's own handleMessage.
 */
package com.duapps.ad.download;

import android.os.Handler;
import android.os.Message;

class DownloadHandlerCallback implements Handler.Callback {
    final DownloadObserver owner;

    DownloadHandlerCallback(DownloadObserver owner) {
        this.owner = owner;
    }

    @Override
    public boolean handleMessage(Message message) {
        return false;
    }
}
