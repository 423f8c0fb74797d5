/*
 * Shows a loading page for a new poster or sticker whose progress is driven only by an 8-second
 * timer, while an ad is requested through PosterAdController, which reports back to this
 * activity's DuAdListener methods. A loaded ad card slides in once the page has shown for at least
 * 2 seconds. When the progress ends the download is marked finished and a button fades in, opening
 * the poster template picker or StartActivity. The from extra chooses between these, picks images
 * and texts, and is attached to the logged events.
 */
package com.zalratec.motionsticker.posterdown;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duapps.ad.AdError;
import com.duapps.ad.DuAdListener;
import com.duapps.ad.DuNativeAd;
import com.duapps.ad.entity.strategy.NativeAd;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;
import com.zalratec.livefilters.R;
import com.zalratec.motionsticker.StartActivity;
import com.zalratec.motionsticker.ad.poster.PosterAdController;
import com.zalratec.motionsticker.ad.poster.PosterDownAdCard;
import com.zalratec.motionsticker.poster.PosterTemplateSelectActivity;
import com.zalratec.motionsticker.resultpage.ad.BaseCardView;
import com.zalratec.motionsticker.utils.EventLogger;
import com.zalratec.motionsticker.utils.Logger;
import com.zalratec.motionsticker.view.FontTextView;

import org.json.JSONException;
import org.json.JSONObject;

public class PosterDownActivity extends Activity implements View.OnClickListener, DuAdListener {

