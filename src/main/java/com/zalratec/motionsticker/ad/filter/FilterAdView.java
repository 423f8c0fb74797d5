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

/**
 * Compact filter ad card with title, icon and action button.
 */
public class FilterAdView extends BaseCardView {
    private NativeAd adL;
    private View mView;
    /**
     * Fields must be set before cg(), which reads adL.
     */
    public FilterAdView(Context mContext, NativeAd mAdData) {
        super(mContext, mAdData);
        adL = mAdData;
        cg();
    }

    @Override
    protected void lR() {
        // 初始化View，对广告传入的View填充一些数据
        if (!FB) {
            mView = inflate(mContext, R.layout.filter_adview_layout, this);
            Fw = (TextView) mView.findViewById(R.id.ad_title);
            Fz = (ImageView) mView.findViewById(R.id.ad_image_icon);
            Fy = (TextView) mView.findViewById(R.id.ad_button);
            FB = true;
            // Channel types 2 and 12 are cast to a Facebook native ad, so only those channels get
            // the AdChoices badge.
            if (Fr.getAdChannelType() == 2 || Fr.getAdChannelType() == 12) {
                com.facebook.ads.NativeAd fbNativeAd = (com.facebook.ads.NativeAd) Fr.getRealData();
                AdChoicesView adChoicesView = new AdChoicesView(mContext, fbNativeAd, true);
                RelativeLayout adChoicesLayout = (RelativeLayout) mView.findViewById(R.id.fb_adchoices_view);
                adChoicesLayout.setVisibility(VISIBLE);
                adChoicesLayout.addView(adChoicesView);
            }
        }
    }

    @Override
    protected void cg() {
        LogHelper.d("FliterAdView", "initADCardView");
        // Views must exist before the texts and icon below are set.
        lR();
        Fw.setText(adL.getAdTitle());
        Fy.setText(adL.getAdCallToAction());
        //load Icon
        Ft.displayImage(adL.getAdIconUrl(), Fz, Fu);

    }

    @Override
    protected void I(View view) {

    }
}
