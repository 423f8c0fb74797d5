/*
 * Main banner ad card that shows a native ad's title, call to action, icon and cover in
 * main_banner_ad_layout. Construction binds the views, registers the card with the ad and reports
 * "mb_ad_show". Clicks forwarded by the base class's SDK listener reach clickListener2, which
 * reports "mb_ad_click". Both events carry the ad's source type as "channel".
 */
package com.zalratec.motionsticker.ad.mainbanner;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.duapps.ad.base.LogHelper;
import com.duapps.ad.entity.strategy.NativeAd;
import com.zalratec.livefilters.R;
import com.zalratec.motionsticker.utils.EventLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class MainBannerCardView extends BaseCardView {
    private NativeAd adData;
    private View mView;
    
    /**
     * Field initializers run after the superclass constructor returns and before this
     * constructor's body, so this listener exists by the time bindData installs it.
     */
    private com.duapps.resultcard.adbase.DXClickListener clickListener2 = new com.duapps.resultcard.adbase.DXClickListener() {
        @Override
        public void onDXClick() {
            trackEvent("mb_ad_click");
        }
    };

    public MainBannerCardView(Context context, NativeAd nativeAd) {
        super(context, nativeAd);
        this.adData = nativeAd;
        // bindData must follow super, which sets imageLoader and the image options that bindData
        // uses.
        bindData();
        if (this.nativeAd != null) {
            registerAd();
            trackEvent("mb_ad_show");
        }
    }

    @Override
    protected void initView() {
        if (!viewInflated) {
            mView = inflate(mContext, R.layout.main_banner_ad_layout, this);
            titleView = (TextView) mView.findViewById(R.id.ad_title);
            iconView = (ImageView) mView.findViewById(R.id.ad_icon);
            ctaView = (TextView) mView.findViewById(R.id.tv_install);
            // AdChoices is added inside the ad_container view, and only for channel types 2 and
            // 12.
            addAdChoicesTo(mView, R.id.ad_container);
            // Installing the listener here sets it once, on first inflation.
            setDXClickListener(clickListener2);
            adImage = (ImageView) mView.findViewById(R.id.ad_image);
            viewInflated=true;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        postInvalidate();
    }

    @Override
    protected void bindData() {
        LogHelper.d("MainBannerAdView", "initADCardView");
        initView();
        titleView.setText(adData.getAdTitle());
        ctaView.setText(adData.getAdCallToAction());
        LogHelper.d("MainBannerAdView", "CoverImageUrl == " + adData.getAdCoverImageUrl());
        LogHelper.d("MainBannerAdView", "IconUrl == " + adData.getAdIconUrl());
        imageLoader.displayImage(adData.getAdCoverImageUrl(), adImage, coverOptions);
        imageLoader.displayImage(adData.getAdIconUrl(), iconView, iconOptions);
    }

    @Override
    protected void onCardClick(View view) {

    }

    public void trackEvent(String event) {
        // Nothing is reported when no ad is bound.
        if (nativeAd != null) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("channel", nativeAd.getSourceType());
                EventLogger.reportJsonEvent(event, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
