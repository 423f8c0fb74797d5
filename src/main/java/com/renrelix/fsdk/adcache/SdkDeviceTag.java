/*
 * Builds one URL-encoded device tag, once per process. The tag joins the device id, app version
 * code, network type, SDK version, model, MCC, MNC, line-1 phone number and a stored UUID with
 * "-", then ends with "-whosdk".
 */
package com.renrelix.fsdk.adcache;

import android.content.Context;
import android.text.TextUtils;

import com.renrelix.fsdk.callmonitor.helper.DeviceInfo;
import com.renrelix.fsdk.callmonitor.helper.DeviceUtils;
import com.renrelix.fsdk.callmonitor.helper.TelephonyUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SdkDeviceTag {

    /**
     * Computed when the class loads, from AdConfig.appContext, so AdConfig.init must run before
     * this class is first used.
     */
    public static final String deviceTag = buildDeviceTag();

    protected static String escapeValue(String value) {
        if (TextUtils.isEmpty(value)) return "";
        // "-" becomes "_" so values cannot break the hyphen separators, and a literal "%" becomes
        // "%25". For example, "a-b%c" becomes "a_b%25c", and null or empty becomes "".
        return value.replaceAll("%", "%25").replaceAll("-", "_");
    }

    private static String buildDeviceTag() {
        Context context = AdConfig.appContext;

        StringBuilder builder = new StringBuilder();
        builder.append(escapeValue(DeviceUtils.getDeviceId(context))).append("-");
        // The version code, MCC and MNC are added without escaping.
        builder.append(DeviceInfo.getVersionCode()).append("-");
        builder.append(escapeValue(DeviceUtils.getNetworkType(context))).append("-");
        builder.append(escapeValue(DeviceInfo.getInstance().getSdkVersion())).append("-");
        builder.append(escapeValue(DeviceInfo.getInstance().getModel())).append("-");
        builder.append(TelephonyUtils.getMcc()).append("-");
        builder.append(TelephonyUtils.getMnc()).append("-");
        builder.append(escapeValue(TelephonyUtils.getLine1Number())).append("-");
        builder.append(escapeValue(DeviceInfo.getOrCreateUuid()));
        builder.append("-whosdk");
        String userInfo = null;
        try {
            userInfo = URLEncoder.encode(builder.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this fallback to the
            // unencoded string is not expected to run.
            userInfo = builder.toString();
        }

        return userInfo;
    }
}
