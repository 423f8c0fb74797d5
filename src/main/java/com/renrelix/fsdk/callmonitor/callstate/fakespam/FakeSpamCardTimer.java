package com.renrelix.fsdk.callmonitor.callstate.fakespam;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.renrelix.fsdk.adcache.AdConfig;
import com.renrelix.fsdk.callmonitor.component.FakeSpamCardJobReceiver;
import com.renrelix.fsdk.callmonitor.component.FakeSpamCardTimerJob;
import com.renrelix.fsdk.callmonitor.component.FakeSpamDialogActivity;
import com.renrelix.fsdk.callmonitor.helper.ContactHelper;
import com.renrelix.fsdk.callmonitor.helper.Logger;
import com.renrelix.fsdk.callmonitor.helper.TelephonyUtils;

/**
 * The fake-spam prompt's timer: once a day FakeSpamCardTimerJob (below API 21 an alarm to
 * FakeSpamCardJobReceiver) runs handleFakeSpamCard.
 */
public class FakeSpamCardTimer {
    public static final int JOB_ID = 0x5a4d;
    public static final String ACTION = "com.renrelix.job.spamcard";
    // The prompt's promotion slot in the host's FrequencyPolicy.
    public static final int SLOT = 8;

    public static void init() {
        Context context = AdConfig.appContext;
        if (Build.VERSION.SDK_INT >= 21) {
            scheduleJob(context);
        } else {
            Intent intent = new Intent(context, FakeSpamCardJobReceiver.class).setAction(ACTION);
            PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
                    AlarmManager.INTERVAL_DAY, pi);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static void scheduleJob(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        scheduler.schedule(new JobInfo.Builder(JOB_ID, new ComponentName(context, FakeSpamCardTimerJob.class))
                .setPeriodic(AlarmManager.INTERVAL_DAY)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .build());
    }

    /**
     * Opens the prompt when no call is going on and the promotion may show (the host's policy allows
     * its slot, a network is up, the caller-ID app is absent).
     */
    public static void handleFakeSpamCard() {
        boolean idle = TelephonyUtils.getTelephonyManager().getCallState() == TelephonyManager.CALL_STATE_IDLE;
        Logger.verbose("fakespamcard", " handleFakeSpamCard idle " + idle);
        if (idle && ContactHelper.canShowPromotion(SLOT)) {
            Intent intent = new Intent(AdConfig.appContext, FakeSpamDialogActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AdConfig.appContext.startActivity(intent);
        }
    }
}
