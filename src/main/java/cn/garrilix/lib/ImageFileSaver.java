package cn.garrilix.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.duapps.filterlib.exception.OtherException;
import com.duapps.filterlib.exception.SDCardFullException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a bitmap as a JPEG file and has the media scanner add it to the gallery.
 */
public class ImageFileSaver {

	/**
	 * Saves to dir + name + ".jpg" (dir ends with a separator) and returns the file's Uri. A failed
	 * encoding throws SDCardFullException when the folder has no room left, else OtherException.
	 */
	public static Uri saveBitmap(Context context, Bitmap bitmap, String dir, String name, int quality)
			throws OtherException, SDCardFullException, IOException {
		File folder = new File(dir);
		if (!folder.isDirectory() && !folder.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
		File file = new File(folder, name + ".jpg");
		OutputStream out = new FileOutputStream(file);
		boolean written;
		try {
			written = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} finally {
			out.close();
		}
		if (!written) {
			file.delete();
			if (folder.getUsableSpace() == 0) {
				throw new SDCardFullException();
			}
			throw new OtherException();
		}
		MediaScannerConnection.scanFile(context, new String[] { file.getPath() },
				new String[] { "image/jpeg" }, null);
		return Uri.fromFile(file);
	}
}
