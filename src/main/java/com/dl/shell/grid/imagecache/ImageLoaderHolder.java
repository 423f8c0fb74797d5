/*
 * Sets up the Universal Image Loader singleton once, with a 10 MB disk cache under the app's own
 * cache directory. It also supplies display options that decode as RGB_565 and skip the memory
 * cache. getInstance must run before the loader is used, because it performs the init.
 * getDisplayOptions can be called earlier and builds the same options itself.
 */
package com.dl.shell.grid.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;

/**
 * 图片缓存。
 */

public class ImageLoaderHolder {
	private static boolean initialized = false;
	private static DisplayImageOptions displayOptions;

	private ImageLoaderHolder() {
	}

	private static void initImageLoader(Context ctx) {

		File cacheDir = StorageUtils.getOwnCacheDirectory(ctx, "gridsdk/imagecache/");
		//initialize imagecache
		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(ctx)
			.diskCacheSize(10 * 1024 * 1024); // 10 Mb
		try {
			builder.diskCache(new LruDiskCache(cacheDir, new HashCodeFileNameGenerator(), 10 * 1024 * 1024));
		} catch (IOException e) {
			// default disk cache is used with the size set above
		}
		ImageLoaderConfiguration config = builder.build();

		ImageLoader.getInstance().init(config);

		//show options
		BitmapFactory.Options decodeOption = new BitmapFactory.Options();
		// RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888, halving decoded bitmap
		// size; with memory caching off, images are read back from the disk cache each time.
		displayOptions = new DisplayImageOptions.Builder()
			.bitmapConfig(Bitmap.Config.RGB_565).decodingOptions(decodeOption)
			.cacheInMemory(false).cacheOnDisk(true)
			.build();
	}

	public static ImageLoader getInstance(Context ctx) {
		// The check repeated under the class lock means only one thread runs initImageLoader even
		// if several call at once; the Context from that first call configures the loader.
		if (!initialized) {
			synchronized (ImageLoaderHolder.class) {
				if (!initialized) {
					initImageLoader(ctx);
					initialized = true;
				}
			}
		}
		return ImageLoader.getInstance();
	}

	public static DisplayImageOptions getDisplayOptions() {
		// If called before getInstance, this builds options matching those in initImageLoader,
		// which later overwrites them with the same settings.
		if (displayOptions == null) {
			displayOptions = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.decodingOptions(new BitmapFactory.Options())
				.cacheInMemory(false).cacheOnDisk(true)
				.build();
		}
		return displayOptions;
	}
}
