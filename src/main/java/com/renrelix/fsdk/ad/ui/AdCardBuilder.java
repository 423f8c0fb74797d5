/*
 * Builds the vertical card layout an ADCardActivity shows after a call. It reads the launching
 * intent, picks an info card by info_type and, when the caller record allows it, an ad card chosen
 * by ad_type. The info card is set up and added first. The ad card is attached below it through
 * addAdView, which runs right away only while the screen is on and can be called again later.
 * createCard must run before addAdView, destroy or the outside-touch listener, because they use
 * the fields it sets; stats events record which card combination was displayed.
 */
package com.renrelix.fsdk.ad.ui;

import android.content.Intent;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.renrelix.fsdk.ResourceIds;
import com.renrelix.fsdk.callmonitor.component.ADCardActivity;
import com.renrelix.fsdk.callmonitor.helper.AdPrefs;
import com.renrelix.fsdk.callmonitor.helper.DeviceUtils;
import com.renrelix.fsdk.callmonitor.helper.Logger;
import com.renrelix.fsdk.callmonitor.helper.StatsReporter;
import com.renrelix.fsdk.callmonitor.model.PhoneNumberInfo;

public class AdCardBuilder {
	/**
	 * A constant true, so every DEBUG-guarded log call runs.
	 */
	private static final boolean DEBUG = true;
	private static final String TAG = "SDK";
	private LinearLayout cardLayout;
	/**
	 * Upper card, always assigned by createCard; adCard stays null unless createAdCard ran.
	 */
	BaseCard infoCard;
	BaseCard adCard;
	private String adType;
	private View mView;
	/**
	 * Reused by the touch listener to hold the card's on-screen bounds, and cleared on each
	 * createCard.
	 */
	public Rect visibleRect = new Rect();

	public View createCard(final ADCardActivity activity) {
		View view=null;
		if(activity!=null) {
			this.visibleRect.setEmpty();
			Intent intent = activity.getIntent();
			adType = intent.getStringExtra("ad_type");
			if (DEBUG) Logger.debug(TAG, " activity get form extra :: " + adType);
			if (DEBUG) Logger.debug(TAG, " preference get " + AdPrefs.getInstance().getInt("adType", 123));

			// A missing info_type gives 3, which selects CallInfoCard below, the same card as the
			// final else.
			int infoType = intent.getIntExtra("info_type", 3);
			String scene = intent.getStringExtra("scene");
			PhoneNumberInfo callInfo = intent.getParcelableExtra("call_info");
			// Stays true when no ad card is made. createAdCard returns true for a banner and false
			// for a half card, so the stat below becomes "displaybanca" or "displaynatca"; for
			// example, ad_type "A" gives BannerAdCard and true.
			boolean canPullAd = true;
			// An ad card is built only when call_info is present and adFlag is positive. Both
			// branches apply the same test, so the scene value does not change the outcome.
			if (callInfo != null) {
				if (scene.equals("num_sr") || scene.equals("num_sa") || scene.equals("num_sas") || scene.equals("num_sgr")
						|| scene.equals("num_uka") || scene.equals("num_sga")
						|| scene.equals("num_sgas")) {
					if (callInfo.adFlag > 0) {
						canPullAd = createAdCard(activity);
					}
				} else if (callInfo.adFlag > 0) {
					canPullAd = createAdCard(activity);
				}
			}

			// Mapping: 1 and 2 give HalfAdCard; 3, 9 and any unknown value give CallInfoCard; 4
			// and 8 give ContactCard; 6 and 7 give MissedCallInfoCard; 5 gives SpamCard; 10 and 11
			// give OnlyNumberCard.
			if (infoType == 2) {
				infoCard = new HalfAdCard(activity);
			} else if (infoType == 1) {
				infoCard = new HalfAdCard(activity);
			} else if (infoType == 3) {
				infoCard = new CallInfoCard(activity);
			} else if (infoType == 4) {
				infoCard = new ContactCard(activity);
			} else if (infoType == 7) {
				infoCard = new MissedCallInfoCard(activity);
			} else if (infoType == 6) {
				infoCard = new MissedCallInfoCard(activity);
			} else if (infoType == 5) {
				infoCard = new SpamCard(activity);
			} else if (infoType == 8) {
				infoCard = new ContactCard(activity);
			} else if (infoType == 9) {
				infoCard = new CallInfoCard(activity);
			} else if (infoType == 10) {
				infoCard = new OnlyNumberCard(activity);
			} else if (infoType == 11) {
				infoCard = new OnlyNumberCard(activity);
			} else {
				infoCard = new CallInfoCard(activity);
			}
			cardLayout = new LinearLayout(activity);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			cardLayout.setLayoutParams(params);
			// 5 dp is converted to pixels and used on all four sides.
			int padding = DeviceUtils.dpToPx(5.0F);
			cardLayout.setPadding(padding, padding, padding, padding);
			cardLayout.setOrientation(LinearLayout.VERTICAL);
			
			if (infoCard != null) {
				// initViews must run before bindData, because bindData writes into the views that
				// initViews inflates.
				infoCard.initViews();
				infoCard.bindData();
				// Type 1 keeps the card's own background; every other type gets the blue header
				// drawable.
				if (infoType != 1) {
					infoCard.setBackground(ResourceIds.DrawableIds.du_caller_blue_header_bg);
				}
				cardLayout.addView(infoCard.getView());
				if (adCard != null) {
					// The stat depends on whether an ad card object exists, not on whether its ad
					// later loads.
					StatsReporter.getInstance().reportByType(infoType, canPullAd ? "displaybanca" : "displaynatca");
					StatsReporter.getInstance().report("creatcard_ad", "");
				} else {
					StatsReporter.getInstance().reportByType(infoType, "displaycard");
					StatsReporter.getInstance().report("creatcard", "");
				}
			}
			// With the screen off, adCard is built but left detached until addAdView is called.
			if (adCard != null && DeviceUtils.isScreenOn()) {
				addAdView();
			}
			// Types 2 and 5 are not dismissed by touches outside the card.
			if (infoType != 2 && infoType != 5) {
				if (DEBUG) Logger.debug(TAG, "todo finish acivity infoType :: " + infoType);
				setFinishOnOutsideTouch(activity);
			}
			// Kept so the touch listener can measure the card's bounds.
			mView = cardLayout;
			view = cardLayout;
		}
		return view;
	}

