/*
 * Stand-in for Facebook's share SDK: the content models keep what the app puts in them; there is
 * no Facebook app to show them (ShareDialog.canShow answers false).
 */
package com.facebook.share.model;

import android.net.Uri;

public class ShareLinkContent extends ShareContent {
    public String contentDescription;
    public String contentTitle;
    public Uri contentUrl;

    public static class Builder {
        private final ShareLinkContent content = new ShareLinkContent();

        public Builder setContentDescription(String description) {
            content.contentDescription = description;
            return this;
        }

        public Builder setContentTitle(String title) {
            content.contentTitle = title;
            return this;
        }

        public Builder setContentUrl(Uri url) {
            content.contentUrl = url;
            return this;
        }

        public ShareLinkContent build() {
            return content;
        }
    }
}
