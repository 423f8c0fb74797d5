/*
 * Lock screen item built on base class b that shows and does nothing: it has no drawable, is not
 * clickable, has an empty click handler, and sU returns its own fixed key.
 */
package com.zalratec.motionsticker.lockscreen;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.daldato.lockscreen.a.b;

public class LockScreenBlankItem extends b {

    @Override
    public String sU() {
        return "lsicb";
    }

    public LockScreenBlankItem(Context context) {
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
