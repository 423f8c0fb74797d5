/*
 * Builds a half-size native ad card for the call screen. initViews inflates the layout and hides
 * it, and bindData takes a prefetched ad for pid or creates a new one. bindData then attaches a
 * listener and starts the load. The listener fills the views and makes the card visible only after
 * a load succeeds while the network is available, so getView hands the host a hidden layout until
 * then. destroy reports a dismissal stat when the ad never reached display, then releases the ad.
 */
package com.renrelix.fsdk.ad.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duapps.ad.AdError;
import com.duapps.ad.DuAdListener;
import com.duapps.ad.DuNativeAd;
import com.duapps.ad.entity.strategy.NativeAd;
import com.renrelix.fsdk.ResourceIds;
import com.renrelix.fsdk.adcache.AdManager;
import com.renrelix.fsdk.callmonitor.helper.AdPrefs;
import com.renrelix.fsdk.callmonitor.helper.ContactHelper;
import com.renrelix.fsdk.callmonitor.helper.Logger;
import com.renrelix.fsdk.callmonitor.helper.StatsReporter;
import com.renrelix.fsdk.callmonitor.model.PhoneNumberInfo;
import com.facebook.ads.AdChoicesView;

public class HalfAdCard extends BaseCard {

    /**
     * Null until initViews inflates the layout, so bindData and setBackground check it first;
     * getView can return null if inflation never happened.
     */
    private RelativeLayout adLayout = null;

    private FrameLayout adChoicesContainer;
    private ImageView iconImageView;
    private TextView titleTextView;
    private TextView descTextView;
    private TextView callToActionButton;
    private ImageView halfImageView;

    /**
     * Kept as a field so destroy can release the ad; it stays null if bindData returned without
     * requesting one.
     */
    private DuNativeAd nativeAd;

    public HalfAdCard(Activity context) {
        super(context);
    }

    public HalfAdCard(PhoneNumberInfo callInfo, String packageName, int pid, String adType, int infoType, boolean missed, long duration, long startTime, boolean callTracked) {
        super(callInfo, packageName, pid, adType, infoType, missed, duration, startTime, callTracked);
    }

