/*
 * A BaseLayer built without JSON that loads the fixed asset watermark/3.png into a default
 * rectangle. The image is decoded and scaled once, and the result is cached in the inherited
 * scaledBitmap.
 */
package com.zalratec.motionsticker.template.layer;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import java.io.IOException;
import java.io.InputStream;

public class WatermarkLayer extends BaseLayer {

    public WatermarkLayer() {
    }

    /**
     * Builds the default rectangle on the first call when none is set, and keeps it for later
     * calls.
     */
    @Override
	public Rect getRect() {
        if (rect == null) {
            rect = new Rect(840, 1356, 1040, 1446);
        }

        return rect;
    }

    /**
     * A missing asset returns null and leaves the cache empty, so the next call tries again. The
     * unscaled decode is recycled when scaling made a new bitmap.
     */
    @Override
    public Bitmap loadBitmap(Context context, float scale) {
        if (scaledBitmap != null) {
            return scaledBitmap;
        }

        InputStream src = null;

        try {
            AssetManager am = context.getAssets();
            src = am.open("watermark/3.png");
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (src == null) {
            return null;
        }

        Bitmap bitmap = BitmapFactory.decodeStream(src);

        try {
            src.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale), true);

        if (bitmap != scaledBitmap) {
            bitmap.recycle();
        }

        return scaledBitmap;
    }
}
