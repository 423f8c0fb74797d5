/*
 * Stand-in for Google Mobile Ads' content native ad (see NativeAd).
 */
package com.google.android.gms.ads.formats;

import java.util.List;

public abstract class NativeContentAd extends NativeAd {

    public abstract CharSequence getHeadline();

    public abstract CharSequence getBody();

    public abstract CharSequence getCallToAction();

    public abstract Image getLogo();

    public abstract List<Image> getImages();
}
