package com.duapps.ad.stats;

import com.duapps.ad.entity.AdData;

/**
 * What the stats and the click handler need of an own-server ad.
 */
public class AdStatsData {

    public final long id;
    public final int sid;
    public final String pkgName;
    public final String clickUrl;

    public AdStatsData(AdData data) {
        id = data.id;
        sid = data.sid;
        pkgName = data.pkgName;
        clickUrl = data.clickUrl;
    }
}
