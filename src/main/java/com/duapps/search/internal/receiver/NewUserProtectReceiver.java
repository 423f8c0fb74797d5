/*
 * Receives alarm broadcasts whose int extra "a_f" says which alarm fired. Only flag 6 reaches the
 * UserProtectManager singleton as the new-user protection alarm.
 */
package com.duapps.search.internal.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.duapps.ad.base.LogHelper;
import com.duapps.search.internal.core.UserProtectManager;

/**
 * 用户保护后的AlaramBroadcastReceiver
 */
public class NewUserProtectReceiver extends BroadcastReceiver {
    @Override public void onReceive(Context context, Intent intent) {
        // Without the extra the value is -1, which never equals 6, so such intents are only
        // logged.
        int alarmFlag = intent.getIntExtra("a_f", -1);
        LogHelper.e("NewUserProtectReceiver", "onReceive" + alarmFlag);
        // 6: 新用户保护期结束的闹钟
        if (alarmFlag
                == 6) {
            LogHelper.e("NewUserProtectReceiver",
                    "FLOAT_SEARCH_WINDOW_NEW_USER_PROTECT_ALARM"
                            + alarmFlag);
            UserProtectManager.getInstance(context).onNewUserProtectAlarm();
        }
    }
}
