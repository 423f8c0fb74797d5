/*
 * Stand-in for the maker's self-update SDK, which offers an "emergency update" of the app from
 * its own server. There is no update server here, so no update is ever available.
 */
package com.ftes.emergency;

import android.util.Log;

public class EmergencyUpdateManager {

    private static final EmergencyUpdateManager instance = new EmergencyUpdateManager();

    public static EmergencyUpdateManager getInstance() {
        return instance;
    }

    public boolean isUpdateAvailable() {
        return false;
    }

    public void reportUpdateShown() {
        Log.i("EmergencyUpdate", "update shown");
    }

    public void startUpdate() {
        Log.i("EmergencyUpdate", "no update to start");
    }
}
