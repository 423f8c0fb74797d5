/*
 * Builds the ad card for the poster download screen. The constructor stores the ad, sets the icon
 * image options, then calls bindData. bindData inflates the layout through initView and then fills
 * the title, call-to-action, image and icon. The ad_container view is passed to bindClickArea from
 * the base class, and onCardClick is empty.
 */
package com.zalratec.motionsticker.ad.poster;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.duapps.ad.base.LogHelper;
import com.duapps.ad.entity.strategy.NativeAd;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zalratec.livefilters.R;
import com.zalratec.motionsticker.resultpage.ad.BaseCardView;

public class PosterDownAdCard extends BaseCardView {

    private View mView;

    /**
     * bindData reads the ad from this field, which is assigned right after the base constructor
     * returns.
     */
    private NativeAd nativeAd;

    public PosterDownAdCard(Context paramContext, NativeAd paramNativeAd) {
        super(paramContext, paramNativeAd);
        nativeAd = paramNativeAd;
        // The icon options must exist before bindData runs, because bindData passes them to the
        // image loader. The icon placeholder shows while loading, for an empty URL and on failure.
        iconOptions =
            new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.collage_down_ad_icon).showImageForEmptyUri(R.drawable.collage_down_ad_icon)
                .showImageOnFail(R.drawable.collage_down_ad_icon).bitmapConfig(Bitmap.Config.RGB_565).decodingOptions(new BitmapFactory.Options()).cacheInMemory(false)
                .cacheOnDisk(true).build();
        bindData();
    }

    @Override
    protected void initView() {
        // The viewInflated guard stops repeated calls from inflating the layout again and adding
        // duplicate children.
        if (!viewInflated) {
            mView = inflate(mContext, R.layout.collage_poster_ticker_down_ad_layout, this);
            titleView = (TextView)mView.findViewById(R.id.ad_title);
            iconView = (ImageView)mView.findViewById(R.id.ad_icon);
            ctaView = (TextView)mView.findViewById(R.id.tv_install);
            adImage = (ImageView)mView.findViewById(R.id.ad_image);
            viewInflated = true;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Queues a redraw after every size change.
        postInvalidate();

    }

    @Override
    protected void bindData() {
        LogHelper.d("PosterStickerDownAdView", "initADCardView");
        // Views must exist before any text or image is bound. This is why initView runs first,
        // even though bindData is called from the constructor.
        initView();
        titleView.setText(nativeAd.getAdTitle());
        ctaView.setText(nativeAd.getAdCallToAction());
        LogHelper.d("PosterStickerDownAdView", "CoverImageUrl == " + nativeAd.getAdCoverImageUrl());
        LogHelper.d("PosterStickerDownAdView", "IconUrl == " + nativeAd.getAdIconUrl());
        // The image uses coverOptions from the base class, while the icon uses the options built
        // in the constructor. This layout binds no description text.
        imageLoader.displayImage(nativeAd.getAdCoverImageUrl(), adImage, coverOptions);
        imageLoader.displayImage(nativeAd.getAdIconUrl(), iconView, iconOptions);
        // The click area is set up after the views are filled, using the ad_container id inside
        // the inflated layout.
        bindClickArea(mView, R.id.ad_container);
    }

    @Override
    protected void onCardClick(View view) {

    }
}
