package com.zalratec.motionsticker.utils;

import android.content.Context;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.LruCache;
import android.widget.ImageView;

import com.zalratec.motionsticker.utils.image.cache.ThreadPools;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Watches the media store's images for the picker, and loads album cover thumbnails off the main
 * thread.
 */
public class MediaWatcher {

	public interface MediaListener {
		/** Called on a background thread when images were added, changed or removed. */
		void onMediaChanged();
	}

	private static MediaWatcher instance;

	private final Context context;
	private ContentObserver observer;

	/** Decoded thumbnails, up to 4 MB, by media id and modification date. */
	private final LruCache<String, Bitmap> thumbnails = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	/** The thumbnail each view waits for, so a recycled view never shows an older request. */
	private final Map<ImageView, String> pending = new WeakHashMap<ImageView, String>();

	private MediaWatcher(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized MediaWatcher getInstance(Context context) {
		if (instance == null) {
			instance = new MediaWatcher(context);
		}
		return instance;
	}

	/**
	 * Replaces any listener registered before.
	 */
	public void register(final MediaListener listener) {
		unregister();
		observer = new ContentObserver(null) {
			@Override
			public void onChange(boolean selfChange) {
				listener.onMediaChanged();
			}
		};
		context.getContentResolver().registerContentObserver(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
	}

	public void unregister() {
		if (observer != null) {
			context.getContentResolver().unregisterContentObserver(observer);
			observer = null;
		}
	}

	/**
	 * Shows the image at path, decoded to about width x height, in view. Call on the main
	 * thread; the view stays empty until the thumbnail is ready.
	 */
	public void loadThumbnail(final String path, int mediaId, long dateModified, final ImageView view,
			final int width, final int height) {
		final String key = mediaId + ":" + dateModified;
		pending.put(view, key);
		Bitmap cached = thumbnails.get(key);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		view.setImageDrawable(null);
		ThreadPools.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap;
				try {
					bitmap = BitmapUtils.decodeSampledBitmap(context, Uri.fromFile(new File(path)), width, height);
				} catch (FileNotFoundException e) {
					return;
				}
				if (bitmap == null) {
					return;
				}
				view.post(new Runnable() {
					@Override
					public void run() {
						thumbnails.put(key, bitmap);
						if (key.equals(pending.get(view))) {
							view.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}
}
