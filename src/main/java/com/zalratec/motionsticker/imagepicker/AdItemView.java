/*
 * Shows one native ad as an item in the image picker. The constructor inflates the layout and
 * prepares the icon loader once; setData then releases any previous ad, fills the title,
 * call-to-action and icon, adds an AdChoices view for the two channel types whose data is a
 * com.facebook.ads.NativeAd, registers the view for interaction and logs a show event. A later
 * click logs a separate event through the listener set at registration.
 */
package com.zalratec.motionsticker.imagepicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.duapps.ad.AdError;
import com.duapps.ad.DuAdDataCallBack;
import com.dl.shell.grid.imagecache.ImageLoaderHolder;
import com.duapps.ad.entity.strategy.NativeAd;
import com.facebook.ads.AdChoicesView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalratec.livefilters.R;
import com.zalratec.motionsticker.utils.EventLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class AdItemView extends FrameLayout {
    private Context mContext;
    private View mView;
    private boolean viewsInitialized = false;
    private NativeAd nativeAd;

    private FrameLayout adContainer;
    private FrameLayout adChoicesContainer;
    private ImageView iconView;
    private TextView titleText;
    private TextView ctaText;

    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;

    public AdItemView(Context context) {
        super(context);
        mContext = context;
        initViews();
    }

    public void setData(NativeAd nativeAd) {
        // Passing the ad already shown does nothing, so the same ad is not registered or logged
        // twice.
        if (nativeAd == null || nativeAd == this.nativeAd) {
            return;
        }
        // The previous ad is unregistered and destroyed before the field is replaced, since no
        // other reference to it is kept here.
        releaseAd();
        this.nativeAd = nativeAd;
        bindAd();
        registerAd();
        reportEvent("ipask");
    }

    private void initViews() {
        // The flag keeps a second call from inflating the layout into this view again.
        if (!this.viewsInitialized) {
            this.imageLoader = ImageLoaderHolder.getInstance(this.mContext);
            // Icons are cached on disk but not in memory and decoded as RGB_565; loading,
            // empty-URL and failure all show the same default drawable.
            this.displayOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.image_picker_ad_default_img)
                    .showImageForEmptyUri(R.drawable.image_picker_ad_default_img)
                    .showImageOnFail(R.drawable.image_picker_ad_default_img)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .decodingOptions(new BitmapFactory.Options())
                    .cacheInMemory(false).cacheOnDisk(true).build();

            this.mView = View.inflate(this.mContext, R.layout.image_picker_ad_item, this);
            this.adContainer = (FrameLayout) this.mView.findViewById(R.id.image_picker_ad_container);
            this.iconView = (ImageView) this.mView.findViewById(R.id.image_picker_ad_image);
            this.titleText = (TextView) this.mView.findViewById(R.id.image_picker_ad_context);
            this.ctaText = (TextView) this.mView.findViewById(R.id.image_picker_ad_title);
            Paint paint = this.ctaText.getPaint();
            if (paint != null) {
                // setFlags replaces the whole flag set, so anti-aliasing has to be switched on
                // again afterwards.
                paint.setFlags(8);
                paint.setAntiAlias(true);
            }
            this.viewsInitialized = true;
        }
    }

    private void bindAd() {
        this.titleText.setText(nativeAd.getAdTitle());
        this.ctaText.setText(nativeAd.getAdCallToAction());
        addAdChoices(this.adContainer);
        this.imageLoader.displayImage(nativeAd.getAdIconUrl(), this.iconView, this.displayOptions);
    }

    private void reportEvent(String eventName) {
        // A JSONException is swallowed, so a failed event is dropped silently instead of breaking
        // the binding.
        try {
            JSONObject value = new JSONObject();
            value.put("channel", nativeAd.getSourceType());
            EventLogger.logEvent(eventName, value);
        } catch (JSONException e) {
        }
    }

    private void registerAd() {
        // This needs the ad set and bound first; the listener attached right after logs clicks.
        nativeAd.registerViewForInteraction(this);
        setAdListener();
    }

    private void setAdListener() {
        nativeAd.setMobulaAdListener(new DuAdDataCallBack() {
            @Override
            public void onAdLoaded(NativeAd nativeAd) {
            }

            @Override
            public void onAdError(AdError adError) {
            }

            @Override
            public void onAdClick() {
                reportEvent("ipack");
            }
        });
    }

    private boolean isFacebookAd() {
        return nativeAd.getAdChannelType() == 2 || nativeAd.getAdChannelType() == 12;
    }

    private void addAdChoices(ViewGroup parent) {
        // Any AdChoices container from an earlier ad is removed first, so at most one is attached.
        if (adChoicesContainer != null) {
            parent.removeView(adChoicesContainer);
            adChoicesContainer = null;
        }
        if (isFacebookAd() && parent != null) {
            // Only for these channels is getRealData cast to a com.facebook.ads.NativeAd.
            AdChoicesView adChoicesView = new AdChoicesView(mContext, (com.facebook.ads.NativeAd) this.nativeAd.getRealData(), true);
            LayoutParams layoutParams = new LayoutParams(-2, -2);
            layoutParams.gravity = 53;
            adChoicesContainer = new FrameLayout(mContext);
            adChoicesContainer.setLayoutParams(layoutParams);
            adChoicesContainer.addView(adChoicesView);
            parent.addView(adChoicesContainer);
        }
    }

    private void releaseAd() {
        if (nativeAd != null) {
            nativeAd.unregisterView();
            nativeAd.destroy();
        }
    }
}
