/*
 * Builds the result-page card that shows either a native ad or, when no ad was supplied, a
 * promotion for one of three apps (collage, booster or battery). The constructor calls bindData,
 * which runs initView once to inflate the layout and fill the BaseCardView widgets. It then either
 * binds the ad's text, icon and cover image, or falls back to bindPromoContent. The promo path
 * picks the app from ScenePrefs and ResultCardPrefs, reports the show, and stores the other of
 * booster/battery for the next bind. handleClick re-derives its target from the same collage check
 * and the isBoosterMode field set during binding, and reportAdAction sends ad show and click
 * events only when an ad is present.
 */
package com.duapps.resultcard.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.adunlock.AdUnlockHelper;
import com.duapps.resultcard.EntranceType;
import com.duapps.resultcard.ResultCardPrefs;
import com.duapps.resultcard.adbase.BaseCardView;
import com.duapps.resultcard.adbase.DXClickListener;
import com.duapps.scene.R;
import com.duapps.scene.SceneSdk;
import com.duapps.scene.ScenePrefs;
import com.duapps.stats.GuideStats;
import com.duapps.stats.SceneReport;
import com.duapps.utils.NetworkUtils;
import com.duapps.utils.PackageUtils;
import com.duapps.utils.StatsManager;
import com.facebook.ads.AdChoicesView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新结果页通用广告卡片，显示电池，内存或图片Collage的推荐广告。
 * 如果没有广告，则以推广的方式展示
 */
public class NativeAdCardView extends BaseCardView {

    /**
     * Root returned by inflating the card layout with this card as parent, so lookups on mView and
     * on this search the same view tree.
     */
    private View mView;
    private ShimmerLJYFrameLayout shimmerContainer;
    private ImageView leftCornerImage;
    private ImageView rightCornerImage;
    private LinearLayout adChoicesContainer;
    /**
     * Set only by bindPromoContent: true means the booster app is promoted instead of the battery
     * app. handleClick reads it to target the same app; it stays false when an ad is bound.
     */
    private boolean isBoosterMode;
    /**
     * Used as the "page" key in every report and as the scene for the ad-unlock check, so it must
     * be set before bindData runs.
     */
    private EntranceType entranceType;
    /**
     * 是否有广告解锁
     */
    private boolean hasAdUnlock;

    /**
     * entranceType is assigned before bindData because both the ad path and the promo path read
     * it. registerAd is reached only when adData is non-null, so the promo card never calls it.
     */
    public NativeAdCardView(Context context, final EntranceType entranceType, final NativeAd realData) {
        super(context, realData, false, true);
        this.entranceType = entranceType;
        this.bindData();
        if (adData != null) {
            this.registerAd();
        }
    }

