/*
 * Stand-in for Google Mobile Ads' view of a native ad (see NativeAd): a plain frame.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class NativeContentAdView extends FrameLayout {

    public NativeContentAdView(Context context) {
        super(context);
    }

    public NativeContentAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeadlineView(View view) {
    }

    public void setBodyView(View view) {
    }

    public void setImageView(View view) {
    }

    public void setCallToActionView(View view) {
    }

    public void setLogoView(View view) {
    }

    public void setNativeAd(NativeContentAd ad) {
    }
}
