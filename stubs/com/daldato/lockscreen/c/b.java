/*
 * Stand-in for a device-state check of the lock-screen SDK that gates the app's full-screen
 * guide: here, whether the screen is on and not locked.
 */
package com.daldato.lockscreen.c;

import android.app.KeyguardManager;
import android.content.Context;

public class b {

    public static boolean cJ(Context context) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return e.bP(context) && !km.isKeyguardLocked();
    }
}
