package com.duapps.scene;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.duapps.resultcard.ui.ResultPageHelper;
import com.duapps.scene.appinfo.ProcessQuery;
import com.duapps.stats.SceneReport;

/**
 * SceneSdk's receiver: screen off and package changes refresh the running apps (a package that
 * comes or goes can turn scenes on or off), and the SDK's own actions switch the owner, copy the
 * owner's records and rebuild the scenes when the new-user protection ends.
 */
public class EventReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        SceneManager manager = SceneManager.getInstance();
        if (Intent.ACTION_PACKAGE_ADDED.equals(action) || Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            String pkg = intent.getData().getSchemeSpecificPart();
            if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                reportGuideInstall(context, pkg);
            }
            ProcessQuery.refresh(context);
            manager.onConfigChanged();
        } else if (Intent.ACTION_SCREEN_OFF.equals(action) || Intent.ACTION_PACKAGE_RESTARTED.equals(action)) {
            ProcessQuery.refresh(context);
        } else if ("duscene.action.reset".equals(action)) {
            manager.switchOwner(intent.getStringExtra("owner"));
        } else if ("duscene.action.sync".equals(action)) {
            String owner = SceneGate.getSceneOwner(context);
            if (!TextUtils.equals(owner, context.getPackageName())) {
                manager.syncFromOwner(owner);
            }
        } else if ("com.duscene.action.nupt".equals(action)) {
            manager.onConfigChanged();
        }
    }

    /**
     * An app that a result page sent the user to install: reported once, with the click's records.
     */
    private void reportGuideInstall(Context context, String pkg) {
        if (ResultPageHelper.getClickTimestamp(context, pkg) != 0) {
            SceneReport.reportGuideInstall(pkg, ResultPageHelper.getClickGuideSid(context, pkg),
                    ResultPageHelper.getClickSource(context, pkg), ResultPageHelper.getClickEntry(context, pkg));
            ResultPageHelper.saveClickTimestamp(context, pkg, 0);
        }
    }
}
