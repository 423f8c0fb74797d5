package com.renrelix.fsdk.callmonitor.callstate;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.renrelix.fsdk.callmonitor.handler.listener.CallCardHandler;
import com.renrelix.fsdk.callmonitor.handler.listener.CallEventDispatcher;
import com.renrelix.fsdk.callmonitor.handler.listener.OutgoingCallHandler;
import com.renrelix.fsdk.callmonitor.helper.CallStatus;
import com.renrelix.fsdk.callmonitor.helper.CallTimer;
import com.renrelix.fsdk.callmonitor.helper.ContactHelper;
import com.renrelix.fsdk.callmonitor.helper.Logger;
import com.renrelix.fsdk.callmonitor.model.CallMessage;

/**
 * Turns the call-state messages into CallEventDispatcher events. An incoming call rings, may go
 * off-hook, and ends idle: answered or missed. An outgoing call starts with STATE_OUTGOING, goes
 * off-hook and ends idle. Both sources (the telephony listener and the phone broadcasts) report
 * each change, so a state seen again without a new number is dropped. Runs on the MessagePool
 * thread, where the dispatcher may block on the network.
 */
public class CallStateHandler implements Handler.Callback {
    private static final String TAG = CallStateHandler.class.getSimpleName();

    static {
        // Once per process: a service created again must not add them twice.
        CallEventDispatcher.getInstance().addListener(new CallCardHandler());
        CallEventDispatcher.getInstance().addListener(new OutgoingCallHandler());
    }

    private boolean ringing;
    private boolean answered;
    private boolean outgoing;

    /**
     * context is the monitor service; the helpers use AdConfig.appContext.
     */
    public CallStateHandler(Context context) {
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (!(msg.obj instanceof CallMessage)) {
            return false;
        }
        CallMessage message = (CallMessage) msg.obj;
        CallStatus status = CallStatus.INSTANCE;
        if (message.state == status.getCallState()
                && (TextUtils.isEmpty(message.number) || TextUtils.equals(message.number, status.getNumber()))) {
            return true;
        }
        // Off-hook and idle often come without the number; the call's number is kept.
        if (TextUtils.isEmpty(message.number)) {
            message.number = status.getNumber();
        }
        status.setStateAndNumber(message.state, message.number);
        Logger.verbose(TAG, " handleMessage " + message + " ringing " + ringing + " answered " + answered
                + " outgoing " + outgoing);

        switch (message.state) {
            case CallMessage.STATE_OUTGOING:
                outgoing = true;
                ringing = false;
                answered = false;
                startCall(message.number);
                CallEventDispatcher.getInstance().onCallStart(message);
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                ringing = true;
                answered = false;
                outgoing = false;
                startCall(message.number);
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                if (outgoing) {
                    CallEventDispatcher.getInstance().onCallAnswered(message);
                } else if (ringing && !answered) {
                    answered = true;
                    // An answered call's duration counts from here.
                    CallTimer.getInstance().start(message.number);
                }
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                CallTimer.getInstance().end(message.number);
                if (outgoing) {
                    CallEventDispatcher.getInstance().onCallEnd(message);
                } else if (answered) {
                    CallEventDispatcher.getInstance().onIncomingCall(message);
                } else if (ringing) {
                    CallEventDispatcher.getInstance().onMissedCall(message);
                }
                ringing = false;
                answered = false;
                outgoing = false;
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Notes whether the other party is a contact, and starts the timer; the call's id is its start
     * time, which the cards show.
     */
    private void startCall(String number) {
        boolean contact = !TextUtils.isEmpty(number) && ContactHelper.hasContact(number);
        CallMessage.setContact(contact, contact ? ContactHelper.resolveDisplayName(number) : null);
        CallTimer.getInstance().reset();
        CallTimer.getInstance().setCallId(System.currentTimeMillis());
        CallTimer.getInstance().start(number);
    }
}
