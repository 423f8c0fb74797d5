/*
 * Shares through Facebook's ShareDialog for video, links, photos and photo-with-text. Each method
 * first checks that the com.facebook.katana package is installed, and shows a "not installed"
 * toast if it is not. Otherwise, if ShareDialog.canShow accepts the content class, it builds that
 * content and shows the dialog. Every method returns true, including when the app is missing or
 * the dialog cannot show, and none of them calls the ShareCallback.
 */
package com.zalratec.motionsticker.resultpage.share;

import android.app.Activity;
import android.net.Uri;


import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;
import com.zalratec.livefilters.R;
import com.zalratec.motionsticker.utils.AppUtils;
import com.zalratec.motionsticker.utils.ToastUtils;

public class FacebookShareHandler extends ShareHandler {

    public FacebookShareHandler(Activity activity) {
        // Stores the activity in the base-class field; the share methods use the activity passed
        // to each call instead.
        this.hostActivity = activity;
    }

    @Override
    public boolean shareVideo(final Activity activity, String title, String msg, float playbackRate, int volumePercentage, String videoPath,
                              final ShareCallback callback) {

        if (!AppUtils.isAppInstalled(activity,
                "com.facebook.katana")) {
            ToastUtils.showToast(activity.getString(R.string.application_not_install, activity.getString(R.string.share_facebook)));
        } else {
            // When canShow is false, nothing is shown and no message appears, but the method still
            // returns true.
            if (ShareDialog.canShow(ShareVideoContent.class)) {
                // videoPath is parsed as a Uri string, not converted from a file path, so a bare
                // path such as /sdcard/a.mp4 yields a Uri with no scheme.
                Uri videoUri = Uri.parse(videoPath);

        		ShareVideo shareVideo = new ShareVideo.Builder().setLocalUrl(videoUri).build();
        		ShareVideoContent shareVideoContent = new ShareVideoContent.Builder().setVideo(shareVideo).build();

        		new ShareDialog(activity).show(shareVideoContent);
        	}
        }

        return true;
    }

    @Override
    public boolean shareLink(final Activity activity, Uri uri, String title, String message, String imageUrl, final ShareCallback callback,
    		boolean muteAllBgm) {
        if (!AppUtils.isAppInstalled(activity,
                "com.facebook.katana")) {
            ToastUtils.showToast(activity.getString(R.string.application_not_install, activity.getString(R.string.share_facebook)));
        } else {
            if (ShareDialog.canShow(ShareLinkContent.class)) {
            	// The arguments map as follows: message becomes the description, imageUrl becomes
            	// the content title, and title is parsed as the link URL.
            	ShareLinkContent content = new ShareLinkContent.Builder().setContentDescription(message)
            			.setContentTitle(imageUrl).setContentUrl(Uri.parse(title)).build();
            	ShareDialog.show(activity, content);
            }
        }

        return true;
    }

    @Override
    public boolean sharePhotoWithText(final Activity activity, Uri imageUri, String title, String primaryText,
    		String secondaryText, final ShareCallback callback, boolean muteAllBgm) {
        if (!AppUtils.isAppInstalled(activity,
                "com.facebook.katana")) {
            ToastUtils.showToast(activity.getString(R.string.application_not_install, activity.getString(R.string.share_facebook)));
        } else {
        	if (ShareDialog.canShow(ShareLinkContent.class)) {
            	// Replaces the base class's text merging. primaryText becomes the description,
            	// secondaryText the content title, and title is parsed as the link URL of the
            	// shared link content.
            	ShareLinkContent content = new ShareLinkContent.Builder().setContentDescription(primaryText)
            			.setContentTitle(secondaryText).setContentUrl(Uri.parse(title)).build();
            	ShareDialog.show(activity, content);
        	}
        }

        return true;
    }

    @Override
    public boolean sharePhoto(final Activity activity, String path, Uri imageUri, final ShareCallback callback) {

        if (!AppUtils.isAppInstalled(activity,
                "com.facebook.katana")) {
            ToastUtils.showToast(activity.getString(R.string.application_not_install, activity.getString(R.string.share_facebook)));
        } else {
        	if (ShareDialog.canShow(SharePhotoContent.class)) {
        		// The photo is built from imageUri through setImageUrl and sent as single-photo
        		// content.
        		SharePhoto photo = new SharePhoto.Builder().setImageUrl(imageUri).build();
        		SharePhotoContent sharePhotoContent = new SharePhotoContent.Builder()
        			.addPhoto(photo).build();

        		new ShareDialog(activity).show(sharePhotoContent);
        	}
        }

        return true;
    }

}
