/*
 * Turns outgoing-call and phone-state broadcasts into CallMessage objects and starts
 * CallMonitorService with each one. Outgoing calls are always forwarded; phone-state changes first
 * pass isFiltered, which drops repeated broadcasts of a state for the number last seen ringing.
 * The filter state is static, so it is shared by every receiver instance for the life of the
 * process.
 */
package com.renrelix.fsdk.callmonitor.component;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.renrelix.fsdk.callmonitor.helper.Logger;
import com.renrelix.fsdk.callmonitor.model.CallMessage;

import java.util.ArrayList;

public class CallMonitorReceiver extends BroadcastReceiver {

	/**
	 * Number from the latest RINGING broadcast with a non-empty number; it is never cleared, so
	 * later IDLE or OFFHOOK broadcasts without a number are keyed by it.
	 */
	private static String lastFilteredNumber;

	private static final String TAG = CallMonitorService.TAG;
	/**
	 * Keys are number plus state, e.g. "5551234RINGING"; a key already in the list marks a
	 * duplicate broadcast.
	 */
	private static ArrayList<String> filterList = new ArrayList<String>();
	/**
	 * Set when a non-IDLE key repeats; while it is set, a first IDLE key is added to the list
	 * instead of clearing it, so it is the repeated IDLE that resets the filter.
	 */
	private static boolean isRepeat = false;

	@Override
	public void onReceive(Context context, Intent cirIntent) {
		Logger.debug(TAG, "onreceive intent action:" + cirIntent.getAction());
		if (Intent.ACTION_NEW_OUTGOING_CALL.equals(cirIntent.getAction())) {
			String sOutNumber = cirIntent
					.getStringExtra(Intent.EXTRA_PHONE_NUMBER);

			Logger.debug(TAG, "Intent.ACTION_NEW_OUTGOING_CALL " + sOutNumber);
			final CallMessage message = new CallMessage(
					CallMessage.STATE_OUTGOING, sOutNumber, true);
			CallMonitorService.launchService(context, cirIntent.getAction(),
					message);
		} else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED
				.equals(cirIntent.getAction())) {
			String phoneState = cirIntent
					.getStringExtra(TelephonyManager.EXTRA_STATE);
			String incomingNumber = cirIntent
					.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);

			Logger.debug(TAG,
					"Intent.ACTION_PHONE_STATE_CHANGED phoneState "
							+ phoneState + " incomingNumber " + incomingNumber);

			if (!isFiltered(incomingNumber, phoneState)) {
				CallMessage message = null;

				message = new CallMessage(phoneState,
						incomingNumber);
				CallMonitorService.launchService(context, cirIntent.getAction(),
						message);
			}
			
		}

	}

	/**
	 * Trace for number N: RINGING adds NRINGING and passes; RINGING again is listed, sets isRepeat
	 * and is filtered; IDLE is new with isRepeat set, so it is added and passes; IDLE again is
	 * listed, clears the list, resets isRepeat and is filtered. Without a repeat the first IDLE
	 * clears the list and passes. Before any number is seen, every broadcast passes.
	 */
	private boolean isFiltered(String sender, String phoneState) {
		boolean isFilter = true;
		if (!(TextUtils.isEmpty(sender)) &&
				TelephonyManager.EXTRA_STATE_RINGING.equals(phoneState)) {
			CallMonitorReceiver.lastFilteredNumber = sender;
		}

		if (!TextUtils.isEmpty(CallMonitorReceiver.lastFilteredNumber)) {
			String key = CallMonitorReceiver.lastFilteredNumber + phoneState;
			if (filterList.contains(key)) {
				if (TelephonyManager.EXTRA_STATE_IDLE.equals(phoneState)) {
					isRepeat = false;
					filterList.clear();
				} else {
					isRepeat = true;
				}

			} else {
				if (!isRepeat && TelephonyManager.EXTRA_STATE_IDLE
						.equals(phoneState)) {
					filterList.clear();
					isFilter = false;
				} else {
					filterList.add(key);
					isFilter = false;
				}

			}
		} else {
			isFilter = false;
		}

		Logger.verbose(TAG, " CallMonitorReceiver Filter"
				+ " sPhoneNumber " + CallMonitorReceiver.lastFilteredNumber
				+ " isFilter " + isFilter + " mIsRepeat " + isRepeat
				+ " mFilterList " + filterList.size() + " phoneState "
				+ phoneState);
		return isFilter;
	}

}
