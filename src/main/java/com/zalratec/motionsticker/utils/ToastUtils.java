package com.zalratec.motionsticker.utils;

import android.widget.Toast;

import com.zalratec.motionsticker.PopCollageApplication;

/**
 * One application toast at a time: a new toast replaces the one still showing. Callers may be on
 * any thread, so showing and cancelling are posted to the main thread.
 */
public class ToastUtils {

	private static Toast toast;

	public static void show(int resId) {
		showShort(resId);
	}

	public static void showToast(int resId) {
		showShort(resId);
	}

	public static void showToast(String text) {
		show(text, Toast.LENGTH_SHORT);
	}

	public static void showShort(int resId) {
		show(PopCollageApplication.getInstance().getString(resId), Toast.LENGTH_SHORT);
	}

	public static void showLong(int resId) {
		show(PopCollageApplication.getInstance().getString(resId), Toast.LENGTH_LONG);
	}

	public static void cancelToast() {
		PopCollageApplication.post(new Runnable() {
			@Override
			public void run() {
				if (toast != null) {
					toast.cancel();
					toast = null;
				}
			}
		});
	}

	private static void show(final CharSequence text, final int duration) {
		PopCollageApplication.post(new Runnable() {
			@Override
			public void run() {
				if (toast != null) {
					toast.cancel();
				}
				toast = Toast.makeText(PopCollageApplication.getInstance(), text, duration);
				toast.show();
			}
		});
	}
}
