/*
 * Stand-in for Facebook's share SDK: the content models keep what the app puts in them; there is
 * no Facebook app to show them (ShareDialog.canShow answers false).
 */
package com.facebook.share.model;

import android.net.Uri;

public class ShareVideo {
    public Uri localUrl;

    public static class Builder {
        private final ShareVideo video = new ShareVideo();

        public Builder setLocalUrl(Uri url) {
            video.localUrl = url;
            return this;
        }

        public ShareVideo build() {
            return video;
        }
    }
}
