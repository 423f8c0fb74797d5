/*
 * Decodes images from content or file Uris, assets and file paths into Bitmaps, and checks image
 * bounds and orientation. loadScaledBitmapWithRotation samples the image through BitmapUtils,
 * scales it within limits matched to the image's orientation, then rotates it by the angle
 * ExifUtils reports. Orientation lookup goes first to the MediaStore row for the Uri and falls
 * back to the file's EXIF tag only when that yields 0. startAsyncLoad hands decoding to an
 * ImageLoadThread that reports through the given Handler.
 */
package com.zalratec.motionsticker.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.duapps.filterlib.exception.OtherException;
import com.zalratec.motionsticker.PopCollageApplication;
import com.zalratec.motionsticker.decoration.AccessoryUtils;
import com.zalratec.motionsticker.decoration.ImageLoadThread;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class LocalImageLoader {

	/**
	 * Bound in order to the three ? placeholders of the MIME type filter in queryImageCursor.
	 */
	private static final String[] imageMimeTypes = { "image/jpeg", "image/png",
			"image/gif" };

	/**
	 * Column order matters: queryOrientationFromMediaStore reads ORIENTATION by index 3.
	 */
	private static final String[] imageProjection = new String[] {
			MediaStore.Images.ImageColumns._ID,
			MediaStore.Images.ImageColumns.DATE_TAKEN,
			MediaStore.Images.ImageColumns.DATE_ADDED,
			MediaStore.Images.ImageColumns.ORIENTATION,
			MediaStore.Images.ImageColumns.DATA };

	public static Bitmap loadScaledBitmap(Context context, Uri selectUri,
			int outEdge, int maxEdge) throws OtherException, OutOfMemoryError,
			FileNotFoundException {
		return loadScaledBitmapWithRotation(context, selectUri, outEdge,
				maxEdge, false);
	}

	/**
	 * Throws OtherException when decoding yields null or scaling throws; OutOfMemoryError and
	 * FileNotFoundException are declared to pass through from decoding.
	 */
	public static Bitmap loadScaledBitmapWithRotation(Context context,
			Uri selectUri, int outEdge, int maxEdge, boolean checkExif)
			throws OtherException, OutOfMemoryError, FileNotFoundException {

		Bitmap bitmap = BitmapUtils.decodeSampledBitmap(context, selectUri,
				outEdge, maxEdge);
		if (bitmap == null) {
			throw new OtherException();
		}

		try {
			// The two limits are passed in swapped order for landscape versus portrait or square
			// bitmaps, so each limit follows the image's own orientation.
			if (bitmap.getWidth() > bitmap.getHeight()) {
				bitmap = BitmapUtils.scaleBitmap(bitmap, outEdge, maxEdge);
			} else {
				bitmap = BitmapUtils.scaleBitmap(bitmap, maxEdge, outEdge);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new OtherException();
		}
		int degree = ExifUtils.getRotation(context, selectUri, checkExif);
		// Rotation runs after scaling, so the Matrix works on the smaller bitmap; for 90 or 270
		// degrees a W×H result becomes H×W.
		if (degree != 0) {
			Matrix matrix = new Matrix();
			matrix.setRotate(degree);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0,
					bitmap.getWidth(), bitmap.getHeight(),
					matrix, true);
		}
		return bitmap;
	}

	public static boolean isImageFilePath(String filePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Bounds-only decode fills outWidth and outHeight without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		return isReasonableAspect(options);
	}

	public static boolean isImageUri(Context context, Uri uri) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		try {
			// A Uri that cannot be opened returns false; only the bounds are decoded from the
			// stream.
			InputStream is = context.getContentResolver().openInputStream(uri);
			try {
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(is, null, options);
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
					}
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}

		return isReasonableAspect(options);
	}

	/**
	 * Rejects a zero width or height and any side ratio above 3. Example: 1000×3000 passes at
	 * exactly 3, 1000×3001 fails.
	 */
	private static boolean isReasonableAspect(BitmapFactory.Options options) {
		float height = (float) options.outHeight;
		float width = (float) options.outWidth;
		if ((height == 0) || (width == 0)) {
			return false;
		}
		if (height / width > 3) {
			return false;
		}
		if (width / height > 3) {
			return false;
		}
		return true;
	}

	public ImageLoadThread loadThread = null;

	/**
	 * Each call starts a new thread and replaces the loadThread reference; results reach handler
	 * from that thread.
	 */
	public void startAsyncLoad(Context context, Uri selectedUri, int PHOTOWIDTH, int PHOTOHEIGHT, Handler handler, boolean checkExif) {
		loadThread = new ImageLoadThread(context, selectedUri, PHOTOWIDTH, PHOTOHEIGHT, handler, checkExif);
		loadThread.start();
	}

	public static int getImageRotation(Context context, Uri uri) {
		int rot = queryOrientationFromMediaStore(context, uri);
		// A MediaStore result of 0 also covers a missing row or failed query, which sends the
		// lookup to EXIF.
		return rot == 0 ? getExifOrientation(uri) : rot;
	}

	/**
	 * DATE_TAKEN is in milliseconds and DATE_MODIFIED in seconds, hence the *1000 when DATE_TAKEN
	 * is null or 0; ties go to the newest _ID.
	 */
	private static String buildDateSortOrder() {
		String sortOrder = "case ifnull(" + MediaStore.Images.ImageColumns.DATE_TAKEN
				+ ",0) when 0 then " + MediaStore.Images.ImageColumns.DATE_MODIFIED
				+ "*1000 else " + MediaStore.Images.ImageColumns.DATE_TAKEN
				+ " end DESC, " + MediaStore.Images.ImageColumns._ID + " DESC";
		return sortOrder;
	}

	private static Cursor queryImageCursor(ContentResolver cr, Uri imageUri) {
		// File Uris are looked up in the external media store by path.
		Cursor cursor = null;
		try {
			if (imageUri.getScheme().startsWith("file")) {
				String selection = "(" + MediaStore.Images.ImageColumns.DATA + "=?)";
				String[] selectArgs = new String[1];
				selectArgs[0] = imageUri.getPath();
				cursor = MediaStore.Images.Media.query(cr,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						imageProjection, selection, selectArgs,
						buildDateSortOrder());
			} else {
				// Non-file Uris are queried directly, filtered to the three image MIME types.
				String selection = "(" + MediaStore.Images.ImageColumns.MIME_TYPE
						+ " in (?, ?, ?))";
				cursor = MediaStore.Images.Media.query(cr, imageUri,
						imageProjection, selection, imageMimeTypes,
						buildDateSortOrder());
			}
		} catch (Exception e) {
		}
		// Null when the query throws, e.g. for a Uri the provider cannot resolve.
		return cursor;
	}

	static int queryOrientationFromMediaStore(Context context, Uri uri) {
		int orientation = 0;

		ContentResolver cr = context.getContentResolver();
		Cursor cursor = queryImageCursor(cr, uri);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// Only the first row is used; under the sort order that is the most recent match.
				orientation = cursor.getInt(3);
			}
			cursor.close();
		}

		return orientation;
	}

	private static int getExifOrientation(Uri uri) {
		int ret = 0;
		try {
			// Only file Uris are read for EXIF, so others return 0; toDegrees turns the EXIF
			// orientation code into an angle.
			if (uri.getScheme().equals("file")) {
				// Support only local file.
				ExifInterface exif = new ExifInterface(uri.getPath());
				ret = OrientationUtils.toDegrees(exif.getAttributeInt(
						ExifInterface.TAG_ORIENTATION,
						ExifInterface.ORIENTATION_NORMAL));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * Unlike loadAssetBitmapStream, this also catches OutOfMemoryError and returns null then.
	 */
	public static Bitmap loadAssetBitmap(Context context, String name) {
		Bitmap bitmap = null;
		BufferedInputStream is = null;
		try {
			is = new BufferedInputStream(context.getAssets().open(name));
			bitmap = BitmapFactory.decodeStream(is);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}

		return bitmap;
	}

	/**
	 * Returns null when the asset cannot be opened or decoded; OutOfMemoryError is not caught
	 * here.
	 */
	public static Bitmap loadAssetBitmapStream(Context context, String name) {
		Bitmap bitmap = null;
		BufferedInputStream is = null;
		try {
			is = new BufferedInputStream(context.getAssets().open(name));
			bitmap = BitmapFactory.decodeStream(is);

		} catch (IOException e) {
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		return bitmap;
	}

	public static Bitmap loadFileBitmap(String path) {
		Bitmap bitmap = null;

		// A null or empty path returns null; open, decode and out-of-memory errors below also
		// return null.
		if (TextUtils.isEmpty(path)) {
			return bitmap;
		}

		BufferedInputStream is = null;
		try {
			is = new BufferedInputStream(new FileInputStream(new File(path)));
			bitmap = BitmapFactory.decodeStream(is);

		} catch (IOException e) {
		} catch (OutOfMemoryError e1) {
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}

		return bitmap;
	}

	public static Bitmap loadBitmapFromPath(String path) {
		// Accessory ids name asset files read through the application's assets; anything else is
		// treated as a filesystem path.
		if(AccessoryUtils.isAccessoryId(path)) {
			return LocalImageLoader.loadAssetBitmapStream(PopCollageApplication.getInstance(), path);
		}
		return LocalImageLoader.loadFileBitmap(path);
	}
}
