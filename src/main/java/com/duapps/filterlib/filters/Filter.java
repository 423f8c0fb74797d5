package com.duapps.filterlib.filters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;

/**
 * A photo filter. FilterFactory makes one from its class name, so each has a public no-argument
 * constructor.
 */
public abstract class Filter {

    /**
     * Applies the filter to the bitmap in place; the bitmap must be mutable.
     */
    public abstract void apply(Context context, Bitmap bitmap);

    /**
     * Maps every pixel of the bitmap through the colour matrix.
     */
    protected static void applyColorMatrix(Bitmap bitmap, ColorMatrix matrix) {
        float[] m = matrix.getArray();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            float a = c >>> 24;
            float r = (c >> 16) & 0xff;
            float g = (c >> 8) & 0xff;
            float b = c & 0xff;
            pixels[i] = clamp(m[15] * r + m[16] * g + m[17] * b + m[18] * a + m[19]) << 24
                    | clamp(m[0] * r + m[1] * g + m[2] * b + m[3] * a + m[4]) << 16
                    | clamp(m[5] * r + m[6] * g + m[7] * b + m[8] * a + m[9]) << 8
                    | clamp(m[10] * r + m[11] * g + m[12] * b + m[13] * a + m[14]);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    private static int clamp(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }
}
