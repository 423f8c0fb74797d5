package com.zalratec.motionsticker.floatnotify;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zalratec.motionsticker.PopCollageApplication;

/**
 * Holds the pushed config of the floating notification (remote-config category 12), kept as
 * received.
 */
public class FloatNotifyManager {

    private static FloatNotifyManager instance;
    private final SharedPreferences prefs =
            PopCollageApplication.getInstance().getSharedPreferences("float_notify", 0);

    public static synchronized FloatNotifyManager getInstance() {
        if (instance == null) {
            instance = new FloatNotifyManager();
        }
        return instance;
    }

    /**
     * An empty or missing config keeps the stored one.
     */
    public void applyConfig(String config) {
        if (!TextUtils.isEmpty(config)) {
            prefs.edit().putString("config", config).apply();
        }
    }
}
