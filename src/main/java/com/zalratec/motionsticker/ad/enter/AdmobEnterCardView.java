/*
 * Renders one native ad as a card whose layout depends on the ad's admob type. Type 1 inflates the
 * install layout and type 0 the content layout. Any other value leaves the card without views. The
 * constructor calls bindData, which first calls initView to inflate and look up the views. It then
 * fills the text, loads the icon and image, and finally gives the underlying Google native ad to
 * the matching ad view when the ad is a NativeAdAMWrapper. The view fields, viewInflated and
 * cardType come from the base card class and are shared by both methods.
 */
package com.zalratec.motionsticker.ad.enter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalratec.motionsticker.ad.mainbanner.BaseCardView;
import com.duapps.ad.admob.NativeAdAMWrapper;
import com.duapps.ad.base.LogHelper;
import com.duapps.ad.base.Utils;
import com.duapps.ad.entity.strategy.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zalratec.livefilters.R;

public class AdmobEnterCardView extends BaseCardView {

    private NativeAppInstallAdView installAdView;
    private NativeContentAdView contentAdView;

    private View mView;
    /**
     * Set by initView when the ad type is neither 0 nor 1. In that case every view field stays
     * unassigned and bindData stops before touching them.
     */
    private boolean unsupportedType = false;

    public AdmobEnterCardView(Context context, NativeAd nativeAd) {
        super(context, nativeAd);
        bindData();
    }

