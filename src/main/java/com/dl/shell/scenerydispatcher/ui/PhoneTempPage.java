/*
 * Shows the phone-temperature entry page by overriding the BaseEntryPage methods that supply the
 * icon, the HTML content and button text, the button background, the click handling and the show
 * report. The content text includes a temperature read from the page's intent. A button click may
 * launch a configured or default action and report the click under the "PhoneTempEntry" tag. Every
 * click ends by finishing the host activity.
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

public class PhoneTempPage extends BaseEntryPage{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected int getIconResId() {
        return SceneryResources.DrawableIds.shell_scenery_dl_phonetemp_icon;
    }

    @Override
    protected Spanned getContentText() {
        // The temperature comes from the intent held by the base page; when the extra is absent
        // the value 40 is used, so the text shows 40.
        int temp = mIntent.getIntExtra("scenery_extra_phonetemperature", 40);
        // getString(int, Object...) formats the temperature into the resource string, and
        // Html.fromHtml then turns its markup into styled text.
        return Html.fromHtml(getString(SceneryResources.StringIds.shell_dlsdk_battery_phonetemp_content,temp));
    }

    @Override
    protected Spanned getButtonText() {
        return Html.fromHtml(getString(SceneryResources.StringIds.shell_dlsdk_battery_phonetemp_button));
    }

    @Override
    protected int getButtonBgResId() {
        return SceneryResources.DrawableIds.shell_scenery_batterysharpdec_button_bg;
    }

    @Override
    protected void bindButtonClick() {
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context v_context = getActivity();
                // With a launch entry, only a non-empty action leads to a launch and a click
                // report; an entry with an empty action does nothing but close the page.
                if (null != launchEntry) {
                    if (!TextUtils.isEmpty(launchEntry.action)) {
                        // The literal "usedefault" routes to the default launch with the page tag
                        // and "a" instead of treating the value as an action to start.
                        if ("usedefault".equals(launchEntry.action)) {
                            NetworkUtils.launchDefault(v_context, packageName, "PhoneTempEntry", "a");
                        } else {
                            NetworkUtils.launchAction(v_context, launchEntry.action);
                        }
                        reportClick(v_context,packageName,"PhoneTempEntry");
                    } 
                } else {
                    // Without a launch entry, a launch happens only when this page's packageName
                    // equals the cooler package name from resources; for any other package the
                    // click just closes the page.
                    String pkg_cooler = v_context.getString(SceneryResources.StringIds.shell_dlsdk_pkgname_cooler);
                    if (TextUtils.equals(pkg_cooler,packageName)) {
                        NetworkUtils.launchDefault(v_context, packageName, "PhoneTempEntry", "a");
                        reportClick(v_context,packageName,"PhoneTempEntry");
                    }
                }
                // Reached on every branch, so the activity closes whether or not anything was
                // launched or reported.
                getActivity().finish();
            }
        });
    }
    
    @Override
    protected void reportShow() {
        // Show events use the same "PhoneTempEntry" tag as the click reports, so shows and clicks
        // for this page share one key.
        ReportSender.reportEntryShow(getActivity(), packageName, "PhoneTempEntry");
    }
}
