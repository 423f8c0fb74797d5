/*
 * Shows the uninstall entry page by overriding the BaseEntryPage methods that supply its icon,
 * HTML content and button text, button background, click handling and show report. The content
 * string takes no format arguments. The click handler follows the same launch-or-close decision as
 * the other entry pages and reports under "UninstallEntry". Without a launch entry, it launches
 * only when the page's package is the cleaner package. Every click finishes the host activity.
 */
package com.dl.shell.scenerydispatcher.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dl.shell.scenerydispatcher.SceneryResources;
import com.dl.shell.scenerydispatcher.report.ReportSender;
import com.dl.shell.scenerydispatcher.utils.NetworkUtils;

/**
 * 卸载管控引导页
 */
public class UninstallPage extends BaseEntryPage {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected int getIconResId() {
        return SceneryResources.DrawableIds.shell_scenery_dl_uninstall_icon;
    }

    @Override
    protected Spanned getContentText() {
        // Html.fromHtml parses any markup in the resource string into styled text; no values are
        // formatted in.
        return Html.fromHtml(getString(SceneryResources.StringIds.shell_dlsdk_battery_uninstall_content));
    }

    @Override
    protected Spanned getButtonText() {
        return Html.fromHtml(getString(SceneryResources.StringIds.shell_dlsdk_battery_uninstall_button));
    }

    @Override
    protected int getButtonBgResId() {
        return SceneryResources.DrawableIds.shell_scenery_uninstall_button_bg;
    }

    @Override
    protected void bindButtonClick() {
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context v_context = getActivity();
                // A non-null entry with an empty action skips both the launch and the click
                // report, leaving only the finish below.
                if (null != launchEntry) {
                    if (!TextUtils.isEmpty(launchEntry.action)) {
                        // The sentinel "usedefault" selects the default launch for packageName;
                        // any other non-empty value is passed on as an action.
                        if ("usedefault".equals(launchEntry.action)) {
                            NetworkUtils.launchDefault(v_context, packageName, "UninstallEntry", "a");
                        } else {
                            NetworkUtils.launchAction(v_context, launchEntry.action);
                        }
                        reportClick(v_context,packageName,"UninstallEntry");
                    } 
                } else {
                    // With no launch entry, only a page whose packageName matches the cleaner
                    // package name resource launches anything; other packages fall straight
                    // through to finish.
                    String pkg_cleaner = v_context.getString(SceneryResources.StringIds.shell_dlsdk_pkgname_cleaner);
                    if (TextUtils.equals(pkg_cleaner,packageName)) {
                        NetworkUtils.launchDefault(v_context, packageName, "UninstallEntry", "a");
                        reportClick(v_context,packageName,"UninstallEntry");
                    }
                }

                // Runs after every branch, so each click closes the activity.
                getActivity().finish();
            }
        });
    }
    
    @Override
    protected void reportShow() {
        ReportSender.reportEntryShow(getActivity(), packageName, "UninstallEntry");
    }
    
}
