/*
 * Reports whether a resource id names an accessory: true only for a non-empty id that starts with
 * "accessory".
 */
package com.zalratec.motionsticker.decoration;

import android.text.TextUtils;

public class AccessoryUtils {
    public static boolean isAccessoryId(String resId) {
        if (TextUtils.isEmpty(resId)) {
            return false;
        } else {
            return resId.startsWith("accessory");
        }
    }
}
