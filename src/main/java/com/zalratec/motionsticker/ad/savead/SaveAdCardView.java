/*
 * Concrete card for the save dialog. It inflates save_ad_layout into itself and fills the title,
 * call-to-action, body, cover image and icon from the ad. The base constructor runs initAd; this
 * constructor then stores the ad and binds, so the card is fully populated when construction
 * returns. A tap on the card does nothing here beyond what the base's ad callback handles.
 */
package com.zalratec.motionsticker.ad.savead;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.duapps.ad.base.LogHelper;
import com.duapps.ad.entity.strategy.NativeAd;
import com.zalratec.livefilters.R;

public class SaveAdCardView extends BaseCardView {
    private final static String TAG = SaveAdCardView.class.getSimpleName();

    private View mView;

    private NativeAd adData;

    public SaveAdCardView(Context context, NativeAd adData) {
        super(context, adData);
        // adData must be set before bindData, which reads it; the base constructor cannot bind
        // because this field is still null at that point.
        this.adData = adData;
        bindData();
    }

    @Override
    protected void bindData() {
        LogHelper.d(TAG, "initADCardView");
        // Creates the view fields; repeat calls skip inflation because of viewsInflated.
        inflateViews();
        //设置图片和文字
        titleView.setText(adData.getAdTitle());//这里使用adtitle
        installView.setText(adData.getAdCallToAction());
        descView.setText(adData.getAdBody());
        imageLoader.displayImage(adData.getAdCoverImageUrl(), adImageView, coverOptions);
        imageLoader.displayImage(adData.getAdIconUrl(), iconView, iconOptions);
    }

    @Override
    protected void inflateViews() {
        if (!viewsInflated) {
            // Inflating with this card as root attaches the layout, so findViewById on either
            // mView or the card finds the same children.
            mView = inflate(mContext, R.layout.save_ad_layout, this);
            titleView = (TextView) mView.findViewById(R.id.ad_title);
            descView = (TextView) findViewById(R.id.ad_desc);
            iconView = (ImageView) mView.findViewById(R.id.ad_icon);
            installView = (TextView) mView.findViewById(R.id.tv_install);
            adImageView = (ImageView) mView.findViewById(R.id.ad_image);
            viewsInflated = true;
            // The cast expects ad_container to be a FrameLayout; addChoicesView returns early for
            // ads that fail isFacebookAd.
            addChoicesView((FrameLayout) mView.findViewById(R.id.ad_container));
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Requests a redraw after every size change.
        postInvalidate();
    }

    @Override
    protected void onCardClick(View view) {
    }
}
