package com.zalratec.motionsticker.ad.enter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldato.outerads.ad.view.BaseCardView;
import com.duapps.ad.admob.NativeAdAMWrapper;
import com.duapps.ad.base.LogHelper;
import com.duapps.ad.base.Utils;
import com.duapps.ad.entity.strategy.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.zalratec.livefilters.R;

/**
 * Card for AdMob native ads. It picks the install or content layout from the ad's type and
 * registers its views with the matching AdMob ad view.
 */
public class AdmobEnterCardView extends BaseCardView {

    private NativeAppInstallAdView installAdView;
    private NativeContentAdView contentAdView;

    private View mView;
    private boolean unsupportedType = false;

    /**
     * cg runs in the constructor, so the card is filled as soon as it is built.
     */
    public AdmobEnterCardView(Context context, NativeAd nativeAd) {
        super(context, nativeAd);
        cg();
    }

    @Override
    protected void lR() {
        // Once FB is set, later calls return without inflating again.
        if (FB) {
            return;
        }

        Fu =
            new DisplayImageOptions.Builder().gm(R.drawable.v2_default_icon).gn(R.drawable.v2_default_icon).go(R.drawable.v2_default_icon)
                .d(Bitmap.Config.RGB_565).c(new BitmapFactory.Options()).bU(false).bV(true).Vs();
        // Type 1 uses the install layout and type 0 uses the content layout. Any other type sets
        // unsupportedType and leaves every view field unset.
        int type = Fr.getAdmobAdType();
        if (type == 1) {
            mView = inflate(mContext, R.layout.enter_admob_install_new_layout, this);
            installAdView = (NativeAppInstallAdView)mView.findViewById(R.id.google_ad);
            Fw = (TextView)mView.findViewById(R.id.toolbox_normal_listitem_name);
            Fz = (ImageView)mView.findViewById(R.id.toolbox_normal_listitem_icon);
            Fx = (TextView)mView.findViewById(R.id.toolbox_normal_listitem_des);
            Fy = (TextView)mView.findViewById(R.id.toolbox_normal_listitem_free_btn);
            FA = (ImageView)mView.findViewById(R.id.toolbox_normal_list_item_image);

            installAdView.setHeadlineView(Fw);
            installAdView.setIconView(Fz);
            installAdView.setBodyView(Fx);
            installAdView.setImageView(FA);
            installAdView.setCallToActionView(Fy);

            FB = true;
            Fq = 1;
        } else if (type == 0) {
            mView = inflate(mContext, R.layout.enter_admob_content_new_layout, this);
            contentAdView = (NativeContentAdView)mView.findViewById(R.id.google_ad);
            Fw = (TextView)mView.findViewById(R.id.toolbox_normal_listitem_name);
            Fz = (ImageView)mView.findViewById(R.id.toolbox_normal_listitem_icon);
            Fx = (TextView)mView.findViewById(R.id.toolbox_normal_listitem_des);
            Fy = (TextView)mView.findViewById(R.id.toolbox_normal_listitem_free_btn);
            FA = (ImageView)mView.findViewById(R.id.toolbox_normal_list_item_image);

            contentAdView.setHeadlineView(Fw);
            // Content ads register the icon slot as the logo view instead of an icon view.
            contentAdView.setLogoView(Fz);
            contentAdView.setBodyView(Fx);
            contentAdView.setCallToActionView(Fy);
            contentAdView.setImageView(FA);

            FB = true;
            Fq = 0;
        }
        else {
            unsupportedType = true;
        }

    }

    @Override
    protected void cg() {
        lR();
        // Stop here for unsupported types, because their view fields were never assigned.
        if (unsupportedType) return;
        Fw.setText(Fr.getAdTitle());
        Fx.setText(Fr.getAdBody());
        Fy.setText(Fr.getAdCallToAction());
        Ft.displayImage(Fr.getAdIconUrl(), Fz, Fu);

        String imageUrl = Fr.getAdCoverImageUrl();
        LogHelper.d("imageUrl==", imageUrl);
        LogHelper.d("getIconUrl==", Fr.getAdIconUrl());
        // content ads show the icon in the image slot
        if (Fr.getAdmobAdType() == 0) {
            imageUrl = Fr.getAdIconUrl();
        }
        if (imageUrl == null || FA == null) {
            FA.setImageResource(R.drawable.new_res_page_big_default);
        } else {
            FA.setVisibility(View.VISIBLE);
            Ft.displayImage(imageUrl, FA, Fv, new com.nostra13.universalimageloader.core.d.a_2() {
                @Override public void a(String imageUri, View view) {
                }

                @Override public void a(String imageUri, View view, FailReason failReason) {

                }

                @Override public void a(String imageUri, View view, Bitmap loadedImage) {
                    if (loadedImage != null) {
                        // Only portrait images are resized. Height is fixed at 162dp and width
                        // keeps the aspect ratio, using integer math. For example, a 600x900 image
                        // at density 2 gets a height of 324px and a width of 600*324/900 = 216px.
                        // Landscape images keep the layout's own params.
                        if (loadedImage.getHeight() > loadedImage.getWidth()) {
                            int orginHeight = Utils.dip2px(getContext(), 162.0F);
                            int orginWeight = loadedImage.getWidth() * orginHeight / loadedImage.getHeight();
                            LinearLayout.LayoutParams imageParam =
                                new LinearLayout.LayoutParams(orginWeight, orginHeight, 1.0F);
                            FA.setLayoutParams(imageParam);
                            FA.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            FA.setImageBitmap(loadedImage);
                        }
                    }
                }

                @Override public void b(String imageUri, View view) {
                }
            });
        }

        // Only ads wrapped by NativeAdAMWrapper are bound to the AdMob view. Other ads keep just
        // the text and images set above.
        if (Fr == null || (!(Fr instanceof NativeAdAMWrapper))) return;

        NativeAdAMWrapper wrapper = (NativeAdAMWrapper)Fr;
        if (wrapper == null) return;
        // The AdMob view is bound only when the layout type and the wrapper's own kind agree. On a
        // mismatch the view is left without a native ad.
        if (Fr.getAdmobAdType() == 1) {
            if (installAdView != null && wrapper.isInstallAd()) {
                installAdView.setNativeAd(wrapper.getAdmobNativeAd().mNativeAppInstallAd);
            }
        } else {
            if (Fr.getAdmobAdType() == 0) {
                if (contentAdView != null && wrapper.isContentAd()) {
                    contentAdView.setNativeAd(wrapper.getAdmobNativeAd().mNativeContentAd);
                }
            }
        }
    }

    @Override protected void I(View view) {

    }
}
