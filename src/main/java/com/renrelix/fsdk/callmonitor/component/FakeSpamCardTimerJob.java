/*
 * Job service that runs FakeSpamCardTimer.handleFakeSpamCard on a background AsyncTask when the
 * job starts, only logging any exception it throws.
 */
package com.renrelix.fsdk.callmonitor.component;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.AsyncTask;
import android.os.Build;

import com.renrelix.fsdk.callmonitor.callstate.fakespam.FakeSpamCardTimer;
import com.renrelix.fsdk.callmonitor.helper.Logger;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class FakeSpamCardTimerJob extends JobService {

	@Override
	public boolean onStartJob(JobParameters params) {
		Logger.verbose("fakespamcard", " FakeSpamCardTimerJob onStartJob ");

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
		// Returning false reports the job as done at once, so jobFinished is never called while
		// the task still runs; onStopJob's false asks for no retry.
		return false;

	}

	@Override
	public boolean onStopJob(JobParameters params) {
		return false;
	}
}