	/**
	 * Only ad_type "A" yields a banner and true; any other value, including null, yields a
	 * HalfAdCard and false.
	 */
	private boolean createAdCard(ADCardActivity activity) {
		boolean flag = true;
		if ("A".equals(adType)) {
			adCard = new BannerAdCard(activity);
		} else {
			adCard = new HalfAdCard(activity);
			flag = false;
		}
		return flag;
	}

	/** 创建广告卡片并添加到信息卡片下方 */
	public void addAdView() {
		// Does nothing before createCard. Each call reruns initViews and bindData, building fresh
		// views. If two children already exist, the old ad view at index 1 is removed, so the
		// layout holds the info card plus at most one ad.
		if (cardLayout != null) {
			if (adCard != null) {
				adCard.initViews();
				Logger.error("adSDK", " ========initAndAddADUI==========" + cardLayout.getChildCount());
				adCard.bindData();

				if (cardLayout.getChildCount() == 2) {
					cardLayout.removeViewAt(1);
				}
				Logger.error("adSDK", " todo add AD layout");
				// The banner uses its own ad background; other ad cards get the white bottom
				// drawable under the blue header.
				if ("A".equals(adType)) {
					adCard.setBackground(ResourceIds.DrawableIds.renrelix_ad_bg);
				} else {
					adCard.setBackground(ResourceIds.DrawableIds.du_caller_white_bottom_bg);
				}
				cardLayout.addView(adCard.getView());
			}
		}
	}

	protected void setFinishOnOutsideTouch(final ADCardActivity activity) {
		// The listener sits on the whole decor view, so it sees every touch, including those
		// outside the card.
		activity.getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (DEBUG) {
					Logger.debug("adSDK", "gotoFinishActivity infoType :: ");
				}
				mView.getGlobalVisibleRect(visibleRect);
				// A touch outside mView's visible bounds records dismissReason 1 and finishes the
				// activity.
				if (visibleRect != null && !visibleRect.contains((int) event.getX(), (int) event.getY())) {
					activity.dismissReason = 1;
					activity.finish();
				}
				// Returning false leaves the touch unconsumed, so views inside the card still get
				// it.
				return false;
			}
		});
	}

	/** 可能存在 信息卡片 广告卡片 所以都需要处理下 */
	public void destroy(int dis_type) {
		// "carddis" is reported on every call. The ad card is released before the info card, and
		// each receives dis_type.
		StatsReporter.getInstance().report("carddis", "");
		if (adCard != null) {
			adCard.destroy(dis_type);
		}
		if (infoCard != null) {
			infoCard.destroy(dis_type);
		}
	}

}
