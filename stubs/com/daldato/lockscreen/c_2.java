/*
 * Stand-in for the lock-screen SDK's screen control. cr closes the lock screen before an item
 * opens an app; there is no lock screen shown here, so there is nothing to close.
 */
package com.daldato.lockscreen;

import android.content.Context;

public class c_2 {

    public static void cr(Context context) {
    }
}
