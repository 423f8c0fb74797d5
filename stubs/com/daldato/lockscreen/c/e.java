/*
 * Stand-in for a device-state check of the lock-screen SDK that gates the app's daily
 * notification: here, whether the screen is on.
 */
package com.daldato.lockscreen.c;

import android.content.Context;
import android.os.PowerManager;

public class e {

    public static boolean bP(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm.isInteractive();
    }
}
