/*
 * Singleton that shows a caller card as a floating window view built on BaseFloatView, using the
 * application context taken from AdConfig. Showing and dismissing are both posted to the main
 * thread; a new show first force-dismisses any card still held and binds the new one from the
 * dismiss callback, so only one card view is kept in floatView. A static home-key receiver is
 * registered on each show, and onViewRemoved clears the view, the card and that registration.
 * Back, menu, home and recent-apps presses all lead to a forced dismiss.
 */
package com.renrelix.fsdk.callmonitor.component;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.renrelix.fsdk.ResourceIds;
import com.renrelix.fsdk.adcache.AdConfig;
import com.renrelix.fsdk.callmonitor.card.CallerCard;
import com.renrelix.fsdk.callmonitor.helper.BaseFloatView;
import com.renrelix.fsdk.callmonitor.helper.DeviceUtils;
import com.renrelix.fsdk.callmonitor.helper.Logger;

/**
 * 挂机卡显示管理器
 */
public class CallCardFloatViewManager extends BaseFloatView {
	/**
	 * Created eagerly; the nested receiver reaches it through this field to dismiss the card.
	 */
	private static CallCardFloatViewManager instance = new CallCardFloatViewManager();
	private Context mContext;
	private View floatView;
	/**
	 * Handler on the main looper, so calls made from any thread touch views only on the UI thread.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	public static CallCardFloatViewManager getInstance() {
		return instance;
	}

	private CallerCard callUI;

	public void showFloatView(final int type, final String number,
			final String name, final String label, final boolean missed) {
		try {
			// mContext is set before posting so the inflation in getFloatView and the receiver
			// registration inside the runnable use the application context.
			this.mContext = AdConfig.appContext;
			mainHandler.post(new Runnable() {
				public void run() {
					// A held floatView means a card is still up; the new card is bound only in the
					// dismiss callback, after the old one has been dismissed.
					if (floatView != null) {
						Logger.verbose(TAG, " showFloatView mFloatView != null !!!");

						// 无论如何都需要关掉，因为这里是新弹出一个挂机卡，forceDismiss此处为true
						dismissWithCallback(true, new Runnable() {
							public void run() {
								bindFloatView(type, number, name, label, missed);
							}
						});
					} else {
						bindFloatView(type, number, name, label, missed);
					}
					// Runs on every show; registerHomeKeyReceiver reuses the single static
					// receiver instance.
					HomeKeyEventReceiver.registerHomeKeyReceiver(mContext);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void dismiss(final boolean forceDismiss) {
		try {
			mainHandler.post(new Runnable() {
				public void run() {
					CallCardFloatViewManager.super.dismiss(forceDismiss);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void bindFloatView(int type, String number, String name,
			String label, boolean missed) {
		// callUI must exist before getFloatView, which inflates callUI's layout id whenever no
		// view is held.
		callUI = CallerCard.create(this, type);

		floatView = getFloatView();
		// bind takes its arguments in the order view, missed, number, label, name, which differs
		// from showFloatView's order.
		callUI.bind(floatView, missed, number, label, name);

		// The view is made focusable, also in touch mode, so it can receive key events for the
		// listener below.
		floatView.setFocusable(true);
		floatView.setFocusableInTouchMode(true);
		floatView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				Logger.verbose(TAG, " onKey keyCode " + keyCode);
				// Back on its first press (repeat count 0, not auto-repeat) or menu forces a
				// dismiss; the listener returns false in every case, so the event is not consumed.
				if (((keyCode == KeyEvent.KEYCODE_BACK) && (event
						.getRepeatCount() == 0))
						|| (KeyEvent.KEYCODE_MENU == keyCode)) {
					try {
						dismiss(true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return false;
			}
		});
		showView();
	}

	@Override
	protected View getFloatView() {
		// Inflates lazily from callUI's layout with 5 dp padding on left, right and bottom but
		// none on top, and a background colour from resources; a held view is returned unchanged.
		if (floatView == null) {
			Logger.verbose(TAG, " getFloatView mRenreLixCallUI "
					+ callUI);
			floatView = LayoutInflater.from(mContext).inflate(
					callUI.getLayoutId(), null);
			floatView.setPadding(DeviceUtils.dpToPx(5.0f), 0,
					DeviceUtils.dpToPx(5.0f), DeviceUtils.dpToPx(5.0f));
			floatView.setBackgroundColor(mContext.getResources().getColor(ResourceIds.ColorIds.color_00000030));
		}

		return floatView;
	}

	@Override
	protected void onViewRemoved() {
		// Clearing floatView lets the next getFloatView inflate afresh, and the unregister pairs
		// with the registration made in showFloatView.
		floatView = null;
		callUI = null;
		HomeKeyEventReceiver.unregisterHomeKeyReceiver(mContext);
	}

	@Override
	protected int[] getPosition() {
		return null;
	}

	/**
	 * To register and receive home key press event.
	 */
	public static class HomeKeyEventReceiver extends BroadcastReceiver {
		/**
		 * One shared receiver, created on the first register and nulled after a successful
		 * unregister, so the next register creates a new one.
		 */
		private static HomeKeyEventReceiver instance;
		private String reasonExtraKey = "reason";
		private String homeKeyReason = "homekey";
		private String recentAppsReason = "recentapps";

		public static void registerHomeKeyReceiver(Context context) {
			if (instance == null) {
				instance = new HomeKeyEventReceiver();
			}

			try {
				// Exceptions from registration are only logged.
				context.registerReceiver(instance, new IntentFilter(
						Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
				Logger.verbose(TAG, " registerReceiver home key");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public static void unregisterHomeKeyReceiver(Context context) {
			if (instance != null) {
				try {
					// instance is cleared only when unregistering succeeds; if it throws, the
					// field keeps the old receiver.
					context.unregisterReceiver(instance);
					instance = null;
					Logger.verbose(TAG, " unRegisterReceiver home key");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Logger.verbose(TAG, "HomeKeyEventReceiver action " + action);
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(reasonExtraKey);

				// Home and recent-apps reasons both force-dismiss the card; any other reason is
				// ignored.
				if (TextUtils.equals(reason, homeKeyReason)) { // press Home key
					Logger.verbose(TAG, " HomeKeyEventReceiver home press");
					CallCardFloatViewManager.instance.dismiss(true);
				} else if (TextUtils.equals(reason, recentAppsReason)) { // press Recent Apps key
					CallCardFloatViewManager.instance.dismiss(true);
				}
			}
		}
	}
}
