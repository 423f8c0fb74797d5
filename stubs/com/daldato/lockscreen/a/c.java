/*
 * Stand-in for one kind of the lock-screen SDK's items (see b).
 */
package com.daldato.lockscreen.a;

import android.content.Context;

public abstract class c extends b {

    public c(Context context) {
        super(context);
    }
}
