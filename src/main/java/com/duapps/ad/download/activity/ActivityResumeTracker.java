/*
 * Measures how long it takes until an activity of the app resumes after an activity has stopped,
 * counting from a chosen start. startMeasuring records the start time with the sid and position,
 * and the lifecycle callbacks note when any activity stops. The first resume after that reports
 * the elapsed time and ends the measurement. register must be called for the callbacks to run.
 */
package com.duapps.ad.download.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.duapps.ad.base.LogHelper;
import com.duapps.ad.stats.StatsReportHelper;

public class ActivityResumeTracker {

    private static final String TAG = ActivityResumeTracker.class.getSimpleName();
    private static ActivityResumeTracker instance;
    private Context mContext;

    private ActivityResumeTracker(Context context) {
        mContext = context;
    }

    public static ActivityResumeTracker getInstance(Context ctx) {
        if (instance == null) {
            synchronized (ActivityResumeTracker.class) {
                if (instance == null) {
                    instance = new ActivityResumeTracker(ctx.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public void register() {
        // getInstance stores the application context, which is normally an Application; the
        // lifecycle callbacks need API level 14, so older versions track nothing.
        if (mContext instanceof Application) {
            Application application = (Application) mContext;
            if (Build.VERSION.SDK_INT >= 14) {
                application.registerActivityLifecycleCallbacks(mLifecycleCallbacks);
            }
        }
    }

    /**
     * Starting again overwrites any measurement in progress with the new sid, position and start
     * time.
     */
    public synchronized void startMeasuring(String sid, int position) {
        mPosition = position;
        this.mSid = sid;
        mMeasuring = true;
        mStartTime = System.currentTimeMillis();
    }

    private long mStartTime;
    private boolean mStopped;
    private boolean mMeasuring;
    private String mSid;
    private int mPosition;
    /**
     * activity生命周期监听器
     */
    private Application.ActivityLifecycleCallbacks mLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            LogHelper.d(TAG, "onActivityResumed" + activity.getClass().getSimpleName());
            // A resume reports only after some activity has stopped. Example: measuring starts at
            // 10000 ms, an activity stops, then one resumes at 13500 ms, so 3500 ms is reported
            // and measuring ends.
            if (mMeasuring && mStopped) {
                long currentTime = System.currentTimeMillis();
                final long dr = currentTime - mStartTime;
                LogHelper.d(TAG, "has resumed:" + dr);
                mMeasuring = false;
                StatsReportHelper.reportResumeTime(mContext, dr, mSid, mPosition);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            LogHelper.d(TAG, "onActivityStopped" + activity.getClass().getSimpleName());
            if (!mStopped) {
                mStopped = true;
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };
}
