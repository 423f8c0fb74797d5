/*
 * Shows a spam card whose layout depends on missed. A missed call gets the identify layout, which
 * lists tag, time, location and carrier on a red band. Otherwise the received layout offers spam,
 * not-spam and close buttons, with this card as their click listener. A spam verdict is stored in
 * AdPrefs with the number as key, so a later tap for the same number only shows a toast. Each view
 * field belongs to one layout, and bindData and onClick touch only the fields of the layout that
 * was chosen.
 */
package com.renrelix.fsdk.ad.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrelix.fsdk.ResourceIds;
import com.renrelix.fsdk.adcache.AdConfig;
import com.renrelix.fsdk.callmonitor.helper.AdPrefs;
import com.renrelix.fsdk.callmonitor.helper.StatsReporter;
import com.renrelix.fsdk.callmonitor.helper.TimeFormatter;
import com.renrelix.fsdk.callmonitor.model.PhoneNumberInfo;
import com.renrelix.fsdk.callmonitor.query.NumberQueryApi;

public class SpamCard extends BaseCard implements View.OnClickListener

{
    private View rootView;
    private TextView infoTextView;
    private TextView numberTextView;
    private Button spamButton;
    private Button notSpamButton;
    private ImageView closeButton;

    private TextView spamTextView;
    private TextView locTextView;
    private TextView timeTextView;
    private TextView serverTextView;
    private LinearLayout spamLocLayout;

    public SpamCard(PhoneNumberInfo callInfo, String packageName, int pid, String adType, int infoType, boolean missed, long duration, long startTime, boolean callTracked) {
        super(callInfo, packageName, pid, adType, infoType, missed, duration, startTime, callTracked);
    }

    public SpamCard(Activity context) {
        super(context);
    }

    @Override
    protected void initViews() {
        if (contextRef != null) {
            // missed is fixed at construction and decides the layout here, the binding branch and
            // the background in setBackground.
            if (missed) {
                rootView = View.inflate(contextRef.get(), ResourceIds.LayoutIds.renrelix_identify_layout, null);

                infoTextView = (TextView) rootView.findViewById(ResourceIds.ViewIds.du_caller_spam_info);
                numberTextView = (TextView) rootView.findViewById(ResourceIds.ViewIds.du_caller_spam_number);

                spamTextView = (TextView) rootView.findViewById(ResourceIds.ViewIds.du_caller_spam_spam);
                timeTextView = (TextView) rootView.findViewById(ResourceIds.ViewIds.du_caller_spam_time);
                locTextView = (TextView) rootView.findViewById(ResourceIds.ViewIds.du_caller_spam_loc);
                serverTextView = (TextView) rootView.findViewById(ResourceIds.ViewIds.du_caller_spam_server);
                spamLocLayout = (LinearLayout) rootView.findViewById(ResourceIds.ViewIds.du_caller_call_spam_loc_ll);
                // Only the missed layout has this band, colored red.
                spamLocLayout.setBackgroundResource(ResourceIds.ColorIds.red_below_color);
            } else {
                rootView = View.inflate(contextRef.get(), ResourceIds.LayoutIds.renrelix_identify_received_layout, null);

                infoTextView = (TextView) rootView.findViewById(ResourceIds.ViewIds.du_caller_spam_info);
                numberTextView = (TextView) rootView.findViewById(ResourceIds.ViewIds.du_caller_spam_number);
                spamButton = (Button) rootView.findViewById(ResourceIds.ViewIds.du_caller_btn_spam);
                notSpamButton = (Button) rootView.findViewById(ResourceIds.ViewIds.du_caller_btn_notspam);

                closeButton = (ImageView) rootView.findViewById(ResourceIds.ViewIds.du_caller_call_info_close);
            }
            // The same per-missed drawable is applied again by setBackground, which ignores its
            // argument, so the host cannot change this card's background.
            if (missed) {
                rootView.setBackgroundResource(ResourceIds.DrawableIds.renrelix_spam_ad_bg);
            } else {
                rootView.setBackgroundResource(ResourceIds.DrawableIds.du_caller_blue_header_bg);
            }
        }


    }

    @Override
    protected void bindData() {
        if (contextRef == null || callInfo == null) {
            return;
        }
        if (missed) {
            infoTextView.setText(ResourceIds.StringIds.du_caller_call_spam);
            numberTextView.setText(callInfo.number);
            if (!TextUtils.isEmpty(callInfo.tag)) {
                spamTextView.setText(callInfo.tag);
            } else {
                // With no tag, the spam label is hidden instead of shown empty.
                spamTextView.setVisibility(View.GONE);
            }
            if (startTime > 0) {
                timeTextView.setText(TimeFormatter.formatCallTime(startTime));
            } else {
                // Unlike the other cards, an unknown time (zero or less) hides the time view
                // instead of clearing it.
                timeTextView.setVisibility(View.GONE);
            }
            locTextView.setText(callInfo.location);

            serverTextView.setText(callInfo.carrier);
        } else {
            numberTextView.setText(callInfo.number);

            // These buttons exist only in the received layout; all three are handled by onClick
            // below.
            spamButton.setOnClickListener(this);
            notSpamButton.setOnClickListener(this);
            closeButton.setOnClickListener(this);
        }
    }

    @Override
    protected View getView() {
        return rootView;
    }

    @Override
    protected void setBackground(int color) {
        if (rootView != null) {
            if (missed) {
                rootView.setBackgroundResource(ResourceIds.DrawableIds.renrelix_spam_ad_bg);
            } else {
                rootView.setBackgroundResource(ResourceIds.DrawableIds.du_caller_blue_header_bg);
            }


        }
    }


    @Override
    public void onClick(View view) {
        // Close only notifies the host; it stores nothing and reports no stat.
        if (view == closeButton) {
            if (listener != null)
                listener.onCardClick();
        } else {
            AdPrefs adPrefs = AdPrefs.getInstance();
            // The flag becomes true after the first spam or not-spam answer for this exact number
            // string. Example: after Spam is tapped for a number, a later card for it shows only
            // the report_second toast on either button.
            if (adPrefs.getBoolean(callInfo.number, false)) {
                // Uses the application context from AdConfig for this toast, not contextRef.
                Toast.makeText(AdConfig.appContext, ResourceIds.StringIds.du_caller_report_second, Toast.LENGTH_LONG).show();
            } else if (view == spamButton) {
                Toast.makeText(contextRef.get(), ResourceIds.StringIds.du_caller_thanks, Toast.LENGTH_LONG).show();
                // Only a spam verdict is sent to the number query service, with both number forms;
                // not-spam only records stats and the flag.
                NumberQueryApi.reportNumber(callInfo.number, callInfo.e164, "Spam", 14);
                if ("A".equals(adType)) {
                    StatsReporter.getInstance().report("spamcard2", "banner_spam");
                } else {
                    StatsReporter.getInstance().report("spamcard2", "native_spam");
                }
                // Written after the report, so each number is reported at most once from this
                // card.
                adPrefs.putBoolean(callInfo.number, true);
            } else if (view == notSpamButton) {
                Toast.makeText(contextRef.get(), ResourceIds.StringIds.du_caller_thanks, Toast.LENGTH_LONG).show();
                if ("A".equals(adType)) {
                    StatsReporter.getInstance().report("spamcard2", "banner_not");
                } else {
                    StatsReporter.getInstance().report("spamcard2", "native_not");
                }
                // Not-spam sets the same flag, so it also blocks a later spam report for this
                // number.
                adPrefs.putBoolean(callInfo.number, true);
            }
        }
    }

}
