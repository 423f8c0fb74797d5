package com.renrelix.fsdk.callmonitor.handler.listener;

import com.renrelix.fsdk.callmonitor.model.CallMessage;

/**
 * Callbacks for one call's lifecycle. Through the dispatcher they run one after another under its
 * lock.
 */
public interface CallStateListener {
    void onCallStart(CallMessage callMessage);

    void onCallAnswered(CallMessage callMessage);

    void onCallEnd(CallMessage callMessage);
}
