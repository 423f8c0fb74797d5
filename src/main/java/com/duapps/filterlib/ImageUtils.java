package com.duapps.filterlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import com.duapps.filterlib.exception.OtherException;
import com.duapps.filterlib.exception.SDCardFullException;

import cn.garrilix.lib.ImageFileSaver;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loading photos at screen size and saving filtered ones.
 */
public class ImageUtils {

    /**
     * Decodes the image, sampled down by powers of two while it stays at least width x height.
     */
    public static Bitmap loadScaledBitmap(Context context, Uri uri, int width, int height)
            throws OtherException, FileNotFoundException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(context, uri, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new OtherException();
        }
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = decode(context, uri, options);
        if (bitmap == null) {
            throw new OtherException();
        }
        return bitmap;
    }

    private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options)
            throws FileNotFoundException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                // Nothing was written.
            }
        }
    }

    /**
     * The image made to fit within width x height.
     */
    public static Bitmap scaleImage(Context context, Uri uri, int width, int height)
            throws OtherException, FileNotFoundException {
        Bitmap bitmap = loadScaledBitmap(context, uri, width, height);
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        if (scale >= 1) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
    }

    /**
     * Keeps a copy of the bitmap in the app's own files and gives its Uri.
     */
    public static Uri saveImage(Context context, Bitmap bitmap) throws IOException {
        File dir = new File(context.getFilesDir(), "scene_pictures");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } finally {
            out.close();
        }
        return Uri.fromFile(file);
    }

    /**
     * Saves the bitmap to the shared Pictures folder, where the gallery finds it.
     */
    public static Uri saveToGallery(Context context, Bitmap bitmap)
            throws OtherException, SDCardFullException, IOException {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            throw new OtherException();
        }
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return ImageFileSaver.saveBitmap(context, bitmap, dir.getPath() + File.separator,
                "IMG_" + System.currentTimeMillis(), 95);
    }
}