    @Override
    protected void initViews() {
        LayoutInflater layoutInflater = LayoutInflater.from(contextRef.get());
        if(layoutInflater != null) {
            // Inflated with no parent, so the host must attach the view it gets from getView.
            adLayout = (RelativeLayout) layoutInflater.inflate(ResourceIds.LayoutIds.renrelix_adhalf_layout, null);
            adChoicesContainer = (FrameLayout) adLayout.findViewById(ResourceIds.ViewIds.renrelix_adChoices);

            // Stays hidden unless onAdLoaded finds a channel type that supplies an AdChoices view.
            adChoicesContainer.setVisibility(View.GONE);
            iconImageView = (ImageView) adLayout.findViewById(ResourceIds.ViewIds.du_caller_half_icon);
            titleTextView = (TextView) adLayout.findViewById(ResourceIds.ViewIds.du_caller_banner_title);
            descTextView = (TextView) adLayout.findViewById(ResourceIds.ViewIds.du_caller_banner_desc);
            callToActionButton = (TextView) adLayout.findViewById(ResourceIds.ViewIds.du_caller_half_download);
            halfImageView = (ImageView) adLayout.findViewById(ResourceIds.ViewIds.du_caller_half_img);

            callToActionButton.setVisibility(View.VISIBLE);
            iconImageView.setVisibility(View.VISIBLE);
            // The whole card starts hidden; only the success path in onAdLoaded shows it, so on
            // error or without network nothing appears.
            adLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void bindData() {
        
        // If inflation failed, no ad is requested or loaded at all.
        if(adLayout != null) {
            // A prefetched ad for this pid is used first, and the flag says whether the call info
            // carries a positive adPre. If nothing is cached, a new ad is created for the same
            // pid.
            nativeAd = AdManager.getInstance(contextRef.get()).getAdAndCache(pid, callInfo.adPre > 0);
            if (nativeAd != null) {
                // from cache
                Logger.error("adSDK", "从预拉取中成功拿到广告" + pid);
            } else {
                // create new ad
                Logger.error("adSDK", "Banner NativeAD == null 未能从预拉取中拿到数据 " + pid);
                nativeAd = new DuNativeAd(contextRef.get(), pid, 1);
            }

            // The listener is attached before load() below, so the load outcome is delivered to
            // these callbacks.
            nativeAd.setMobulaAdListener(new DuAdListener() {
                @Override
                public void onError(DuNativeAd adInstance, AdError errorCode) {
                    // On failure the card is emptied, made transparent and hidden, leaving no
                    // blank space in the host.
                    adLayout.removeAllViews();
                    adLayout.setBackgroundResource(ResourceIds.ColorIds.transparent);
                    adLayout.setVisibility(View.GONE);
                    StatsReporter.getInstance().report("pullad", "ad_fail");
                    Logger.info("adSDK", "拉去广告失败 ：" + errorCode.getErrorMessage());
                }

                @Override
                public void onAdLoaded(DuNativeAd nativeAd1) {

                    Logger.error("adSDK", "HalfUI adloaded " + pid);
                    if (nativeAd1 == null) {
                        adLayout.removeAllViews();
                        StatsReporter.getInstance().report("pullad", "ad_fail");
                        Logger.info("adSDK", "拉去广告失败 ：为  Null");
                    }
                    StatsReporter.getInstance().report("pullad", "ad_success");
                    String desc = nativeAd1.getShortDesc();
                    String title = nativeAd1.getTitle();
                    // The wrapped entity's concrete class decides how the AdChoices view is
                    // obtained in the branch below.
                    NativeAd duNaciveAd = nativeAd1.getDuAdData();

                    String mImgUrl = nativeAd1.getImageUrl();
                    String mIconUrl = nativeAd1.getIconUrl();

                    // Overwrites the inherited packageName with the package named by the loaded
                    // ad.
                    packageName = duNaciveAd.getPkgName();

                    Logger.error("adSDK", "n Name :" + duNaciveAd.getClass().getSimpleName() + " RealData: " + duNaciveAd.getRealData().getClass().getSimpleName());

                    if (duNaciveAd != null) {

                        // Channel type 2 means the entity is cast to FacebookNativeAd and type 12
                        // to SecondChannelFacebookNativeAd. Either way its real data becomes a
                        // com.facebook.ads.NativeAd, whose AdChoicesView is added and shown; any
                        // other type leaves the container hidden.
                        if (nativeAd1.getAdChannelType() == 2) {
                            com.facebook.ads.NativeAd fbNative = (com.facebook.ads.NativeAd) ((com.duapps.ad.entity.FacebookNativeAd) duNaciveAd).getRealData();

                            AdChoicesView adChoicesView = new AdChoicesView(contextRef.get(), fbNative, true);
                            adChoicesContainer.addView(adChoicesView);
                            adChoicesContainer.setVisibility(View.VISIBLE);

                            String adUrl = fbNative.getAdChoicesLinkUrl();

                        } else if (nativeAd1.getAdChannelType() == 12) {
                            com.facebook.ads.NativeAd fbNative = (com.facebook.ads.NativeAd) ((com.duapps.ad.facebook1.SecondChannelFacebookNativeAd) duNaciveAd).getRealData();
                            AdChoicesView adChoicesView = new AdChoicesView(contextRef.get(), fbNative, true);
                            adChoicesContainer.addView(adChoicesView);
                            adChoicesContainer.setVisibility(View.VISIBLE);
                        }

                    }

                    // imageLoader, from the base card, puts the icon and cover images into their
                    // views by URL.
                    imageLoader.displayImage(mIconUrl, iconImageView);
                    titleTextView.setText(title);
                    descTextView.setText(desc);
                    imageLoader.displayImage(mImgUrl, halfImageView);

                    Logger.error("adSDK", duNaciveAd.getAdBody()
                            + " - " + duNaciveAd.getAdSource()
                            + " - " + duNaciveAd.getAdTitle()
                            + " - " + duNaciveAd.getAdCallToAction()
                            + " - " + duNaciveAd.getAdCoverImageUrl()
                            + " - " + duNaciveAd.getAdIconUrl()
                            + " - " + duNaciveAd.getAdSocialContext()
                            + " - " + duNaciveAd.getBrand() + " - "
                            + "duNaciveAd" + nativeAd1.getBrand() + " : " + nativeAd1.getSource() + " : " + nativeAd1.getAdChannelType() + " : " + nativeAd1.getAdmobADType());

                    // The whole layout is registered, so the ad SDK handles taps anywhere on the
                    // card; it reports them through onClick below.
                    nativeAd1.registerViewForInteraction(adLayout);

                    // Without network, the data is still bound but the layout stays GONE, and a
                    // nointernet2 event carrying pid is reported instead.
                    if (ContactHelper.isNetworkAvailable()) {
                        StatsReporter.getInstance().reportByType(infoType, "displaynat");
                        AdPrefs.getInstance().incrementShowNum("show_num");
                        // Set when the ad is displayed, not when tapped; destroy reads it to
                        // decide on the dismissal stat.
                        clicked = true;
                        adLayout.setVisibility(View.VISIBLE);
                    } else {
                        StatsReporter.getInstance().report("nointernet2", "" + pid);
                    }

                }

                @Override
                public void onClick(DuNativeAd adInstance) {
                    // The host is notified only when both contextRef and listener exist, but the
                    // click stat is reported in every case.
                    if (contextRef != null && listener != null) {
                        listener.onCardClick();
                    }
                    StatsReporter.getInstance().reportByType(infoType, "nat_click");
                }
            });
            nativeAd.load();
        }
    }

    @Override
    protected View getView() {
        return adLayout;
    }

    @Override
    protected void destroy(int reason) {
        // addis is reported only for cards whose ad never reached the display step in onAdLoaded.
        if (!clicked) {
            StatsReporter.getInstance().report("addis", "");
        }
        // Null when bindData skipped the request, for example after a failed inflation.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }

    @Override
    protected void setBackground(int bg) {
        if(adLayout != null) {
            adLayout.setBackgroundResource(bg);
        }
    }

    /**
     * Starts false and becomes true only in onAdLoaded's display branch.
     */
    private boolean clicked = false;
}
