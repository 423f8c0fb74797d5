/*
 * Runs the CPU-cooler and background-memory scene checks every 90 seconds for as long as
 * SceneManager reports pending scenes. start registers this singleton receiver for a
 * package-specific action and posts a delayed broadcast of that action through SceneManager. Each
 * time the broadcast arrives, the next one is scheduled before the two scenes are triggered, so
 * the loop ends by itself once hasPendingScenes returns false. stop unregisters only if start
 * registered. realtimeTaskAction is static and is set in init, so getInstance must run before
 * start or onReceive can use it.
 */
package com.duapps.scene;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.duapps.utils.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 周期性检查任务
 */
public class ScenePeriodTask extends BroadcastReceiver {
	private static final boolean DEBUG = Logger.isLogEnabled();
	/**
	 * Stays null until the first getInstance; after that it is the package name followed by
	 * ".duscene.action.realtimetask", which keeps the action distinct per host app.
	 */
	public static String realtimeTaskAction;
	private static ScenePeriodTask instance;
	private Context mContext;
	/**
	 * Lets stop skip unregisterReceiver when start never ran, because Android throws
	 * IllegalArgumentException when an unregistered receiver is unregistered.
	 */
	private AtomicBoolean receiverRegistered = new AtomicBoolean(false);

	private ScenePeriodTask() {
	}

	/**
	 * SceneSdk.init must have run first, because this task's init calls getApplicationContext on
	 * SceneSdk.getContext().
	 */
	public static ScenePeriodTask getInstance() {
		if (instance == null) {
			synchronized (ScenePeriodTask.class) {
				// The second check inside the lock stops two threads that both passed the first
				// check from each creating and initializing an instance.
				if (instance == null) {
					instance = new ScenePeriodTask();
					instance.init(SceneSdk.getContext());
				}
			}
		}
		return instance;
	}

	private void init(Context context) {
		// Keeps the application context so the registration and later broadcasts do not hold on to
		// a short-lived caller context.
		mContext = context.getApplicationContext();
		realtimeTaskAction = context.getPackageName() + ".duscene.action.realtimetask";
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Logger.d("DuScene", "onReceive action : " + action);
		if (realtimeTaskAction.equals(action)) {
			onRealtimeTrigger();
		}
	}

	public synchronized void start() {
		//实时触发
		IntentFilter filter = new IntentFilter();
		filter.addAction(realtimeTaskAction);
		// Registering before scheduling means the receiver is already listening when the first
		// broadcast goes out 90 seconds later.
		mContext.registerReceiver(this, filter);
		scheduleCheck(realtimeTaskAction);
		receiverRegistered.set(true);
	}

	public synchronized void stop() {
		// getAndSet clears the flag and reads it in one step, so repeated stop calls unregister at
		// most once.
		if (receiverRegistered.getAndSet(false)) {
			mContext.unregisterReceiver(this);
		}
	}

	/**
	 * 周期性设置场景检测任务
	 *
	 * @param action {@link #realtimeTaskAction}
	 */
	private void scheduleCheck(final String action) {
		// This is how the loop ends: with no pending scenes no new broadcast is posted, and checks
		// resume only when start runs again.
		if (!SceneManager.getInstance().hasPendingScenes()) {
			if (DEBUG) {
				Logger.d("DuScene", "场景化检测已经停止，无需再安排检查任务 " + action);
			}
			return;
		}
		if (DEBUG) {
			Logger.d("DuScene", "场景化实时触发检测机制，开始计划");
		}
		final Intent realtimeIntent = new Intent();
		if (realtimeTaskAction.equals(action)) {
		}
		realtimeIntent.setAction(action);
		// The delay is 90 * 1000 = 90,000 ms, and the Runnable sends the intent built above from
		// the stored application context.
		SceneManager.getInstance().postTaskDelayed(
				new Runnable() {
					@Override
					public void run() {
						mContext.sendBroadcast(realtimeIntent);
					}
				},
				90 * 1000L);
	}

	private void onRealtimeTrigger() {
		if (DEBUG) {
			Logger.d("DuScene", "场景化实时触发类型,检查开始");
		}
		// Rescheduling before triggering keeps the 90-second chain alive even if a triggerScene
		// call throws.
		scheduleCheck(realtimeTaskAction);
		SceneManager.getInstance().triggerScene(SceneType.CPU_COOLER, new Bundle());
		SceneManager.getInstance().triggerScene(SceneType.BG_MEM_OVERLOAD, new Bundle());
	}

}
