/*
 * Lock screen item that launches StartActivity. It takes its title and drawable from resources and
 * reports itself clickable. On click it calls c_2.cr with its context and then starts the
 * activity.
 */
package com.zalratec.motionsticker.lockscreen;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.daldato.lockscreen.a.e;
import com.daldato.lockscreen.c_2;
import com.zalratec.livefilters.R;
import com.zalratec.motionsticker.StartActivity;

public class LockScreenCollageItem extends e {

    @Override
    public String sU() {
        return "lsics";
    }

    public LockScreenCollageItem(Context context) {
        super(context);
    }

    @Override
    public void onClick() {
        c_2.cr(mContext);
        Intent intent = new Intent(mContext, StartActivity.class);
        intent.putExtra("is_from", "lockscreen");
        // NEW_TASK lets the start work from a context that is not an Activity. CLEAR_TASK clears
        // any existing task for the activity, so StartActivity becomes its root.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mContext.startActivity(intent);
    }

    @Override
    public String getTitle() {
        return mContext.getString(R.string.collage_ls_title);
    }

    @Override
    public Drawable getDrawable() {
        return mContext.getResources().getDrawable(R.drawable.screen_saver_collage_drawable);
    }

    @Override
    public boolean isClickable() {
        return true;
    }
}
