package com.duapps.search.internal.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.duapps.search.internal.receiver.NewUserProtectReceiver;
import com.duapps.search.internal.settings.SearchSettings;

/**
 * New-user protection: for the first hours after the SDK's first start (the config's "nuptime")
 * the user counts as new. An alarm at the end reaches NewUserProtectReceiver, which ends it.
 */
public class UserProtectManager {

    /** The alarm's "a_f" flag that NewUserProtectReceiver hands on. */
    public static final int ALARM_FLAG = 6;

    private static final long HOUR = 60 * 60 * 1000L;

    private static UserProtectManager instance;
    private static volatile boolean running;

    private final Context mContext;
    private Callback callback;

    public interface Callback {
        void onProtectEnd();
    }

    public static synchronized UserProtectManager getInstance(Context context) {
        if (instance == null) {
            instance = new UserProtectManager(context.getApplicationContext());
        }
        return instance;
    }

    private UserProtectManager(Context context) {
        mContext = context;
    }

    /**
     * Whether the protection alarm is set and hasn't come yet.
     */
    public static boolean isRunning() {
        return running;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences("du_search_protect", Context.MODE_PRIVATE);
    }

    private long getProtectEndTime() {
        return prefs().getLong("first_start", 0) + SearchSettings.getNewUserProtectHours(mContext) * HOUR;
    }

    public boolean isProtected() {
        return !prefs().getBoolean("ended", false) && System.currentTimeMillis() < getProtectEndTime();
    }

    /**
     * Records the first start once and sets the alarm for the end of the protection (again after
     * the config changes its length).
     */
    public void start() {
        SharedPreferences prefs = prefs();
        if (prefs.getBoolean("ended", false)) {
            return;
        }
        if (prefs.getLong("first_start", 0) == 0) {
            prefs.edit().putLong("first_start", System.currentTimeMillis()).apply();
        }
        Intent intent = new Intent(mContext, NewUserProtectReceiver.class);
        intent.putExtra("a_f", ALARM_FLAG);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, ALARM_FLAG, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC, getProtectEndTime(), pendingIntent);
        running = true;
    }

    public void onNewUserProtectAlarm() {
        running = false;
        prefs().edit().putBoolean("ended", true).apply();
        Callback current = callback;
        if (current != null) {
            current.onProtectEnd();
        }
    }
}
