/*
 * Wraps whichever AdMob native format was loaded and gives one answer for both: each getter checks
 * the install ad first, then the content ad, and returns null (or 0 for the rating) when neither
 * field is set. The fields are public and set by the code that loads the ad; if both are set, the
 * install ad wins. Text comes back as String and images as URI strings.
 */
package com.duapps.ad.admob;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import java.util.List;

/**
 * A loaded AdMob native ad: an app-install ad or a content ad, whichever is set.
 */
public class AdmobNativeAd {

    public NativeAppInstallAd mNativeAppInstallAd;
    public NativeContentAd mNativeContentAd;

    public boolean isInstallAd() {
        return mNativeAppInstallAd != null;
    }

    public boolean isContentAd() {
        return mNativeContentAd != null;
    }

    public String getHeadLine() {
        return toString(isInstallAd() ? mNativeAppInstallAd.getHeadline()
                : isContentAd() ? mNativeContentAd.getHeadline() : null);
    }

    public String getBody() {
        return toString(isInstallAd() ? mNativeAppInstallAd.getBody()
                : isContentAd() ? mNativeContentAd.getBody() : null);
    }

    public String getCallToAction() {
        return toString(isInstallAd() ? mNativeAppInstallAd.getCallToAction()
                : isContentAd() ? mNativeContentAd.getCallToAction() : null);
    }

    /**
     * The app icon of an install ad, the advertiser's logo of a content ad.
     */
    public String getIconUrl() {
        return toUrl(isInstallAd() ? mNativeAppInstallAd.getIcon()
                : isContentAd() ? mNativeContentAd.getLogo() : null);
    }

    public String getImageUrl() {
        List<NativeAd.Image> images = isInstallAd() ? mNativeAppInstallAd.getImages()
                : isContentAd() ? mNativeContentAd.getImages() : null;
        // Only the first image is used; an empty or absent list gives null.
        return images == null || images.isEmpty() ? null : toUrl(images.get(0));
    }

    public float getStarRating() {
        // Content ads carry no star rating, so they report 0, the same as an install ad without
        // one.
        Double rating = isInstallAd() ? mNativeAppInstallAd.getStarRating() : null;
        return rating == null ? 0f : rating.floatValue();
    }

    private static String toString(CharSequence text) {
        return text == null ? null : text.toString();
    }

    private static String toUrl(NativeAd.Image image) {
        return image == null || image.getUri() == null ? null : image.getUri().toString();
    }
}
