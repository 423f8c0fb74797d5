/*
 * Decides when to prompt for the lock screen, using limits from LockScreenGuidePrefs and counters
 * from AppPrefs. Each check first needs ChargingManager.rT() and isOpen() to be false. It then
 * needs the matching switch on, enough elapsed hours, and today's and total counts under their
 * caps. The notification and the full-screen guide each skip if the other was shown in the last 30
 * minutes. Each records its time and counts in AppPrefs when shown. canShowGuideNotification only
 * tests the exit limits and updates no counter.
 */
package com.zalratec.motionsticker.lockscreen.guide;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.daldato.lockscreen.ChargingManager;
import com.zalratec.livefilters.R;
import com.zalratec.motionsticker.CommonFragmentActivity;
import com.zalratec.motionsticker.LockScreenSettingActivity;
import com.zalratec.motionsticker.PopCollageApplication;
import com.zalratec.motionsticker.utils.AppPrefs;
import com.zalratec.motionsticker.utils.EventLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class LockScreenGuideManager {
    private static boolean guideFlag = false;

    public static boolean canShowGuideNotification(long now) {
        // Hours become milliseconds through a long factor, so large settings do not overflow int.
        // The default 6 h interval gives 6 * 3600 * 1000 = 21,600,000 ms. Math.abs also counts a
        // last-show time later than now by its distance.
        if (!ChargingManager.getInstance(PopCollageApplication.getInstance()
                .getApplicationContext()).rT()
                && !ChargingManager.getInstance(PopCollageApplication.getInstance()
                        .getApplicationContext()).isOpen() // 没开启
                && LockScreenGuidePrefs.isExitSwitchOn() // 开关打开
                && Math.abs(now - AppPrefs.getLsExitLastShowTime()) > (LockScreenGuidePrefs.getExitIntervalTime() * 3600L * 1000) // 到了间隔时间
                && AppPrefs.getLsExitTodayShowNum(now) < LockScreenGuidePrefs.getExitDayNum() // 当天展示次数
                && AppPrefs.getLsExitTotalNum() < LockScreenGuidePrefs.getExitTotalNum()) // 总次数
        {
            return true;
        }
        return false;
    }

    public static void showGuideNotificationIfAllowed() {
        long now = System.currentTimeMillis();
        long installTime = AppPrefs.getInstallTime();
        // This is read once, so the same value is both checked and passed on plus one.
        int totalShowNum = AppPrefs.getLsNotiTotalShowNum();

        // With the defaults (3 h protect, 6 h interval, 2 a day, 6 in total), a notification can
        // first appear more than 3 h after install. After that it needs more than 6 h since the
        // last one, today's count below 2 and the total below 6. The last clause needs more than
        // 30 minutes (1,800,000 ms) since the full-screen guide. It has no Math.abs, so a guide
        // time later than now fails it.
        if (!ChargingManager.getInstance(PopCollageApplication.getInstance()
                .getApplicationContext()).rT()
                && !ChargingManager.getInstance(PopCollageApplication.getInstance()
                        .getApplicationContext()).isOpen() // 没开启
                && LockScreenGuidePrefs.isNotifySwitchOn() // 开关打开
                && Math.abs(now - installTime) > (LockScreenGuidePrefs.getNotifyProtectTime() * 3600L * 1000) // 到了保护期
                && Math.abs(now - AppPrefs.getLsNotiLastShowTime()) > (LockScreenGuidePrefs.getNotifyIntervalTime() * 3600L * 1000) // 到了间隔时间
                && AppPrefs.getLsNotiTodayShowNum(now) < LockScreenGuidePrefs.getNotifyDayNum() // 当天展示次数
                && totalShowNum < LockScreenGuidePrefs.getNotifyTotalNum() // 总次数
                && (now - AppPrefs.getLsTableLastShowTime()) > 1000 * 60 * 30) { // 最近半小时未展示过表盘引导
            postGuideNotification(now, totalShowNum + 1);
        }
    }

    private static void postGuideNotification(long now, int totalShowNum) {

    	Context context = PopCollageApplication.getInstance();
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        String title = context.getResources().getString(R.string.lock_screen_switch);
        String content = context.getResources().getString(R.string.swipe_setting_description);
        // Tapping the button or the notification opens LockScreenSettingActivity with extra_from
        // set to 1.
        Intent notificationIntent = new Intent(context, LockScreenSettingActivity.class);
        notificationIntent.putExtra("extra_from", 1);
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for the same request, so the
        // current extras are used.
        PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        RemoteViews contentView = new RemoteViews(context.getPackageName(),
                R.layout.lock_screen_guide_notification);

        contentView.setTextViewText(R.id.bt_optimize_new, context.getString(R.string.window_notify_start_txt));
        contentView.setOnClickPendingIntent(R.id.bt_optimize_new,
                intent);

        contentView.setTextViewText(R.id.ls_guide_notification_title, title);
        contentView.setTextViewText(R.id.ls_guide_notification_content, content);

        Notification lsNotification = new Notification();
        contentView.setImageViewResource(R.id.ls_guide_notification_icon, R.drawable.ls_guide_noti_left_icon);
        lsNotification.icon = R.drawable.ls_guide_noti_left_icon;
        
        lsNotification.tickerText = title;
        // FLAG_AUTO_CANCEL removes the notification when its content is tapped.
        lsNotification.flags = Notification.FLAG_AUTO_CANCEL;
        lsNotification.contentView = contentView;
        lsNotification.contentIntent = intent;

        // This removes any earlier guide notification under the shared id 105 before posting
        // again. LockScreenBackDialogFragment cancels the same id.
        mNotificationManager.cancel(105);

        try {
            // The counters are written before notify. A SecurityException from notify therefore
            // still counts as a show, but both event logs are skipped.
            AppPrefs.setLsNotiLastShowTime(now);
            AppPrefs.incrementLsNotiTotalShowNum();
            AppPrefs.incrementLsNotiTodayShowNum(now);
            mNotificationManager.notify(105,
                    lsNotification);
    		JSONObject json = new JSONObject();
            try {
                json.put("lsngk", "lsngs");
                EventLogger.logJson("lsngk", json);
            } catch (JSONException e) {
            }
            EventLogger.logStep(5);
        } catch (SecurityException e) {
        }

    }
    
    /**
     * Starts the full-screen guide page, hosting LockScreenBackDialogFragment, under the table
     * limits (defaults: 6 h protect, 10 h interval, 2 a day, 6 in total). It also needs
     * com.daldato.lockscreen.c.b.cJ to return true and at least 30 minutes since the last guide
     * notification.
     */
    public static void showGuideActivityIfAllowed(Context context) {
        long now = System.currentTimeMillis();
        long installTime = AppPrefs.getInstallTime();
        if (!ChargingManager.getInstance(PopCollageApplication.getInstance()
                .getApplicationContext()).rT()
                && !ChargingManager.getInstance(PopCollageApplication.getInstance()
                        .getApplicationContext()).isOpen() // 没开启
                && com.daldato.lockscreen.c.b.cJ(PopCollageApplication.getInstance()
                        .getApplicationContext()) 
                && LockScreenGuidePrefs.isTableSwitchOn() // 开关打开
                && Math.abs(now - installTime) > (LockScreenGuidePrefs.getTableProtectTime() * 3600L * 1000) // 到了保护期
                && Math.abs(now - AppPrefs.getLsTableLastShowTime()) > (LockScreenGuidePrefs.getTableIntervalTime() * 3600L * 1000) // 到了间隔时间
                && AppPrefs.getLsTableTodayShowNum(now) < LockScreenGuidePrefs.getTableDayNum() // 当天展示次数
                && AppPrefs.getLsTableTotalNum() < LockScreenGuidePrefs.getTableTotalNum() // 总次数
                && (now - AppPrefs.getLsNotiLastShowTime()) >= 1000 * 60 * 30) { // 最近半小时不展示通知栏引导
            // Counts and time are stored before the start, so a start that throws still uses up a
            // show.
            AppPrefs.incrementLsTableTodayShowNum(now);
            AppPrefs.incrementLsTableTotalNum();
            AppPrefs.setLsTableLastShowTime(now);
            //启动activity
            CommonFragmentActivity.start(context, LockScreenBackDialogFragment.class.getName(), true);
    		JSONObject json = new JSONObject();
            try {
                json.put("lstgk", "lstgs");
                EventLogger.logJson("lstgk", json);
            } catch (JSONException e) {
            }
            EventLogger.logStep(4);
        }
    }
}
