/*
 * Full-screen view that slides and fades a picture in while a native ad loads beneath it, then
 * slides the ad card into place. The Bitmap constructor inflates the layout, starts the picture
 * animation and wires the close button. It then asks the shared DeblurringAdController for an ad,
 * with a listener that replaces the spinner with either an error message or a DeblurringAdView.
 * adLoaded records whether the listener has answered; if the view leaves the window before that, a
 * "daf" "other" event is reported.
 */
package com.zalratec.motionsticker.ad.blurredpic;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalratec.motionsticker.ad.mainbanner.BaseCardView;
import com.duapps.ad.AdError;
import com.duapps.ad.DuAdListener;
import com.duapps.ad.DuNativeAd;
import com.zalratec.livefilters.R;
import com.zalratec.motionsticker.utils.EventLogger;
import com.zalratec.motionsticker.utils.ScreenUtils;
import com.zalratec.motionsticker.view.BlurAdLoadingView;

public class DeblurringView extends FrameLayout {

    private View mView;
    private ImageView picView, closeButton;
    private FrameLayout adContainer;
    private BlurAdLoadingView loadingView;
    private TextView loadingText;
    private CloseListener closeListener;
    private Context mContext;
    private DeblurringAdController adController;
    /**
     * Either outcome, success or error, sets this to true, so it means the load finished rather
     * than succeeded.
     */
    private boolean adLoaded;

    public DeblurringView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DeblurringView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only this constructor builds the content and starts the ad load.
     */
    public DeblurringView(Context context, Bitmap bitmap) {
        super(context);
        mContext = context;
        // initViews must run first because loadAd uses loadingView, and the listener uses
        // loadingText and adContainer.
        initViews(bitmap);
        loadAd();
    }

    public void setCallback(CloseListener callback) {
        closeListener = callback;
    }

    private void loadAd() {
        adLoaded = false;
        // If the controller's checks fail, no callback ever arrives, so the spinner runs until
        // onDetachedFromWindow stops it.
        loadingView.start();
        adController = DeblurringAdController.getInstance();
        adController.loadAd(new DuAdListener() {
            @Override
            public void onError(DuNativeAd duNativeAd, AdError adError) {
                loadingText.setText(getResources().getString(R.string.collage_homepage_blurimage_networkerror));
                loadingView.showFail();
                EventLogger.reportLabel("daf", "pull");
                adLoaded = true;
            }

            @Override
            public void onAdLoaded(final DuNativeAd duNativeAd) {
                loadingView.hideLoading();
                loadingText.setVisibility(View.GONE);
                // The card is built here but attached in a Runnable posted to the container, which
                // runs on the UI thread.
                final BaseCardView adCardView = new DeblurringAdView(mContext,
                        duNativeAd.getDuAdData());
                adLoaded = true;
                adContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing existing children first keeps at most one card in the container
                        // even if the listener fires again.
                        adContainer.removeAllViews();
                        // The card slides up from one screen height below its place to its final
                        // position over 300 ms.
                        Animation animation = new TranslateAnimation(0, 0,
                                ScreenUtils.getScreenHeight(mContext), 0);
                        animation.setDuration(300);
                        adCardView.setAnimation(animation);
                        adContainer.addView(adCardView);
                        adContainer.postInvalidate();
                    }
                });
            }

            @Override
            public void onClick(DuNativeAd duNativeAd) {
            }
        });
    }

    private void initViews(Bitmap bitmap) {
        mView = View.inflate(mContext, R.layout.collage_ad_deblurring_view, this);
        picView = (ImageView) mView.findViewById(R.id.deblurring_pic);
        picView.setImageBitmap(bitmap);

        // maxY is the screen height minus the picture height, the point where the picture's bottom
        // edge sits one screen height from this view's top.
        final int maxY = ScreenUtils.getScreenHeight(mContext) -
                getResources().getDimensionPixelSize(R.dimen.deblurring_pic_height);
        ValueAnimator valueAnimator = ValueAnimator.ofInt(50,  maxY);
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                picView.setVisibility(VISIBLE);
                picView.setImageAlpha(0);
            }
        });
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int updatedY = (Integer) animation.getAnimatedValue();
                picView.setY(updatedY);
                // Alpha follows the position. For example, with a 1920 px screen and a 600 px
                // picture, maxY is 1320, so y = 660 gives alpha 127 and the end gives 255.
                picView.setImageAlpha((int) ((updatedY * 1.0f / maxY) * 255));
            }
        });
        valueAnimator.start();

        closeButton = (ImageView) mView.findViewById(R.id.close_button);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is cleared after its first call, so later taps do nothing.
                if (closeListener != null) {
                    closeListener.onClose();
                    closeListener = null;
                }
            }
        });

        adContainer = (FrameLayout) mView.findViewById(R.id.deblurring_ad_container);
        loadingView = (BlurAdLoadingView) mView.findViewById(R.id.blur_ad_loading_view);
        loadingText = (TextView) mView.findViewById(R.id.loading_text);
        loadingText.setText(getResources().getString(R.string.collage_homepage_blurimage_networkerror));
        loadingView.setFailTextView(loadingText);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A load that has had no callback by detach is counted as an "other" failure.
        loadingView.stop();
        if (!adLoaded) {
            EventLogger.reportLabel("daf", "other");
        }
    }

    /**
     * Callback for the close button, invoked at most once per setCallback.
     */
    public interface CloseListener {
        public void onClose();
    }
}
