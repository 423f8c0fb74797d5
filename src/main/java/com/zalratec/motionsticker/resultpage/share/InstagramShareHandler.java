/*
 * Shares to Instagram by sending an ACTION_SEND intent restricted to the com.instagram.android
 * package. Each of the three share methods calls launchInstagram with a MIME prefix, a stream Uri
 * and optional text, and returns true whether or not Instagram is installed. launchInstagram shows
 * a toast when the app is missing. Otherwise it starts the chooser and then reports an "rp_shck"
 * event carrying the current AppPrefs mode.
 */
package com.zalratec.motionsticker.resultpage.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;


import com.zalratec.livefilters.R;
import com.zalratec.motionsticker.utils.AppPrefs;
import com.zalratec.motionsticker.utils.EventLogger;
import com.zalratec.motionsticker.utils.AppUtils;
import com.zalratec.motionsticker.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class InstagramShareHandler extends ShareHandler {

    @Override
    public boolean shareVideo(final Activity activity, String title, String msg, float playbackRate, int volumePercentage, String videoPath,
                              final ShareCallback callback) {

        final Uri videoUri = Uri.parse(videoPath);

        // A video carries no text, and the type is the bare "video/" prefix.
        launchInstagram(activity, "video/", videoUri, null);

        return true;
    }

    @Override
    public boolean sharePhoto(final Activity activity, String path, Uri imageUri, final ShareCallback callback) {
        // The path argument is sent as EXTRA_TEXT, which is where ShareHandler.sharePhotoWithText
        // puts its merged caption.
        launchInstagram(activity, "image/", imageUri, path);

        return true;
    }

    @Override
    public boolean shareLink(final Activity activity, Uri uri, String title, String message, String imageUrl, final ShareCallback callback,
    		boolean muteAllBgm) {
    	// imageUrl is sent as the caption text and uri as the shared stream.
    	launchInstagram(activity, "image/", uri, imageUrl);

    	return true;
    }

    private void launchInstagram(final Activity activity, String extension, Uri uri, String message) {
        if (!AppUtils.isAppInstalled(activity,
                "com.instagram.android")) {

            ToastUtils.showToast(activity.getString(R.string.application_not_install, activity.getString(R.string.share_instagram)));

        } else {
        	final Intent share = new Intent(Intent.ACTION_SEND);
            share.setType(extension);
            share.putExtra(Intent.EXTRA_STREAM, uri);
            // Null or empty text is skipped, so the intent then carries only the stream.
            if (!TextUtils.isEmpty(message)) {
                share.putExtra(Intent.EXTRA_TEXT, message);
            }
            // To tell the Instagram app that we want to share to the app.
            share.setPackage("com.instagram.android");

            activity.startActivity(Intent.createChooser(share, "Share to"));

            JSONObject jsonedit = new JSONObject();

            // A JSONException only skips the event; the share activity has already been started.
            try {
                jsonedit.put("rp_shck", "rp_shcisk");
                jsonedit.put("wm", AppPrefs.getMode());
                EventLogger.reportJsonEvent("rp_shck", jsonedit);
            } catch (JSONException e) {
            }
        }
    }

}
