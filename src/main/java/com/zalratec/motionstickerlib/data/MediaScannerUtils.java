package com.zalratec.motionstickerlib.data;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Adds saved photos and videos to the media store, so galleries show them.
 */
public class MediaScannerUtils {

    public static void scanFile(Context context, String path) {
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
    }
}
