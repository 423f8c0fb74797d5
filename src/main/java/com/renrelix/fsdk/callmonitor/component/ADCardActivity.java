/*
 * Hosts an ad card as a bottom-anchored, screen-width activity window whose view comes from
 * AdCardBuilder, and also offers static showCard entry points that hand ad cards to
 * ADCardFloatViewFactory as floating views instead. The activity records in dismissReason how it
 * was closed and passes that code to the builder's destroy in onDestroy. Two receivers registered
 * in onCreate stay live until onDestroy: one finishes the activity on a home-key
 * close-system-dialogs broadcast, the other asks the builder to add its ad view once the user
 * unlocks the device.
 */
package com.renrelix.fsdk.callmonitor.component;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.renrelix.fsdk.adcache.AdConfig;
import com.renrelix.fsdk.ad.ui.ADCardFloatViewFactory;
import com.renrelix.fsdk.ad.ui.AdCardBuilder;
import com.renrelix.fsdk.callmonitor.helper.CallTimer;
import com.renrelix.fsdk.callmonitor.helper.DeviceUtils;
import com.renrelix.fsdk.callmonitor.helper.Logger;
import com.renrelix.fsdk.callmonitor.helper.StatsReporter;
import com.renrelix.fsdk.callmonitor.model.PhoneNumberInfo;

/**
 * 广告卡片显示
 */
public class ADCardActivity extends Activity {

	/**
	 * Code handed to adCardView.destroy in onDestroy; stays 0 unless onBackPressed sets 2 or the
	 * home-key receiver sets 3 just before finishing.
	 */
	public int dismissReason;

	AdCardBuilder adCardView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();

		WindowManager.LayoutParams params = getWindow().getAttributes();
		if (intent != null) {
			params.gravity = Gravity.BOTTOM | Gravity.CENTER;
		} else {
			params.gravity = Gravity.BOTTOM | Gravity.CENTER;
		}
		// Height wraps the card while width is the full screen width, so the card sits as a strip
		// along the bottom edge.
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.width = DeviceUtils.getScreenWidth();
		getWindow().setAttributes(params);

		adCardView = new AdCardBuilder();

		// createCard can return null; the activity then finishes at once instead of showing an
		// empty window, but onCreate still goes on to register both receivers, which keeps the
		// unconditional unregister calls in onDestroy matched.
		View contentView = adCardView.createCard(this);
		if (contentView != null) {

			Logger.error("SDK", "Render view");
			setContentView(contentView);
		} else {
			Logger.error("SDK", " view is null to finish this activity ");
			finish();
		}

		// The filter uses the same action string as Intent.ACTION_CLOSE_SYSTEM_DIALOGS, which is
		// what the receiver's own action check compares against.
		registerReceiver(homeKeyReceiver,
				new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS"));

		// Screen on and off only log; USER_PRESENT, sent when the device is unlocked, makes the
		// builder add its ad view.
		IntentFilter screenfliter = new IntentFilter();
		screenfliter.addAction(Intent.ACTION_SCREEN_ON);
		screenfliter.addAction(Intent.ACTION_SCREEN_OFF);
		screenfliter.addAction(Intent.ACTION_USER_PRESENT);
		registerReceiver(screenStateReceiver, screenfliter);
	}

	@Override
	public void onBackPressed() {
		dismissReason = 2;
		finish();
	}
	@Override
	protected void onDestroy() {
		// The builder is destroyed first with the recorded reason, then both receivers are
		// unregistered. The receiver null checks always pass, since the fields are set when the
		// instance is built and never cleared.
		if (adCardView != null) {
			adCardView.destroy(dismissReason);
		}
		if (homeKeyReceiver != null) {
			unregisterReceiver(homeKeyReceiver);
		}
		if (screenStateReceiver != null) {
			unregisterReceiver(screenStateReceiver);
		}
		super.onDestroy();
	}

	/**
	 * Acts only when the reason extra is homekey, recording 3 and finishing; a recentapps reason
	 * leaves the card on screen.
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
					dismissReason = 3;
					finish();
				} else if (TextUtils.equals(reason, recentAppsValue)) {

				}
			}
		}
	};
	private BroadcastReceiver screenStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
				Logger.error("adSDK", "Screen ON");
			} else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
				Logger.error("adSDK", "onScreenOff");
			} else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
				Logger.error("adSDK", "onUserPresent");
				if (adCardView != null) {
					adCardView.addAdView();
				}
			}
		}
	};
	/**
	 * Does not start this activity. It reports a stat (startactivity_ca when adFlag is 0 or less,
	 * otherwise startactivity_ad), returns without showing anything if AdConfig has no app
	 * context, and otherwise shows a floating card with CallTimer's duration and call id. The stat
	 * is reported even when the early return is taken; numberInfo must be non-null.
	 */
	public static void showCard(PhoneNumberInfo numberInfo, int pid,
			int scene, String adType, String adSpaceId, boolean missed,
			boolean callTracked) {
		if (numberInfo.adFlag <= 0) {
			StatsReporter.getInstance().report("startactivity_ca", "");
		} else {
			StatsReporter.getInstance().report("startactivity_ad", "");
		}
		if (AdConfig.appContext == null) {
			return;
		}
		long duration = CallTimer.getInstance().getDuration();
		// For the num_oc and num_os ad spaces the factory always receives 0 as the duration
		// instead of the CallTimer value.
		if ("num_oc".equals(adSpaceId)
				|| "num_os".equals(adSpaceId)) {
			duration = 0;
		}
		ADCardFloatViewFactory.getInstance().showFloatView(numberInfo,
				adSpaceId, pid, adType, scene, missed,
				duration, CallTimer.getInstance().getCallId(), callTracked);
	}

	/**
	 * Same as the full overload, with callTracked false.
	 */
	public static void showCard(PhoneNumberInfo numberInfo, int pid,
			int scene, String adType, String adSpaceId, boolean missed) {
		showCard(numberInfo, pid, scene, adType, adSpaceId, missed,
				false);
	}
}
