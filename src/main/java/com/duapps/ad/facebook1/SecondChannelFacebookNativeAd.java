package com.duapps.ad.facebook1;

import android.content.Context;

import com.duapps.ad.entity.FacebookNativeAd;

/**
 * A loaded Facebook native ad of the second Facebook channel, "facebook1" (channel 12).
 */
public class SecondChannelFacebookNativeAd extends FacebookNativeAd {

    public SecondChannelFacebookNativeAd(Context context, int sid, com.facebook.ads.NativeAd ad) {
        super(context, sid, ad);
    }

    @Override
    public String getSourceType() {
        return "facebook1";
    }

    @Override
    public int getAdChannelType() {
        return 12;
    }
}
