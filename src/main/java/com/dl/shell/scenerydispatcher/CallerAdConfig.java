package com.dl.shell.scenerydispatcher;

import com.renrelix.fsdk.adcache.AdConfig;

/**
 * The app's remote config hands the caller-ID SDK's ad switch (1 on, 2 off) and daily ad limit on
 * through here.
 */
public class CallerAdConfig {
    public static void setSwitchAndLimit(int adSwitch, int limitTimes) {
        AdConfig.setAdConfig(adSwitch, limitTimes);
    }
}
