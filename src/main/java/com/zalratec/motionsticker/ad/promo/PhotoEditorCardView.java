/*
 * Fills a grid card with a companion app's name and icon, sends show reports, and sets a click
 * listener on the root view. On click the listener launches the app if it is installed, or opens
 * its store page if it is not. Install state is read both at bind time and at click time, and it
 * picks the "op" or "in" suffix used in every report. Click details go to ResultPageHelper and
 * AppPrefs.
 */
package com.zalratec.motionsticker.ad.promo;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dl.shell.grid.report.GridReport;
import com.duapps.ad.base.Utils;
import com.duapps.resultcard.ui.ResultPageHelper;
import com.duapps.stats.GuideStats;
import com.duapps.stats.SceneReport;
import com.zalratec.livefilters.R;
import com.zalratec.motionsticker.PopCollageApplication;
import com.zalratec.motionsticker.StickerConfig;
import com.zalratec.motionsticker.resultpage.ad.BaseCardView;
import com.zalratec.motionsticker.utils.AppPrefs;
import com.zalratec.motionsticker.utils.AppUtils;
import com.zalratec.motionsticker.utils.EventLogger;
import com.zalratec.motionsticker.utils.ScreenUtils;
import com.zalratec.motionsticker.view.FontTextView;
import com.zalratec.motionsticker.view.RoundImageView;

import java.util.List;

/**
 * Grid card promoting a companion app. It has no native-ad mode, so bindData always shows the fixed
 * promotion.
 */
public class PhotoEditorCardView extends BaseCardView {
    private Context mContext;
    private View mView;

    /**
     * Placement id sent with every show and click report and saved with each click record.
     */
    private static final int adPlacementId = StickerConfig.codeId22;

    private int iconResId = R.drawable.start_page_icon_photoeditor;

    private ImageView adMarkView;

    private FrameLayout fbTagLayout;
    private TextView fbTextView;

    public PhotoEditorCardView(Context context) {
        super(context);
        mContext = context;
        // bindData also logs impressions and sets the click handler, so each call logs again and
        // replaces the listener.
        bindData();
    }

    @Override
    protected void initView() {
        // Inflates only while viewInflated is false, so the view fields are looked up once.
        if (!viewInflated) {
            mView = inflate(mContext, R.layout.ring_ad_main_grid_layout, this);
            titleView = (FontTextView) mView.findViewById(R.id.txt_grid_ad);
            iconView = (RoundImageView) mView.findViewById(R.id.img_grid_ad);
            ((RoundImageView) iconView).setRectAdius(ScreenUtils.dipToPx(
                    mContext, 200));
            adMarkView = (ImageView)mView.findViewById(R.id.txt_pop_collage_ad_mark);
            ((FontTextView)titleView).setFontType(4);

            fbTagLayout = (FrameLayout)mView.findViewById(R.id.img_grid_ad_fb_tag);
            fbTextView = (TextView)mView.findViewById(R.id.img_grid_ad_fb_text);
        }
    }

    @Override
    protected void bindData() {

        initView();

        // Install state at bind time hides the ad mark for an installed app and picks the
        // show-report type.
        boolean isInstalled = AppUtils.isAppInstalled(mContext,"com.zalratec.photoeditor");
        adMarkView.setVisibility(isInstalled ? GONE : VISIBLE);

        CharSequence name = getResources().getText(R.string.photo_editor_name);
        titleView.setText(name);
        iconView.setImageDrawable(getResources().getDrawable(iconResId));
        String type = isInstalled ? "photoeditorop" : "photoeditorin";
        /* 统计 */
        EventLogger.logEvent("sppk", "spps");
        // These show reports are sent on each bindData call.
        SceneReport.reportGuideShow("com.zalratec.photoeditor", adPlacementId, "",
                type);
        GuideStats.reportShow(mContext, "com.zalratec.photoeditor", adPlacementId,
                type);
        GridReport.reportDirectShow(mContext, "com.zalratec.photoeditor", 3);

        mView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Install state is checked again at click time, because the app may have been
                // installed or removed since the card was bound.
                boolean isInstalled = AppUtils.isAppInstalled(mContext,"com.zalratec.photoeditor");
                boolean hasNetwork = Utils
                        .checkNetWork(PopCollageApplication.getInstance());

                String topFlag = isInstalled ? "photoeditorop" : "photoeditorin";

                if (isInstalled) {
                    // Launch failures are swallowed; the click reports below are still sent.
                    try {
                        AppUtils.launchApp(mContext,"com.zalratec.photoeditor");
                    } catch (Exception e) {

                    }
                } else {

                    // With a network it opens the store page and saves the click time, entry flag,
                    // placement id and source. Without one it shows a toast. Either way, for an
                    // app that is not installed, the GuideStats click report follows.
                    if (hasNetwork) {
                        openPlayStore(mContext,
                                "https://play.google.com/store/apps/details?id=com.zalratec.photoeditor&referrer=utm_source%3Dcom.pic.livefilters%26utm_medium%3DPlaycamHome2%26pid%3Dcom.pic.livefilters%26bdct%3Da");
                        // 保存点击相关信息
                        ResultPageHelper.saveClickTimestamp(mContext,
                                "com.zalratec.photoeditor",
                                System.currentTimeMillis());
                        ResultPageHelper.saveClickEntry(mContext,
                                "com.zalratec.photoeditor", topFlag);
                        ResultPageHelper.saveClickGuideSid(mContext,
                                "com.zalratec.photoeditor",
                                adPlacementId);
                        ResultPageHelper.saveClickSource(mContext,
                                "com.zalratec.photoeditor",
                                "main_grid_pop");
                    } else {
                        Toast.makeText(mContext, R.string.ds_ad_nonetwork_message,
                                Toast.LENGTH_SHORT).show();
                    }
                    /* 统计 */
                    GuideStats.reportClick(mContext, "com.zalratec.photoeditor",
                            adPlacementId, topFlag);
                }
                // These reports run on every click, installed or not.
                SceneReport.reportGuideClick("com.zalratec.photoeditor",
                        adPlacementId, "", topFlag);
                EventLogger.logEvent("sppk", "sppc");
                GridReport.reportDirectTctClick(mContext, "com.zalratec.photoeditor", 3);
                // Recorded with slot number 3, the same number passed to the GridReport calls.
                AppPrefs.saveRecommendClick("com.zalratec.photoeditor",
                        System.currentTimeMillis(), adPlacementId,
                        topFlag, 3);

            }
        });
    }

    /**
     * Left empty; clicks go through the listener set in bindData.
     */
    @Override
    protected void onCardClick(View view) {
    }

    private static void openPlayStore(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The new-task flag lets a non-activity context start the activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PackageManager manager = context.getPackageManager();
        ResolveInfo resolveInfo = manager.resolveActivity(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo != null) {
            // When several apps handle the link and none is the default, the match resolves to the
            // system chooser ("android"); pinning the intent to the first handler skips the
            // chooser.
            if ("android".equals(resolveInfo.activityInfo.packageName)) {
                List<ResolveInfo> list = manager.queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
                intent.setPackage(list.get(0).activityInfo.packageName);
            }
            // Reached only when something resolves the link; otherwise nothing starts and no
            // message is shown.
            context.startActivity(intent);
        }
    }
}
