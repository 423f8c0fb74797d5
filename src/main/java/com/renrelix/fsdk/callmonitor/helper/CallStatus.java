/*
 * Holds one shared, mutable record of the current call's state and phone number in the static
 * INSTANCE. Callers write it through the setters and read it back from anywhere.
 */
package com.renrelix.fsdk.callmonitor.helper;

public class CallStatus {

    // 电话号码
    private String callNumber;

    // CALL_STATE_IDLE CALL_STATE_OFFHOOK CALL_STATE_RINGING
    private int state = 1;

    private CallStatus() {
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setStateAndNumber(int state, String callNumber) {
        this.state = state;
        this.callNumber = callNumber;
    }

    public int getCallState() {
        return state;
    }

    public String getNumber() {
        return callNumber;
    }

    public static CallStatus INSTANCE = new CallStatus();
}
