/*
 * Unbound service that feeds call events into the MessagePool singleton, whose callback is a
 * CallStateHandler built for this service. Events arrive two ways: from a PhoneStateListener
 * registered in onCreate, and as CallMessage extras on start intents that CallMonitorReceiver
 * sends through launchService. Start intents carrying SHOW_CARD_ACTION also set showCardFlag.
 */
package com.renrelix.fsdk.callmonitor.component;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.renrelix.fsdk.callmonitor.callstate.CallStateHandler;
import com.renrelix.fsdk.callmonitor.helper.Logger;
import com.renrelix.fsdk.callmonitor.helper.MessagePool;
import com.renrelix.fsdk.callmonitor.model.CallMessage;

public class CallMonitorService extends Service {

	public static final String TAG = CallMonitorService.class.getSimpleName();
	public static final String CALL_MESSAGE_KEY = "call_message_key";
	public static final String SHOW_CARD_KEY = "SHOW_CARD_KEY";
	public static final String SHOW_CARD_ACTION="SHOW_CARD_ACTION";
	/**
	 * Written only in onStartCommand from SHOW_CARD_KEY, defaulting to false when the extra is
	 * absent; volatile so reads on other threads see the latest write.
	 */
	private volatile boolean showCardFlag = false;
	private MessagePool callDispatcher;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	/**
	 * Static copy of the application context, set in onCreate.
	 */
	private static Context appContext;
	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();
		// The callback is set before listenPhoneState because registering for LISTEN_CALL_STATE
		// delivers the current state immediately, and that message goes straight to the pool.
		callDispatcher = MessagePool.getInstance();
		callDispatcher.setCallback(new CallStateHandler(this));

		listenPhoneState();

	}
	private void listenPhoneState() {
		// Throwable is caught, so if listen fails (for example without phone-state permission) the
		// service only logs and still handles start intents.
		try {
			TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			telephonyManager.listen(new PhoneStateListener() {
				@Override
				public void onCallStateChanged(int state, String incomingNumber) {
					super.onCallStateChanged(state, incomingNumber);
					Logger.error(TAG, " onCallStateChanged incomingNumber "
							+ incomingNumber + " state " + state);
					// Messages from the listener use the int-state constructor with false, while
					// the receiver builds them from the broadcast's string state.
					CallMessage message = new CallMessage(state, incomingNumber,
							false);
					callDispatcher.post(message);
				}
			}, PhoneStateListener.LISTEN_CALL_STATE);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.verbose(TAG, " CallMonitorService onStartCommand " + intent);

		if (intent != null) {
			// A start intent may carry a message, a show-card flag, both, or neither (as with the
			// plain launchService(Context)).
			CallMessage message = intent.getParcelableExtra(CALL_MESSAGE_KEY);
			if (message != null) {
				Logger.verbose(TAG, " send Message CallMonitorReceiver ");
				callDispatcher.post(message);
			}
			if(SHOW_CARD_ACTION.equals(intent.getAction()))
			{
				showCardFlag=intent.getBooleanExtra(SHOW_CARD_KEY, false);
			}
		}

		// Returns the base result, which is START_STICKY for current target SDKs, so the service
		// may be restarted with a null intent; the null check above covers that.
		return super.onStartCommand(intent, flags, startId);
	}
	/**
	 * Carries no message; it only sets showCardFlag through SHOW_CARD_ACTION.
	 */
	public static void launchService(Context context,boolean isShowCard){
		Intent intent = new Intent(context, CallMonitorService.class);
		intent.setAction(SHOW_CARD_ACTION);
		intent.putExtra(SHOW_CARD_KEY,isShowCard);
		context.startService(intent);
	}
	/**
	 * The broadcast action is copied onto the intent; for the receiver's two actions this leaves
	 * showCardFlag unchanged.
	 */
	public static void launchService(Context context, String action,
			CallMessage message) {
		Intent intent = new Intent(context, CallMonitorService.class);
		intent.setAction(action);
		intent.putExtra(CallMonitorService.CALL_MESSAGE_KEY, message);
		context.startService(intent);
	}
	public static void launchService(Context context) {
		Logger.verbose(TAG, " CallMonitorService 开始启动>>>>>>>");
		context.startService(new Intent(context, CallMonitorService.class));
	}
}
