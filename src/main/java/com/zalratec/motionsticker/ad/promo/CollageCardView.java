/*
 * Grid card that shows either a native ad or, when built without one, a fixed promotion for a
 * companion app. The ad constructor stores the ad and calls bindData. The context-only constructor
 * calls setupCard, which sets the title, icon and ad mark, sends show reports, and installs a
 * click listener. That listener launches the app if it is installed, or opens its store page if it
 * is not.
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
import com.duapps.ad.entity.strategy.NativeAd;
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

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class CollageCardView extends BaseCardView {
	/**
	 * Null when the context-only constructor is used; bindData and sendEvent both check for that.
	 */
	private NativeAd nativeAd;
	private Context mContext;

	private View mView;

	/**
	 * Placement id sent with every show and click report and saved with each click record.
	 */
	private static final int adPlacementId = StickerConfig.codeId21;

	private int iconResId = R.drawable.start_page_icon_popcollage;

	private ImageView adMarkView;

	/**
	 * Tag container shown only for ads on the isFacebookChannel path.
	 */
	private FrameLayout fbTagLayout;
	private TextView fbTextView;

	public CollageCardView(Context context) {
		super(context);
		mContext = context;
		setupCard();
	}

	public CollageCardView(Context context, NativeAd nativeAd) {
		super(context, nativeAd);
		mContext = context;
		// Assigned before bindData, which reads it.
		this.nativeAd = nativeAd;
		bindData();
	}

	/**
	 * Inflates only while viewInflated is false. bindData and setupCard both call this first, so
	 * the view fields are set before use.
	 */
	@Override
	protected void initView() {
		if (!viewInflated) {
			mView = inflate(mContext, R.layout.ring_ad_main_grid_layout, this);
			titleView = (FontTextView) mView.findViewById(R.id.txt_grid_ad);
			iconView = (RoundImageView) mView.findViewById(R.id.img_grid_ad);
			((RoundImageView) iconView).setRectAdius(ScreenUtils.dipToPx(
					mContext, 200));
			adMarkView = (ImageView) mView.findViewById(R.id.txt_pop_collage_ad_mark);
			((FontTextView)titleView).setFontType(4);

			fbTagLayout = (FrameLayout)mView.findViewById(R.id.img_grid_ad_fb_tag);
			fbTextView = (TextView)mView.findViewById(R.id.img_grid_ad_fb_text);
		}
	}

	@Override
	protected void bindData() {

		initView();

		// A null ad gets the fallback icon only: no title, no click area and no tag.
		if (nativeAd == null) {
			iconView.setImageResource(R.drawable.pc_ad_fail_samll_icon);
		} else {
			titleView.setText(nativeAd.getAdTitle());
			((RoundImageView) iconView).setShowDiameter(ScreenUtils.dipToPx(
					mContext, 64));
			// The icon is fetched through the inherited imageLoader with iconOptions.
			imageLoader.displayImage(nativeAd.getAdIconUrl(), iconView, iconOptions);

			bindClickArea(mView, R.id.ad_container);

			// The call-to-action text goes into the tag only on this channel; otherwise the tag
			// keeps its layout default.
			if(isFacebookChannel()) {
				fbTextView.setText(nativeAd.getAdCallToAction());
				fbTagLayout.setVisibility(VISIBLE);
			}
		}

	}

	protected void setupCard() {

		initView();

		// Install state read at bind time sets the ad mark and the report type: the "op" suffix
		// when installed, "in" when not.
		boolean isInstalled = AppUtils.isAppInstalled(mContext,"com.zalratec.collagemaster");
		adMarkView.setVisibility(isInstalled ? GONE : VISIBLE);

		CharSequence name = getResources().getText(R.string.rec_name_popcollage);
		titleView.setText(name);
		iconView.setImageDrawable(getResources().getDrawable(iconResId));
		String type = isInstalled ? "collagemasterop" : "collagemasterin";
		/* 统计 */
		EventLogger.logEvent("sppck", "sppcs");
		SceneReport.reportGuideShow("com.zalratec.collagemaster", adPlacementId, "",
				type);
		GuideStats.reportShow(mContext, "com.zalratec.collagemaster", adPlacementId,
				type);
		GridReport.reportDirectShow(mContext, "com.zalratec.collagemaster", 2);

		mView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Install state is checked again at click time, because the app may have been
				// installed or removed since the card was bound.
				boolean isInstalled = AppUtils.isAppInstalled(mContext,"com.zalratec.collagemaster");
				boolean hasNetwork = Utils
						.checkNetWork(PopCollageApplication.getInstance());
				
				String topFlag = isInstalled ? "collagemasterop" : "collagemasterin";

				if (isInstalled) {
					// Launch failures are swallowed; the click reports below are still sent.
					try {
						AppUtils.launchApp(mContext,"com.zalratec.collagemaster");
					} catch (Exception e) {

					}
				} else {

					// Click details are saved only when the store page is opened with a network.
					// The GuideStats click report still runs for every not-installed click, with
					// or without a network.
					if (hasNetwork) {
					    openPlayStore(mContext,
								"https://play.google.com/store/apps/details?id=com.zalratec.collagemaster&referrer=utm_source%3Dcom.pic.livefilters%26utm_medium%3DPlaycamHome1%26pid%3Dcom.pic.livefilters%26bdct%3Da");
						// 保存点击相关信息
						ResultPageHelper.saveClickTimestamp(mContext,
								"com.zalratec.collagemaster",
								System.currentTimeMillis());
						ResultPageHelper.saveClickEntry(mContext,
								"com.zalratec.collagemaster", topFlag);
						ResultPageHelper.saveClickGuideSid(mContext,
								"com.zalratec.collagemaster",
								adPlacementId);
						ResultPageHelper.saveClickSource(mContext,
								"com.zalratec.collagemaster",
								"main_grid_pop");
					} else {
						Toast.makeText(mContext, R.string.ds_ad_nonetwork_message,
								Toast.LENGTH_SHORT).show();
					}
					/* 统计 */
					GuideStats.reportClick(mContext, "com.zalratec.collagemaster",
							adPlacementId, topFlag);
				}
				// These reports run on every click, installed or not.
				SceneReport.reportGuideClick("com.zalratec.collagemaster",
						adPlacementId, "", topFlag);
				EventLogger.logEvent("sppck", "sppcc");
				GridReport.reportDirectTctClick(mContext, "com.zalratec.collagemaster", 2);
				AppPrefs.saveRecommendClick("com.zalratec.collagemaster",
						System.currentTimeMillis(), adPlacementId,
						topFlag, 2);

			}
		});
	}

	/**
	 * Left empty; clicks go through the listener set in setupCard or the click area bound in
	 * bindData.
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
			// If nothing resolves the link, no activity is started and no message is shown.
			context.startActivity(intent);
		}
	}

	public void sendEvent(String event) {
		// Logs the event with the ad's source type as "channel"; with no ad it does nothing, and a
		// JSON error drops the event.
		if (nativeAd != null) {
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("channel", nativeAd.getSourceType());
				EventLogger.logJsonEvent(event, jsonObject);
			} catch (JSONException e) {
			}

		}

	}

}
