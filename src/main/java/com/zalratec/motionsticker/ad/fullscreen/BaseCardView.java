package com.zalratec.motionsticker.ad.fullscreen;

import android.content.Context;

import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.resultcard.adbase.DXClickListener;

/**
 * Base of the full-screen ad cards: the app's ad card base with the card's kind, and clicks told
 * to an AdClickListener.
 */
public abstract class BaseCardView extends com.zalratec.motionsticker.ad.mainbanner.BaseCardView {

    protected ADCardController.ADCardType adCardType;

    public BaseCardView(Context context, NativeAd ad) {
        super(context, ad);
    }

    public void setDXClickListener(final AdClickListener listener) {
        setDXClickListener(new DXClickListener() {
            @Override
            public void onDXClick() {
                listener.onAdClick();
            }
        });
    }
}
