package cn.garrilix.lib.utils;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Image files of the editors.
 */
public class ImageFileUtils {

	/**
	 * Writes the bitmap as a JPEG file of the given quality (0-100) at path.
	 */
	public static void saveBitmapUsingJpegTurbo(Bitmap bitmap, int quality, String path) throws IOException {
		OutputStream out = new FileOutputStream(path);
		try {
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
				throw new IOException("cannot encode " + path);
			}
		} finally {
			out.close();
		}
	}
}
