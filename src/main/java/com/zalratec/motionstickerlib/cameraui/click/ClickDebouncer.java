/*
 * Throttles taps: the first check locks for 500 ms and later checks within that window report a
 * duplicate. The static entry point shares one lazily created instance.
 */
package com.zalratec.motionstickerlib.cameraui.click;

import android.os.Handler;

public class ClickDebouncer {


    private static ClickDebouncer instance;

    private boolean locked = false;
    private Handler mHandler;


    public ClickDebouncer() {
        mHandler = new Handler();
    }


    /**
     * 为防止点击事件反复触发，限制500毫秒才能点击一次。
     * @return 是否被限制住了
     */
    public boolean checkAndLock() {
        // Returns the state from before this call, so the first tap gives false and any tap in the
        // next 500 ms gives true.
        boolean ret = locked;

        if (!locked) {
            locked = true;

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    locked = false;
                }
            }, 500);
        }

        return ret;
    }

    public static synchronized boolean isDuplicateClick() {

        if (instance == null) {
            instance = new ClickDebouncer();
        }

        return instance.checkAndLock();
    }
}
