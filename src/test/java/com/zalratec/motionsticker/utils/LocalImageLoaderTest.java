/*
 * Tests LocalImageLoader on three sources: a file with an EXIF rotation, a content URI served by
 * the shadow content resolver, and an app asset. The inputs are blank JPEGs made by jpeg(), so
 * only the sizes of the returned bitmaps are checked.
 */
package com.zalratec.motionsticker.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocalImageLoaderTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Encodes a new, blank ARGB bitmap of the given size as a JPEG at quality 90 and returns the
     * bytes from memory.
     */
    private static byte[] jpeg(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    @Test
    public void aFileIsScaledAndTurnedByItsExifRotation() throws Exception {
        File file = new File(context.getCacheDir(), "landscape.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(jpeg(800, 400));
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        // The orientation tag is written into the file's EXIF header in place, asking for a
        // 90-degree turn.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        // Turning the 800 × 400 landscape by 90 degrees gives 400 × 800, which comes back as
        // exactly the asked 100 × 200.
        Bitmap bitmap = LocalImageLoader.loadScaledBitmapWithRotation(context, Uri.fromFile(file), 100, 200, true);

        assertEquals(100, bitmap.getWidth());
        assertEquals(200, bitmap.getHeight());
        // Without EXIF checking, the media store (empty here) gives no turn.
        Bitmap unturned = LocalImageLoader.loadScaledBitmap(context, Uri.fromFile(file), 100, 200);
        assertEquals(200, unturned.getWidth());
    }

    @Test
    public void aContentUriIsScaledToTheAskedSize() throws Exception {
        final byte[] data = jpeg(300, 600);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // The supplier makes a new stream on each call, so every open of the URI starts at byte 0
        // even if the loader opens it more than once.
        shadowOf(context.getContentResolver()).registerInputStreamSupplier(uri, new Supplier<InputStream>() {
            @Override
            public InputStream get() {
                return new ByteArrayInputStream(data);
            }
        });

        // The 300 × 600 image must come back at exactly the asked 50 × 100, one sixth of each
        // side.
        Bitmap bitmap = LocalImageLoader.loadScaledBitmap(context, uri, 50, 100);

        assertEquals(50, bitmap.getWidth());
        assertEquals(100, bitmap.getHeight());
    }

    @Test
    public void anAssetLoadsWhole() {
        // An asset is returned at its stored size, here 360 × 200, with no scaling.
        Bitmap bitmap = LocalImageLoader.loadAssetBitmap(context, "blurred/1.jpg");
        assertEquals(360, bitmap.getWidth());
        assertEquals(200, bitmap.getHeight());
    }
}
