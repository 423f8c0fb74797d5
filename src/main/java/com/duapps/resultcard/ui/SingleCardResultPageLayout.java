/*
 * Builds a one-card result page. It starts on a header, then either slides in an ad-unlock panel
 * or a guide panel, or fades in a picture recommendation, and it hosts ad card views below. The
 * constructor reads styling from XML attributes into a ResultPage.Style, which applyStyle can
 * later overwrite. applyStyle also reads a scene name and values from the style's extras to pick
 * which header content to show. setEntranceType must run before any show method or click handler,
 * because they all read entranceType. The show methods also set entranceTag, which later click
 * reports reuse.
 */
package com.duapps.resultcard.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.duapps.ad.DuNativeAd;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.adunlock.AdUnlockDialog;
import com.duapps.adunlock.DuAdUnlockAgent;
import com.duapps.adunlock.LockedFeature;
import com.duapps.resultcard.EntranceType;
import com.duapps.resultcard.adbase.BaseCardView;
import com.duapps.resultcard.anim.SimpleAnimationListener;
import com.duapps.scene.R;
import com.duapps.scene.SceneSdk;
import com.duapps.scene.SceneType;
import com.duapps.stats.GuideStats;
import com.duapps.stats.SceneReport;
import com.duapps.utils.Logger;
import com.duapps.utils.NetworkUtils;
import com.duapps.utils.PackageUtils;
import com.zalratec.motionstickerlib.util.Preconditions;

/**
 * A RelativeLayout that inflates its own children. Each panel starts from its layout state, and
 * the show methods switch visibility and run the view animations between them.
 */
public class SingleCardResultPageLayout extends RelativeLayout {

    private Context mContext;

    /**
     * Both are filled by applyStyle from the style extras: sceneType only when a non-empty "scene"
     * name is present, pictureUri from the "imageuri" parcelable.
     */
    public SceneType sceneType;
    public Uri pictureUri;
    /**
     * Becomes true only when the last slide-in animation of the ad-unlock panel ends, not when
     * showAdUnlockPage is called.
     */
    public boolean adUnlocked = false;

    /**
     * Set only through setEntranceType. Its key and ad placement id are used by every report,
     * store record and ad fetch in this view, so it must not be null by then.
     */
    private EntranceType entranceType;
    /**
     * Tag sent with show and click reports. showRenrelixPage or showPictureRecommend overwrites
     * it, so a click reports whichever page was shown last.
     */
    private String entranceTag;
    /**
     * Built in the constructor from XML attributes and overwritten field by field in applyStyle.
     * Colors equal to 0 and null drawables mean "keep the layout's own look".
     */
    private ResultPage.Style style;

    ViewGroup  headContent;
    ViewGroup  adLayout;

    public ImageView headBgImage;
    SpringRectView springRopeView;

    public View  renrelixContent;
    public ImageView renrelixIcon;
    private TextView renrelixTitle;
    private TextView renrelixDesc;
    private TextView renrelixInstallNotification;
    private TextView renrelixInstallBtn;

    public View adUnlockContent;
    private TextView adUnlockTitle;
    private TextView adUnlockDesc;
    private TextView adUnlockEnableBtn;
    private ImageView adUnlockSwitch;
    private ImageView adUnlockIcon;

    ViewGroup  commonTextLayout;
    public ImageView resultIcon;

    /**
     * The ad-unlock dialog last opened by the enable button. It is kept so repeated taps don't
     * stack dialogs and so setAdUnlockStatus can close it once the feature unlocks.
     */
    private Dialog unlockDialog;
    /**
     * Native ad shared by showAdUnlockPage and the enable button. It is released and nulled when
     * the dialog is dismissed.
     */
    private NativeAd cachedAd;

    /**
     * Inflates and binds the children before reading attributes. The listeners set up in init read
     * style only when tapped, so assigning style afterwards still works.
     */
    public SingleCardResultPageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        inflate(context, R.layout.ds_result_card_view_new, this);
        init(context);
        style = new ResultPage.Style();
        // These values come from attributes written on this view's XML tag, falling back to the
        // context's theme.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DS_CommonSingleResultCard);
        style.headerBg = ta.getDrawable(R.styleable.DS_CommonSingleResultCard_ds_headerBg);
        style.headerTextColor = ta.getColor(R.styleable.DS_CommonSingleResultCard_ds_headerTextColor, Color.WHITE);
        style.commonTextTitle = ta.getString(R.styleable.DS_CommonSingleResultCard_ds_commonTextTitle);
        style.commonTextContent = ta.getString(R.styleable.DS_CommonSingleResultCard_ds_commonTextContent);

