package com.duapps.ad.stats;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.duapps.ad.base.LogHelper;
import com.duapps.ad.download.activity.ActivityResumeTracker;

/**
 * Handles a click on an own-server ad: reports it, opens where the ad leads (its click URL, or
 * the market page of its package) and measures how long the user stays away.
 */
public class ToolClickHandler {

    private static final String TAG = ToolClickHandler.class.getSimpleName();
    private final Context mContext;

    public ToolClickHandler(Context context) {
        mContext = context.getApplicationContext();
    }

    public void handleClick(AdStatsData data) {
        AdStatsReporter.reportClick(mContext, data.sid, data.id);
        String target = data.clickUrl;
        if (TextUtils.isEmpty(target) && !TextUtils.isEmpty(data.pkgName)) {
            target = "market://details?id=" + data.pkgName;
        }
        if (TextUtils.isEmpty(target)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mContext.startActivity(intent);
            ActivityResumeTracker.getInstance(mContext).startMeasuring(String.valueOf(data.id), data.sid);
        } catch (ActivityNotFoundException e) {
            LogHelper.w(TAG, "nothing opens " + target);
        }
    }
}
