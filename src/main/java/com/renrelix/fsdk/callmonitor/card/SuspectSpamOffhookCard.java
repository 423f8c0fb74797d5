/*
 * Builds the yes/no feedback card that create() returns for type 9. initViews shows the number,
 * wires the no view to dismiss the card and send negative feedback, reports onSwipeLeft, and
 * starts a sendFeedback call for the number on a background thread. The yes view receives
 * CallerCard's action handler, which for type 9 sends positive feedback and reports onSwipeRight.
 */
package com.renrelix.fsdk.callmonitor.card;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.renrelix.fsdk.ResourceIds;
import com.renrelix.fsdk.adcache.CardCallback;
import com.renrelix.fsdk.callmonitor.helper.BaseFloatView;
import com.renrelix.fsdk.callmonitor.proxy.ReceiverRegistry;
import com.renrelix.fsdk.callmonitor.query.NumberQueryApi;

public class SuspectSpamOffhookCard extends CallerCard {
    private TextView numberView;
    private TextView yesView;
    private TextView noView;

    public SuspectSpamOffhookCard(final BaseFloatView cardBase){
        super(cardBase);
    }

    @Override
    public int getLayoutId() {
        return ResourceIds.LayoutIds.suspect_spam_offhook_layout;
    }

    @Override
    protected void initViews() {
        numberView = (TextView) findViewById(ResourceIds.ViewIds.formatNumber_tv);
        // A null or empty number leaves the layout's text in place, but the feedback calls below
        // still receive that number.
        if(!TextUtils.isEmpty(phoneNumber)){
            numberView.setText(phoneNumber);
        }
        yesView = (TextView) findViewById(ResourceIds.ViewIds.spam_yes);
        noView = (TextView) findViewById(ResourceIds.ViewIds.spam_no);

        noView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(null != callback)
                    callback.dismiss(true);
                // The negative feedback runs on its own thread after the dismiss, so the click
                // does not wait on it.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        NumberQueryApi.sendFeedbackFlag(phoneNumber, false);
                    }
                }).start();
            }
        });

        try {
            ReceiverRegistry.getInstance().getProxy(CardCallback.class).onSwipeLeft();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This is sent each time initViews runs, so once per bind, whether or not the user answers
        // yes or no.
        new Thread(new Runnable() {
            @Override
            public void run() {
                NumberQueryApi.sendFeedback(phoneNumber);
            }
        }).start();
    }

    @Override
    protected void setButtonListener(View.OnClickListener listener) {
        yesView.setOnClickListener(listener);
    }

    /**
     * No close view is wired, so within this card only the yes and no views dismiss it.
     */
    @Override
    protected void setCloseListener(View.OnClickListener listener) {

    }
}
