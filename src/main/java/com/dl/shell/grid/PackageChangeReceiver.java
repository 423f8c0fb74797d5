/*
 * Treats a fresh install of the most recently clicked recommended package as a conversion. When
 * the added package matches the saved click and arrives within an hour of it, that package's round
 * is marked fully shown. A click report is then sent with the saved ids. Removals reach an empty
 * handler, and updates of an already installed app are skipped.
 */
package com.dl.shell.grid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dl.shell.grid.report.GridReport;
import com.dl.shell.scenerydispatcher.utils.Logger;

import java.net.URI;

/**
 * 安装卸载广播接收
 */
public class PackageChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent == null) {
            return;
        }

        String action = intent.getAction();
        if (TextUtils.equals(action, Intent.ACTION_PACKAGE_REMOVED)) {
            onPackageRemoved(context, intent);
        } else if (TextUtils.equals(action, Intent.ACTION_PACKAGE_ADDED)) {
            onPackageAdded(context, intent);
        }
    }

    public void onPackageRemoved(Context context, Intent intent) {
    }

    public void onPackageAdded(Context context, Intent intent) {

        // EXTRA_REPLACING is true for an update of an installed app, which is not a new install.
        boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
        if (replacing) {
            return;
        }
        String pkg = intent.getDataString();
        // The data string has the form package:com.a, and its scheme-specific part is the bare
        // package name com.a.
        URI uri = URI.create(pkg);
        pkg = uri.getSchemeSpecificPart();
        if (!TextUtils.isEmpty(pkg)) {
            String packageName = GridPrefs.getRecommendClickPkg(context);

            if (pkg.equals(packageName)) {
                long clickTime = GridPrefs.getRecommendClickTime(context);

                // A click at T followed by an install at T plus 59 minutes gives 3,540,000 ms,
                // under 3,600,000, so it counts; at 61 minutes it does not. A click time of 0
                // means no click was ever saved.
                if (clickTime > 0 && System.currentTimeMillis() - clickTime < 60 * 60 * 1000) {
                    // 如果 是在 点击一小时内安装 该sdk内的推荐包

                    long id = GridPrefs.getRecommendClickId(context);
                    String logId = GridPrefs.getRecommendClickLogId(context);
                    int sid = GridPrefs.getRecommendClickSid(context);

                    // 这一轮 就不再展示
                    int showCount = GridPrefs.getShowCount(context, sid, packageName);
                    // Copying the show count into the already-shown count exhausts this round, so
                    // the package stays out until a config parse zeroes the count.
                    GridPrefs.setAlreadyShowCount(context, sid, packageName, showCount);

                    int index = GridPrefs.getRecommendClickIndex(context);

                    // The saved big-image flag picks which of the two report calls records the
                    // install.
                    if (GridPrefs.hasBigImage(context)) {
                        GridReport.reportHiClick(context, packageName, sid, logId, id, index, false);
                    } else {
                        GridReport.reportThiFlow(context, packageName, sid, logId, id, index, false);
                    }
                    if (Logger.isLogEnabled()) {
                        Logger.d("SDKGrid", "GridReportHelper recommendPageClickId:" + id + " recommendPageClickLogid:" + logId + " recommendPageClickSid:" + sid + " recommendPageClickPkg:" + packageName + " recommendPageClickIndex:" + index);
                    }
                }
            }
        }
    }
}
