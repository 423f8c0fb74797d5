/*
 * Shows a missed-call card in one of two layouts. initViews picks the remind layout when the call
 * has neither name nor tag, or when CallMessage.isRemindMode() is true; otherwise it picks the
 * call-info layout. Views found in only one layout stay null in the other: callTypeView exists
 * only in the remind layout, and tipView and tagView only in the info layout. bindData null-checks
 * exactly those. The call button reports a stat chosen by adType, dials the number, then notifies
 * the listener.
 */
package com.renrelix.fsdk.ad.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renrelix.fsdk.ResourceIds;
import com.renrelix.fsdk.callmonitor.helper.StatsReporter;
import com.renrelix.fsdk.callmonitor.helper.TelephonyUtils;
import com.renrelix.fsdk.callmonitor.helper.TimeFormatter;
import com.renrelix.fsdk.callmonitor.model.CallMessage;
import com.renrelix.fsdk.callmonitor.model.PhoneNumberInfo;

public class MissedCallInfoCard extends BaseCard {
    private View rootView;
    private TextView tipView;
    private TextView numberView;
    private TextView tagView;
    private TextView locView;
    private TextView timeView;
    private TextView serverView;

    private TextView nameView;
    private TextView callTypeView;

    private Button actionButton;

    public MissedCallInfoCard(PhoneNumberInfo callInfo, String packageName, int pid, String adType, int infoType, boolean missed, long duration, long startTime, boolean callTracked) {
        super(callInfo, packageName, pid, adType, infoType, missed, duration, startTime, callTracked);
    }

    public MissedCallInfoCard(Activity context) {
        super(context);
    }

    @Override
    protected void initViews() {
        if (contextRef != null) {
            // Example: name empty, tag "Delivery" and remind mode off picks the info layout with
            // the tag shown; name and tag both empty picks the remind layout, where the title
            // falls back to the number.
            if ((TextUtils.isEmpty(callInfo.name) && TextUtils.isEmpty(callInfo.tag)) || CallMessage.isRemindMode()) {
                rootView = View.inflate(contextRef.get(), ResourceIds.LayoutIds.renrelix_remind_layout, null);
                callTypeView = (TextView) rootView.findViewById(ResourceIds.ViewIds.du_caller_remind_call_type);
                nameView = (TextView) rootView.findViewById(ResourceIds.ViewIds.du_caller_remind_name);
                numberView = (TextView) rootView.findViewById(ResourceIds.ViewIds.du_caller_remind_number);
                timeView = (TextView) rootView.findViewById(ResourceIds.ViewIds.du_caller_remind_time);
                locView = (TextView) rootView.findViewById(ResourceIds.ViewIds.du_caller_remind_loc);
                serverView = (TextView) rootView.findViewById(ResourceIds.ViewIds.du_caller_remind_server);
                actionButton = (Button) rootView.findViewById(ResourceIds.ViewIds.du_caller_phone_call);
            } else {
                rootView = View.inflate(contextRef.get(), ResourceIds.LayoutIds.renrelix_call_info_layout, null);
                nameView = (TextView) rootView.findViewById(ResourceIds.ViewIds.du_caller_call_title);
                tipView = (TextView) rootView.findViewById(ResourceIds.ViewIds.du_caller_call_info);
                numberView = (TextView) rootView.findViewById(ResourceIds.ViewIds.du_caller_call_info_number);
                timeView = (TextView) rootView.findViewById(ResourceIds.ViewIds.du_caller_call_info_time);
                tagView = (TextView) rootView.findViewById(ResourceIds.ViewIds.du_caller_call_tag);
                locView = (TextView) rootView.findViewById(ResourceIds.ViewIds.du_caller_call_loc);
                serverView = (TextView) rootView.findViewById(ResourceIds.ViewIds.du_caller_call_info_server);
                actionButton = (Button) rootView.findViewById(ResourceIds.ViewIds.du_caller_call_info_act);
            }
        }
    }

    @Override
    protected void bindData() {
        // Must run after initViews. numberView, timeView, locView and serverView are used
        // unchecked because both layouts assign them.
        if (contextRef == null || callInfo == null) {
            return;
        }
        if (callTypeView != null) {
            callTypeView.setText(ResourceIds.StringIds.du_caller_call_miss);
        }
        numberView.setText(callInfo.number);
        if (nameView != null) {
            if (TextUtils.isEmpty(callInfo.name)) {
                // With no name, the title shows the number, so the number appears in both nameView
                // and numberView.
                nameView.setText(callInfo.number);
            } else {
                nameView.setText(callInfo.name);
            }

        }
        // A startTime of zero or less is treated as unknown, and the time text is cleared while
        // the view stays in place.
        if (startTime > 0) {
            timeView.setText(TimeFormatter.formatCallTime(startTime));
        } else {
            timeView.setText("");
        }
        if (tagView != null) {
            if (!TextUtils.isEmpty(callInfo.tag)) {
                tagView.setText(callInfo.tag);
            } else {
                // An empty tag hides the tag view in the info layout; in the remind layout tagView
                // is null and this block is skipped.
                tagView.setVisibility(View.GONE);
            }
        }

        locView.setText(callInfo.location);

        serverView.setText(callInfo.carrier);

        if (actionButton != null) {
            actionButton.setText(ResourceIds.StringIds.du_caller_call);
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only adType "A" counts as banner, and any other value, including null,
                    // reports native_call; calling equals on the literal avoids a null
                    // dereference.
                    if ("A".equals(adType)) {
                        StatsReporter.getInstance().reportByType(infoType, "banner_call");
                    } else {
                        StatsReporter.getInstance().reportByType(infoType, "native_call");
                    }

                    // The number is dialed before the host is told of the click.
                    TelephonyUtils.callNumber(callInfo.number);
                    if (listener != null) {
                        listener.onCardClick();
                    }
                }
            });
        }
        // Only the info layout has a tip view.
        if (tipView != null) {
            tipView.setText(ResourceIds.StringIds.du_caller_identity_tips);
        }
    }

    @Override
    protected View getView() {
        return rootView;
    }

    @Override
    protected void setBackground(int color) {
        if (rootView != null) {
            rootView.setBackgroundResource(color);
        }
    }


}
