package com.zalratec.motionsticker.utils;

import android.app.Activity;

/**
 * The loading dialog under the names its screens use: the editors, picker and stores show it
 * when they start loading and dismiss it when the result arrives.
 */
public class EditorHelper extends LoadingDialog {

	public void showLoading(Activity activity) {
		show(activity);
	}

	/** The collage editor starts loading when it is given its activity. */
	public void setActivity(Activity activity) {
		show(activity);
	}

	/** The picker starts scanning the media store when it is created. */
	public void init(Activity activity) {
		show(activity);
	}

	public void hideLoading() {
		dismiss();
	}

	public void dismissLoading() {
		dismiss();
	}

	/** Called when the collage editor's pictures have loaded, or failed to. */
	public void clearState() {
		dismiss();
	}

	/** Called when the picker's grid has been filled or the media store changed. */
	public void refresh() {
		dismiss();
	}
}
