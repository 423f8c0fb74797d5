/*
 * Shows a single-layout card for a call, branching on whether the caller has a non-empty name. A
 * known contact shows the name, and its tip and button text depend on callTracked (call again or
 * call back); the button dials. An unknown caller shows the number with an add-contact button that
 * inserts callInfo as a contact. Every button click reports a banner or native stat chosen by
 * adType and then notifies the listener.
 */
package com.renrelix.fsdk.ad.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renrelix.fsdk.ResourceIds;
import com.renrelix.fsdk.callmonitor.helper.ContactHelper;
import com.renrelix.fsdk.callmonitor.helper.StatsReporter;
import com.renrelix.fsdk.callmonitor.helper.TelephonyUtils;
import com.renrelix.fsdk.callmonitor.helper.TimeFormatter;
import com.renrelix.fsdk.callmonitor.model.PhoneNumberInfo;

public class OnlyNumberCard extends BaseCard {

    private TextView timeView;
    private View mView;
    private TextView nameView;
    private TextView tipView;
    private TextView numberView;
    private Button actionButton;

    public OnlyNumberCard(PhoneNumberInfo callInfo, String packageName, int pid, String adType, int infoType, boolean missed, long duration, long startTime, boolean callTracked) {
        super(callInfo, packageName, pid, adType, infoType, missed, duration, startTime, callTracked);
    }

    public OnlyNumberCard(Activity context) {
        super(context);
    }

    @Override
    protected void initViews() {
        // With no context reference every view stays null; bindData also returns early in that
        // case.
        if(contextRef != null) {
            mView = View.inflate(contextRef.get(), ResourceIds.LayoutIds.renrelix_onlynumcard_layout, null);
            timeView = (TextView) mView.findViewById(ResourceIds.ViewIds.du_caller_time);
            nameView = (TextView) mView.findViewById(ResourceIds.ViewIds.du_caller_name);
            tipView = (TextView) mView.findViewById(ResourceIds.ViewIds.du_caller_tip);
            numberView = (TextView) mView.findViewById(ResourceIds.ViewIds.du_caller_number);
            actionButton = (Button) mView.findViewById(ResourceIds.ViewIds.du_caller_btn);
        }
    }

    @Override
    protected void bindData() {
        if(contextRef == null || callInfo == null) {
            return;
        }
        // Example: name "Ann" with callTracked true shows the cont_out tip and the call_again
        // label; a tap with adType "A" reports banner_callagain and dials.
        if(callInfo.name != null && !TextUtils.isEmpty(callInfo.name)) {
            nameView.setText(callInfo.name);
            if(callTracked) {
                tipView.setText(ResourceIds.StringIds.du_caller_cont_out_tip);
                actionButton.setText(ResourceIds.StringIds.du_caller_call_again);
            } else {
                tipView.setText(ResourceIds.StringIds.du_caller_cont_in_tip);
                actionButton.setText(ResourceIds.StringIds.du_caller_call_back);
            }

            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if("A".equals(adType)) {
                        if(callTracked) {
                            StatsReporter.getInstance().reportByType(infoType, "banner_callagain");
                        } else {
                            StatsReporter.getInstance().reportByType(infoType, "banner_call");
                        }
                    } else {
                        if(callTracked) {
                            StatsReporter.getInstance().reportByType(infoType, "native_callagain");
                        } else {
                            StatsReporter.getInstance().reportByType(infoType, "native_call");
                        }
                    }

                    TelephonyUtils.callNumber(callInfo.number);
                    if(listener != null) {
                        listener.onCardClick();
                    }
                }
            });

        } else {
            // Without a name, the number fills both the name line and the number line.
            nameView.setText(callInfo.number);
            tipView.setText(ResourceIds.StringIds.du_caller_nocont_tip);
            actionButton.setText(ResourceIds.StringIds.du_caller_add_contact);

            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if("A".equals(adType)) {
                        StatsReporter.getInstance().reportByType(infoType, "ban_add");
                    } else {
                        StatsReporter.getInstance().reportByType(infoType, "nat_add");
                    }

                    ContactHelper.insertContact(callInfo);
                    if(listener != null) {
                        listener.onCardClick();
                    }
                }
            });
        }

        // Zero or negative startTime means no known time, and the text is cleared.
        if(startTime > 0) {
            timeView.setText(TimeFormatter.formatCallTime(startTime));
        } else {
            timeView.setText("");
        }


        numberView.setText(callInfo.number);
    }

    @Override
    protected View getView() {
        return mView;
    }

    /**
     * Empty body: the card keeps whatever background its layout defines, whatever the argument.
     */
    @Override
    protected void setBackground(int color) {

    }

}
