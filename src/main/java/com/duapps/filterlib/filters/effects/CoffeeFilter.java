package com.duapps.filterlib.filters.effects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;

import com.duapps.filterlib.filters.Filter;

/**
 * A coffee-brown (sepia) look.
 */
public class CoffeeFilter extends Filter {

    @Override
    public void apply(Context context, Bitmap bitmap) {
        applyColorMatrix(bitmap, new ColorMatrix(new float[] {
                0.393f, 0.769f, 0.189f, 0, 0,
                0.349f, 0.686f, 0.168f, 0, 0,
                0.272f, 0.534f, 0.131f, 0, 0,
                0, 0, 0, 1, 0}));
    }
}
