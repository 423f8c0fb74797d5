/*
 * Compact card for the filter ad showing its title, call-to-action text and icon. The constructor
 * stores the ad and binds it through bindData, which inflates the layout once via initView. It
 * then registers the ad. For channel types 2 and 12, the ad's real data is treated as a Facebook
 * native ad and an AdChoices view is added to a layout made visible for it.
 */
package com.zalratec.motionsticker.ad.filter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duapps.ad.base.LogHelper;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.resultcard.adbase.BaseCardView;
import com.facebook.ads.AdChoicesView;
import com.zalratec.livefilters.R;

public class FilterAdView extends BaseCardView {
    private NativeAd adL;
    private View mView;
    /**
     * Fields must be set before bindData(), which reads adL.
     */
    public FilterAdView(Context mContext, NativeAd mAdData) {
        super(mContext, mAdData);
        adL = mAdData;
        bindData();
        // The ad takes the card's clicks, which reach the listener FilterAdManager sets.
        registerAd();
    }

    @Override
    protected void initView() {
        // 初始化View，对广告传入的View填充一些数据
        if (!viewInitialized) {
            mView = inflate(mContext, R.layout.filter_adview_layout, this);
            titleTextView = (TextView) mView.findViewById(R.id.ad_title);
            iconImageView = (ImageView) mView.findViewById(R.id.ad_image_icon);
            actionButton = (TextView) mView.findViewById(R.id.ad_button);
            viewInitialized = true;
            // The cast requires these channel types to carry a com.facebook.ads.NativeAd; any
            // other object here throws ClassCastException.
            if (adData.getAdChannelType() == 2 || adData.getAdChannelType() == 12) {
                com.facebook.ads.NativeAd fbNativeAd = (com.facebook.ads.NativeAd) adData.getRealData();
                AdChoicesView adChoicesView = new AdChoicesView(mContext, fbNativeAd, true);
                RelativeLayout adChoicesLayout = (RelativeLayout) mView.findViewById(R.id.fb_adchoices_view);
                adChoicesLayout.setVisibility(VISIBLE);
                // Because this sits inside the one-time branch, the AdChoices view is added once
                // per card.
                adChoicesLayout.addView(adChoicesView);
            }
        }
    }

    @Override
    protected void bindData() {
        LogHelper.d("FliterAdView", "initADCardView");
        initView();
        // adL must be non-null here, since its fields are read without a check.
        titleTextView.setText(adL.getAdTitle());
        actionButton.setText(adL.getAdCallToAction());
        //load Icon
        imageLoader.displayImage(adL.getAdIconUrl(), iconImageView, imageOptions);

    }

    /**
     * Left empty, so a tap on the card does nothing here.
     */
    @Override
    protected void handleClick(View view) {

    }
}