        style.adUnlockBtnBg = ta.getDrawable(R.styleable.DS_CommonSingleResultCard_ds_adunlockBtnBg);
        // Colors not set in XML fall back to white or to color resources. Because of that, the
        // non-zero checks later in this class usually pass unless a style passed to applyStyle
        // carries 0.
        style.adUnlockBtnTextColor = ta.getColor(R.styleable.DS_CommonSingleResultCard_ds_adunlockBtnTextColor, getResources().getColor(R.color.single_result_adunlock_btn_text));
        style.adUnlockTitleTextColor = ta.getColor(R.styleable.DS_CommonSingleResultCard_ds_adunlockTitleTextColor, Color.WHITE);
        style.adUnlockDesTextColor = ta.getColor(R.styleable.DS_CommonSingleResultCard_ds_adunlockDesTextColor, getResources().getColor(R.color.single_result_adunlock_desc));
        Drawable switchOn = ta.getDrawable(R.styleable.DS_CommonSingleResultCard_ds_adunlockSwitchOn);
        Drawable switchOff = ta.getDrawable(R.styleable.DS_CommonSingleResultCard_ds_adunlockSwitchOff);
        // Custom switch icons are used only as a pair. If just one drawable is given, the field
        // stays null and the built-in on/off drawables are used instead.
        if (switchOn != null && switchOff != null) {
            style.adUnlockSwitchIcons = new Pair<Drawable, Drawable>(switchOn, switchOff);
        }

        style.adBtnBg = ta.getDrawable(R.styleable.DS_CommonSingleResultCard_ds_adBtnBg);
        style.adBtnTextColor = ta.getColor(R.styleable.DS_CommonSingleResultCard_ds_adBtnTextColor, Color.WHITE);

