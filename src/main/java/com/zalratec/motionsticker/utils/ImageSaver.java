/*
 * Loads the image named by the hosting activity's intent on a background thread behind a loading
 * dialog, and writes bitmaps to disk on an AsyncTask. Loading runs loadFromIntent,
 * getImageUriFromIntent and startAsyncLoad; finishLoading closes the dialog and passes a result
 * code and bitmap to the ResultListener. Saving runs startSave, SaveTask and saveBitmap, which
 * picks an unused timestamped name; the SaveCallback gets the code, the new Uri and the caller's
 * param on the main thread.
 */
package com.zalratec.motionsticker.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;

import cn.garrilix.lib.ImageFileSaver;

import com.duapps.filterlib.exception.OtherException;
import com.duapps.filterlib.exception.SDCardFullException;
import com.zalratec.motionsticker.decoration.ImageLoadThread;
import com.zalratec.motionsticker.template.PlayCamResources;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Extends LocalImageLoader for background loading and adds one-at-a-time background saving of bitmaps
 * to the PlayCam picture directory.
 */
public class ImageSaver extends LocalImageLoader {

	public interface ResultListener {
		void onResult(int ret, Bitmap newBitmap);
	}

	public interface SaveCallback {
		void onSaved(int ret, Uri newTmpUri, Object param);
	}

    private LoadingDialog loadingDialog = null;
	private Context mContext;

	private ImageLoadThread loadThread = null;

	public ImageSaver() {}
	public void setContext(Context context){
		mContext = context;
	}

	public ImageSaver(int picSize, int tempSize){
		this.picSize = picSize;
		this.tempSize = tempSize;
	}
	private int picSize;
	private int tempSize;

	/**
	 * Returns false and starts nothing while the previous SaveTask is RUNNING; a finished or
	 * never-started task is replaced. The callback field is assigned on every call.
	 */
	public boolean startSave(Context context, Bitmap bitmap, Object param, SaveCallback callback) {
		this.callback = callback;

		if (saveTask == null
				|| saveTask.getStatus() != AsyncTask.Status.RUNNING) {
			saveTask = new SaveTask();
			saveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context, bitmap, param);
			return true;
		}

		return false;
	}

	/**
	 * Tries EXTRA_STREAM, then an "ImageUri" extra, then the intent data, keeping the first
	 * non-null; any exception is swallowed and returns what was found so far, possibly null.
	 */
	public static Uri getImageUriFromIntent(Intent intent) {
		Uri ret = null;
		try {
			ret = intent.getParcelableExtra(Intent.EXTRA_STREAM);
			if(ret == null){
				ret = intent.getParcelableExtra("ImageUri");
			}
			if (ret == null) {
				ret = intent.getData();
			}
		} catch (Exception e) {
		}
		return ret;
	}

	private void loadImageFromUri(Handler handler, Uri uri) {
		if (uri != null) {
			// The dialog is shown after the load thread starts; finishLoading dismisses it when
			// the result arrives.
			startAsyncLoad(mContext, uri, picSize, tempSize, handler, false);
			loadingDialog = new LoadingDialog();
			loadingDialog.show(mContext);
		} else {
			// -3 signals that the intent carried no image Uri; the listener gets a null bitmap.
			finishLoading(-3, null);
		}
	}

	public void loadFromIntent(Handler handler) {
		// Casts mContext to Activity to read its launch intent, so setContext must have been given
		// an Activity.
		loadImageFromUri(handler, getImageUriFromIntent(((Activity) mContext).getIntent()));
	}

	public void finishLoading(int ret, Bitmap newBitmap) {
		// Dismiss errors are ignored so the listener is still notified.
		try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
		} catch (Exception e) {
		}
		if (listener != null) {
			listener.onResult(ret, newBitmap);
		}
	}

	private ResultListener listener;
	private SaveCallback callback;
	private SaveTask saveTask;

	public void setListener(ResultListener listener) {
		this.listener = listener;
	}

	private class SaveTask extends AsyncTask<Object, Integer, Integer> {

		@Override
		protected Integer doInBackground(Object... params) {
			return saveInBackground(params);
		}

		@Override
		protected void onPostExecute(Integer ret) {
			onSaveResult(ret);
		}

		/**
		 * params are (Context, Bitmap, param) as passed by startSave. Codes: 0 success, -1
		 * OtherException or any other exception, -7 SDCardFullException, -8 IOException. A second
		 * param that is not a Bitmap still yields 0 with a null Uri.
		 */
		protected Integer saveInBackground(Object... params) {
			int resultCode;

			Context context = (Context) params[0];
			extra = params[2];
			try {
				Object obj = params[1];
				if (obj instanceof Bitmap) {
					Bitmap tmpbmp = (Bitmap) obj;

					mUri = saveBitmap(context, tmpbmp);
				}
				resultCode = 0;
			} catch (OtherException oe) {
				oe.printStackTrace();
				resultCode = -1;
			} catch (SDCardFullException sdfe) {
				sdfe.printStackTrace();
				resultCode = -7;
			} catch (IOException ioe) {
				ioe.printStackTrace();
				resultCode = -8;
			} catch (Exception e) {
				e.printStackTrace();
				resultCode = -1;
			}
			return resultCode;
		}

		protected void onSaveResult(Integer ret) {
			if (callback != null) {
				callback.onSaved(ret, mUri, extra);
				// Cleared after one delivery, so a stored callback fires at most once.
				callback = null;
			}
		}

		private Uri mUri;
		private Object extra;
	}


	public static Uri saveBitmap(Context context, Bitmap newBitmap)
			throws OtherException, SDCardFullException, IOException {
		String tmpImageName = ImageSaver.buildTimestampName();
		String saveFileName = tmpImageName;
		int seqId = 1;
		// Probes name_1, name_2 and so on until no .jpg of that name exists in the picture
		// directory; if PlayCam_<timestamp>_1.jpg is present the new file becomes _2.
		while (ImageSaver.existsWithExtension(PlayCamResources.getPlayCamPictureDir(),
				tmpImageName + "_" + String.valueOf(seqId), 0)) {
			++seqId;
		}
		saveFileName = tmpImageName + "_"
				+ String.valueOf(seqId);
		Uri newImageUri = ImageFileSaver.saveBitmap(context, newBitmap, PlayCamResources.getPlayCamPictureDir(),
				saveFileName, 100);
		return newImageUri;
	}

	public static boolean existsWithExtension(String directory,
			String saveFileName, int ext) {
		String str = "";
		// directory is joined to the name with no separator, so it must end with one; ext 1 checks
		// .png and ext 0 checks .jpg.
		if (ext == 1) {
			str = directory + saveFileName + ".png";
		} else if (ext == 0) {
			str = directory + saveFileName + ".jpg";
		}
		return new File(str).exists();
	}

	/**
	 * One-second resolution with a fixed US locale, so digits stay ASCII; two saves in the same
	 * second share the base name and differ only by the sequence suffix.
	 */
	public static String buildTimestampName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
		return "PlayCam_" + sdf.format(date);
	}
}
