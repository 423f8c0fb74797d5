/*
 * Implements ChargingManager.b for the lock screen. rQ returns a fresh copy of the list from
 * AppListUtils, rR returns null, and rV returns the default ad placement id.
 */
package com.zalratec.motionsticker.lockscreen;

import com.daldato.lockscreen.ChargingManager;
import com.daldato.lockscreen.h;
import com.zalratec.motionsticker.PopCollageApplication;
import com.zalratec.motionsticker.ad.AdPlacementConfig;
import com.zalratec.motionsticker.utils.AppListUtils;

import java.util.ArrayList;
import java.util.List;

public class LockScreenAppListProvider implements ChargingManager.b {

    @Override
    public List rQ() {
        return loadAppList();
    }

    public ArrayList<String> loadAppList() {
        // A new list is built on each call, so a caller that changes it does not change the list
        // AppListUtils returned.
        ArrayList<String> appList = new ArrayList<String>();
        appList.addAll(AppListUtils.getAppList(PopCollageApplication.getInstance()));
        return appList;
    }


    @Override
    public h rR() {
        return null;
    }

    @Override
    public int rV() {
        return AdPlacementConfig.PidDefault;
    }

}