    @Override
    protected void initView() {
        // Once viewInflated is set, later calls return without inflating again.
        if (viewInflated) {
            return;
        }

        // Icons show the default icon while loading, for an empty URL and on failure. They decode
        // as RGB_565 and are cached on disk only, not in memory.
        iconOptions =
            new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.v2_default_icon).showImageForEmptyUri(R.drawable.v2_default_icon).showImageOnFail(R.drawable.v2_default_icon)
                .bitmapConfig(Bitmap.Config.RGB_565).decodingOptions(new BitmapFactory.Options()).cacheInMemory(false).cacheOnDisk(true).build();
        // The type picks both the layout and the Google ad view class that wraps it. Both layouts
        // use the same child ids, so only the ad view type and how the children are registered
        // differ.
        int type = nativeAd.getAdmobAdType();
        if (type == 1) {
            mView = inflate(mContext, R.layout.enter_admob_install_new_layout, this);
            installAdView = (NativeAppInstallAdView)mView.findViewById(R.id.google_ad);
            titleView = (TextView)mView.findViewById(R.id.toolbox_normal_listitem_name);
            iconView = (ImageView)mView.findViewById(R.id.toolbox_normal_listitem_icon);
            descView = (TextView)mView.findViewById(R.id.toolbox_normal_listitem_des);
            ctaView = (TextView)mView.findViewById(R.id.toolbox_normal_listitem_free_btn);
            adImage = (ImageView)mView.findViewById(R.id.toolbox_normal_list_item_image);

            // Each child is registered with the install ad view under its asset role, with the
            // icon slot registered as the icon view.
            installAdView.setHeadlineView(titleView);
            installAdView.setIconView(iconView);
            installAdView.setBodyView(descView);
            installAdView.setImageView(adImage);
            installAdView.setCallToActionView(ctaView);

            viewInflated = true;
            // cardType records which layout was inflated, using the same value as the ad type.
            cardType = 1;
        } else if (type == 0) {
            mView = inflate(mContext, R.layout.enter_admob_content_new_layout, this);
            contentAdView = (NativeContentAdView)mView.findViewById(R.id.google_ad);
            titleView = (TextView)mView.findViewById(R.id.toolbox_normal_listitem_name);
            iconView = (ImageView)mView.findViewById(R.id.toolbox_normal_listitem_icon);
            descView = (TextView)mView.findViewById(R.id.toolbox_normal_listitem_des);
            ctaView = (TextView)mView.findViewById(R.id.toolbox_normal_listitem_free_btn);
            adImage = (ImageView)mView.findViewById(R.id.toolbox_normal_list_item_image);

            contentAdView.setHeadlineView(titleView);
            // Content ads register the same icon slot as the logo view, not as an icon view.
            contentAdView.setLogoView(iconView);
            contentAdView.setBodyView(descView);
            contentAdView.setCallToActionView(ctaView);
            contentAdView.setImageView(adImage);

            viewInflated = true;
            cardType = 0;
        }
        else {
            unsupportedType = true;
        }

    }

    @Override
    protected void bindData() {
        initView();
        // With no supported layout there are no views to fill, so binding ends here and no ad is
        // attached.
        if (unsupportedType) return;
        titleView.setText(nativeAd.getAdTitle());
        descView.setText(nativeAd.getAdBody());
        ctaView.setText(nativeAd.getAdCallToAction());
        imageLoader.displayImage(nativeAd.getAdIconUrl(), iconView, iconOptions);

        String imageUrl = nativeAd.getAdCoverImageUrl();
        LogHelper.d("imageUrl==", imageUrl);
        LogHelper.d("getIconUrl==", nativeAd.getAdIconUrl());
        // content ads show the icon in the image slot
        if (nativeAd.getAdmobAdType() == 0) {
            imageUrl = nativeAd.getAdIconUrl();
        }
        // When there is no image URL, the slot shows the large default drawable instead of loading
        // anything.
        if (imageUrl == null || adImage == null) {
            adImage.setImageResource(R.drawable.new_res_page_big_default);
        } else {
            // The image is loaded with coverOptions from the base class. The listener only changes
            // the layout once a bitmap arrives, and it ignores failures and cancels.
            adImage.setVisibility(View.VISIBLE);
            imageLoader.displayImage(imageUrl, adImage, coverOptions, new ImageLoadingListener() {
                @Override public void onLoadingStarted(String imageUri, View view) {
                }

                @Override public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (loadedImage != null) {
                        // Only portrait bitmaps are resized. Landscape and square images keep the
                        // layout's own sizing.
                        if (loadedImage.getHeight() > loadedImage.getWidth()) {
                            int orginHeight = Utils.dip2px(getContext(), 162.0F);
                            // The width keeps the aspect ratio at a fixed 162dp height. For
                            // example, if 162dp is 486px, a 300x600 bitmap gets 300*486/600 =
                            // 243px. Integer division drops any fraction.
                            int orginWeight = loadedImage.getWidth() * orginHeight / loadedImage.getHeight();
                            LinearLayout.LayoutParams imageParam =
                                new LinearLayout.LayoutParams(orginWeight, orginHeight, 1.0F);
                            adImage.setLayoutParams(imageParam);
                            adImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            adImage.setImageBitmap(loadedImage);
                        }
                    }
                }

                @Override public void onLoadingCancelled(String imageUri, View view) {
                }
            });
        }

        // The Google ad object can only be reached through the wrapper. Any other NativeAd gets
        // its text and images bound, but no ad is set on a Google ad view.
        if (nativeAd == null || (!(nativeAd instanceof NativeAdAMWrapper))) return;

        NativeAdAMWrapper wrapper = (NativeAdAMWrapper)nativeAd;
        if (wrapper == null) return;
        // Both the declared admob type and the wrapper's own isInstallAd or isContentAd check must
        // agree before the native ad is set, so a card never receives an ad of the other kind.
        if (nativeAd.getAdmobAdType() == 1) {
            if (installAdView != null && wrapper.isInstallAd()) {
                installAdView.setNativeAd(wrapper.getAdmobNativeAd().mNativeAppInstallAd);
            }
        } else {
            if (nativeAd.getAdmobAdType() == 0) {
                if (contentAdView != null && wrapper.isContentAd()) {
                    contentAdView.setNativeAd(wrapper.getAdmobNativeAd().mNativeContentAd);
                }
            }
        }
    }

    /**
     * Empty, so this card adds no click handling of its own.
     */
    @Override protected void onCardClick(View view) {

    }
}
