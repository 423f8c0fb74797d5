package com.duapps.ad.base;

import android.content.Context;

import com.duapps.ad.entity.AdData;

import java.util.ArrayList;
import java.util.List;

public class AdDataUtils {

    /**
     * Keeps the ads that can be shown, in the order the server gave.
     */
    public static List<AdData> prepareAds(Context context, List<AdData> ads) {
        List<AdData> prepared = new ArrayList<>();
        for (AdData data : ads) {
            if (data != null && data.isValid()) {
                prepared.add(data);
            }
        }
        return prepared;
    }
}
