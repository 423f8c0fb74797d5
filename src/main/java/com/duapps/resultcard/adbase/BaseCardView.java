package com.duapps.resultcard.adbase;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dl.shell.grid.imagecache.ImageLoaderHolder;
import com.duapps.ad.AdError;
import com.duapps.ad.DuAdDataCallBack;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.scene.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 广告卡片视图基类: a card that shows one ad (or, where a subclass allows it, none). Subclasses
 * find their views in initView, fill them in bindData and take clicks of their own in
 * handleClick; the ad's clicks go through the ad once registerAd has run.
 */
public abstract class BaseCardView extends FrameLayout implements View.OnClickListener {
    protected Context mContext;
    protected NativeAd adData;
    protected boolean embedded;
    protected boolean viewInitialized;
    protected int adViewType;
    protected ImageLoader imageLoader;
    protected DisplayImageOptions imageOptions;
    protected DisplayImageOptions coverImageSpec;
    protected ImageView coverImageView;
    protected ImageView iconImageView;
    protected TextView titleTextView;
    protected TextView descTextView;
    protected TextView actionButton;
    private DXClickListener clickListener;

    public BaseCardView(Context context, NativeAd adData) {
        this(context, adData, false, false);
    }

    /**
     * clickable: the card takes its own clicks (handleClick). No view is made here, since the
     * subclass's fields are not set yet.
     */
    public BaseCardView(Context context, NativeAd adData, boolean embedded, boolean clickable) {
        super(context);
        this.mContext = context;
        this.adData = adData;
        this.embedded = embedded;
        imageLoader = ImageLoaderHolder.getInstance(context);
        imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ds_ad_default_small_icon)
                .showImageForEmptyUri(R.drawable.ds_ad_default_small_icon).showImageOnFail(R.drawable.ds_ad_default_small_icon)
                .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(false).cacheOnDisk(true).build();
        coverImageSpec = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565)
                .decodingOptions(new BitmapFactory.Options()).cacheInMemory(false).cacheOnDisk(true).build();
        if (clickable) {
            setOnClickListener(this);
        }
    }

    protected abstract void initView();

    protected abstract void bindData();

    protected abstract void handleClick(View view);

    @Override
    public void onClick(View v) {
        handleClick(v);
    }

    /**
     * Hands the card to the ad, which then takes its clicks, and listens for them.
     */
    public void registerAd() {
        adData.registerViewForInteraction(this);
        adData.setMobulaAdListener(new DuAdDataCallBack() {
            @Override
            public void onAdLoaded(NativeAd ad) {
            }

            @Override
            public void onAdError(AdError error) {
            }

            @Override
            public void onAdClick() {
                if (clickListener != null) {
                    clickListener.onDXClick();
                }
            }
        });
    }

    public void setDXClickListener(DXClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setActionBtnBg(Drawable drawable) {
        actionButton.setBackgroundDrawable(drawable);
    }

    public void setActionBtnTextColor(int color) {
        actionButton.setTextColor(color);
    }
}
