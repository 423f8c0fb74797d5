/*
 * Stand-in for the lock-screen SDK's titled item (see b): a shortcut with a title under it.
 */
package com.daldato.lockscreen.a;

import android.content.Context;

public abstract class e extends b {

    public e(Context context) {
        super(context);
    }

    public abstract String getTitle();
}
