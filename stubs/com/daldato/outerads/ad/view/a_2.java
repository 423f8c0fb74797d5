/*
 * Stand-in for the outer-ads SDK's plain ad card, which the app's entry-ad screen shows for every
 * ad that is not an AdMob one. It shows the ad's title, text, icon, cover and button in the app's
 * ad-card layout, on the app's card base (the readable twin of the SDK's).
 */
package com.daldato.outerads.ad.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.duapps.ad.entity.strategy.NativeAd;
import com.zalratec.livefilters.R;
import com.zalratec.motionsticker.ad.mainbanner.BaseCardView;

public class a_2 extends BaseCardView {

    public a_2(Context context, NativeAd ad) {
        super(context, ad);
        bindData();
    }

    @Override
    protected void initView() {
        if (!viewInflated) {
            View view = inflate(mContext, R.layout.save_ad_layout, this);
            titleView = (TextView) view.findViewById(R.id.ad_title);
            descView = (TextView) view.findViewById(R.id.ad_desc);
            iconView = (ImageView) view.findViewById(R.id.ad_icon);
            ctaView = (TextView) view.findViewById(R.id.tv_install);
            adImage = (ImageView) view.findViewById(R.id.ad_image);
            addAdChoices((ViewGroup) view.findViewById(R.id.ad_container));
            viewInflated = true;
        }
    }

    @Override
    protected void bindData() {
        initView();
        titleView.setText(nativeAd.getAdTitle());
        descView.setText(nativeAd.getAdBody());
        ctaView.setText(nativeAd.getAdCallToAction());
        imageLoader.displayImage(nativeAd.getAdIconUrl(), iconView, iconOptions);
        imageLoader.displayImage(nativeAd.getAdCoverImageUrl(), adImage, coverOptions);
    }

    @Override
    protected void onCardClick(View view) {
    }
}
