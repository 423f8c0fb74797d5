/*
 * Modal save-screen dialog that shows a 1.5-second progress animation and, if a cached ad passes
 * SaveAdController's gates, an ad card. onCreate sets the layout, finds the views and starts the
 * animation, then tries to attach the ad. When the animation ends, adShown decides whether the
 * dialog dismisses itself or reveals the close and download buttons. The card's click listener
 * sets adClicked, which callers read through isAdClicked. Events are reported on start, ad
 * impression, ad click, back press and close.
 */
package com.zalratec.motionsticker.ad.savead;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duapps.ad.entity.strategy.NativeAd;
import com.zalratec.livefilters.R;
import com.zalratec.motionsticker.ad.fullscreen.AdClickListener;
import com.zalratec.motionsticker.utils.EventLogger;
import com.zalratec.motionsticker.utils.Logger;

public class SaveAdDialog extends Dialog implements View.OnClickListener {

    /**
     * Written from the card's click callback.
     */
    private boolean adClicked = false;

    private ImageView closeButton;
    private ProgressBar progressBar;
    private TextView loadingText;
    private TextView downloadButton;
    private LinearLayout adContainer;

    private RelativeLayout progressContent;
    /**
     * Set only when a card was added.
     */
    private boolean adShown;
    private ValueAnimator progressAnimator;

    public SaveAdDialog(Context context) {
        super(context, R.style.RateDialog);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d("SaveAdDialog", "onCreate");
        // initViews must run after setContentView, because findViewById needs the layout, and
        // before loadAd, which uses adContainer.
        setContentView(R.layout.save_ad_activity);
        initViews();
        loadAd();
        // Back presses and outside taps cannot close the dialog until the animation ends with an
        // ad shown.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventLogger.reportEventWithLabel("pt_sd", "pt_sd", "pt_self");
    }

    private void loadAd() {

        // canLoadAd(true) reports why a gate failed; a missing cached ad reports 2; a null card
        // reports nothing.
        if (SaveAdController.getInstance().canLoadAd(true)) {
            final SaveAdLoader saveAdLoader = SaveAdLoader.getInstance();
            final NativeAd nativeAd = saveAdLoader.getNativeAd().getCacheAd();
            if (nativeAd != null) {
                final BaseCardView cardView = saveAdLoader.createCardView(nativeAd);
                if (cardView != null) {
                    adContainer.addView(cardView);
                    View divider = findViewById(R.id.ad_divider);
                    // The divider stays hidden unless an ad card was added.
                    divider.setVisibility(View.VISIBLE);
                    // The card is already in the container when its interaction is registered and
                    // its click listener set.
                    cardView.registerForInteraction();
                    adShown = true;
                    EventLogger.reportAdEvent("pt_sad", false, nativeAd.getSourceType());
                    cardView.setDXClickListener(new AdClickListener() {
                        @Override
                        public void onAdClick() {
                            adClicked = true;
                            EventLogger.reportAdEvent("pt_sad", true, nativeAd.getSourceType());
                        }
                    });

                }
            } else {
                EventLogger.reportValue("pt_safl", 2);
            }
        }
    }

    private void initViews(){
        adContainer = findViewById(R.id.ad_container);
        progressBar = findViewById(R.id.progress_bar);
        progressContent = findViewById(R.id.progress_content);
        loadingText = findViewById(R.id.loading_process);
        downloadButton = findViewById(R.id.bt_filter_download);

        closeButton = findViewById(R.id.close_button);
        closeButton.setOnClickListener(this);

        startProgressAnimation();
    }

    private void startProgressAnimation() {
        // Runs 0 to 100 linearly over 1500 ms, so the text and the bar read about 50% at 750 ms.
        progressAnimator = ValueAnimator.ofInt(0, 100);
        progressAnimator.setInterpolator(new LinearInterpolator());
        progressAnimator.setDuration(1500);
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // ofInt yields a boxed Integer, shown both as text with a percent sign and as bar
                // progress.
                int process = (Integer) progressAnimator.getAnimatedValue();
                loadingText.setText(process + "%");
                progressBar.setProgress(process);
            }
        });
        progressAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Skips all changes if the dialog was dismissed before the animation finished.
                if (isShowing()) {
                    // Without an ad the dialog closes itself when progress completes; with one,
                    // back presses and outside taps are allowed again.
                    if (!adShown) {
                        dismiss();
                    } else {
                        setCancelable(true);
                    }
                    // Swaps the progress area for the buttons so the user can leave with the close
                    // button.
                    downloadButton.setVisibility(View.VISIBLE);
                    progressContent.setVisibility(View.GONE);
                    closeButton.setVisibility(View.VISIBLE);
                }
            }
        });
        progressAnimator.start();
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    public boolean isAdClicked() {
        return adClicked;
    }

    @Override
    public void onBackPressed() {
        // Reported on every back press, even while the dialog is not cancelable and super leaves
        // it open.
        EventLogger.reportEvent("pt_sde", "pt_sdebp");
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Only the close button is given this listener, and the id check keeps any other view from
        // dismissing.
        if (v.getId() == R.id.close_button) {
            EventLogger.reportEvent("pt_sde", "pt_sdecp");
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        // IllegalArgumentException from Dialog.dismiss is logged and swallowed, so the close
        // button and the animation-end path can both call this without crashing.
        try {
            super.dismiss();
        } catch (IllegalArgumentException e) {
            Logger.e("SaveAdDialog", e.getMessage());
        }
    }
}
