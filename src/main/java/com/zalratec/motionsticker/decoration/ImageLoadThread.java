/*
 * Loads a scaled, rotation-corrected bitmap from a Uri off the main thread, then posts the outcome
 * to the given Handler as message 1.
 */
package com.zalratec.motionsticker.decoration;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.zalratec.motionsticker.utils.LocalImageLoader;
import com.zalratec.motionsticker.utils.Logger;

import java.io.IOException;

public class ImageLoadThread extends Thread {

    private Context mContext;
    private Uri mUri;
    private int mWidth;
    private int mHeight;

    private Handler mHandler;
    private Bitmap mainBitmap;


    public ImageLoadThread(Context context, Uri uri, int width, int height, Handler handler, boolean isEditor) {
        this.mContext = context;
        this.mUri = uri;
        this.mWidth = width;
        this.mHeight = height;
        this.mHandler = handler;
    }

    @Override
    public void run() {
        Logger.info("OpenMainImageThread", "start open main image");
        // Result codes: 0 success, -5 out of memory, -2 IOException, -1 any other exception. On
        // failure obj is null, because mainBitmap is only set by a successful load.
        int rst = 0;
        try {
            mainBitmap = LocalImageLoader.loadScaledBitmapWithRotation(mContext, mUri, mWidth, mHeight,  false);
        } catch (OutOfMemoryError ex) {
            rst = -5;
            ex.printStackTrace();
        } catch (IOException e1) {
            rst = -2;
            e1.printStackTrace();
        } catch (Exception e) {
            rst = -1;
            e.printStackTrace();
        }
        Logger.info("OpenMainImageThread", "image loaded");
        Message msg = new Message();
        msg.what = 1;
        msg.obj = mainBitmap;
        msg.arg1 = rst;
        // Sent on every path, so the handler receives failures as well as successes.
        mHandler.sendMessage(msg);
    }

}
