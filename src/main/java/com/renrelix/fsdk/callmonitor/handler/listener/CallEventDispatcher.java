package com.renrelix.fsdk.callmonitor.handler.listener;

import com.renrelix.fsdk.callmonitor.strange.ChainHandler;
import com.renrelix.fsdk.callmonitor.helper.ContactHelper;
import com.renrelix.fsdk.callmonitor.model.CallMessage;

import java.util.ArrayList;

/**
 * Singleton. Start, answered and end events go to the listeners in the order they were added.
 * Incoming and missed calls go through the ChainHandler chain.
 */
public class CallEventDispatcher implements CallStateListener {
    private static ChainHandler requestHandler;
    private static CallEventDispatcher instance = new CallEventDispatcher();

    /**
     * Each call rebuilds the chain and replaces the static one. Requests use the chain from the
     * latest getInstance.
     */
    public static CallEventDispatcher getInstance() {
        requestHandler = ChainHandler.buildChain();
        return instance;
    }

    /**
     * A listener must not call addListener from inside a callback. The lock is reentrant, and the
     * ArrayList iterator would throw ConcurrentModificationException.
     */
    private volatile ArrayList<CallStateListener> listeners = new ArrayList<>();

    public synchronized void addListener(CallStateListener stateListener) {
        listeners.add(stateListener);
    }

    @Override
    public synchronized void onCallStart(CallMessage callMessage) {
        for (CallStateListener stateListener : listeners) {
            stateListener.onCallStart(callMessage);
        }
    }

    @Override
    public synchronized void onCallAnswered(CallMessage callMessage) {
        for (CallStateListener stateListener : listeners) {
            stateListener.onCallAnswered(callMessage);
        }
    }

    @Override
    public synchronized void onCallEnd(CallMessage callMessage) {
        for (CallStateListener stateListener : listeners) {
            stateListener.onCallEnd(callMessage);
        }
    }

    public synchronized void onIncomingCall(CallMessage callMessage) {
        ContactHelper.delayUntilNetwork();
        // callMessage must be non-null. A null number is reported as "internetno" and not
        // dispatched.
        ChainHandler.dispatchRequest(callMessage.number, false, requestHandler);
    }

    public synchronized void onMissedCall(CallMessage callMessage) {
        ContactHelper.delayUntilNetwork();
        ChainHandler.dispatchRequest(callMessage.number, true, requestHandler);
    }
}
