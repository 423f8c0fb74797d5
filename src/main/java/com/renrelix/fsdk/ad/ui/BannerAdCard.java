/*
 * Ad card that shows one native ad as a banner, with an icon, title, short description and a
 * download label, plus an AdChoices badge for two Facebook-backed channel types. initViews
 * inflates the layout hidden. bindData takes a prefetched ad from AdManager or creates a new
 * DuNativeAd for pid, attaches a listener and calls load. The listener fills and reveals the
 * banner on success when the network is available, clears it on failure, and forwards clicks to
 * the card listener. destroy reports an ad that was never shown and releases the native ad.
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

public class BannerAdCard extends BaseCard {
	private RelativeLayout bannerLayout = null;
	private FrameLayout adChoicesContainer;
	private ImageView bannerIcon;
	private TextView titleView;
	private TextView bannerDesc;
	private TextView downloadButton;
	/**
	 * Becomes true only when onAdLoaded makes the banner visible; destroy reads it to decide
	 * whether to report "addis".
	 */
	private boolean adShown = false;
	/**
	 * Either taken from the prefetch cache or created in bindData; destroy releases it in both
	 * cases.
	 */
	private DuNativeAd nativeAd;

	public BannerAdCard(Activity activity) {
		super(activity);
	}

	public BannerAdCard(PhoneNumberInfo callInfo, String packageName, int pid, String adType, int infoType, boolean missed,
			long duration, long startTime, boolean callTracked) {
		super(callInfo, packageName, pid, adType, infoType, missed, duration, startTime, callTracked);
	}

	@Override
	protected void initViews() {
		// contextRef holds the application context captured in BaseCard; if inflation yields
		// nothing, every view field stays null.
		LayoutInflater inflater = LayoutInflater.from(contextRef.get());
		
		if (inflater != null) {
			bannerLayout = (RelativeLayout) inflater.inflate(ResourceIds.LayoutIds.renrelix_adbanner_layout, null);
			adChoicesContainer = (FrameLayout) bannerLayout.findViewById(ResourceIds.ViewIds.renrelix_adChoices);
			// Stays hidden unless a channel type 2 or 12 ad supplies a badge.
			adChoicesContainer.setVisibility(View.GONE);
			bannerIcon = (ImageView) bannerLayout.findViewById(ResourceIds.ViewIds.du_caller_banner_icon);
			titleView = (TextView) bannerLayout.findViewById(ResourceIds.ViewIds.du_caller_banner_title);
			bannerDesc = (TextView) bannerLayout.findViewById(ResourceIds.ViewIds.du_caller_banner_desc);
			downloadButton = (TextView) bannerLayout.findViewById(ResourceIds.ViewIds.du_caller_banner_download);
			downloadButton.setVisibility(View.VISIBLE);
			bannerIcon.setVisibility(View.VISIBLE);
			// The whole banner stays hidden until onAdLoaded shows it, so a pending or failed load
			// leaves nothing visible.
			bannerLayout.setVisibility(View.GONE);

		}
	}

	@Override
	protected void bindData() {
		// Does nothing unless initViews inflated the layout.
		if (bannerLayout != null) {
			// Prefers a pre-fetched ad for this pid, passing adPre > 0 as the second argument.
			// callInfo must be non-null here.
			nativeAd = AdManager.getInstance(contextRef.get()).getAdAndCache(pid, callInfo.adPre > 0);
			if (nativeAd != null) {
				Logger.error("adSDK", "从预拉取中成功拿到广告" + pid);
			} else {
				Logger.error("adSDK", "Banner NativeAD == null " + "未能从预拉取中拿到数据 " + pid);
				// Fallback when no prefetched ad exists: a fresh ad is created for the same pid.
				nativeAd = new DuNativeAd(contextRef.get(), pid, 1);
			}
			nativeAd.setMobulaAdListener(new DuAdListener() {
				@Override
				public void onError(DuNativeAd duNativeAd, AdError adError) {
					// A failed load empties and hides the banner and reports pullad/ad_fail.
					bannerLayout.removeAllViews();
					bannerLayout.setVisibility(View.GONE);
					//adSDK  banner fail
					StatsReporter.getInstance().report("pullad", "ad_fail");
					Logger.info("adSDK", "拉去广告失败 ：" + adError.getErrorMessage());
				}

				@Override
				public void onAdLoaded(DuNativeAd ad) {
					// A null ad is counted as a failure. Its views are cleared and the background
					// is made transparent, and the banner keeps whatever visibility it had, which
					// is GONE after initViews.
					if (ad == null) {
						//adSDK banner adloaded null
						StatsReporter.getInstance().report("pullad", "ad_fail");
						Logger.info("adSDK", "拉去广告失败 ：为  Null");
						bannerLayout.removeAllViews();
						bannerLayout.setBackgroundResource(ResourceIds.ColorIds.transparent);
						return;
					}
					//adSDK banner success
					StatsReporter.getInstance().report("pullad", "ad_success");
					String desc = ad.getShortDesc();
					String title = ad.getTitle();
					NativeAd adData = ad.getDuAdData();
					String imgUrl = ad.getIconUrl();

					Logger.error("adSDK",
							"n Name :" + (adData == null ? null : adData.getClass().getSimpleName()) + " RealData: "
									+ (adData == null ? null : adData.getRealData().getClass().getSimpleName()));
					if (adData != null) {
						// Replaces the package name taken from the intent with the ad's own
						// package name.
						packageName = adData.getPkgName();
						int channelType = ad.getAdChannelType();
						// Channel types 2 and 12 each wrap a Facebook NativeAd in a different
						// class; the matching cast unwraps it, and an AdChoicesView built on it is
						// added to the container, which is then shown. Other types leave the badge
						// hidden.
						if (channelType == 2) {
							com.facebook.ads.NativeAd fbNativeAd = (com.facebook.ads.NativeAd) ((com.duapps.ad.entity.FacebookNativeAd) adData).getRealData();
							AdChoicesView adChoicesView = new AdChoicesView(contextRef.get(), fbNativeAd, true);
							adChoicesContainer.addView(adChoicesView);
							adChoicesContainer.setVisibility(View.VISIBLE);
							fbNativeAd.getAdChoicesLinkUrl();
						} else if (channelType == 12) {
							com.facebook.ads.NativeAd fbNativeAd = (com.facebook.ads.NativeAd) ((com.duapps.ad.facebook1.SecondChannelFacebookNativeAd) adData).getRealData();
							AdChoicesView adChoicesView = new AdChoicesView(contextRef.get(), fbNativeAd, true);
							adChoicesContainer.addView(adChoicesView);
							adChoicesContainer.setVisibility(View.VISIBLE);
						}

						Logger.error("adSDK", adData.getAdBody() + " - " + adData.getAdSource() + " - " + adData.getAdTitle() + " - "
								+ adData.getAdCallToAction() + " - " + adData.getAdCoverImageUrl() + " - " + adData.getAdIconUrl() + " - "
								+ adData.getAdSocialContext() + " - " + adData.getBrand() + " - " + adData.getRealData());
					}
					Logger.error("adSDK", "Banner adloaded " + pid + title);
					// The icon is loaded through the shared image loader, while the texts are set
					// at once.
					imageLoader.displayImage(imgUrl, bannerIcon);
					titleView.setText(title);
					bannerDesc.setText(desc);

					// Registers the whole banner as the ad's click area; clicks there arrive in
					// onClick below.
					ad.registerViewForInteraction(bannerLayout);
					// The banner is shown and counted only with a network connection. Each display
					// adds one to show_num and sets adShown. Without a network, "nointernet2" is
					// reported with the pid and the banner stays hidden.
					if (ContactHelper.isNetworkAvailable()) {
						StatsReporter.getInstance().reportByType(infoType, "displayban");
						AdPrefs.getInstance().incrementShowNum("show_num");
						adShown = true;
						bannerLayout.setVisibility(View.VISIBLE);
					} else {
						StatsReporter.getInstance().report("nointernet2", "" + pid);
					}
					bannerLayout.requestLayout();
				}

				@Override
				public void onClick(DuNativeAd duNativeAd) {
					// The listener is optional, so a click with no listener only records the stat.
					if (contextRef != null && listener != null) {
						listener.onCardClick();
					}
					StatsReporter.getInstance().reportByType(infoType, "ban_click");
				}
			});
			// Starts loading; the listener must already be attached, since its callbacks deliver
			// the result.
			nativeAd.load();
		}
	}

	@Override
	protected void setBackground(int resId) {
		if (bannerLayout != null) {
			bannerLayout.setBackgroundResource(resId);
		}
	}

	@Override
	protected View getView() {
		return bannerLayout;
	}

	@Override
	protected void destroy(int dis_type) {
		// An ad that never became visible is reported as "addis" before the native ad is released.
		if (!this.adShown) {
			StatsReporter.getInstance().report("addis", "");
		}
		if (nativeAd != null) {
			nativeAd.destroy();
		}
	}
}
