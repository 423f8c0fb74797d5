package com.renrelix.fsdk.callmonitor.component;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.renrelix.fsdk.callmonitor.callstate.fakespam.FakeSpamCardTimer;
import com.renrelix.fsdk.callmonitor.helper.Logger;

/**
 * 用于处理FakeSpam定时器的广播接收器
 */
public class FakeSpamCardJobReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only the "com.renrelix.job.spamcard" action is handled. The work runs on an AsyncTask so
		// it stays off the main thread, and exceptions are only logged.
		if (intent != null && "com.renrelix.job.spamcard".equals(intent.getAction())) {

			Logger.verbose("fakespamcard", " FakeSpamCardJobReceiver onReceive ");

			new AsyncTask<Void,Void,Void>() {
				protected Void doInBackground(Void... params) {
					try {
						FakeSpamCardTimer.handleFakeSpamCard();
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}
			}.execute();
		}
	}
}
