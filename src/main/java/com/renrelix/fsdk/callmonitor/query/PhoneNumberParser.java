/*
 * Turns a lookup reply into a PhoneNumberInfo, returning null unless status.code is 0 and a data
 * object is present.
 */
package com.renrelix.fsdk.callmonitor.query;

import android.text.TextUtils;

import com.renrelix.fsdk.callmonitor.helper.AdPrefs;
import com.renrelix.fsdk.callmonitor.model.PhoneNumberInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneNumberParser {

    /**
     * A missing status object or code throws JSONException. Missing data fields fall back to
     * optString's empty string and optInt's 0.
     */
    public PhoneNumberInfo parseResponse(JSONObject jsonData) throws JSONException {
        // status
        JSONObject jsonStatus = jsonData.getJSONObject("status");
        int statusCode = jsonStatus.getInt("code");
        if (statusCode != 0) {
            return null;
        }

        PhoneNumberInfo info = new PhoneNumberInfo();

        // data
        JSONObject jsonPhone = jsonData.optJSONObject("data");
        if (jsonPhone == null) {
            return null;
        }
        info.title = jsonPhone.optString("title");
        info.tag = jsonPhone.optString("tag");
        info.location = jsonPhone.optString("loc");
        info.carrier = jsonPhone.optString("carrier");
        info.type = jsonPhone.optInt("type");
        info.e164 = jsonPhone.optString("e164");
        // The caller's name is the server's title, else the number as the server knows it. A
        // result with neither counts as incomplete.
        info.name = TextUtils.isEmpty(info.title) ? info.e164 : info.title;

        // adFlag is set from the local ad preference rather than from the reply, so it is 1 for
        // every number whenever shouldShowAd is true; the end-call handler tests adFlag > 0.
        info.adFlag = AdPrefs.getInstance().shouldShowAd() ? 1 : 0;
        info.adType = jsonPhone.optString("ad_type");
        info.adPre = jsonPhone.optInt("ad_pre");

        return info;
    }
}
