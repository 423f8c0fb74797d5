/*
 * Base class for the share targets. Each share method returns false here, meaning unsupported,
 * until a subclass overrides it. sharePhotoWithText merges its texts into one caption and passes
 * it to sharePhoto as the path argument. The type, icon and title fields are filled in by
 * ShareHandlerFactory.
 */
package com.zalratec.motionsticker.resultpage.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public abstract class ShareHandler {

    /**
     * Set by the Facebook and system handler constructors; InstagramShareHandler leaves it null.
     */
    protected Activity hostActivity;

    private int shareType = 0;

    private int titleResId;

    private int iconResId;

    public ShareHandler() {}

    public boolean shareVideo(final Activity activity, String title, String msg, float playbackRate, int volumePercentage, String videoPath,
                              final ShareCallback callback) {
        return false;
    }

    public boolean sharePhoto(final Activity activity, String path, Uri imageUri, final ShareCallback callback) {
        return false;
    }

    public boolean shareLink(final Activity activity, Uri uri, String title, String message, String imageUrl, final ShareCallback callback,
    		boolean muteAllBgm) {
        return false;
    }

    public boolean sharePhotoWithText(final Activity activity, Uri imageUri, String title, String primaryText,
    		String secondaryText, final ShareCallback callback, boolean muteAllBgm) {
        if (TextUtils.isEmpty(primaryText)) {
            primaryText = "";
        }

        if (!TextUtils.isEmpty(secondaryText)) {
            primaryText += " " + secondaryText;
        }

        // With primaryText "Hi", secondaryText "there" and title "Hi", the result is "Hi there",
        // because the title is already contained. With title "App" it becomes "Hi there App". A
        // null primaryText with secondaryText "there" gives " there".
        if (!TextUtils.isEmpty(title) && !primaryText.contains(title)) {
            primaryText += " " + title;
        }

        return sharePhoto(activity, primaryText, imageUri, callback);
    }

    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {}

    public interface ShareCallback {}

    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public void setTitleResId(int titleResId) {
        this.titleResId = titleResId;
    }

    public int getIconResId() {
        return iconResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

}
