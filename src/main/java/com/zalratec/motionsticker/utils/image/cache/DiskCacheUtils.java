package com.zalratec.motionsticker.utils.image.cache;

import android.content.Context;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DiskCacheUtils {

	/**
	 * The MD5 of key as 32 lower-case hex digits, a valid DiskLruCache key for any string.
	 */
	public static String hashKeyForDisk(String key) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The folder uniqueName in the app's external cache, or in its internal cache when external
	 * storage is not mounted. The folder is not created.
	 */
	public static File getDiskCacheDir(Context context, String uniqueName) {
		File cacheDir = context.getExternalCacheDir();
		return new File(cacheDir != null ? cacheDir : context.getCacheDir(), uniqueName);
	}
}
