/*
 * Times one call at a time in the shared INSTANCE. start records the wall-clock start time and the
 * number, end stamps the end time only for that same number, and getDuration subtracts the two.
 * reset clears all four fields, including the call id, so the next call starts fresh.
 */
package com.renrelix.fsdk.callmonitor.helper;

import android.text.TextUtils;
import android.util.Log;

public class CallTimer {

    private long callId;

    public static CallTimer getInstance() {
        return INSTANCE;
    }

    // single instance for this class .
    public static final CallTimer INSTANCE = new CallTimer();
    private long startTime;
    private long endTime;
    private String number;

    public void setCallId(long callId) {
        this.callId = callId;
    }

    public long getCallId() {
        return callId;
    }

    public void start(String number) {
        startTime = System.currentTimeMillis();
        this.number = number;
    }

    public void end(String number) {
        // The end time is ignored when either number is empty or the two differ, so the duration
        // always spans the last matching start and end pair.
        if (!TextUtils.isEmpty(this.number) && !TextUtils.isEmpty(number) && TextUtils.equals(this.number, number)) {
            endTime = System.currentTimeMillis();
        }
    }

    public void logDuration() {
        Log.v("fan7", "duration = " + (endTime - startTime));
    }

    public long getDuration() {
        return endTime - startTime;
    }

    public void reset() {
        startTime = 0;
        endTime = 0;
        number = null;
        callId = 0;
    }

    public long getStartTime() {
        return startTime;
    }
}
