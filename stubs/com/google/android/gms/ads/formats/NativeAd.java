/*
 * Stand-in for Google Mobile Ads' native ad formats (see ..AdListener). Nothing here loads one, so
 * they are only the types the code names.
 */
package com.google.android.gms.ads.formats;

import android.net.Uri;

public abstract class NativeAd {

    public abstract static class Image {
        public abstract Uri getUri();
    }
}
