package com.renrelix.fsdk.callmonitor.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.telephony.TelephonyManager;

/**
 * One call-state change: the telephony listener's state (TelephonyManager.CALL_STATE_*), the
 * phone-state broadcast's state mapped to the same codes, or STATE_OUTGOING for a dialled number.
 * The static part describes the call in progress; CallStateHandler sets it when a call starts.
 */
public class CallMessage implements Parcelable {
    public static final int STATE_OUTGOING = 3;
    public static final int STATE_UNKNOWN = -1;

    private static volatile boolean contact;
    private static volatile String contactName;

    public int state;
    public String number;
    public boolean outgoing;

    public CallMessage(int state, String number, boolean outgoing) {
        this.state = state;
        this.number = number;
        this.outgoing = outgoing;
    }

    /**
     * phoneState is the broadcast's TelephonyManager.EXTRA_STATE value.
     */
    public CallMessage(String phoneState, String number) {
        this(toState(phoneState), number, false);
    }

    private static int toState(String phoneState) {
        if (TelephonyManager.EXTRA_STATE_IDLE.equals(phoneState)) {
            return TelephonyManager.CALL_STATE_IDLE;
        } else if (TelephonyManager.EXTRA_STATE_RINGING.equals(phoneState)) {
            return TelephonyManager.CALL_STATE_RINGING;
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(phoneState)) {
            return TelephonyManager.CALL_STATE_OFFHOOK;
        }
        return STATE_UNKNOWN;
    }

    public static void setContact(boolean isContact, String name) {
        contact = isContact;
        contactName = name;
    }

    public static boolean isContact() {
        return contact;
    }

    /**
     * The contact's display name, or null when the caller is no contact.
     */
    public static String getContactName() {
        return contactName;
    }

    /**
     * A missed call from a contact is a reminder to call back rather than a caller to identify.
     */
    public static boolean isRemindMode() {
        return contact;
    }

    protected CallMessage(Parcel in) {
        state = in.readInt();
        number = in.readString();
        outgoing = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(state);
        dest.writeString(number);
        dest.writeByte((byte) (outgoing ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CallMessage> CREATOR = new Creator<CallMessage>() {
        @Override
        public CallMessage createFromParcel(Parcel in) {
            return new CallMessage(in);
        }

        @Override
        public CallMessage[] newArray(int size) {
            return new CallMessage[size];
        }
    };

    @Override
    public String toString() {
        return "CallMessage{state=" + state + ", number=" + number + ", outgoing=" + outgoing + "}";
    }
}
