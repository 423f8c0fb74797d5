/*
 * Turns every screen-on and screen-off broadcast into a NET_FREQUEN scene trigger. The broadcast
 * action is passed under "extra_action" so the scene can tell which transition happened. start
 * registers this singleton for both actions on the SDK context, and stop unregisters at most once,
 * guarded by receiverRegistered.
 */
package com.duapps.scene;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.duapps.utils.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

public class SceneScreenSwitch extends BroadcastReceiver{
	private static final boolean DEBUG = Logger.isLogEnabled();
	private static SceneScreenSwitch instance;
	private AtomicBoolean receiverRegistered = new AtomicBoolean(false);
	private Context mContext;

	/**
	 * The context is read once here, so an SDK init that runs after the first getInstance is never
	 * seen.
	 */
	private SceneScreenSwitch() {
		// SceneSdk.init must run before the first getInstance, or the context is null.
		mContext = SceneSdk.getContext();
	}

	public static SceneScreenSwitch getInstance() {
		if (instance == null) {
			synchronized (SceneScreenSwitch.class) {
				if (instance == null) {
					instance = new SceneScreenSwitch();
				}
			}
		}
		return instance;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Bundle extras = new Bundle();
		extras.putString("extra_action", action);
		// A fresh Bundle is built on each broadcast, so scenes never share extras between events.
		SceneManager.getInstance().triggerScene(SceneType.NET_FREQUEN, extras);
	}

	public void start(){
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		mContext.registerReceiver(this, filter);
		receiverRegistered.set(true);
	}

	public synchronized void stop() {
		// getAndSet makes repeated stop calls unregister only once, and skips the call entirely if
		// start never registered.
		if (receiverRegistered.getAndSet(false)) {
			mContext.unregisterReceiver(this);
		}
	}
}
