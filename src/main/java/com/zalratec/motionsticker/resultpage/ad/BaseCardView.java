package com.zalratec.motionsticker.resultpage.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.duapps.ad.entity.strategy.NativeAd;

/**
 * Base of the app's own cards that show one native ad (the poster download card, the home
 * screen's promotion cards): the app's ad card base, which may also stand with no ad, when the
 * card shows the app's own promotion. The ad takes the clicks of the card's click area once the
 * card is shown.
 */
public abstract class BaseCardView extends com.zalratec.motionsticker.ad.mainbanner.BaseCardView {

    private View clickArea;

    public BaseCardView(Context context) {
        super(context, (AttributeSet) null, 0);
    }

    /**
     * A null ad leaves nativeAd, imageLoader and the options unset.
     */
    public BaseCardView(Context context, NativeAd ad) {
        super(context, (AttributeSet) null, 0);
        if (ad != null) {
            bindAd(context, ad);
        }
    }

    /**
     * The view with the given id inside view becomes the area whose clicks go to the ad.
     */
    protected void bindClickArea(View view, int id) {
        clickArea = view.findViewById(id);
    }

    /**
     * Called once the card is on screen: the ad takes the clicks of the click area (which counts
     * its impression). A card with no ad or no click area does nothing.
     */
    public void showContent() {
        if (nativeAd != null && clickArea != null) {
            nativeAd.registerViewForInteraction(clickArea);
            setAdListener();
        }
    }
}
