/*
 * Base for ad card views: a FrameLayout holding a NativeAd, its title, description, icon,
 * call-to-action and cover views, and shared image options. The NativeAd constructors validate
 * their arguments and set up the image loader and default options through bindAd. Subclasses build
 * their views in initView, fill them in bindData, and may attach an AdChoices view. registerAd
 * hands the whole card to the ad and installs an SDK listener that forwards clicks to the
 * DXClickListener. Setting and forwarding that listener are guarded by one lock.
 */
package com.zalratec.motionsticker.ad.mainbanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duapps.ad.AdError;
import com.duapps.ad.DuAdDataCallBack;
import com.dl.shell.grid.imagecache.ImageLoaderHolder;
import com.duapps.ad.base.LogHelper;
import com.duapps.ad.entity.strategy.NativeAd;
import com.facebook.ads.AdChoicesView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zalratec.livefilters.R;

/**
 * 广告卡片视图基类，所有广告卡片继承此类实现initView、bindData和onCardClick函数
 */
public abstract class BaseCardView extends FrameLayout implements View.OnClickListener {
    protected NativeAd nativeAd;
    protected TextView titleView;
    protected TextView descView;
    protected ImageView iconView;
    protected TextView ctaView;
    protected Context mContext;
    protected DisplayImageOptions iconOptions;
    protected DisplayImageOptions coverOptions;
    protected ImageLoader imageLoader;
    protected ImageView adImage;
    /**
     * Read and written only while holding object, so a click forwarded by the SDK callback sees
     * the latest listener.
     */
    private com.duapps.resultcard.adbase.DXClickListener clickListener;
    /**
     * Stays -1 unless a subclass assigns it; MainBannerCardView does not.
     */
    protected int cardType = -1;
    protected boolean embedded = false;
    /**
     * Set by subclasses once their layout is inflated, so initView can safely be called more than
     * once.
     */
    protected boolean viewInflated = false;
    private final Object object = new Object();

    /**
     * Constructors taking an AttributeSet do not call bindAd, so nativeAd, imageLoader and both
     * option sets stay null.
     */
    public BaseCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
    }

    /**
     * 初始化方法，传入null会抛出异常
     */
    protected void bindAd(Context context, NativeAd ad) {
        // Both arguments are checked first, so a null context or ad throws
        // IllegalArgumentException before any field changes.
        checkArgs(context, ad);
        this.mContext = context;
        this.nativeAd = ad;
        imageLoader = ImageLoaderHolder.getInstance(mContext);
        // Both option sets use RGB_565 bitmaps and disk caching without memory caching; icon and
        // cover use different placeholders for loading, empty URL and failure.
        iconOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.pe_ad_default_small_icon)
                .showImageForEmptyUri(R.drawable.pe_ad_default_small_icon)
                .showImageOnFail(R.drawable.pe_ad_default_small_icon)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .decodingOptions(new BitmapFactory.Options())
                .cacheInMemory(false).cacheOnDisk(true).build();
        coverOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(R.drawable.pe_ad_default_small)
                .showImageForEmptyUri(R.drawable.pe_ad_default_small)
                .showImageOnFail(R.drawable.pe_ad_default_small)
                .decodingOptions(new BitmapFactory.Options())
                .cacheInMemory(false).cacheOnDisk(true).build();
    }

    protected abstract void initView();

    protected abstract void bindData();

    protected abstract void onCardClick(View v);

    /**
     * Requires an ad bound through bindAd; the whole card becomes the ad's interaction view, and
     * the click listener is installed after that.
     */
    public void registerAd() {
        nativeAd.registerViewForInteraction(this);
        setAdListener();
    }

    public BaseCardView(Context context, NativeAd ad) {
        this(context, ad, false);
    }

    public BaseCardView(Context context, NativeAd ad,
                        boolean embedded) {
        super(context, null);
        // embedded is only stored here; bindAd then validates and binds the ad.
        this.embedded = embedded;
        bindAd(context, ad);
    }

    public BaseCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public void onClick(View v) {
        onCardClick(v);
    }

    public void setDXClickListener(com.duapps.resultcard.adbase.DXClickListener clickListener) {
        synchronized (object) {
            this.clickListener = clickListener;
        }
    }

    public int getCardType() {
        return cardType;
    }

    /**
     * Needs a bound ad; nativeAd is read without a null check.
     */
    public String getSourceType() {
        return nativeAd.getSourceType();
    }

    private void checkArgs(Context context, NativeAd ad) {
        if (context == null) {
            throw new IllegalArgumentException("Context is null");
        }
        if (ad == null) {
            throw new IllegalArgumentException("DuAdData is null");
        }
    }

    /**
     * Channel types 2 and 12 are the ones whose real data is cast to a Facebook NativeAd for
     * AdChoices.
     */
    public boolean isFacebookChannel() {
        return (null != nativeAd && (nativeAd.getAdChannelType() == 2 || nativeAd.getAdChannelType() == 12));
    }

    public void addAdChoices(ViewGroup adContainer) {
        // Ads of other channel types, and a null container, get no AdChoices view.
        if (!isFacebookChannel() || adContainer == null) {
            return;
        }

        AdChoicesView adChoicesView = new AdChoicesView(this.mContext, (com.facebook.ads.NativeAd) nativeAd.getRealData(), true);
        // A RelativeLayout places the wrapper with parent-right and parent-top rules, a
        // FrameLayout with right and top gravity; any other container type gets nothing added.
        if (adContainer instanceof RelativeLayout) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            FrameLayout fl = new FrameLayout(mContext);
            fl.addView(adChoicesView);
            adContainer.addView(fl, layoutParams);
        } else if(adContainer instanceof FrameLayout) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
            FrameLayout fl = new FrameLayout(mContext);
            fl.setLayoutParams(layoutParams);
            fl.addView(adChoicesView);
            adContainer.addView(fl);
        }
    }

    public void addAdChoicesTo(View containerView, int adContainerId) {
        if (null != containerView) {
            // A missing id yields null, which addAdChoices ignores; a found view must be a
            // ViewGroup for the cast.
            addAdChoices((ViewGroup) containerView.findViewById(adContainerId));
        }
    }

    protected void setAdListener() {
        // This replaces any listener previously set on the ad; load and error callbacks do
        // nothing.
        nativeAd.setMobulaAdListener(new DuAdDataCallBack() {
            @Override
            public void onAdLoaded(NativeAd arg0) {
            }

            @Override
            public void onAdError(AdError arg0) {
            }

            @Override
            public void onAdClick() {
                LogHelper.d("View", "onAd click , adTitle = " + nativeAd.getAdTitle());
                // Holding object keeps the null check and the call consistent with
                // setDXClickListener.
                synchronized (object) {
                    if (clickListener != null) {
                        clickListener.onDXClick();
                    }
                }
            }
        });
    }
}
