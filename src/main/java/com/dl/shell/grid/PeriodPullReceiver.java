/*
 * Handles the periodic pull alarm by refreshing the grids three times: at once, 30 seconds later,
 * and 60 seconds after that, 90 seconds in all.
 */
package com.dl.shell.grid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.dl.shell.scenerydispatcher.utils.Logger;

public class PeriodPullReceiver extends BroadcastReceiver {

    /**
     * Created with the looper of the thread that constructs the receiver, so the delayed refreshes
     * run on that thread.
     */
    private Handler mHandler = new Handler();

	@Override
	public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        if (Logger.isLogEnabled()) {
            Logger.d("SDKGrid", "receive action: " + action);
        }

        // Only the alarm action built the same way as in GridLibrary, from the fixed prefix plus
        // this app's package name, starts a pull.
        if (TextUtils.equals(action, "pull_ad_action_" + context.getPackageName())) {
            // 周期性拉取广告
            pullDataDelayed(context);
        }
	}

    private void pullDataDelayed(final Context context) {
        if (Logger.isLogEnabled()) {
            Logger.d("SDKGrid", "pull data 1st, will pull 2nd after 30 sceonds");
        }
        GridLibrary.refreshGrids();
        // Each alarm starts its own chain of delayed posts; a later alarm does not cancel posts
        // still pending from an earlier one.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Logger.isLogEnabled()) {
                    Logger.d("SDKGrid", "pull data 2nd, will pull 3rd after 1 minutes");
                }
                GridLibrary.refreshGrids();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (Logger.isLogEnabled()) {
                            Logger.d("SDKGrid", "pull data 3rd");
                        }
                        GridLibrary.refreshGrids();
                    }
                }, 60000L);
            }
        }, 30000L);
    }
}
