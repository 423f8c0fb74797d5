/*
 * Shows a call card as a dimmed activity whose layout and setup come from CallCardBase, and offers
 * static showCallCard variants that display cards as floating views through
 * CallCardFloatViewManager instead. onCreate sets dim, gravity and width before setting the card's
 * layout, then sets the static isShowing flag and currentInstance; onDestroy clears both and runs
 * any pending destroy task once.
 */
package com.renrelix.fsdk.callmonitor.component;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.WindowManager;

import com.renrelix.fsdk.callmonitor.card2.CallCardBase;
import com.renrelix.fsdk.callmonitor.helper.DeviceUtils;
import com.renrelix.fsdk.callmonitor.helper.Logger;

public class CallCardActivity extends Activity {

	public static final String TAG = CallCardActivity.class.getSimpleName();

	private static boolean isShowing = false;

	private CallCardBase callCardView;

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// setDimAmount is tried first; if it throws, the same 0.6 dim is written straight into the
		// window attributes.
		try {
			getWindow().setDimAmount(0.6f);
		} catch (Exception e) {
			e.printStackTrace();

			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.dimAmount = 0.6f; // dimAmount在0.0f和1.0f之间，0.0f完全不暗，1.0f全暗
			getWindow().setAttributes(lp);
		}

		WindowManager.LayoutParams params = getWindow().getAttributes();
		if (getIntent() != null) {
			// Card types 1, 2, 4, 6 and 7 are centred; any other type, a missing extra (read as 0)
			// or a missing intent is anchored bottom-centre.
			int cardType = getIntent().getIntExtra("type", 0);

			if (cardType == 1
					|| cardType == 4
					|| cardType == 2
					|| cardType == 7
					|| cardType == 6) {
				params.gravity = Gravity.CENTER;
			} else {
				params.gravity = Gravity.BOTTOM | Gravity.CENTER;
			}
		} else {
			params.gravity = Gravity.BOTTOM | Gravity.CENTER;
		}
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// Width is the screen width less DeviceUtils.dpToPx(5.0f), leaving a small margin beside
		// the card.
		params.width = DeviceUtils.getScreenWidth()
				- DeviceUtils.dpToPx(5.0f);
		getWindow().setAttributes(params);

		// setContentView with the card's layout id comes before init, so the layout is in place
		// when init runs.
		callCardView = CallCardBase.create(this);

		setContentView(callCardView.getLayoutId());
		callCardView.init();

		// Both fields are static, so they describe only the most recently created card activity
		// until onDestroy resets them.
		isShowing = true;
		currentInstance = this;
	}

	private static CallCardActivity currentInstance;

	@Override
	protected void onDestroy() {
		// After the base call the static state is cleared, and pendingDestroyTask, if set, runs
		// once and is nulled so it cannot run a second time.
		super.onDestroy();
		
		isShowing = false;

		Logger.verbose(TAG, " CallCardActivity onDestroy ");

		currentInstance = null;
		if (pendingDestroyTask != null) {
			pendingDestroyTask.run();
			pendingDestroyTask = null;
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		Logger.verbose(TAG, " CallCardActivity finish ");
	}
	private Runnable pendingDestroyTask;
	/**
	 * Finishes the activity when a close-system-dialogs broadcast carries the homekey reason;
	 * every other reason is ignored.
	 */
	private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
		String reasonKey = "reason";
		String homeKeyValue = "homekey";
		String recentAppsValue = "recentapps";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(reasonKey);

				if (TextUtils.equals(reason, homeKeyValue)) {
					finish();
				} else if (TextUtils.equals(reason, recentAppsValue)) {

				}
			}
		}
	};

	/**
	 * Each showCallCard overload maps its arguments onto showFloatView(type, number, name, label,
	 * missed); this one passes an empty name and label with missed false.
	 */
	public static void showCallCard(int type, String senderNumber) {
		CallCardFloatViewManager.getInstance().showFloatView(type,
				senderNumber, "", "", false);
	}

	/**
	 * location is accepted but not forwarded: number and title become the float view's number and
	 * label, and the name is empty.
	 */
	public static void showCallCard(int type, String location,
			String number, String title, boolean missed) {
		CallCardFloatViewManager.getInstance().showFloatView(type,
				number, "", title, missed);
	}

	/**
	 * Forwards the name with an empty label.
	 */
	public static void showCallCard(int type, String senderNumber,
			String name, boolean missed) {
		CallCardFloatViewManager.getInstance().showFloatView(type,
				senderNumber, name, "", missed);
	}

	/**
	 * Spam cards (types 2 and 7): the card names the caller by number; the label is its location
	 * line.
	 */
	public static void showSpamCallCard(int type, String label, String number,
			String name, boolean missed) {
		CallCardFloatViewManager.getInstance().showFloatView(type,
				number, name, label, missed);
	}

	/**
	 * Suspected-spam cards (types 8 and 9): the card names the caller by number and asks about
	 * that number; the server's name is its location line.
	 */
	public static void showNumberCallCard(int type, String number, String name,
			boolean missed) {
		CallCardFloatViewManager.getInstance().showFloatView(type,
				number, number, name, missed);
	}
}
