/*
 * Runs the app's home screen, which joins a sticker entry, a camera button with a reveal
 * animation, a row of grid ad slots, a main banner and a blurred-picture teaser that opens a
 * deblurring view. onCreate builds the views and fills the exposure tracker list before
 * MaterialListManager receives it, so initViews must run before initGridData. onStart refreshes
 * the blurred picture and requests the banner, enter and grid ads, and their listeners later
 * replace what the banner and grid containers hold. The shared fields deblurringContainer, resumed
 * and pendingEnterAd decide whether a loaded enter ad is shown at once, held until onResume, or
 * dropped. The "is_from" launch extra sets the red tip style, the launch-type report and an
 * optional jump to the poster download screen.
 */
package com.zalratec.motionsticker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dl.shell.grid.GridAdPicker;
import com.dl.shell.grid.GridPrefs;
import com.dl.shell.grid.view.GridItemPresenter;
import com.duapps.ad.AdError;
import com.duapps.ad.DuAdListener;
import com.duapps.ad.DuNativeAd;
import com.dl.shell.grid.imagecache.ImageLoaderHolder;
import com.nineoldandroids.animation.ValueAnimator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zalratec.livefilters.R;
import com.zalratec.motionsticker.ad.blurredpic.BlurredPicManager;
import com.zalratec.motionsticker.ad.blurredpic.DeblurringAdController;
import com.zalratec.motionsticker.ad.blurredpic.DeblurringView;
import com.zalratec.motionsticker.ad.filter.FilterAdManager;
import com.zalratec.motionsticker.ad.filter.FilterAdView;
import com.zalratec.motionsticker.ad.enter.EnterAdActivity;
import com.zalratec.motionsticker.ad.enter.EnterAdController;
import com.zalratec.motionsticker.ad.mainbanner.MainBannerAdLoader;
import com.zalratec.motionsticker.ad.mainbanner.MainBannerCardView;
import com.zalratec.motionsticker.ad.promo.CollageCardView;
import com.zalratec.motionsticker.ad.promo.NativeAdLoader;
import com.zalratec.motionsticker.ad.promo.PhotoEditorCardView;
import com.zalratec.motionsticker.ad.savead.SaveAdController;
import com.zalratec.motionsticker.imagepicker.ImagePickerActivity;
import com.zalratec.motionsticker.lockscreen.exit.ExitDialogManager;
import com.zalratec.motionsticker.lockscreen.guide.LockScreenBackDialogFragment;
import com.zalratec.motionsticker.lockscreen.guide.LockScreenGuideManager;
import com.zalratec.motionsticker.materialstore.MaterialExposureTracker;
import com.zalratec.motionsticker.materialstore.MaterialListManager;
import com.zalratec.motionsticker.materialstore.MaterialUpdateChecker;
import com.zalratec.motionsticker.posterdown.PosterDownActivity;
import com.zalratec.motionsticker.posterdown.PosterDownloadConfig;
import com.zalratec.motionsticker.resultpage.SingleCardResultActivity;
import com.zalratec.motionsticker.utils.AppPrefs;
import com.zalratec.motionsticker.utils.BitmapUtils;
import com.zalratec.motionsticker.utils.EventLogger;
import com.zalratec.motionsticker.utils.Logger;
import com.zalratec.motionsticker.utils.ScreenUtils;
import com.zalratec.motionsticker.utils.ToastUtils;
import com.zalratec.motionsticker.view.CameraRippleButton;
import com.zalratec.motionsticker.view.FontTextView;
import com.zalratec.motionsticker.view.ForegroundRoundImageView;
import com.zalratec.motionsticker.view.PopMenuView;
import com.zalratec.motionsticker.view.RevealBackgroundView;
import com.zalratec.motionsticker.view.RoundImageView;
import com.zalratec.motionsticker.view.StartPageHorizontalScrollView;
import com.zalratec.motionstickerlib.MotionStickerManager;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StartActivity extends BaseActivity {

    @Override
    protected String getPageName() {
        return "HomePage";
    }

    @Override
    protected int getPageType() {
        return 1;
    }

    private PopMenuView popMenuView;
    private RevealBackgroundView revealView;
    private StartPageHorizontalScrollView horizontalScrollView;
    private NativeAdLoader gridAdLoader;
    private MainBannerAdLoader bannerAdLoader;
    private LinearLayout gridAdLayout;
    private FrameLayout mainBannerContainer;
    private FrameLayout mainContainer;

    /**
     * Launch source read from the "is_from" extra in onCreate and again in onNewIntent; it is null
     * when the extra is absent, and onResume then reports "main" in its place.
     */
    protected String fromSource;
    private MaterialListManager materialStoreAdapter;
    /**
     * Exposure trackers in the order they are added: the sticker item, the grid ad layout, then
     * either the recommend group or one tracker per labelled grid ad. setupGridAds fills this list
     * before onCreate hands it to MaterialListManager.
     */
    private List<MaterialExposureTracker> materialItems;
    private EnterAdController enterAdManager;
    /**
     * False until the first onStart, which only logs and sets it, so the enter ad is requested
     * from the second onStart onwards.
     */
    private boolean enterAdRequested = false;
    /**
     * True between onResume and onPause; enterAdListener reads it to decide whether a loaded ad
     * can be shown now.
     */
    private boolean resumed = false;
    /**
     * Set when an enter ad loads while the page cannot show it, so that onResume shows it later.
     * It is cleared once the ad is shown or when a notification jump opens the poster screen.
     */
    private boolean pendingEnterAd = false;
    private LinearLayout recommendGroup;
    private LinearLayout firstLineGroup;
    private CameraRippleButton cameraButton;
    private View stickerItemView;
    private ImageView stickerRedTip;
    /**
     * Non-null only while the deblurring view is open. The back press, the close callback,
     * enterAdListener and showEnterAd all test it.
     */
    private FrameLayout deblurringContainer;
    /**
     * Time of the ACTION_DOWN before the current one on the blurred picture, compared with
     * lastTouchTime to detect a double tap.
     */
    private long previousTouchTime;
    private long lastTouchTime;
    private TextView longPressGuide;
    private TextView blurredPicTint;
    private RelativeLayout firstContentLayout;
    private RoundImageView blurredForegroundView;
    private ForegroundRoundImageView blurredClickView;
    private RoundImageView blurredBackgroundView;
    private RoundImageView bannerShadowView;
    private ImageView blurAdIcon;
    /**
     * Set when a second ACTION_DOWN comes within 800 ms of the first. The next ACTION_UP then
     * leaves the reveal animation running and clears the flag.
     */
    private boolean doubleTapped;
    private DisplayImageOptions gridImageOptions;
    private long lastBackTime = 0;

    /**
     * Limits the onScroll call in onWindowFocusChanged to the first time the window gains focus.
     */
    private boolean firstFocus = true;
    boolean bannerFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        fromSource = intent.getStringExtra("is_from");

        // The layout must be set before initViews looks up views, and initGridData needs the views
        // that initViews stores, because each tracker is built from them.
        setContentView(R.layout.activity_start);
        initViews();
        initGridData();
        materialStoreAdapter = new MaterialListManager(this, loadGridAdItems(), materialItems);

        EventLogger.init();
        EventLogger.reportStart();

        applyNotifyStyle(fromSource);

        reportFromType(fromSource);

        // A notification launch that carries a "from" extra other than -1 closes the exit dialog,
        // drops any pending enter ad and opens the poster download screen with that value.
        // onNewIntent repeats the same steps.
        if ("from_notify".equals(fromSource)) {
            EventLogger.report("n_c_c", "pnc");
            int from = intent.getIntExtra("from", -1);
            if (from != -1) {
                ExitDialogManager.dismiss();
                pendingEnterAd = false;
                Intent jumpIntent = new Intent(StartActivity.this,
                                               PosterDownActivity.class);
                jumpIntent.putExtra("from", from);
                StartActivity.this.startActivity(jumpIntent);
            }
        }
        initStatistics();
        materialStoreAdapter.onResume();
        MaterialUpdateChecker.checkNewMaterial();
        // mainContainer is looked up last. Its only users, startRevealAnimation and onStop, run
        // after onCreate has returned.
        mainContainer = (FrameLayout) findViewById(R.id.main_container);
    }

    private void initStatistics() {
        DataCallbackManager.pushFloatSearchState();
    }

    @Override
    protected void onStart() {
        super.onStart();
        refreshBlurredPic();

        loadBannerAd();
        enterAdManager = EnterAdController.getInstance();
        // From the second onStart on, for example when the user returns from another screen, the
        // enter ad is requested. The first onStart only records that the request point was
        // reached.
        if (enterAdRequested) {
            enterAdManager.loadAd(enterAdListener);
        } else {
            EventLogger.report("eacp", "easfp7");
            enterAdRequested = true;
        }
        // A placeholder card fills the grid slot while loadMaterialAd's request is pending. The
        // error callback puts the placeholder back.
        showGridAdPlaceholder();
        loadMaterialAd();
        EventLogger.report("spsk", "spsv");
    }

    @Override
    protected void onResume() {
        AppPrefs.resetMode();
        super.onResume();
        resumed = true;
        // Shows an enter ad that loaded while the page was paused, hidden or finishing.
        if (pendingEnterAd) {
            showEnterAd();
        }
        EventLogger.report("n_c", fromSource == null ? "main" : fromSource);
        EventLogger.reportLaunchType(1);
        refreshStickerRedTip();
        materialStoreAdapter.onScroll();
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        materialStoreAdapter.onPause2();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hides the red tip and clears the sticker new-tag. The reveal view is removed and nulled
        // so that the next camera click builds a fresh one in startRevealAnimation.
        cleanupOnStop();
        if (revealView != null) {
            mainContainer.removeView(revealView);
            revealView = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ExitDialogManager.dismiss();

        cameraButton.stopRipple();

        // enterAdManager is only set in onStart, so the null check covers a page destroyed before
        // it ever started.
        if (enterAdManager != null) {
            enterAdManager.destroy();
        }
        if (gridAdLoader != null) {
            gridAdLoader.onDestroy();
        }
        if (bannerAdLoader != null) {
            bannerAdLoader.onDestroy();
        }
        materialStoreAdapter.onActivityDestroy();
        MotionStickerManager.getInstance().openStickerCenter();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        fromSource = intent.getStringExtra("is_from");

        if ("from_notify".equals(fromSource)) {
            EventLogger.report("n_c_c", "pnc");
            int from = intent.getIntExtra("from", -1);
            if (from != -1) {
                ExitDialogManager.dismiss();
                pendingEnterAd = false;
                Intent jumpIntent = new Intent(StartActivity.this,
                                               PosterDownActivity.class);
                jumpIntent.putExtra("from", from);
                StartActivity.this.startActivity(jumpIntent);
            }
        }
        applyNotifyStyle(fromSource);
        reportFromType(fromSource);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Calls onScroll only once, on the first focus gain. Later focus changes, such as dialogs
        // closing, are ignored.
        if (firstFocus && hasFocus) {
            firstFocus = false;
            materialStoreAdapter.onScroll();
        }
    }

    @Override
    public void onBackPressed() {
        if (popMenuView.getVisibility() == View.VISIBLE) {
            popMenuView.setVisibility(View.GONE);
        } else if (deblurringContainer != null) {
            deblurringContainer.removeAllViews();
            deblurringContainer = null;
            refreshBlurredPic();
        } else {
            long backTime = System.currentTimeMillis();
            // When the lock screen guide may not be shown at this time, the page finishes at once
            // and none of the exit counters below is updated.
            if (!LockScreenGuideManager.canShowGuideNotification(backTime)) {
                ExitDialogManager.dismiss();
                finish();
                return;
            }
            // Otherwise either the exit dialog or the lock screen back dialog screen is opened. In
            // both cases the three counters below are updated with the same backTime.
            if (ExitDialogManager.canShowExitDialog()) {
                ExitDialogManager.showExitDialog(this);
            } else {
                CommonFragmentActivity.start(this, LockScreenBackDialogFragment.class.getName(), false);
                JSONObject langObj = new JSONObject();
                try {
                    langObj.put("lsegk", "lsegs");
                    EventLogger.reportJson("lsegk", langObj);
                } catch (JSONException e) {
                    // ignore
                }
            }
            AppPrefs.incrementLsExitTotalNum();
            AppPrefs.incrementLsExitTodayShowNum(backTime);
            AppPrefs.setLsExitLastShowTime(backTime);
        }
    }

    /**
     * Acts only on state 2, where it sets the sticker manager's callback to the application's ad
     * callback. Every other state is ignored.
     */
    private RevealBackgroundView.OnStateChangeListener stateChangeListener = new RevealBackgroundView.OnStateChangeListener() {
        @Override
        public void onStateChanged(int state) {
            if (state == 2) {
                MotionStickerManager.getInstance().setCallback(PopCollageApplication.adCallback);
            }
        }
    };

    /**
     * Looks up the page views and wires their clicks. The three blurred-picture views are inflated
     * with mainBannerContainer as parent only for their layout params and are not attached;
     * showBlurredBitmaps adds them later.
     */
    private void initViews() {
        mainBannerContainer = (FrameLayout) findViewById(R.id.main_banner);
        popMenuView = (PopMenuView) findViewById(R.id.collage_menu_view);

        firstLineGroup = (LinearLayout) findViewById(R.id.start_page_first_line_group);
        stickerItemView = findViewById(R.id.start_page_sticker_item);
        cameraButton = (CameraRippleButton) findViewById(R.id.camera_btn);

        FontTextView stickerTextView = (FontTextView) findViewById(R.id.sticker_tv);
        stickerTextView.setFontType(4);

        stickerRedTip = (ImageView) findViewById(R.id.start_page_sticker_item_red_tip);

        longPressGuide = (TextView) findViewById(R.id.long_press_guide);
        blurredPicTint = (TextView) findViewById(R.id.blurred_pic_tint);
        blurredForegroundView = (RoundImageView) LayoutInflater.from(this).inflate(R.layout.startpage_blurred_foreground_layout, mainBannerContainer, false);
        blurredClickView = (ForegroundRoundImageView) LayoutInflater.from(this).inflate(R.layout.startpage_blurred_click_layout, mainBannerContainer, false);
        blurredBackgroundView = (RoundImageView) LayoutInflater.from(this).inflate(R.layout.startpage_blurred_layout, mainBannerContainer, false);
        bannerShadowView = (RoundImageView) findViewById(R.id.main_banner_shadow);
        blurAdIcon = (ImageView) findViewById(R.id.start_blur_ad_icon);

        findViewById(R.id.img_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the pop menu. onBackPressed also hides it.
                int state = popMenuView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
                popMenuView.setVisibility(state);

                EventLogger.reportCount("pcda", "dsic", 1);
            }
        });

        stickerItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the sticker new-tag, so the red tip stays hidden after the next
                // refreshStickerRedTip. It then opens the image picker in pick mode with the
                // camera shown and "decoration" as the source.
                PosterDownloadConfig.setGridStickerNewTag(false);
                Intent intent = new Intent(StartActivity.this, ImagePickerActivity.class);
                intent.putExtra("is_pick_mode", true);
                intent.putExtra("is_show_camera", true);
                intent.putExtra("is_from", "decoration");
                StartActivity.this.startActivity(intent);

                AppPrefs.setModeThree();
                JSONObject jsonObject = new JSONObject();
                EventLogger.reportCount("spk", "sps", 1);
            }
        });

        cameraButton.setOnRippleClickListener(new CameraRippleButton.OnRippleClickListener() {
            @Override
            public void onRippleClick() {
                onCameraClick();
            }
        });

        gridAdLayout = (LinearLayout) findViewById(R.id.grid_ad_layout);
        recommendGroup = (LinearLayout) findViewById(R.id.grid_rec_layout);

        firstContentLayout = (RelativeLayout) findViewById(R.id.star_page_first_content);
        // Makes the first content block exactly one page tall. showDeblurringView uses the same
        // height.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) firstContentLayout.getLayoutParams();
        lp.height = ScreenUtils.getPageHeight(this);
        firstContentLayout.setLayoutParams(lp);

        horizontalScrollView = (StartPageHorizontalScrollView) findViewById(R.id.horizontal_scroll_view_one);
        // Any horizontal scroll asks the material manager to show its primary sections.
        horizontalScrollView.setOnHorizontalScrollChangedListener(new StartPageHorizontalScrollView.HorizontalScrollListener() {
            @Override
            public void onHorizontalScrolled(int l, int t, int oldl, int oldt) {
                materialStoreAdapter.showPrimarySections();
            }
        });
    }

    /**
     * Handles a loaded enter ad in one of three ways. If the deblurring view is open, the cached
     * ad is cleared. If the page is not resumed, is finishing or is destroyed, the ad is deferred
     * to onResume. Otherwise it is shown now. isDestroyed is only available from API 17, hence the
     * version check before it.
     */
    private DuAdListener enterAdListener = new DuAdListener() {
        @Override
        public void onAdLoaded(DuNativeAd nativeAd) {
            if (deblurringContainer != null) {
                EnterAdController.getInstance().clearCache();
            } else if (!resumed || isFinishing() || Build.VERSION.SDK_INT >= 17 && isDestroyed()) {
                pendingEnterAd = true;
            } else {
                showEnterAd();
            }
        }

        @Override
        public void onClick(DuNativeAd nativeAd) {

        }

        @Override
        public void onError(DuNativeAd nativeAd, AdError adError) {

        }
    };

    private void initGridData() {
        materialItems = new LinkedList<>();
        // Grid icons decode as RGB_565, are cached on disk but not in memory, and show a fixed
        // drawable when the URL is empty.
        gridImageOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .decodingOptions(new BitmapFactory.Options())
                .considerExifParams(true)
                .cacheInMemory(false)
                .showImageForEmptyUri(R.drawable.photo_pop_collage_icon_bg)
                .cacheOnDisk(true)
                .build();
        // The sticker item and the grid ad layout are tracked as positions 1 and 2, both with
        // group value 3. setupGridAds adds the remaining trackers.
        materialItems.add(new MaterialExposureTracker(horizontalScrollView, stickerItemView,
                                                      1, 3));
        materialItems.add(new MaterialExposureTracker(horizontalScrollView, gridAdLayout,
                                                      2, 3));
        setupGridAds();
    }

    /**
     * Preloads the save ad and starts a filter ad request whose card becomes the sticker preview
     * anchor when it arrives. The reveal animation starts straight away without waiting for the
     * ad.
     */
    private void onCameraClick() {
        AppPrefs.setModeFive();
        SaveAdController.getInstance().preloadAd();
        FilterAdManager.getInstance().loadAd(new DuAdListener() {
            @Override
            public void onAdLoaded(DuNativeAd duNativeAd) {
                FilterAdView cardView = FilterAdManager.getInstance().createCardView(duNativeAd);
                MotionStickerManager.getInstance().setPreviewAnchor(cardView);
            }

            @Override
            public void onClick(DuNativeAd duNativeAd) {

            }

            @Override
            public void onError(DuNativeAd duNativeAd, AdError adError) {

            }
        });
        startRevealAnimation();
    }

    /**
     * Creates the full-screen reveal view once and reuses it until onStop removes it. The reveal
     * starts from the camera button's on-screen centre; for example, a 200x200 button at (100,
     * 1600) gives (200, 1700).
     */
    private void startRevealAnimation() {
        if (revealView == null) {
            revealView = new RevealBackgroundView(this);
            revealView.setOnStateChangeListener(stateChangeListener);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mainContainer.addView(revealView, layoutParams);
        }

        int[] location = new int[2];
        cameraButton.getLocationOnScreen(location);
        location[0] += cameraButton.getWidth() / 2;
        location[1] += cameraButton.getHeight() / 2;
        // Requests no window animation for the pending transition, so the reveal view alone is
        // what the user sees.
        overridePendingTransition(0, 0);
        revealView.startReveal(location);
    }

    private void refreshStickerRedTip() {
        stickerRedTip.setVisibility(PosterDownloadConfig.isGridStickerNewTag() ? View.VISIBLE : View.GONE);
    }

    /**
     * Sizes the first row from the number of grid ads for codeId27. With more than one ad a cell
     * is a seventh of the screen width, otherwise a sixth, and every slot is two cells wide. For
     * example, a 1080 px screen with 3 ads gives 154 px cells and 308 px slots, while 0 or 1 ad
     * gives 180 px cells and 360 px slots.
     */
    private void setupGridAds() {
        int columnCount = 0;
        List<GridItemPresenter> gridItems = GridAdPicker.pickAds(this, StickerConfig.codeId27);
        if (gridItems != null) {
            columnCount = gridItems.size();
        }

        int horizontalScreenWidth = ScreenUtils.getScreenWidth(getApplicationContext());
        int cellWidth;
        if (columnCount > 1) {
            cellWidth = horizontalScreenWidth/7;
        } else {
            cellWidth = horizontalScreenWidth/6;
        }
        int margin = getResources().getDimensionPixelOffset(R.dimen.start_page_grid_padding);

        LinearLayout.LayoutParams itemLayoutParams = (LinearLayout.LayoutParams) stickerItemView.getLayoutParams();
        itemLayoutParams.width = cellWidth * 2;
        stickerItemView.setPadding(margin, 0, margin, 0);
        stickerItemView.setLayoutParams(itemLayoutParams);

        LinearLayout.LayoutParams adLayoutParams = (LinearLayout.LayoutParams) gridAdLayout.getLayoutParams();
        adLayoutParams.width = cellWidth * 2;
        gridAdLayout.setPadding(margin, 0, margin, 0);
        gridAdLayout.setLayoutParams(adLayoutParams);

        // With no grid ads the recommend group stays in the row, is tracked as position 3 and
        // holds a placeholder card. Only in this branch is showRecommendPlaceholder called, so
        // recommendGroup is still non-null there.
        if (columnCount == 0) { // update recommend group layout
            LinearLayout.LayoutParams recommendLayoutParams = (LinearLayout.LayoutParams) recommendGroup.getLayoutParams();
            recommendLayoutParams.width = cellWidth * 2;
            recommendGroup.setLayoutParams(recommendLayoutParams);

            materialItems.add(new MaterialExposureTracker(horizontalScrollView, recommendGroup,
                                                          3, 3));
            showRecommendPlaceholder();
        } else {
            // With ads present the recommend group is taken out of the row and its field is
            // nulled. Each ad then gets its own item view.
            firstLineGroup.removeView(recommendGroup);
            recommendGroup = null;

            for (int i = 0; i < columnCount; i++) {
                final GridItemPresenter gridItem = gridItems.get(i);
                final int position = i;
                String imageUrl = gridItem.getIconUrl();
                String label = gridItem.getText();
                // Ads with an empty label get no view. They still use up their index i, so a later
                // item's tracker position and reported column follow its place in the full list.
                if (!TextUtils.isEmpty(label)) {
                    View itemView = getLayoutInflater().inflate(R.layout.activity_start_grid_ad_item_layout, null);

                    ImageView imageView = (ImageView) itemView.findViewById(R.id.activity_start_grid_ad_item_image);
                    FontTextView tv = (FontTextView) itemView.findViewById(R.id.activity_start_grid_ad_item_text);

                    tv.setFontType(4);

                    tv.setText(label);

                    // Loads the icon asynchronously with the grid options built in initGridData.
                    ImageLoaderHolder.getInstance(this).displayImage(imageUrl, imageView, gridImageOptions);

                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(cellWidth * 2, ViewGroup.LayoutParams.WRAP_CONTENT);
                    itemView.setPadding(margin, 0, margin, 0);
                    firstLineGroup.addView(itemView, layoutParams);

                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The recommend click is saved only for items without a big image.
                            if (TextUtils.isEmpty(gridItem.getAdData().bigImageUrl)) {
                                // Inside this branch bigImageUrl is empty, so the last argument is
                                // always false here.
                                GridPrefs.saveRecommendClick(PopCollageApplication.getInstance(),
                                                             gridItem.getAdData().pkgName, System.currentTimeMillis(),
                                                             gridItem.getAdData().slotId, gridItem.getAdData().logId, gridItem.getAdData().id,
                                                             position, !TextUtils.isEmpty(gridItem.getAdData().bigImageUrl));
                            }
                            JSONObject langObj = new JSONObject();
                            try {
                                // Reports the one-based column, so the third item is sent as "c3".
                                langObj.put("sgridro", "c" + (position + 1));
                                EventLogger.reportJson("spgr", langObj);
                            } catch (JSONException e) {
                                // ignore
                            }
                            gridItem.onItemClick(position);
                        }
                    });

                    // Tracks each ad item at position i + 1 with group value 0, unlike the fixed
                    // items, which use 3.
                    materialItems.add(new MaterialExposureTracker(horizontalScrollView, gridItem, itemView,
                                                                  i + 1, 0));
                }
            }
        }
    }

    /**
     * Opens the single-card result page for a saved file. The file URI is passed as a string under
     * "share_uri" together with "activity_enter" 2, and the intent type is image/jpg or video/mp4.
     */
    protected static void openSharedResult(Activity activity, boolean isImage, String sharedPath) {
        Uri uri = Uri.fromFile(new File(sharedPath));
        if (uri != null) {
            Intent sharedIntent = new Intent(PopCollageApplication.getInstance(), SingleCardResultActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("share_uri", uri.toString());
            bundle.putInt("activity_enter", 2);
            sharedIntent.putExtras(bundle);
            sharedIntent.setType(isImage ? "image/jpg" : "video/mp4");
            activity.startActivity(sharedIntent);
        } else {
            ToastUtils.show(R.string.open_error);
        }
    }

    /**
     * Uses codeId28, not the codeId27 that setupGridAds uses; this list goes only to
     * MaterialListManager.
     */
    private List<GridItemPresenter> loadGridAdItems() {
        return GridAdPicker.pickAds(this, StickerConfig.codeId28);
    }

    /**
     * Shows the shadow and exactly one of the two hints: the long-press guide when showing the
     * blurred picture is allowed, or the tint text otherwise.
     */
    private void updateBannerVisibility() {
        bannerShadowView.setVisibility(View.VISIBLE);
        if (AppPrefs.isBlurredShowAllowed()) {
            longPressGuide.setVisibility(View.VISIBLE);
            blurredPicTint.setVisibility(View.GONE);
        } else {
            blurredPicTint.setVisibility(View.VISIBLE);
            longPressGuide.setVisibility(View.GONE);
        }
    }

    /**
     * Runs only when blurring is enabled for this kind of user. If the manager already has both
     * bitmaps ready, they are shown and its copies are cleared. Otherwise the current image is
     * loaded; if it is null nothing is shown, else it is blurred on a worker thread and both
     * bitmaps are shown on the UI thread.
     */
    private void refreshBlurredPic() {
        if (DataCallbackManager.isBlurredEnabled(AppPrefs.isOrganicUser())) {
            final BlurredPicManager blurredPicManager = BlurredPicManager.getInstance();
            if (blurredPicManager.isReady()) {
                showBlurredBitmaps(blurredPicManager.getSourceBitmap(),
                                   blurredPicManager.getBlurredBitmap());
                blurredPicManager.clearBitmaps();
            } else {
                final Bitmap sourceBitmap = blurredPicManager.loadCurrentBitmap();
                if (sourceBitmap == null) {
                    return;
                }
                // blur off the UI thread, then show both bitmaps on it
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final Bitmap blurredBitmap = BlurredPicManager.blurBitmap(sourceBitmap);
                        // Only a failure while posting to the UI thread is caught and reported,
                        // with the API level, the stack trace and the current image name. The blur
                        // call above sits outside the try.
                        try {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showBlurredBitmaps(sourceBitmap, blurredBitmap);
                                }
                            });
                        } catch (Exception e) {
                            JSONObject langObj = new JSONObject();
                            try {
                                langObj.put("fbp_api", Build.VERSION.SDK_INT);
                                langObj.put("fbp_e_info", Logger.getStackTraceString(e));
                                langObj.put("fbp_url", BlurredPicManager.currentImageName);
                                EventLogger.reportJson("fbp_crash", langObj);
                            } catch (JSONException e1) {
                                // ignore
                            }
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * Stacks three views in the banner: the sharp source at the bottom, the blurred copy at full
     * alpha above it, and the foreground frame on top. Anything the banner held before, such as an
     * earlier ad card, is removed first.
     */
    private void showBlurredBitmaps(final Bitmap sourceBitmap, final Bitmap blurredBitmap) {
        blurredForegroundView.setRectAdius(getResources().getDimensionPixelOffset(R.dimen.start_page_pic_adius));
        blurredBackgroundView.setRectAdius(getResources().getDimensionPixelOffset(R.dimen.start_page_pic_adius));
        blurredBackgroundView.setImageBitmap(sourceBitmap);
        blurredClickView.setRectAdius(getResources().getDimensionPixelOffset(R.dimen.start_page_pic_adius));
        blurredClickView.setImageBitmap(blurredBitmap);
        blurredClickView.setAlpha(1f);

        EventLogger.reportCount("dpk", "dbps", 1);

        bannerShadowView.setRectAdius(getResources().getDimensionPixelOffset(R.dimen.start_page_pic_adius));
        bannerShadowView.setImageBitmap(BitmapUtils.createShadowBitmap(blurredBitmap));
        mainBannerContainer.removeAllViews();
        mainBannerContainer.addView(blurredBackgroundView);
        mainBannerContainer.addView(blurredClickView);
        mainBannerContainer.addView(blurredForegroundView);
        blurAdIcon.setVisibility(View.VISIBLE);
        updateBannerVisibility();

        // Fades the blurred layer from alpha 1 to 0.5 over 500 ms, so the sharp picture shows
        // through while the finger is held down.
        final ValueAnimator animator = ValueAnimator.ofFloat(1f, 0.5f);
        animator.setDuration(500L);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                blurredClickView.setAlpha(value);
                // The float comparison uses a small tolerance and only passes on the animation's
                // final frame. A cancelled animation never reaches 0.5, so a press shorter than
                // 500 ms does not open the deblurring view, prepare the next bitmaps or count a
                // show.
                if (Math.abs(value - 0.5) < 0.000001f) {
                    showDeblurringView(sourceBitmap);
                    BlurredPicManager.getInstance().prepareBlurredBitmaps();
                    EventLogger.report("dpk", "dps");
                    AppPrefs.incrementBlurredShowTimes();
                }
            }
        });

        // ACTION_DOWN fills the deblurring ad, hides the hints and foreground, and restarts the
        // fade from 1. ACTION_UP restores the foreground and, unless a double tap was seen, stops
        // the fade, resets alpha to 1 and brings the hints back. Returning false leaves the event
        // to the view's own handling.
        blurredClickView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    DeblurringAdController.getInstance().fill();
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        lastTouchTime = System.currentTimeMillis();
                        // a second touch within 800 ms counts as a double tap
                        if (lastTouchTime - previousTouchTime < 800L) {
                            doubleTapped = true;
                        }
                        previousTouchTime = lastTouchTime;
                        hideBannerHints();
                        animator.cancel();
                        animator.start();
                        blurredForegroundView.setVisibility(View.GONE);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    blurredForegroundView.setVisibility(View.VISIBLE);
                    if (!doubleTapped) {
                        if (animator.isRunning()) {
                            animator.cancel();
                            blurredClickView.setAlpha(1f);
                        }
                        updateBannerVisibility();
                    } else {
                        doubleTapped = false;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Hides both hints and the shadow. Both a touch on the picture and a loaded banner ad call
     * this.
     */
    private void hideBannerHints() {
        longPressGuide.setVisibility(View.GONE);
        blurredPicTint.setVisibility(View.GONE);
        bannerShadowView.setVisibility(View.GONE);
    }

    /**
     * Assigning deblurringContainer here marks the deblurring state that the back press and the ad
     * callbacks test. The view is one page tall.
     */
    private void showDeblurringView(Bitmap sourceBitmap) {
        deblurringContainer = (FrameLayout) findViewById(R.id.deblurring_pic_container);
        deblurringContainer.removeAllViews();
        DeblurringView deblurringView = new DeblurringView(this, sourceBitmap);
        deblurringView.setCallback(new DeblurringView.CloseListener() {
            @Override
            public void onClose() {
                // The null check skips the close when a back press has already cleared the
                // container. Either path then loads a fresh blurred picture.
                if (deblurringContainer != null) {
                    deblurringContainer.removeAllViews();
                    deblurringContainer = null;
                    refreshBlurredPic();
                }
            }
        });
        int height = ScreenUtils.getPageHeight(this);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, height);
        deblurringContainer.addView(deblurringView, lp);
    }

    /**
     * A new loader is made on every onStart. When an ad loads, its card replaces the placeholder
     * and logs a show event, and clicks on it log a click event.
     */
    private void loadMaterialAd() {
        gridAdLoader = new NativeAdLoader();
        gridAdLoader.loadAd(new DuAdListener() {
            @Override
            public void onAdLoaded(DuNativeAd duNativeAd) {
                final CollageCardView cardView = new CollageCardView(StartActivity.this,
                                                            duNativeAd.getDuAdData());
                cardView.sendEvent("mg_ad_show");
                gridAdLayout.removeAllViews();
                gridAdLayout.addView(cardView);
                cardView.showContent();
                cardView.setDXClickListener(new com.duapps.resultcard.adbase.DXClickListener() {
                    @Override
                    public void onDXClick() {
                        cardView.sendEvent("mg_ad_click");
                    }
                });
            }

            @Override
            public void onClick(DuNativeAd duNativeAd) {

            }

            @Override
            public void onError(DuNativeAd duNativeAd, AdError adError) {
                EventLogger.report("mg_ad_fail", "pull_error");
                showGridAdPlaceholder();
            }
        });

    }

    private void showGridAdPlaceholder() {
        CollageCardView cardView = new CollageCardView(this);
        gridAdLayout.removeAllViews();
        gridAdLayout.addView(cardView);
    }

    private void showRecommendPlaceholder() {
        PhotoEditorCardView photoEditorCardView = new PhotoEditorCardView(this);
        recommendGroup.removeAllViews();
        recommendGroup.addView(photoEditorCardView);
    }

    /**
     * Does nothing while the deblurring view is open. In that case pendingEnterAd keeps its value,
     * so a deferred ad is tried again on the next onResume.
     */
    private void showEnterAd() {
        if (deblurringContainer == null) {
            Intent enterIntent = new Intent(this, EnterAdActivity.class);
            startActivity(enterIntent);
            pendingEnterAd = false;
        }
    }

    /**
     * A loaded banner ad takes over the banner area: the hints, the blur ad icon and any
     * blurred-picture views are removed, and the ad card is drawn with a software layer. An error
     * is only logged, so the blurred picture stays.
     */
    private void loadBannerAd() {
        bannerAdLoader = new MainBannerAdLoader();
        bannerAdLoader.loadAd(new DuAdListener() {
            @Override
            public void onAdLoaded(DuNativeAd duNativeAd) {
                hideBannerHints();
                blurAdIcon.setVisibility(View.GONE);
                mainBannerContainer.removeAllViews();
                MainBannerCardView cardView = new MainBannerCardView(
                        StartActivity.this, duNativeAd.getDuAdData());
                cardView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                mainBannerContainer.addView(cardView);
            }

            @Override
            public void onClick(DuNativeAd duNativeAd) {

            }

            @Override
            public void onError(DuNativeAd duNativeAd, AdError adError) {
                EventLogger.report("mb_ad_error", "pull");
            }
        });
    }

    // 根据来源使start_page_grid的右上角小红点MarginRight,MarginTop使用给定的start_page_grid_rad_margin大小
    private void applyNotifyStyle(String fromSource) {
        // Also shows the tip with a fixed drawable, but only for these three sources. onResume
        // runs afterwards and sets the tip's visibility from the new-tag, so the margins and
        // drawable are what last from here.
        if ("collage_scence_notify".equals(fromSource)
                || "from_float".equals(fromSource)
                || "from_float_normal".equals(fromSource)) {
            int margin = getResources().getDimensionPixelSize(
                    R.dimen.start_page_grid_rad_margin);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) stickerRedTip
                    .getLayoutParams();
            layoutParams.topMargin = margin;
            layoutParams.rightMargin = margin;
            stickerRedTip.setLayoutParams(layoutParams);
            stickerRedTip.setImageDrawable(getResources().getDrawable(
                    R.drawable.start_page_grid_red));
            stickerRedTip.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Clearing the new-tag here means the red tip stays hidden on the next onResume as well.
     */
    private void cleanupOnStop() {
        stickerRedTip.setVisibility(View.GONE);
        PosterDownloadConfig.setGridStickerNewTag(false);
    }
    
    /**
     * Reports launch type 2 for these five sources. onResume reports type 1 on every resume
     * regardless of the source.
     */
    private void reportFromType(String fromSource) {
        if ("from_float_normal".equals(fromSource)
                || "from_float".equals(fromSource)
                || "alarm_notify".equals(fromSource)
                || "collage_scence_notify".equals(fromSource)
                || "collage_poster_sticker_down_btn".equals(fromSource)) {
            EventLogger.reportLaunchType(2);
        }
    }
}
