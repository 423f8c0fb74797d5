/*
 * Turns a filled NotificationBuilder into a Notification ready to post. build nests the scene
 * page's intent inside an intent for SceneEmptyActivity. It then makes a content PendingIntent and
 * a delete broadcast, both keyed by the scene type's ordinal, and sets text, icons and an optional
 * action button.
 */
package com.duapps.scene.monitor;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.duapps.scene.LandingPageActivity;
import com.duapps.scene.PicEffectActivity;
import com.duapps.scene.SceneEmptyActivity;
import com.duapps.scene.SceneType;

/**
 * Builds a scene's notification. A tap goes through SceneEmptyActivity (stats) to the scene's
 * page: the landing page, or the photo-effect page for a picture scene. Both pages get
 * "extra_data", the builder's extras with the scene key; the photo-effect page also gets the
 * picture's extras directly.
 */
public class SceneNotifications {
    /**
     * Delete broadcast actions: picture scenes send the second one, and every other scene sends
     * the first.
     */
    private static final String ACTION_NOTIFICATION_DELETE = "duscene.action_noti_delete";
    private static final String ACTION_EXTERNAL_NOTIFICATION_DELETE = "duscene.aciont_external_delete";

    public static Notification build(Context context, NotificationBuilder builder) {
        SceneType type = builder.sceneType;
        // Only the two picture types go to PicEffectActivity and use the external delete action;
        // every other type goes to the landing page.
        boolean picture = type == SceneType.COFFEE_PICTURE || type == SceneType.PINK_PICTURE;

        Bundle data = new Bundle();
        if (builder.extras != null) {
            data.putAll(builder.extras);
        }
        // This is put after the copy, so a "scene_type" already in the extras is replaced by this
        // scene's key.
        data.putString("scene_type", type.key);
        Intent realIntent = new Intent(context, picture ? PicEffectActivity.class : LandingPageActivity.class);
        realIntent.putExtra("extra_data", data);
        if (picture && builder.extras != null) {
            realIntent.putExtras(builder.extras);
        }
        Intent intent = new Intent(context, SceneEmptyActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("scene_type", type.key);
        intent.putExtra("extra_real_intent", realIntent);
        // Intents for different scenes differ only in their extras, which PendingIntent matching
        // ignores. Using the ordinal as the request code therefore keeps one PendingIntent per
        // scene, and FLAG_UPDATE_CURRENT swaps in the newest extras when the same scene is built
        // again.
        PendingIntent contentIntent = PendingIntent.getActivity(context, type.ordinal(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // The broadcast uses the same ordinal request code, so each scene's delete PendingIntent
        // stays separate even when two scenes share an action.
        Intent deleteIntent = new Intent(picture ? ACTION_EXTERNAL_NOTIFICATION_DELETE : ACTION_NOTIFICATION_DELETE);

        Notification.Builder nb = new Notification.Builder(context)
                .setSmallIcon(builder.smallIcon)
                .setTicker(builder.tickerText)
                .setContentTitle(builder.title)
                .setContentText(builder.content)
                .setPriority(builder.priority)
                .setAutoCancel(true)
                .setContentIntent(contentIntent)
                .setDeleteIntent(PendingIntent.getBroadcast(context, type.ordinal(), deleteIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT));
        // BitmapFactory gives null when the resource doesn't decode to a bitmap, and then no large
        // icon is set.
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), builder.largeIcon);
        if (largeIcon != null) {
            nb.setLargeIcon(largeIcon);
        }
        if (builder.actionText != null) {
            // The action button opens the same scene page as a tap on the notification body.
            nb.addAction(0, builder.actionText, contentIntent);
        }
        return nb.build();
    }

    /**
     * What a scene shows in its notification.
     */
    public static class NotificationBuilder {
        /**
         * Must be set: build reads its key and its ordinal.
         */
        public SceneType sceneType;
        public int priority = Notification.PRIORITY_DEFAULT;
        public CharSequence tickerText;
        public CharSequence title;
        public CharSequence content;
        public String actionText;
        public int smallIcon;
        public int largeIcon;
        public Bundle extras;
    }
}
