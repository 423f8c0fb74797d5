/*
 * Decides when to post a download reminder and records which download types have finished, keeping
 * all its state in PosterDownloadConfig. showNotificationIfDue checks the remote switch and the
 * hour interval, then picks the first unfinished type from 0 to 4 and has showNotification post
 * it. After that it stores the current time as the last reminder. markFinished sets the type's
 * flag, which takes that type out of later reminders. It also appends the type to the sticker
 * sequence (0, 2, 4) or the poster sequence (1, 3). One lazily created instance holds the
 * application context.
 */
package com.zalratec.motionsticker.posterdown;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.zalratec.livefilters.R;
import com.zalratec.motionsticker.PopCollageApplication;
import com.zalratec.motionsticker.StartActivity;

public class PosterDownloadNotifier {
    private static PosterDownloadNotifier instance = null;

    private Context mAppContext = null;
    /**
     * Both arrays are indexed by type 0 to 4. Even types get the sticker text and odd types the
     * poster text. The icon array gives each type its own image, and the loop in
     * showNotificationIfDue takes its bound from the content array's length.
     */
    private int[] notificationContentIds = {R.string.collage_new_sticker_notification_content, R.string.collage_new_poster_notification_content,
            R.string.collage_new_sticker_notification_content, R.string.collage_new_poster_notification_content,
    R.string.collage_new_sticker_notification_content};
    private int[] notificationIconIds = {R.drawable.collage_sticker_download_notification_one, R.drawable.collage_poster_download_notification_one,
            R.drawable.collage_sticker_download_notification_two, R.drawable.collage_poster_download_notification_two,
            R.drawable.collage_sticker_download_notification_three};

    private PosterDownloadNotifier(){
        mAppContext = PopCollageApplication.getInstance();
    }

    /**
     * Builds the single instance on the first call and returns that same object on every later
     * call.
     */
    public static PosterDownloadNotifier getInstance(){
        if (instance == null){
            synchronized (PosterDownloadNotifier.class){
                if (instance == null){
                    instance = new PosterDownloadNotifier();
                }
            }
        }
        return instance;
    }

    /**
     * Every type uses the same id, so a new reminder replaces any earlier one still in the status
     * bar.
     */
    private static final int NOTIFICATION_ID = 111;

    /**
     * Posts the notification of the first type (0-4, in order) whose download page never ran to
     * its end, when the pushed config turns it on and notify_inter_time hours have passed since
     * the last one. Tapping it opens the home screen, which opens that type's download page.
     */
    public void showNotificationIfDue(){
        if (!PosterDownloadConfig.isNotifySwitchOn()) {
            return;
        }
        long now = System.currentTimeMillis();
        // The hours are turned into milliseconds, and the 60L keeps the product in long
        // arithmetic; 24 hours gives 86,400,000 ms. If the clock was moved back, now minus last is
        // negative and no reminder is posted.
        if (now - PosterDownloadConfig.getNotifyLastTime() < PosterDownloadConfig.getNotifyInterTime() * 60L * 60 * 1000) {
            return;
        }
        // Types are checked in order and only the first unfinished one is shown. If all five are
        // finished, nothing is posted and the last time is left unchanged.
        for (int type = 0; type < notificationContentIds.length; type++) {
            if (!PosterDownloadConfig.isPosterFinished(type)) {
                showNotification(type);
                // The time is stored only after a reminder is actually posted, so skipped checks
                // don't restart the interval.
                PosterDownloadConfig.setNotifyLastTime(now);
                return;
            }
        }
    }

    private void showNotification(int type){
        Intent intent = new Intent(mAppContext, StartActivity.class);
        intent.putExtra("is_from", "from_notify");
        intent.putExtra("from", type);
        // Using the type as the request code gives each type its own PendingIntent.
        // FLAG_UPDATE_CURRENT swaps in the new extras when one with that code already exists.
        PendingIntent pi = PendingIntent.getActivity(mAppContext, type, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        String content = mAppContext.getString(notificationContentIds[type]);
        RemoteViews view = new RemoteViews(mAppContext.getPackageName(), R.layout.camera_notification_layout);
        view.setImageViewResource(R.id.notification_icon, notificationIconIds[type]);
        view.setTextViewText(R.id.notification_title, mAppContext.getString(R.string.app_name));
        view.setTextViewText(R.id.notification_content, content);

        // Builds the notification the older field-by-field way. The custom view shows the type's
        // icon, the app name and the text, the status-bar icon is the launcher icon, and
        // auto-cancel removes it once tapped.
        Notification notification = new Notification();
        notification.tickerText = content;
        notification.icon = R.mipmap.ic_launcher;
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.contentView = view;
        notification.contentIntent = pi;
        NotificationManager nm = (NotificationManager) mAppContext.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(NOTIFICATION_ID, notification);
    }

    public void markFinished(int type){
        PosterDownloadConfig.markPosterFinished(type);
        // Types outside 0 to 4 match no case, so only their finished flag is set.
        switch (type) {
            case 0:
            case 2:
            case 4:{
                String stickerSeq = PosterDownloadConfig.getStickerFinishSeq();
                // The check looks for the digit anywhere in the string. With single-digit types,
                // "2" is found in "0,2,", so calling again does not add it twice.
                if (!stickerSeq.contains(String.valueOf(type))) {
                    PosterDownloadConfig.setStickerFinishSeq(stickerSeq + type + ",");
                }
                // Set on every sticker finish, even if the type was already in the sequence.
                PosterDownloadConfig.setGridStickerNewTag(true);
            }
            break;
            case 1:
            case 3: {
                String posterSeq = PosterDownloadConfig.getPosterFinishSeq();
                if (!posterSeq.contains(String.valueOf(type))) {
                    PosterDownloadConfig.setPosterFinishSeq(posterSeq + type + ",");
                }
            }
            break;
        }
    }
}