        // The TypedArray is returned to the pool here, so no further ta reads may follow this
        // line.
        ta.recycle();
    }

    /**
     * Binds the child views by id and sets the click listeners. Every id used here must exist in
     * the inflated layout, or the casts and setOnClickListener calls fail.
     */
    private void init(Context context) {
        headContent = (ViewGroup) findViewById(R.id.result_page_head_content);
        adLayout = (ViewGroup) findViewById(R.id.ad_layout);

        headBgImage = (ImageView) findViewById(R.id.single_res_page_head_bg);
        springRopeView = (SpringRectView) findViewById(R.id.springRopeView);

        renrelixContent = findViewById(R.id.renrelix_content);
        renrelixIcon = (ImageView) findViewById(R.id.new_res_renrelix_icon);
        renrelixTitle = (TextView) findViewById(R.id.new_res_renrelix_title);
        renrelixDesc =(TextView) findViewById(R.id.new_res_renrelix_desc);
        renrelixInstallNotification = (TextView) findViewById(R.id.renrelix_install_btn_notification);
        renrelixInstallBtn = (TextView) findViewById(R.id.renrelix_install_btn);

        adUnlockContent = findViewById(R.id.adunlock_content);
        adUnlockIcon = (ImageView) findViewById(R.id.new_res_adunlock_icon);
        adUnlockTitle = (TextView) findViewById(R.id.new_res_adunlock_title);
        adUnlockDesc = (TextView) findViewById(R.id.new_res_adunlock_desc);
        adUnlockEnableBtn = (TextView) findViewById(R.id.adunlock_enable_btn);
        adUnlockSwitch = (ImageView) findViewById(R.id.adunlock_switch);

        // Tapping the guide panel opens the store install page only when the network is up. It
        // then records the click time, entry tag, scene limit and entrance key for the package,
        // and reports the click twice.
        renrelixContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                    if (NetworkUtils.isNetworkAvailable(mContext)) {
                        ResultPageHelper.openPlayStoreForInstall(getContext(), "com.whosthat.callerid", "duscene", "a");
                        ResultPageHelper.saveClickTimestamp(mContext, "com.whosthat.callerid", System.currentTimeMillis());
                        ResultPageHelper.saveClickEntry(mContext, "com.whosthat.callerid", entranceTag);
                        ResultPageHelper.saveClickGuideSid(mContext, "com.whosthat.callerid", SceneSdk.getSceneLimit());
                        ResultPageHelper.saveClickSource(mContext, "com.whosthat.callerid", entranceType.getKey());
                        GuideStats.reportClick(mContext, "com.whosthat.callerid", SceneSdk.getSceneLimit(), entranceTag);
                        SceneReport.reportGuideClick("com.whosthat.callerid", SceneSdk.getSceneLimit(), entranceType.getKey(), entranceTag);
                    } else {
                        // Without a network, nothing is recorded or reported. The user is sent to
                        // Wi-Fi settings and told why.
                        ResultPageHelper.openWifiSettings(mContext);
                        Toast.makeText(mContext, R.string.ds_ad_nonetwork_message, Toast.LENGTH_SHORT).show();
                    }
            }
        });

        adUnlockSwitch.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Flips AUTO_KILL_APP: useKillApp is the new state, so when the feature
                        // was enabled, the tap disables it and shows the off icon.
                        boolean useKillApp = !LockedFeature.AUTO_KILL_APP.isEnabled();
                        DuAdUnlockAgent.setFeatureEnabled(context, LockedFeature.AUTO_KILL_APP, useKillApp);
                        // Uses the same icon choice as setAdUnlockStatus: the style pair if it is
                        // set, otherwise fresh resource drawables. first is the on icon, second is
                        // the off icon.
                        Pair<Drawable, Drawable> icons;
                        if (style.adUnlockSwitchIcons != null) {
                            icons = style.adUnlockSwitchIcons;
                        } else {
                            icons = new Pair<Drawable, Drawable>(getResources().getDrawable(R.drawable.single_result_adunlock_switch_on),
                                    getResources().getDrawable(R.drawable.single_result_adunlock_switch_off));
                        }
                        if (useKillApp) {
                            adUnlockSwitch.setImageDrawable(icons.first);
                        } else {
                            adUnlockSwitch.setImageDrawable(icons.second);
                        }
                    }
                });

        // Opens the ad-unlock dialog for AUTO_KILL_APP with a cached native ad and reports the
        // click before showing it.
        adUnlockEnableBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second tap while the dialog is up is ignored, so two dialogs never share
                // cachedAd.
                if (unlockDialog != null && unlockDialog.isShowing()) {
                    return;
                }
                // cachedAd is filled by showAdUnlockPage and released when a dialog closes; it is
                // then taken again from the cache. With none there, the tap is ignored and only
                // logged.
                if (cachedAd == null) {
                    cachedAd = new DuNativeAd(mContext, entranceType.getAdPid()).getCacheAd();
                }
                if (cachedAd == null) {
                    if (Logger.isLogEnabled()) {
                        Logger.d("AdUnlock", "没有有效广告，跳转来自");
                    }
                    return;
                }
                DuAdUnlockAgent.reportClick(context, LockedFeature.AUTO_KILL_APP, "scard");
                unlockDialog = new AdUnlockDialog(context, cachedAd,
                        LockedFeature.AUTO_KILL_APP, "scard");
                // Closing the dialog, by the user or by setAdUnlockStatus, unregisters and
                // destroys the ad and clears it. The next tap must fetch a new one from the cache.
                unlockDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        cachedAd.unregisterView();
                        cachedAd.destroy();
                        cachedAd = null;
                    }
                });
                unlockDialog.show();
            }
        });
    }

    /**
     * 显示广告解锁页
     */
    public void showAdUnlockPage(boolean needUnlock, LockedFeature feature) {
        // With needUnlock false nothing happens: no ad fetch, no animation, no report.
        if (needUnlock) {
            // Takes the cached ad up front, so a later tap on the enable button can open the
            // dialog without fetching. It may be null here. The button handler retries in that
            // case.
            cachedAd = new DuNativeAd(mContext, entranceType.getAdPid()).getCacheAd();

            Animation hideHead = AnimationUtils.loadAnimation(mContext, R.anim.new_result_page_left_out);
            final Animation showIcon = AnimationUtils.loadAnimation(mContext, R.anim.new_result_page_right_in);
            final Animation showTitle = AnimationUtils.loadAnimation(mContext, R.anim.new_result_page_right_in);
            final Animation showDesc = AnimationUtils.loadAnimation(mContext, R.anim.new_result_page_right_in);
            final Animation showBtn = AnimationUtils.loadAnimation(mContext, R.anim.new_result_page_right_in);
            // Keeps the description at its final slid-in position after its animation ends. The
            // other pieces rely on their own layout position.
            showDesc.setFillAfter(true);

            // The head slides out first. Only when that ends is the panel made visible and its
            // four pieces slid in together, with the button's slide set to 500 ms.
            hideHead.setAnimationListener(new SimpleAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    super.onAnimationEnd(animation);
                    headContent.setVisibility(View.GONE);
                    adUnlockContent.setVisibility(VISIBLE);
                    adUnlockIcon.startAnimation(showIcon);
                    adUnlockTitle.startAnimation(showTitle);
                    adUnlockDesc.startAnimation(showDesc);
                    showBtn.setDuration(500);
                    adUnlockEnableBtn.startAnimation(showBtn);
                }
            });
            // The button's animation ending is the point where the panel counts as shown.
            // setAdUnlockStatus then picks button or switch from the current AUTO_KILL_APP state.
            showBtn.setAnimationListener(new SimpleAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    super.onAnimationEnd(animation);
                    adUnlockContent.setVisibility(VISIBLE);
                    adUnlocked = true;
                    // Always passes AUTO_KILL_APP, whatever feature the caller gave. The feature
                    // argument is used only for markShown below.
                    setAdUnlockStatus(LockedFeature.AUTO_KILL_APP);
                }
            });
            // Starting the head animation triggers the chain above. The shown marks and the report
            // below are sent at once, not when the animations finish.
            headContent.startAnimation(hideHead);
            DuAdUnlockAgent.markShown(mContext, feature);
            DuAdUnlockAgent.reportShow(mContext, LockedFeature.AUTO_KILL_APP, "scard");
        }
    }

    /**
     * 显示Ducaller页
     */
    public void showRenrelixPage() {
        // Same head-out then pieces-in sequence as the ad-unlock page, but for the guide panel. It
        // also sets entranceTag and reports the show.
        Animation hideHead = AnimationUtils.loadAnimation(mContext, R.anim.new_result_page_left_out);
        final Animation showIcon = AnimationUtils.loadAnimation(mContext, R.anim.new_result_page_right_in);
        final Animation showTitle = AnimationUtils.loadAnimation(mContext, R.anim.new_result_page_right_in);
        final Animation showDesc = AnimationUtils.loadAnimation(mContext, R.anim.new_result_page_right_in);
        final Animation showBtn = AnimationUtils.loadAnimation(mContext, R.anim.new_result_page_right_in);
        hideHead.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);

                headContent.setVisibility(View.GONE);
                renrelixContent.setVisibility(VISIBLE);
                renrelixIcon.startAnimation(showIcon);
                renrelixTitle.startAnimation(showTitle);
                renrelixDesc.startAnimation(showDesc);
                showBtn.setDuration(500);
                renrelixInstallBtn.startAnimation(showBtn);

                // The notification badge is made transparent first, then fades in over 200 ms
                // after a 300 ms delay, so it appears after the pieces have started sliding.
                renrelixInstallNotification.setAlpha(0.0f);
                renrelixInstallNotification.animate().setStartDelay(300).setDuration(200).alpha(1.0f).start();
            }
        });
        // Sets the panel visible again at the button's end, as a safeguard. The hide listener has
        // already done so.
        showBtn.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                renrelixContent.setVisibility(VISIBLE);
            }
        });
        headContent.startAnimation(hideHead);

        // entranceTag is set here from entranceType and read later by the renrelixContent click
        // handler. That handler sends the tag with every click record, so this method must run
        // before a click.
        if (entranceType == EntranceType.INNER_SINGLE) {
            entranceTag = "Ain";
        } else if (entranceType == EntranceType.OUTER_SCENE) {
            entranceTag = "Bin";
        } else {
            entranceTag = "Cin";
        }
        GuideStats.reportShow(mContext, "com.whosthat.callerid", SceneSdk.getSceneLimit(), entranceTag);
        SceneReport.reportGuideShow("com.whosthat.callerid", SceneSdk.getSceneLimit(), entranceType.getKey(), entranceTag);
    }

    /**
     * Shows the ad-unlock panel in the state of the given feature. If the feature is locked, it
     * shows the enable button. If it is unlocked, it shows the on/off switch and closes any open
     * unlock dialog. It then applies the style colors and button background.
     */
    public void setAdUnlockStatus(LockedFeature adUnlockStatus) {
        adUnlockContent.setVisibility(VISIBLE);
        // Holds a visibility value: GONE (8) when the feature is unlocked, VISIBLE (0) when it is
        // not. The enable button takes this value directly and the switch takes the opposite.
        int uninstalled = adUnlockStatus.isUnlocked() ? 8 : 0;
        if (uninstalled == 8 && unlockDialog != null && unlockDialog.isShowing()) {
            unlockDialog.dismiss();
        }
        adUnlockEnableBtn.setVisibility(uninstalled);
        // Example: a locked feature gives 0, so the button is VISIBLE and the switch GONE. An
        // unlocked one gives 8, so the button is GONE and the switch VISIBLE.
        adUnlockSwitch.setVisibility(uninstalled == 0 ? 8 : 0);
        Pair<Drawable, Drawable> icons;
        if (style.adUnlockSwitchIcons != null) {
            icons = style.adUnlockSwitchIcons;
        } else {
            icons = new Pair<Drawable, Drawable>(getResources().getDrawable(R.drawable.single_result_adunlock_switch_on),
                    getResources().getDrawable(R.drawable.single_result_adunlock_switch_off));
        }
        // The switch image follows the enabled flag, not the unlocked flag. A feature can be
        // unlocked yet switched off.
        if (adUnlockStatus.isEnabled()) {
            adUnlockSwitch.setImageDrawable(icons.first);
        } else {
            adUnlockSwitch.setImageDrawable(icons.second);
        }

        // A color of 0 (fully transparent) is treated as "not set" and leaves the layout's text
        // color in place.
        if (style.adUnlockTitleTextColor != 0) {
            adUnlockTitle.setTextColor(style.adUnlockTitleTextColor);
        }
        if (style.adUnlockDesTextColor != 0) {
            adUnlockDesc.setTextColor(style.adUnlockDesTextColor);
        }

        if (style.adUnlockBtnBg != null) {
            adUnlockEnableBtn.setBackgroundDrawable(style.adUnlockBtnBg);
        }
        if (style.adUnlockBtnTextColor != 0) {
            adUnlockEnableBtn.setTextColor(style.adUnlockBtnTextColor);
        }
    }

    /**
     * Copies every field of a non-null style over the current one, replacing extras too. With null
     * it keeps the current style. Either way it then rebuilds the header from this.style.extras,
     * so it can be called again to reapply.
     */
    public void applyStyle(ResultPage.Style style) {
        if (style != null) {
            this.style.headerBg = style.headerBg;
            this.style.headerTextColor = style.headerTextColor;

            this.style.adUnlockBtnBg = style.adUnlockBtnBg;
            this.style.adUnlockBtnTextColor = style.adUnlockBtnTextColor;
            this.style.adUnlockTitleTextColor = style.adUnlockTitleTextColor;
            this.style.adUnlockDesTextColor = style.adUnlockDesTextColor;
            this.style.adUnlockSwitchIcons = style.adUnlockSwitchIcons;

            this.style.adBtnBg = style.adBtnBg;
            this.style.adBtnTextColor = style.adBtnTextColor;

            this.style.commonTextTitle = style.commonTextTitle;
            this.style.commonTextContent = style.commonTextContent;

            this.style.extras = style.extras;
        }
        // extras is read even when null. It is used only in the scene branch, which needs a
        // non-null extras to reach.
        Bundle extras = this.style.extras;
        SceneType scene = null;
        if (this.style.extras != null) {
            // The scene name must match a SceneType constant exactly. SceneType.valueOf throws
            // IllegalArgumentException for any other non-empty string.
            String sceneName = this.style.extras.getString("scene");
            if (!TextUtils.isEmpty(sceneName)) {
                sceneType = scene = SceneType.valueOf(sceneName);
            }
            // Read whenever extras exist, even without a scene. showPictureRecommend uses it
            // later.
            pictureUri = this.style.extras.getParcelable("imageuri");
        }
        // With no scene, the generic header is used. resultIcon and commonTextLayout point at its
        // views, the scene background views are hidden, and the header colors and texts come from
        // the style.
        if (scene == null) {
            findViewById(R.id.common_content).setVisibility(VISIBLE);
            resultIcon = (ImageView) findViewById(R.id.common_result_icon);
            commonTextLayout = (ViewGroup) findViewById(R.id.com_common_text_layout);

            // INVISIBLE, not GONE, so these views still take up their space in the layout.
            findViewById(R.id.single_res_page_head_bg).setVisibility(INVISIBLE);
            findViewById(R.id.blank_white_bg).setVisibility(INVISIBLE);

            if (this.style.headerTextColor != 0) {
                ((TextView) findViewById(R.id.common_problem_text)).setTextColor(this.style.headerTextColor);
                ((TextView) findViewById(R.id.common_fixed_text)).setTextColor(this.style.headerTextColor);
            }
            // A header background drawable goes on the spring view. Without one, it gets the
            // default page background color.
            if (this.style.headerBg != null) {
                springRopeView.setBackgroundDrawable(this.style.headerBg);
            } else {
                springRopeView.setBackgroundColor(getResources().getColor(R.color.single_result_page_background));
            }
            if (!TextUtils.isEmpty(this.style.commonTextTitle)) {
                ((TextView) findViewById(R.id.common_problem_text)).setText(this.style.commonTextTitle);
            }
            if (!TextUtils.isEmpty(this.style.commonTextContent)) {
                ((TextView) findViewById(R.id.common_fixed_text)).setText(this.style.commonTextContent);
            }
        } else {
            // The head background comes from the resource id under "bg". A missing key reads as 0,
            // which clears the background.
            findViewById(R.id.single_res_page_head_bg).setBackgroundResource(extras.getInt("bg"));
            // Each known scene shows its own content block and binds resultIcon and
            // commonTextLayout to that block's views. The picture scenes and unknown scenes leave
            // those two fields as they were.
            if (SceneType.BATTERY_LOW == scene) {
                resultIcon = (ImageView) findViewById(R.id.battery_result_icon);
                commonTextLayout = (ViewGroup) findViewById(R.id.battery_common_text_layout);

                // extend_time is divided by 60 in integer math, e.g. 300 shows "5" and 90 shows
                // "1".
                findViewById(R.id.battery_extend_content).setVisibility(VISIBLE);
                ((TextView) findViewById(R.id.extend_count)).setText(extras.getInt("extend_time") / 60 + "");
            } else if (SceneType.BATTERY_SHARPDEC == scene || SceneType.BG_CPU_OVERLOAD == scene) {
                resultIcon = (ImageView) findViewById(R.id.apps_close_result_icon);
                commonTextLayout = (ViewGroup) findViewById(R.id.apps_close_common_text_layout);

                findViewById(R.id.apps_close_content).setVisibility(VISIBLE);
                ((TextView) findViewById(R.id.apps_count)).setText(extras.getInt("apps_count") + "");
            } else if (SceneType.NET_FREQUEN == scene) {
                resultIcon = (ImageView) findViewById(R.id.problem_result_icon);
                commonTextLayout = (ViewGroup) findViewById(R.id.problem_common_text_layout);

                findViewById(R.id.problem_fix_content).setVisibility(VISIBLE);
            } else if (SceneType.BG_MEM_OVERLOAD == scene) {
                resultIcon = (ImageView) findViewById(R.id.mem_result_icon);
                commonTextLayout = (ViewGroup) findViewById(R.id.mem_common_text_layout);

                findViewById(R.id.mem_clean_content).setVisibility(VISIBLE);
                ((TextView) findViewById(R.id.mem_count)).setText(extras.getLong("mem_count") + "");
            } else if (SceneType.CPU_COOLER == scene) {
                resultIcon = (ImageView) findViewById(R.id.cool_result_icon);
                commonTextLayout = (ViewGroup) findViewById(R.id.cool_common_text_layout);

                findViewById(R.id.cpu_cool_content).setVisibility(VISIBLE);
                ((TextView) findViewById(R.id.dropd_count)).setText(extras.getInt("cool_count") + "");
            } else if (SceneType.COFFEE_PICTURE == scene || SceneType.PINK_PICTURE == scene) {
                // Picture scenes show the picture block at once and whiten the spring view.
                // showPictureRecommend later fades the same block in.
                findViewById(R.id.picture_content).setVisibility(VISIBLE);
                springRopeView.setBackgroundColor(getResources().getColor(R.color.common_white));
            } else {
                // Any other scene shows only the ad-unlock panel, without running
                // showAdUnlockPage's animation or setting its button state.
                findViewById(R.id.adunlock_content).setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Shows the picture recommendation and reports the show. The panel fades in over 300 ms, then
     * the preview frame runs the scale animation, and only after that does the completion view
     * appear.
     */
    public void showPictureRecommend() {
        ImageView pictureIcon = (ImageView) findViewById(R.id.ds_picture_recommend_image);
        if (pictureUri != null) {
            pictureIcon.setImageURI(pictureUri);
        }

        final Animation iconScale = AnimationUtils.loadAnimation(mContext, R.anim.new_result_page_icon_scale);
        // showPre is the same Animation object as iconScale, so starting it fires the listener set
        // just below.
        final Animation showPre = iconScale;
        iconScale.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                findViewById(R.id.ds_picture_recommend_complete).setVisibility(View.VISIBLE);
            }
        });

        findViewById(R.id.picture_content).setVisibility(VISIBLE);
        AlphaAnimation showPicture = new AlphaAnimation(0, 1);
        showPicture.setDuration(300);
        showPicture.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                findViewById(R.id.ds_picture_pre_frame).startAnimation(showPre);
            }
        });
        // The head is hidden immediately here, without the slide-out the other two pages use.
        headContent.setVisibility(View.GONE);
        findViewById(R.id.picture_content).startAnimation(showPicture);

        // The tag tells reports whether the photo editor package was already installed when the
        // recommendation was shown.
        if (PackageUtils.isInstalled(mContext, "com.zalratec.photoeditor")) {
            entranceTag = "photoeditroop";
        } else {
            entranceTag = "photoeditorin";
        }
        GuideStats.reportShow(mContext, "com.zalratec.photoeditor", SceneSdk.getSceneLimit(), entranceTag);
        SceneReport.reportGuideShow("com.zalratec.photoeditor", SceneSdk.getSceneLimit(), entranceType.getKey(), entranceTag);

        // If the package is installed, the button launches it. If not, it opens the store install
        // page when the network is up, and click records are saved only in that case. Otherwise it
        // opens Wi-Fi settings with a toast.
        findViewById(R.id.ds_picture_recommend_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PackageUtils.isInstalled(mContext, "com.zalratec.photoeditor")) {
                    ResultPageHelper.launchApp(mContext, "com.zalratec.photoeditor");
                } else {
                    if (NetworkUtils.isNetworkAvailable(mContext)) {
                        ResultPageHelper.openPlayStoreForInstall(getContext(), "com.zalratec.photoeditor", "duscene", "a");
                        ResultPageHelper.saveClickTimestamp(mContext, "com.zalratec.photoeditor", System.currentTimeMillis());
                        ResultPageHelper.saveClickEntry(mContext, "com.zalratec.photoeditor", entranceTag);
                        ResultPageHelper.saveClickGuideSid(mContext, "com.zalratec.photoeditor", SceneSdk.getSceneLimit());
                        ResultPageHelper.saveClickSource(mContext, "com.zalratec.photoeditor", entranceType.getKey());
                    } else {
                        ResultPageHelper.openWifiSettings(mContext);
                        Toast.makeText(mContext, R.string.ds_ad_nonetwork_message, Toast.LENGTH_SHORT).show();
                    }
                }

                // Unlike the renrelix click, this click is reported in every branch, including
                // when there is no network.
                GuideStats.reportClick(mContext, "com.zalratec.photoeditor", SceneSdk.getSceneLimit(), entranceTag);
                SceneReport.reportGuideClick("com.zalratec.photoeditor", SceneSdk.getSceneLimit(), entranceType.getKey(), entranceTag);
            }
        });
    }

    /**
     * Applies the style's action-button background and text color, when set, to a non-null card,
     * then adds the card to the ad_layout container, the same view held in adLayout.
     */
    public void addCardView(BaseCardView cardView) {
        // A null card throws here, before any style is applied or any view is added.
        Preconditions.checkNotNull(cardView);
        if (style.adBtnBg != null) {
            cardView.setActionBtnBg(style.adBtnBg);
        }
        if (style.adBtnTextColor != 0) {
            cardView.setActionBtnTextColor(style.adBtnTextColor);
        }
        ((RelativeLayout) findViewById(R.id.ad_layout)).addView(cardView);
    }

    /**
     * Must be called before showAdUnlockPage, showRenrelixPage, showPictureRecommend or any of the
     * click handlers run, since each of them calls methods on entranceType.
     */
    public void setEntranceType(EntranceType entranceType) {
        this.entranceType = entranceType;
    }
}
