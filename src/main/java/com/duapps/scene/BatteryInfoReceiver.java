/*
 * Turns each battery broadcast's level and scale into a percent and passes the same bundle to both
 * battery scenes.
 */
package com.duapps.scene;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Bundle;

/**
 * Hands each battery reading, in percent, to the two battery scenes.
 */
public class BatteryInfoReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // A missing level (-1) or a non-positive scale is dropped, which also avoids dividing by
        // zero.
        if (level < 0 || scale <= 0) {
            return;
        }
        Bundle bundle = new Bundle();
        // Integer division rounds down, so level 57 of scale 200 gives 28.
        bundle.putInt("battery_info_percent_key", level * 100 / scale);
        SceneManager.getInstance().triggerScene(SceneType.BATTERY_LOW, bundle);
        SceneManager.getInstance().triggerScene(SceneType.BATTERY_SHARPDEC, bundle);
    }
}
