/*
 * Shares through Android's ACTION_SEND without naming a target package: videos go as video/mp4 and
 * photos as image/jpg, each started directly rather than through a chooser. sharePhotoWithText
 * merges its texts the same way ShareHandler does and sends the result as the photo's text. Every
 * method returns true after starting the intent.
 */
package com.zalratec.motionsticker.resultpage.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public class SystemShareHandler extends ShareHandler {

    public SystemShareHandler(Activity context) {
        this.hostActivity = context;
    }

    @Override
    public boolean shareVideo(final Activity activity, String title, String msg, float playbackRate, int volumePercentage, String videoPath,
                              final ShareCallback callback) {

        final Uri videoUri = Uri.parse(videoPath);

        Intent systemshare = new Intent(Intent.ACTION_SEND);
        // setFlags replaces all flags, so it has to come before addFlags; in the reverse order the
        // read-permission grant would be dropped.
        systemshare.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        systemshare.setType("video/mp4");
        systemshare.putExtra(Intent.EXTRA_STREAM, videoUri);
        systemshare.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(systemshare);

        return true;
    }

    @Override
    public boolean sharePhotoWithText(final Activity activity, Uri imageUri, String title, String primaryText,
    		String secondaryText, final ShareCallback callback, boolean muteAllBgm) {
        if (TextUtils.isEmpty(primaryText)) {
            primaryText = "";
        }

        if (!TextUtils.isEmpty(secondaryText)) {
            primaryText += " " + secondaryText;
        }

        if (!TextUtils.isEmpty(title) && !primaryText.contains(title)) {
            primaryText += " " + title;
        }

        return sharePhoto(activity, primaryText, imageUri, callback);
    }

    @Override
    public boolean sharePhoto(final Activity activity, String path, Uri imageUri, final ShareCallback callback) {

        Intent systemshare = new Intent(Intent.ACTION_SEND);
        systemshare.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        systemshare.setType("image/jpg");
        systemshare.putExtra("ActivtyEnter", 5);
        systemshare.putExtra(Intent.EXTRA_STREAM, imageUri);
        // Here path carries caption text, as passed in from sharePhotoWithText, and it is attached
        // only when non-empty.
        if (!TextUtils.isEmpty(path)) {
            systemshare.putExtra(Intent.EXTRA_TEXT, path);
        }
        activity.startActivity(systemshare);

        return true;
    }

}
