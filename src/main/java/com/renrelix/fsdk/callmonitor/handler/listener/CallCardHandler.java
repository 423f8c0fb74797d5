package com.renrelix.fsdk.callmonitor.handler.listener;

import com.renrelix.fsdk.callmonitor.component.CallCardActivity;
import com.renrelix.fsdk.callmonitor.helper.ContactHelper;
import com.renrelix.fsdk.callmonitor.model.CallMessage;

/**
 * Shows the call card when promotion 7 is allowed. OutgoingCallHandler skips its start lookup in
 * exactly that case.
 */
public class CallCardHandler implements CallStateListener {
    @Override
    public void onCallStart(CallMessage callMessage) {
        try {
            if (ContactHelper.canShowPromotion(7)) {
                CallCardActivity.showCallCard(4, callMessage.number);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCallAnswered(CallMessage callMessage) {

    }

    @Override
    public void onCallEnd(CallMessage callMessage) {

    }
}