    @Override
    protected void initView() {
        // The viewInitialized guard keeps inflation to one pass; without it a second call would
        // inflate another copy of the layout into this card.
        if (!viewInitialized) {
            // The small default icon covers the loading, empty-URI and failure cases. RGB_565 uses
            // 2 bytes per pixel instead of 4, and images are cached on disk only, not in memory.
            imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ds_ad_default_small_icon).showImageForEmptyUri(R.drawable.ds_ad_default_small_icon).showImageOnFail(R.drawable.ds_ad_default_small_icon).bitmapConfig(Bitmap.Config.RGB_565).decodingOptions(new BitmapFactory.Options()).cacheInMemory(false).cacheOnDisk(true).build();
            // adViewType becomes 1 for an ad with a cover URL and 0 for an ad without one, and is
            // left untouched when there is no ad. It is sent as "adview" in reportAdAction.
            if (adData != null && !TextUtils.isEmpty(adData.getAdCoverImageUrl())) {
                adViewType = 1;
            } else if (adData != null && TextUtils.isEmpty(adData.getAdCoverImageUrl())) {
                adViewType = 0;
            }

            mView = inflate(mContext, R.layout.ds_ad_new_result_page, this);
            shimmerContainer = (ShimmerLJYFrameLayout) mView.findViewById(R.id.shimmer_container);
            shimmerContainer.setAutoStart(true);

            coverImageView = (ImageView) mView.findViewById(R.id.toolbox_normal_list_item_image);
            iconImageView = (ImageView) mView.findViewById(R.id.toolbox_normal_listitem_icon);
            titleTextView = (TextView) mView.findViewById(R.id.toolbox_normal_listitem_name);
            descTextView = (TextView) mView.findViewById(R.id.toolbox_normal_listitem_des);
            actionButton = (TextView) mView.findViewById(R.id.toolbox_normal_listitem_free_btn);

            // Found through this card rather than mView; both name the same tree, because the
            // layout was inflated into this view.
            leftCornerImage = (ImageView) findViewById(R.id.new_res_page_ad_left_corner);
            rightCornerImage = (ImageView) findViewById(R.id.new_res_page_ad_right_corner);
            adChoicesContainer = (LinearLayout) findViewById(R.id.fb_adchoices_view);
            viewInitialized = true;
        }
    }

    @Override
    protected void bindData() {
        initView();
        // A null adData is the only trigger for the promotion content; every ad-only step below is
        // skipped.
        if (adData == null) {
            bindPromoContent();
        } else {
            rightCornerImage.setBackgroundResource(R.drawable.new_res_page_ad_right_corner);
            // For channel type 2 the wrapped object is cast to a Facebook NativeAd, and its
            // AdChoices view is appended to the container.
            if (adData.getAdChannelType() == 2) {
                com.facebook.ads.NativeAd facebookNativeAd = (com.facebook.ads.NativeAd) adData.getRealData();
                AdChoicesView adChoicesView = new AdChoicesView(mContext, facebookNativeAd, true);
                adChoicesContainer.addView(adChoicesView);
            }
            titleTextView.setText(adData.getAdTitle());
            // Only an exactly empty call-to-action falls back to the default button text; any
            // other value, including null, goes to setText unchanged.
            if ("".equals(adData.getAdCallToAction())) {
                actionButton.setText(R.string.new_res_page_ad_btn_default);
            } else {
                actionButton.setText(adData.getAdCallToAction());
            }
            descTextView.setText(adData.getAdBody());
            actionButton.setOnClickListener(this);
            // Card clicks on an ad go through cardClickListener, which reports the "cl" action.
            setDXClickListener(cardClickListener);
            imageLoader.displayImage(adData.getAdIconUrl(), iconImageView, imageOptions);
            // Any non-null cover URL, even an empty one, goes through loadImage. A failed load or
            // a null bitmap both end with the big default image in FIT_XY.
            if (adData.getAdCoverImageUrl() != null && coverImageView != null) {
                coverImageView.setVisibility(VISIBLE);
                // loadImage delivers the bitmap to the listener instead of binding it directly, so
                // the scale type and the fallback image are set in the callbacks.
                imageLoader.loadImage(adData.getAdCoverImageUrl(), coverImageSpec, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        coverImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        coverImageView.setImageResource(R.drawable.new_res_page_big_default);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                        coverImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        if (bitmap != null) {
                            coverImageView.setImageBitmap(bitmap);
                        } else {
                            coverImageView.setImageResource(R.drawable.new_res_page_big_default);
                        }
                    }
                });
            } else {
                coverImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                coverImageView.setImageResource(R.drawable.new_res_page_big_default);
            }
            // Computed after binding and included as "hasAdUnlock" in every later reportAdAction
            // payload.
            hasAdUnlock = AdUnlockHelper.checkAdUnlock(mContext, entranceType, false);
        }
    }

    /**
     * Acts only for the promo card; an ad card does nothing here.
     */
    @Override
    protected void handleClick(View view) {
        // 点击下载或打开时跳转到应用的逻辑
        if (adData == null) {
            String pkg;
            Boolean installed;
            String clickEntry;
            // Mirrors the selection in bindPromoContent: the collage guide wins, otherwise
            // isBoosterMode picks booster or battery. The entry string ends in "op" when the app
            // is installed and "in" when it is not, matching the value reported at show time.
            if (ScenePrefs.shouldShowCollageGuide(mContext)) {
                pkg = "com.zalratec.collagemaster";
                installed = PackageUtils.isInstalled(mContext, pkg);
                clickEntry = installed ? "collageop" : "collagein";
            } else if (isBoosterMode) {
                pkg = "com.daldato.optimizer.duplay";
                installed = PackageUtils.isInstalled(mContext, pkg);
                clickEntry = installed ? "dusceneboosterop" : "dusceneboosterin";
            } else {
                pkg = "com.daldato.dxbs";
                installed = PackageUtils.isInstalled(mContext, pkg);
                clickEntry = installed ? "duscenebatteryop" : "duscenebatteryin";
            }

            // There are three outcomes. An installed app is launched. With a network, the Play
            // Store opens with a referrer and the click details are saved per package. Without a
            // network, Wi-Fi settings open and a toast appears. The click is reported in all three
            // cases.
            boolean hasNetwork = NetworkUtils.isNetworkAvailable(mContext);
            if (installed) {
                ResultPageHelper.launchApp(mContext, pkg);
            } else if (hasNetwork) {
                ResultPageHelper.openPlayStoreForInstall(getContext(), pkg, "duscene", "a");
                // These are written only on the install path, under per-package keys in the
                // new_result_page preferences, and can be read back with the matching
                // ResultPageHelper getters.
                ResultPageHelper.saveClickTimestamp(mContext, pkg, System.currentTimeMillis());
                ResultPageHelper.saveClickEntry(mContext, pkg, clickEntry);
                ResultPageHelper.saveClickGuideSid(mContext, pkg, SceneSdk.getCardCount());
                ResultPageHelper.saveClickSource(mContext, pkg, entranceType.getKey());
            } else {
                ResultPageHelper.openWifiSettings(mContext);
                Toast.makeText(mContext, R.string.ds_ad_nonetwork_message, Toast.LENGTH_SHORT).show();
            }
            GuideStats.reportClick(mContext, pkg, SceneSdk.getCardCount(), clickEntry);
            SceneReport.reportGuideClick(pkg, SceneSdk.getCardCount(), entranceType.getKey(), clickEntry);
        }
    }

    private void bindPromoContent() {


        String pkg;
        String clickEntry;
        String nextGuidePackage;
        // With no stored package (first show), booster mode is chosen only when the battery app is
        // installed and the booster app is not. Otherwise the stored package decides, e.g. a
        // stored battery package gives a battery card here and stores the booster package at the
        // end, so the two alternate.
        String storedGuidePackage = ResultCardPrefs.getGuidePackage(mContext);
        if (TextUtils.isEmpty(storedGuidePackage)) {
            if (PackageUtils.isInstalled(mContext, "com.daldato.dxbs") && !PackageUtils.isInstalled(mContext, "com.daldato.optimizer.duplay")) {
                isBoosterMode = true;
            } else {
                isBoosterMode = false;
            }
        } else {
            isBoosterMode = "com.daldato.optimizer.duplay".equals(storedGuidePackage);
        }
        // FIT_XY stretches the local cover drawable to the view bounds, as the ad path does for
        // its fallback.
        coverImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        setActionBtnBg(getResources().getDrawable(R.drawable.single_result_guide_button));
        if (ScenePrefs.shouldShowCollageGuide(mContext)) {
            pkg = "com.zalratec.collagemaster";
            coverImageView.setImageResource(R.drawable.new_res_page_collage);
            iconImageView.setImageResource(R.drawable.new_res_page_icon_collage);
            titleTextView.setText(R.string.new_res_page_collage_title);
            descTextView.setText(R.string.new_res_page_collage_desc);
            if (PackageUtils.isInstalled(mContext, pkg)) {
                actionButton.setText(R.string.new_res_page_collage_button);
                clickEntry = "collageop";
                // The right-corner badge is hidden when the promoted app is already installed;
                // mView.findViewById returns the same view as rightCornerImage.
                mView.findViewById(R.id.new_res_page_ad_right_corner).setVisibility(View.GONE);
            } else {
                actionButton.setText(R.string.new_res_page_collage_download_btn);
                clickEntry = "collagein";
            }
        } else if (isBoosterMode) {
            pkg = "com.daldato.optimizer.duplay";
            coverImageView.setImageResource(R.drawable.new_res_page_booster);
            iconImageView.setImageResource(R.drawable.new_res_page_icon_booster);
            titleTextView.setText(R.string.new_res_page_booster_title);
            // The booster description is HTML formatted with the current running-process count.
            descTextView.setText(Html.fromHtml(getResources().getString(R.string.new_res_page_booster_content, ResultPageHelper.getRunningProcessCount(mContext))));
            if (PackageUtils.isInstalled(mContext, pkg)) {
                actionButton.setText(R.string.new_res_page_booster_button);
                clickEntry = "dusceneboosterop";
                mView.findViewById(R.id.new_res_page_ad_right_corner).setVisibility(View.GONE);
            } else {
                actionButton.setText(R.string.new_res_page_booster_download_btn);
                clickEntry = "dusceneboosterin";
            }

        } else {
            pkg = "com.daldato.dxbs";
            coverImageView.setImageResource(R.drawable.new_res_page_battery);
            iconImageView.setImageResource(R.drawable.new_res_page_icon_battery);
            titleTextView.setText(R.string.new_res_page_battery_title);
            // The estimate is in seconds. For 11634 s, hours = 3 and minutes = (11634 - 10800) /
            // 60 = 13.9, truncated to 13.
            double batteryTimeLeft = ResultPageHelper.estimateBatteryTime(mContext.getContentResolver());
            int hours = (int) (batteryTimeLeft / 3600);
            int minutes = (int) ((batteryTimeLeft - hours * 3600f) / 60);
            descTextView.setText(Html.fromHtml(getResources().getString(R.string.new_res_page_battery_content, ResultPageHelper.getRunningProcessCount(mContext), hours, minutes)));
            if (PackageUtils.isInstalled(mContext, pkg)) {
                actionButton.setText(R.string.new_res_page_battery_button);
                clickEntry = "duscenebatteryop";
                mView.findViewById(R.id.new_res_page_ad_right_corner).setVisibility(View.GONE);
            } else {
                actionButton.setText(R.string.new_res_page_battery_download_btn);
                clickEntry = "duscenebatteryin";
            }
        }
        // Registers this card as the click listener for the whole layout. Both the show and the
        // click reports use the same pkg and clickEntry pair.
        mView.setOnClickListener(this);
        GuideStats.reportShow(mContext, pkg, SceneSdk.getCardCount(), clickEntry);
        SceneReport.reportGuideShow(pkg, SceneSdk.getCardCount(), entranceType.getKey(), clickEntry);
        // The stored package is swapped only when the collage guide is not shown, so a collage
        // display leaves the booster/battery turn unchanged.
        if (!ScenePrefs.shouldShowCollageGuide(mContext)) {
            // 下次换另一个应用推荐
            nextGuidePackage = isBoosterMode ? "com.daldato.dxbs" : "com.daldato.optimizer.duplay";
            ResultCardPrefs.setGuidePackage(mContext, nextGuidePackage);
        }
    }

    /**
     * Instance initializers run after the super constructor and before the constructor body, so
     * this field is set when the constructor's bindData call passes it to setDXClickListener.
     */
    private DXClickListener cardClickListener = new DXClickListener() {

        @Override
        public void onDXClick() {
            reportAdAction("cl");
        }

    };

    /**
     * Sends a "ds_srp_ad" event with page key, action ("sh" for show from the fragment, "cl" for
     * click), ad source, adview 0 or 1, and hasAdUnlock. It does nothing for the promo card, and a
     * JSONException only prints its stack trace.
     */
    public void reportAdAction(String action) {
        if (adData != null) {
            StatsManager statsManager = StatsManager.getInstance(SceneSdk.getContext());
            try {
                JSONObject dataJson = new JSONObject();
                dataJson.put("page", entranceType.getKey());
                dataJson.put("action", action);
                dataJson.put("adsrc", adData.getSourceType());
                dataJson.put("adview", adViewType);
                dataJson.put("hasAdUnlock",hasAdUnlock);
                statsManager.report("ds_srp_ad", dataJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
