/*
 * Wraps one native ad in a FrameLayout card, prepares its image-loading options and routes the
 * ad's click callback to an optional AdClickListener. Subclasses supply inflateViews, bindData and
 * onCardClick. The two constructors that take a NativeAd run initAd first, so mContext, nativeAd,
 * imageLoader and both option sets are ready before a subclass binds. Callers then attach the card
 * and call registerForInteraction, which hands the whole card to the ad and installs the click
 * callback. Setting and firing the click listener share one lock so the two never interleave.
 */
package com.zalratec.motionsticker.ad.savead;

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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalratec.livefilters.R;
import com.zalratec.motionsticker.ad.fullscreen.AdClickListener;

public abstract class BaseCardView extends FrameLayout implements View.OnClickListener {

    /**
     * Built in initAd; they stay null for cards made through the AttributeSet constructors.
     */
    protected DisplayImageOptions iconOptions, coverOptions;
    /**
     * Stays -1 unless a subclass assigns it; getCardType returns it as is.
     */
    protected int cardType = -1;
    protected NativeAd nativeAd;
    protected TextView titleView;
    protected TextView descView;
    protected TextView installView;
    protected ImageView iconView;
    protected ImageView adImageView;
    protected Context mContext;
    protected ImageLoader imageLoader;
    /**
     * Set only by the three-argument constructor; false for every other constructor.
     */
    protected boolean preloaded = false;
    /**
     * Lets a subclass's inflateViews skip inflation on repeat calls.
     */
    protected boolean viewsInflated = false;

    private AdClickListener clickListener;
    /**
     * Guards clickListener between setDXClickListener and the onAdClick callback.
     */
    private final Object lock = new Object();

    
    /**
     * The layout-inflation constructors do not call initAd, so nativeAd, mContext and imageLoader
     * remain null on this path.
     */
    public BaseCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    
    public BaseCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public BaseCardView(Context context, NativeAd ad) {
        this(context, ad, false);
    }

    /**
     * preloaded is stored before initAd, which throws IllegalArgumentException if context or ad is
     * null.
     */
    public BaseCardView(Context context, NativeAd ad, boolean preloaded) {
        super(context, null);
        this.preloaded = preloaded;
        initAd(context, ad);
    }

    /**
     * 初始化ad
     */
    protected void initAd(Context context, NativeAd ad) {
        validateArgs(context, ad);
        mContext = context;
        nativeAd = ad;
        // Shared loader that subclasses use for their displayImage calls.
        imageLoader = ImageLoaderHolder.getInstance(mContext);
        // Icon and cover options differ only in their placeholder drawable: both decode as RGB_565
        // (2 bytes per pixel) and cache on disk but not in memory.
        iconOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.pe_ad_default_small_icon)
                .showImageForEmptyUri(R.drawable.pe_ad_default_small_icon)
                .showImageOnFail(R.drawable.pe_ad_default_small_icon)
                .bitmapConfig(Bitmap.Config.RGB_565).decodingOptions(new BitmapFactory.Options())
                .cacheInMemory(false).cacheOnDisk(true).build();
        coverOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(R.drawable.pe_ad_default_small)
                .showImageForEmptyUri(R.drawable.pe_ad_default_small)
                .showImageOnFail(R.drawable.pe_ad_default_small)
                .decodingOptions(new BitmapFactory.Options()).cacheInMemory(false).cacheOnDisk(true).build();
    }

    /**
     * 初始化view
     */
    protected abstract void inflateViews();

    /**
     * 绑定数据
     */
    protected abstract void bindData();

    /**
     * 卡片点击事件
     */
    protected abstract void onCardClick(View view);

    /**
     * True only for a non-null ad whose channel type is 2 or 12; addChoicesView relies on this
     * before casting the real data to the com.facebook.ads NativeAd.
     */
    public boolean isFacebookAd() {
        return nativeAd != null && (nativeAd.getAdChannelType() == 2 || nativeAd.getAdChannelType() == 12);
    }

    @Override
    public void onClick(View view) {
        onCardClick(view);
    }

    /**
     * 给view设置交互
     */
    public void registerForInteraction() {
        // Passes the whole card, not a child view, to the ad, then installs the click callback
        // through setAdListener.
        nativeAd.registerViewForInteraction(this);
        setAdListener();
    }

    public void setDXClickListener(AdClickListener listener) {
        synchronized (lock) {
            this.clickListener = listener;
        }
    }

    public int getCardType() {
        return cardType;
    }

    /**
     * Delegates to the ad; SaveAdDialog passes this value with its event reports.
     */
    public String getSourceType() {
        return nativeAd.getSourceType();
    }



    protected void setAdListener() {
        // Only onAdClick acts; the load and error callbacks are ignored. The listener is read
        // under the lock, and a null listener means the click is only logged.
        nativeAd.setMobulaAdListener(new DuAdDataCallBack() {
            @Override
            public void onAdLoaded(NativeAd ad) {
            }
            @Override
            public void onAdError(AdError adError) {
            }
            @Override
            public void onAdClick() {
                LogHelper.d("View", "onAd click , adTitle = " +nativeAd.getAdTitle());
                synchronized (lock) {
                    if (clickListener != null) {
                        clickListener.onAdClick();
                    }
                }
            }
        });

    }

    /**
     * Places an AdChoicesView, wrapped in its own FrameLayout, in the container's top-right
     * corner. Ads that fail isFacebookAd, a null container, or a container that is neither a
     * RelativeLayout nor a FrameLayout leave the container unchanged.
     */
    public void addChoicesView(ViewGroup container) {
        if (!isFacebookAd() || container == null) {
            return;
        }
        AdChoicesView choiceView = new AdChoicesView(mContext, (com.facebook.ads.NativeAd) nativeAd.getRealData(), true);
        // The RelativeLayout branch puts alignment rules on the params passed to addView; the
        // FrameLayout branch sets gravity on the wrapper's own params.
        if (container instanceof RelativeLayout) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            FrameLayout layout = new FrameLayout(mContext);
            layout.addView(choiceView);
            container.addView(layout, params);
        } else if (container instanceof FrameLayout) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.TOP | Gravity.RIGHT;
            FrameLayout layout = new FrameLayout(mContext);
            layout.setLayoutParams(params);
            layout.addView(choiceView);
            container.addView(layout);
        }
    }

    /**
     * Called first in initAd, so a missing context or ad fails at construction.
     */
    private void validateArgs(Context context, NativeAd ad) {
        if (context == null) {
            throw new IllegalArgumentException("Context is null");
        }
        if (ad == null) {
            throw new IllegalArgumentException("DuAdData is null");
        }
    }
}
