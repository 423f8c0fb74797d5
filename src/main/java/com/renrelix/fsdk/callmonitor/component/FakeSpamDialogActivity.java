/*
 * Shows an AlertDialog whose title and message are chosen by the mode from a FrequencyPolicy
 * proxy, and reports dialog events to a CardCallback proxy, both fetched from ReceiverRegistry.
 * Each button dismisses the dialog, notifies the callback (onRefresh for cancel, onDialogDismissed
 * for ok) and finishes the activity, while cancelling the dialog finishes with no callback. The
 * static currentInstance points at the live activity between onCreate and onDestroy.
 */
package com.renrelix.fsdk.callmonitor.component;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.renrelix.fsdk.ResourceIds;
import com.renrelix.fsdk.adcache.CardCallback;
import com.renrelix.fsdk.adcache.FrequencyPolicy;
import com.renrelix.fsdk.callmonitor.proxy.ReceiverRegistry;

public class FakeSpamDialogActivity extends Activity {

	public static FakeSpamDialogActivity currentInstance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(ResourceIds.LayoutIds.renrelix_fakespam_card_layout2);
		currentInstance = this;
		try {
			// savedInstanceState is null only on first creation. Any failure building the dialog
			// is caught and logged, leaving only the layout on screen.
			showFakeSpamDialog(savedInstanceState == null);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	AlertDialog dialog;

	@Override
	protected void onDestroy() {
		super.onDestroy();

		currentInstance = null;
		// A dialog left showing when its activity is destroyed leaks its window, so it is
		// dismissed here.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}

	}

	private void showFakeSpamDialog(boolean firstShow) {
		String title = getString(ResourceIds.StringIds.du_caller_fake_card_title_d);
		String content = getString(ResourceIds.StringIds.du_caller_fake_card_content_d);
		// policy stays 0 when a proxy call throws, giving the d texts; a mode outside 0 to 3
		// matches no case and keeps the d texts set above.
		int policy = 0;
		try {
			// onDialogShown is reported once, not again when the activity is recreated, and before
			// the mode is read. If it throws, the mode is never read.
			if (firstShow) {
				ReceiverRegistry.getInstance().getProxy(CardCallback.class).onDialogShown();
			}
			FrequencyPolicy frequencyPolicy = ReceiverRegistry.getInstance().getProxy(
					FrequencyPolicy.class);

			policy = frequencyPolicy.getMode();
		} catch (Exception e) {
			e.printStackTrace();
		}
		switch (policy) {

		case 0:
			title = getString(ResourceIds.StringIds.du_caller_fake_card_title_d);
			content = getString(ResourceIds.StringIds.du_caller_fake_card_content_d);
			break;
		case 1:
			title = getString(ResourceIds.StringIds.du_caller_fake_card_title_c);
			content = getString(ResourceIds.StringIds.du_caller_fake_card_content_c);
			break;
		case 2:
			title = getString(ResourceIds.StringIds.du_caller_fake_card_title_b);
			content = getString(ResourceIds.StringIds.du_caller_fake_card_content_b);
			break;
		case 3:
			title = getString(ResourceIds.StringIds.du_caller_fake_card_title_a);
			content = getString(ResourceIds.StringIds.du_caller_fake_card_content_a);
			break;
		}

		dialog = new AlertDialog.Builder(this).setTitle(title).setMessage(content)
				.setNegativeButton(ResourceIds.StringIds.du_caller_fake_card_cancel,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								try {
									ReceiverRegistry.getInstance()
											.getProxy(CardCallback.class).onRefresh();
								} catch (Exception e) {
									e.printStackTrace();
								}
								finish();
							}
						})

				.setPositiveButton(ResourceIds.StringIds.du_caller_fake_card_ok, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						try {
							ReceiverRegistry.getInstance()
									.getProxy(CardCallback.class)
									.onDialogDismissed();
						} catch (Exception e) {
							e.printStackTrace();
						}
						finish();
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {

			// Back or an outside touch lands here: the dialog closes and the activity finishes
			// without calling either callback method.
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				finish();
			}
		}).show();
	}
}
