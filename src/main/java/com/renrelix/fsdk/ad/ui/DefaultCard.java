package com.renrelix.fsdk.ad.ui;

import android.view.View;
import android.widget.TextView;

import com.renrelix.fsdk.ResourceIds;
import com.renrelix.fsdk.callmonitor.helper.AdPrefs;
import com.renrelix.fsdk.callmonitor.query.NumberQueryApi;
import com.renrelix.fsdk.callmonitor.model.PhoneNumberInfo;

/**
 * Card for an answered call from a number nobody has tagged yet: the user tags it as spam, scam,
 * services or others. The tag goes to the number service and the number is remembered, so the
 * next call from it asks no more.
 */
public class DefaultCard extends BaseCard implements View.OnClickListener {
    private View rootView;
    private View spamView;
    private View scamView;
    private View servicesView;
    private View othersView;

    public DefaultCard(PhoneNumberInfo callInfo, String packageName, int pid, String adType, int infoType, boolean missed, long duration, long startTime, boolean callTracked) {
        super(callInfo, packageName, pid, adType, infoType, missed, duration, startTime, callTracked);
    }

    @Override
    protected void initViews() {
        if (contextRef != null) {
            rootView = View.inflate(contextRef.get(), ResourceIds.LayoutIds.renrelix_tag_layout, null);
            spamView = rootView.findViewById(ResourceIds.ViewIds.du_caller_tag_spam);
            scamView = rootView.findViewById(ResourceIds.ViewIds.du_caller_tag_scam);
            servicesView = rootView.findViewById(ResourceIds.ViewIds.du_caller_tag_services);
            othersView = rootView.findViewById(ResourceIds.ViewIds.du_caller_tag_others);
        }
    }

    @Override
    protected void bindData() {
        if (contextRef == null || callInfo == null) {
            return;
        }
        ((TextView) rootView.findViewById(ResourceIds.ViewIds.du_caller_tag_title)).setText(
                rootView.getResources().getString(ResourceIds.StringIds.du_caller_tag_title, callInfo.number));
        spamView.setOnClickListener(this);
        scamView.setOnClickListener(this);
        servicesView.setOnClickListener(this);
        othersView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Spam and scam are the server's spam types (14, 13); the other tags mark no spam.
        if (view == spamView) {
            NumberQueryApi.reportNumber(callInfo.number, callInfo.e164, "Spam", 14);
        } else if (view == scamView) {
            NumberQueryApi.reportNumber(callInfo.number, callInfo.e164, "Scam", 13);
        } else if (view == servicesView) {
            NumberQueryApi.reportNumber(callInfo.number, callInfo.e164, "Services", 0);
        } else {
            NumberQueryApi.reportNumber(callInfo.number, callInfo.e164, "Others", 0);
        }
        AdPrefs.getInstance().putBoolean(callInfo.number, true);
        if (listener != null) {
            listener.onCardClick();
        }
    }

    @Override
    protected View getView() {
        return rootView;
    }

    @Override
    protected void setBackground(int resId) {
        if (rootView != null) {
            rootView.setBackgroundResource(resId);
        }
    }
}
