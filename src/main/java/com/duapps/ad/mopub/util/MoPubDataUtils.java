package com.duapps.ad.mopub.util;

public class MoPubDataUtils {

    /**
     * MoPub's star rating comes as a number or as text; anything else is 0.
     */
    public static float parseRating(Object value) {
        if (value instanceof Number) {
            return ((Number) value).floatValue();
        }
        if (value instanceof String) {
            try {
                return Float.parseFloat((String) value);
            } catch (NumberFormatException e) {
                return 0f;
            }
        }
        return 0f;
    }
}
