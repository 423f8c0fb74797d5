/*
 * Stand-in for Facebook's share SDK: the content models keep what the app puts in them; there is
 * no Facebook app to show them (ShareDialog.canShow answers false).
 */
package com.facebook.share.model;

import android.net.Uri;

public class SharePhoto {
    public Uri imageUrl;

    public static class Builder {
        private final SharePhoto photo = new SharePhoto();

        public Builder setImageUrl(Uri url) {
            photo.imageUrl = url;
            return this;
        }

        public SharePhoto build() {
            return photo;
        }
    }
}
