package com.renrelix.fsdk.callmonitor.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the number server knows of a number (see PhoneNumberParser), plus what the handlers add:
 * the number itself, a contact's own name and the ad style of the card.
 */
public class PhoneNumberInfo implements Parcelable {
    public String number;
    public String name;
    public String title;
    public String tag;
    public String label;
    public String location;
    public String carrier;
    public String e164;
    // "A" asks for the banner ad, anything else for the native one
    public String adType;
    // 13 and 14 are spam, 15 a suspected one
    public int type;
    public int adFlag;
    public int adPre;
    public int extra;

    public PhoneNumberInfo() {
    }

    protected PhoneNumberInfo(Parcel in) {
        number = in.readString();
        name = in.readString();
        title = in.readString();
        tag = in.readString();
        label = in.readString();
        location = in.readString();
        carrier = in.readString();
        e164 = in.readString();
        adType = in.readString();
        type = in.readInt();
        adFlag = in.readInt();
        adPre = in.readInt();
        extra = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(number);
        dest.writeString(name);
        dest.writeString(title);
        dest.writeString(tag);
        dest.writeString(label);
        dest.writeString(location);
        dest.writeString(carrier);
        dest.writeString(e164);
        dest.writeString(adType);
        dest.writeInt(type);
        dest.writeInt(adFlag);
        dest.writeInt(adPre);
        dest.writeInt(extra);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PhoneNumberInfo> CREATOR = new Creator<PhoneNumberInfo>() {
        @Override
        public PhoneNumberInfo createFromParcel(Parcel in) {
            return new PhoneNumberInfo(in);
        }

        @Override
        public PhoneNumberInfo[] newArray(int size) {
            return new PhoneNumberInfo[size];
        }
    };

    @Override
    public String toString() {
        return "PhoneNumberInfo{number=" + number + ", name=" + name + ", title=" + title + ", tag=" + tag
                + ", location=" + location + ", carrier=" + carrier + ", e164=" + e164 + ", type=" + type
                + ", adFlag=" + adFlag + ", adType=" + adType + ", adPre=" + adPre + "}";
    }
}
