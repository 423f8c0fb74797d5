/*
 * Shows an animated loading badge. A loop turns the image and shrinks it to 0.7 and back, for five
 * passes, and then the view fades out, swaps to a failure image and fades back in together with an
 * optional fail text view. Two flags keep the callbacks in order: stopped makes the loop's end
 * callback return after stop(), and hidden makes the fail sequence return after hideLoading(). The
 * view must sit in a FrameLayout, because the switch to the fail image casts its layout params.
 */
package com.zalratec.motionsticker.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalratec.livefilters.R;

public class BlurAdLoadingView extends ImageView{

    private ValueAnimator rotateDecelerator;
    private ValueAnimator rotateAccelerator;
    private ValueAnimator scaleDownAnimator;
    private ValueAnimator scaleUpAnimator;
    private ValueAnimator failFadeOut;
    private ValueAnimator fadeIn;

    /**
     * Set by stop() before the loop is cancelled, and never cleared, so once it is set the end
     * callback cannot restart the loop.
     */
    private boolean stopped;
    private boolean hidden;
    private Bitmap loadingBitmap, failBitmap;
    /**
     * Captured as each rotate animator starts, so its 0 to 45 values add to the angle left by the
     * previous half.
     */
    private float baseRotation;
    private AnimatorSet loopSet;
    private TextView failTextView;
    /**
     * Counts restarts. It is never reset, so it counts for the whole life of the view.
     */
    private int loopCount;

    public BlurAdLoadingView(Context context) {
        super(context);
        initAnimations();
    }

    public BlurAdLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAnimations();
    }

    public BlurAdLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAnimations();
    }

    private void initAnimations() {

        loadingBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.blur_ad_loading);
        failBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.blur_ad_loading_fail);

        setImageBitmap(loadingBitmap);

        // This local shadows the field. The alphaDown listener below captures the local, which is
        // the same object stored in this.fadeIn.
        ValueAnimator fadeIn = ValueAnimator.ofFloat(0f, 1f);

        fadeIn.setDuration(290);
        fadeIn.setInterpolator(new LinearInterpolator());
        fadeIn.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue();
                BlurAdLoadingView.this.setAlpha(alpha);
                if (failTextView != null) {
                    failTextView.setAlpha(alpha);
                }
            }
        });

        fadeIn.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The text is made visible at alpha 0 so that it fades in with the image instead
                // of appearing at once.
                if (failTextView != null) {
                    failTextView.setVisibility(VISIBLE);
                    failTextView.setAlpha(0);
                }
            }
        });

        this.fadeIn = fadeIn;

        ObjectAnimator alphaDown = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f);
        alphaDown.setDuration(290);
        alphaDown.setInterpolator(new LinearInterpolator());

        // switch to fail "loading"
        alphaDown.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {

                // cancel() also delivers onAnimationEnd, so hideLoading sets hidden before
                // cancelling, and this callback returns instead of showing the fail image.
                if (hidden) {
                    return;
                }

                BlurAdLoadingView.this.setImageBitmap(failBitmap);

                // Undoes the scale and rotation left by the loop, so the fail image appears
                // upright at full size. Clearing the margins needs FrameLayout.LayoutParams, or
                // the cast throws.
                setScaleX(1f);
                setScaleY(1f);
                setRotation(0f);

                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
                layoutParams.setMargins(0,0,0,0);
                setLayoutParams(layoutParams);

                fadeIn.start();

            }
        });
        failFadeOut = alphaDown;

        // Turns 45 degrees from baseRotation and eases out. rotateAccelerator below adds another
        // 45 degrees and eases in, so each pass turns 90 degrees in all.
        rotateDecelerator = ValueAnimator.ofInt(0, 45);
        rotateDecelerator.setInterpolator(new DecelerateInterpolator());
        rotateDecelerator.setDuration(420);
        rotateDecelerator.setStartDelay(100);

        rotateDecelerator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int rotation = (int) animation.getAnimatedValue();
                setRotation(rotation + baseRotation);
            }
        });

        rotateDecelerator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                baseRotation = getRotation();
            }
        });

        rotateAccelerator = ValueAnimator.ofInt(0, 45);
        rotateAccelerator.setInterpolator(new AccelerateInterpolator());
        rotateAccelerator.setDuration(420);
        rotateAccelerator.setStartDelay(100);

        rotateAccelerator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int rotation = (int) animation.getAnimatedValue();
                setRotation(rotation + baseRotation);
            }
        });

        rotateAccelerator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                baseRotation = getRotation();
            }
        });

        scaleDownAnimator = ValueAnimator.ofFloat(1f, 0.7f);
        scaleDownAnimator.setInterpolator(new DecelerateInterpolator());
        scaleDownAnimator.setDuration(420);
        scaleDownAnimator.setStartDelay(100);

        scaleDownAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float scale = (float) animation.getAnimatedValue();
                setScaleX(scale);
                setScaleY(scale);
            }
        });

        scaleDownAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {

            }
        });

        scaleUpAnimator = ValueAnimator.ofFloat(0.7f, 1f);
        scaleUpAnimator.setInterpolator(new AccelerateInterpolator());
        scaleUpAnimator.setDuration(420);
        scaleUpAnimator.setStartDelay(100);

        scaleUpAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float scale = (float) animation.getAnimatedValue();
                setScaleX(scale);
                setScaleY(scale);
            }
        });

        scaleUpAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {

            }
        });

        AnimatorSet set2 = new AnimatorSet();
        set2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {

                // cancel() from stop() ends the set and fires this callback, and the stopped check
                // keeps a cancelled loop from restarting or showing the failure.
                if (stopped) {
                    return;
                }

                // loopCount goes from 0 to 4 over four restarts, so five passes run. The fifth
                // pass ends with loopCount at 4 and takes the else branch to showFail.
                if (loopCount < 4) {
                    ++loopCount;
                    loopSet.start();
                } else {
                    showFail();
                }


            }
        });

        // The first rotate and the scale-down run together. The second rotate and the scale-up
        // both start after the first rotate ends, so with the 100 ms delays and 420 ms durations a
        // pass takes about 1040 ms.
        set2.play(rotateDecelerator).with(scaleDownAnimator).before(rotateAccelerator)
                .before(scaleUpAnimator);

        loopSet = set2;
    }

    public void setFailTextView(TextView textView) {
        failTextView = textView;
        if (failTextView != null) {
            failTextView.setVisibility(GONE);
        }
    }

    public void start() {
        // Posted to the view's message queue instead of started in place, so the loop begins on
        // the UI thread after the current work.
        post(new Runnable() {
            @Override
            public void run() {
                startLoop();
            }
        });
    }
    private void startLoop() {

        loopSet.start();

    }

    public void stop() {
        stopped = true;
        // Cancelling also fires the set's end callback, which returns early because stopped is
        // already true.
        if (loopSet.isStarted() || loopSet.isRunning()) {
            loopSet.cancel();
        }
    }

    public void hideLoading() {

        // hidden is set before the cancels, so the end callbacks of the fail animators see it and
        // do nothing.
        hidden = true;
        stop();
        failFadeOut.cancel();
        fadeIn.cancel();
        setVisibility(GONE);
    }

    public void showFail() {
        // Stopping first keeps the loop from calling showFail a second time. The posted fade is
        // skipped if hideLoading runs before it does.
        stop();
        post(new Runnable() {
            @Override
            public void run() {
                if (!hidden) {
                    failFadeOut.start();
                }
            }
        });
    }
}
