package com.duapps.filterlib.filters.effects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;

import com.duapps.filterlib.filters.Filter;

/**
 * The default look, a soft pink: more red and blue, a little less green.
 */
public class DefaultFilter extends Filter {

    @Override
    public void apply(Context context, Bitmap bitmap) {
        applyColorMatrix(bitmap, new ColorMatrix(new float[] {
                1.1f, 0, 0, 0, 20,
                0, 0.9f, 0, 0, 0,
                0, 0, 1f, 0, 25,
                0, 0, 0, 1, 0}));
    }
}
