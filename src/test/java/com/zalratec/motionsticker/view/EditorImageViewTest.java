/*
 * Draws an EditorImageView built with a mask and an edit overlay into a bitmap and checks which
 * pixels show the photo. draw measures and lays out the view at exactly 100 × 100 first, since a
 * view that has not been laid out has no size to draw into.
 */
package com.zalratec.motionsticker.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorImageViewTest {

    private static Bitmap draw(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 100);
        Bitmap out = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(out));
        return out;
    }

    @Test
    public void aMaskedCellShowsThePhotoOnlyInsideItsMask() {
        Bitmap photo = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        // opaque on the left half only, at half the cell's size
        Bitmap mask = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 25; x++) {
            for (int y = 0; y < 50; y++) {
                mask.setPixel(x, y, Color.BLACK);
            }
        }
        Bitmap overlay = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        overlay.eraseColor(Color.BLUE);

        EditorImageView cell = new EditorImageView(RuntimeEnvironment.getApplication(), mask, 0f, overlay, null);
        cell.setImageBitmap(photo);
        // The 50 × 50 photo scaled by 2 fills the 100 × 100 cell.
        Matrix scale = new Matrix();
        scale.setScale(2, 2);
        cell.setImageMatrix(scale);

        Bitmap shown = draw(cell);
        // The 50-wide mask is stretched over the 100-wide cell, so its opaque columns 0 to 24
        // cover x 0 to 49. The photo shows at x = 25, and x = 75 stays transparent.
        assertEquals(Color.RED, shown.getPixel(25, 50));
        assertEquals(0, Color.alpha(shown.getPixel(75, 50)));

        // While edited, the edit picture covers the cell.
        cell.setEditModel(true);
        // In edit mode the blue overlay shows at (75, 50), outside the mask, where the photo did
        // not.
        assertEquals(Color.BLUE, draw(cell).getPixel(75, 50));
    }
}