	private TextView downloadButton;
	private FontTextView loadingText;
	private RelativeLayout progressContent;
	private ProgressBar progressBar;
	private TextView loadingPercent;
	private LinearLayout adViewContainer;
	private LinearLayout adContainer;
	private ImageView backgroundImage;
	private ValueAnimator progressAnimator;
	private int adContentWidth;
	private int downloadButtonMargin;
	private boolean downloaded = false;
	private int fromType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_poster_sticker_download_layout);
		// From values 0, 2 and 4 mean sticker and any other value means poster, per isNewPoster; 0
		// is used when the extra is absent.
		fromType = getIntent().getIntExtra("from", 0);
		reportEntry(fromType);
		initViews();
		PosterAdController.getInstance().loadAd(this);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("from", fromType);
			EventLogger.reportJson("poster_dl_page_show", jsonObject);
		} catch (JSONException e) {
		}
		EventLogger.reportPagePosition(4);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Only the entry report uses the new intent's from value; fromType and the page keep the
		// values set in onCreate.
		int type = intent.getIntExtra("from", 0);
		reportEntry(type);
		super.onNewIntent(intent);
	}

	/**
	 * Left empty so the back key does nothing; the page closes only through the close or download
	 * button, or when no ad data arrives.
	 */
	@Override
	public void onBackPressed() {
	}

	private void initViews() {
		adContentWidth = getResources().getDimensionPixelSize(R.dimen.collage_down_ad_content_width);
		downloadButtonMargin = getResources().getDimensionPixelSize(R.dimen.collage_poster_download_bt_margintop);
		adViewContainer = (LinearLayout) findViewById(R.id.ad_container_adview);
		adContainer = (LinearLayout) findViewById(R.id.ad_container);
		progressContent = (RelativeLayout) findViewById(R.id.progress_content);
		findViewById(R.id.close_button).setOnClickListener(this);
		loadingText = (FontTextView) findViewById(R.id.loading_text);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		loadingPercent = (TextView) findViewById(R.id.loading_process);
		downloadButton = (TextView) findViewById(R.id.bt_poster_download);
		downloadButton.setOnClickListener(this);
		backgroundImage = (ImageView) findViewById(R.id.ad_background_default);
		if (isNewPoster(fromType)) {
			backgroundImage.setImageDrawable(getResources().getDrawable(R.drawable.collage_poster_down_poster_bg));
			downloadButton.setText(getResources().getText(R.string.collage_use_new_poster));
			loadingText.setText(getResources().getText(R.string.collage_loading_new_poster));
		} else {
			backgroundImage.setImageDrawable(getResources().getDrawable(R.drawable.collage_poster_down_bg));
			downloadButton.setText(getResources().getText(R.string.collage_use_new_sticker));
			loadingText.setText(getResources().getText(R.string.collage_loading_new_sticker));
		}
		startProgressAnimation();
	}

	private void reportEntry(int type) {
		String action = null;
		// Types 0 to 4 map to the labels below; any other type sends no n_c_c event.
		switch (type) {
			case 0:
				action = "s_one_nc";
				break;
			case 1:
				action = "p_one_nc";
				break;
			case 2:
				action = "s_two_nc";
				break;
			case 3:
				action = "p_two_nc";
				break;
			case 4:
				action = "s_three_nc";
				break;
		}
		if (action != null) {
			EventLogger.reportKeyValue("n_c_c", action);
		}
	}

	private void startProgressAnimation() {
		// Progress climbs linearly from 0 to 100 over 8000 ms, about 1 percent every 80 ms.
		progressAnimator = ValueAnimator.ofInt(0, 100);
		progressAnimator.setInterpolator(new LinearInterpolator());
		progressAnimator.setDuration(8000L);
		progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int percent = (Integer) progressAnimator.getAnimatedValue();
				loadingPercent.setText(percent + "%");
				progressBar.setProgress(percent);
			}
		});
		progressAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				// Skips the finish steps when the page is already closing, such as after the close
				// button.
				if (isFinishing()) {
					return;
				}
				// Sets downloaded, which the close click reports, before telling
				// PosterDownloadNotifier that this type finished.
				downloaded = true;
				PosterDownloadNotifier.getInstance().markFinished(fromType);
				showDownloadButton();
			}
		});
		progressAnimator.start();
	}

	private void showDownloadButton() {
		final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) downloadButton.getLayoutParams();
		final int originalTopMargin = layoutParams.topMargin;
		// toMoved is how far the button rises; e.g. a top margin of 300 and downloadButtonMargin
		// of 100 give 200, so at fraction 0.5 the margin is 200.
		final int toMoved = originalTopMargin - downloadButtonMargin;
		final ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
		animator.setDuration(500L);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// Over 500 ms after a 500 ms delay, the button fades in while the progress block
				// fades out by the same fraction.
				final float fraction = animator.getAnimatedFraction();
				downloadButton.setAlpha(fraction);
				progressContent.setAlpha(1.0f - fraction);
				layoutParams.topMargin = originalTopMargin - (int) (fraction * toMoved);
				downloadButton.setLayoutParams(layoutParams);
			}
		});
		animator.setStartDelay(500L);
		animator.start();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("action", "show");
			jsonObject.put("from", fromType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		EventLogger.reportJson("poster_dl_btn", jsonObject);
	}

	@Override
	public void onError(DuNativeAd duNativeAd, AdError adError) {
		// A failed ad load is only logged and reported; the page stays open and the progress
		// continues.
		Logger.debug("PosterDownActivity", "广告拉取失败");
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("error_code", "error3");
			EventLogger.reportJson("poster_ad_error", jsonObject);
		} catch (JSONException e) {
		}
	}

	@Override
	public void onAdLoaded(DuNativeAd duNativeAd) {
		// Null ad data is reported with the same error3 code as onError, but here the page is also
		// closed.
		NativeAd nativeAd = duNativeAd.getDuAdData();
		if (nativeAd == null) {
			Logger.debug("PosterDownActivity", "no ad");
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("error_code", "error3");
				EventLogger.reportJson("poster_ad_error", jsonObject);
			} catch (JSONException e) {
			}
			finish();
		} else {
			final BaseCardView adCard = new PosterDownAdCard(getApplicationContext(), nativeAd);
			// Ad timing uses the progress animation's play time: before 2000 ms the card waits out
			// the rest, e.g. arriving at 500 ms it shows 1500 ms later; from 2000 to 7999 ms it
			// shows at once; at 8000 ms or later it is not shown.
			long currentPlayTime = progressAnimator.getCurrentPlayTime();
			if (currentPlayTime < 2000) {
				Logger.debug("PosterDownActivity", "拉到广告时，图片未展示2秒，" + (2000 - currentPlayTime) + "毫秒后展示广告");
				adViewContainer.postDelayed(new Runnable() {
					@Override
					public void run() {
						showAdCard(adCard);
					}
				}, 2000 - currentPlayTime);
			} else if (currentPlayTime < 8000) {
				Logger.debug("PosterDownActivity", "拉到广告时，图片已经展示2秒，立即展示广告");
				showAdCard(adCard);
			}
		}
	}

	private void showAdCard(final BaseCardView adCard) {
		reportAdEvent("show", adCard.getSourceType());
		// Clears any earlier card so only one ad is shown.
		adViewContainer.removeAllViews();
		adViewContainer.addView(adCard);
		final LinearLayout.LayoutParams adLayoutParams = (LinearLayout.LayoutParams) backgroundImage.getLayoutParams();
		final int originalLeftMargin = adLayoutParams.leftMargin;
		adCard.showContent();
		// The slide animator is created before the click listener so a click can cancel it.
		final ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
		adCard.setDXClickListener(new com.duapps.resultcard.adbase.DXClickListener() {
			@Override
			public void onDXClick() {
				Logger.debug("PosterDownActivity", "对广告进行了点击==DXClickListener");
				// A click removes the ad view and puts the background back at its original left
				// margin, undoing any slide in progress.
				adContainer.removeView(adViewContainer);
				if (animator.isRunning()) {
					animator.cancel();
				}
				adLayoutParams.leftMargin = originalLeftMargin;
				backgroundImage.setLayoutParams(adLayoutParams);
				reportAdEvent("click", adCard.getSourceType());
			}
		});
		animator.setDuration(500L);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				final float fraction = animator.getAnimatedFraction();
				// Shifts the background image left by fraction × adContentWidth, reaching the full
				// width at the end of the 500 ms run.
				adLayoutParams.leftMargin = originalLeftMargin - (int) (fraction * adContentWidth);
				backgroundImage.setLayoutParams(adLayoutParams);
			}
		});
		animator.start();
	}

	@Override
	public void onClick(DuNativeAd duNativeAd) {
	}

	@Override
	public void onClick(View view) {
		// Close reports whether the progress had finished, via downloaded, along with the from
		// type.
		if (view.getId() == R.id.close_button) {
			finish();
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("downloaded", downloaded);
				jsonObject.put("from", fromType);
				EventLogger.reportJson("poster_dl_close_click", jsonObject);
			} catch (JSONException e) {
			}
		} else if (view.getId() == R.id.bt_poster_download) {
			if (isNewPoster(fromType)) {
				// Poster types open the template picker on the collage_simple34 group in a new
				// task; sticker types open StartActivity.
				Intent intent = new Intent(this, PosterTemplateSelectActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("type", "collage_simple34");
				intent.putExtra("from", "from_poster_sticker_down_btn");
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, StartActivity.class);
				intent.putExtra("is_from", "collage_poster_sticker_down_btn");
				startActivity(intent);
			}
			finish();
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("action", "click");
				jsonObject.put("from", fromType);
				EventLogger.reportJson("poster_dl_btn", jsonObject);
			} catch (JSONException e) {
			}
		}
	}

	private void reportAdEvent(String action, String source) {
		JSONObject jsonObject = new JSONObject();
		try {
			// The ad's source type is sent under the from key, not the page's fromType.
			jsonObject.put("from", source);
			jsonObject.put("action", action);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		EventLogger.reportJson("poster_ad_resource", jsonObject);
	}

	private boolean isNewPoster(int type) {
		// Types 0, 2 and 4 are stickers; every other value, including unknown ones, is treated as
		// a poster.
		switch (type) {
			case 0:
			case 2:
			case 4:
				return false;
		}
		return true;
	}
}
