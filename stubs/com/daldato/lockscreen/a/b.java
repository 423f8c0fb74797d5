/*
 * Stand-in for the lock-screen SDK's item base: a shortcut that the lock screen shows, with a
 * stats key (sU), a picture and a click action. The app's items extend it, or one of its two
 * kinds (c, e).
 */
package com.daldato.lockscreen.a;

import android.content.Context;
import android.graphics.drawable.Drawable;

public abstract class b {

    protected final Context mContext;

    public b(Context context) {
        mContext = context;
    }

    public abstract String sU();

    public abstract void onClick();

    public abstract Drawable getDrawable();

    public abstract boolean isClickable();
}
