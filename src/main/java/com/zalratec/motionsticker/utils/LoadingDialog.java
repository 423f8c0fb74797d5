package com.zalratec.motionsticker.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A spinner dialog that the user cannot cancel, shown while a picture loads or saves.
 */
public class LoadingDialog {

	private ProgressDialog dialog;

	/**
	 * context must be an Activity.
	 */
	public void show(Context context) {
		dialog = ProgressDialog.show(context, null, null, true, false);
	}

	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
