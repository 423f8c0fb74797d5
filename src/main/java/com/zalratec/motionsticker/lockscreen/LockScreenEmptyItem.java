/*
 * Lock screen item built on base class c that shows and does nothing: it has no drawable, is not
 * clickable, has an empty click handler, and sU returns its own fixed key.
 */
package com.zalratec.motionsticker.lockscreen;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class LockScreenEmptyItem extends com.daldato.lockscreen.a.c {

    @Override
    public String sU() {
        return "lsicm";
    }

    public LockScreenEmptyItem(Context context) {
        super(context);
    }

    @Override
    public void onClick() {

    }

    @Override
    public Drawable getDrawable() {
        return null;
    }

    @Override
    public boolean isClickable() {
        return false;
    }
}
