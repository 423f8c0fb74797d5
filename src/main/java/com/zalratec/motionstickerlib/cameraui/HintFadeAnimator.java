/*
 * Plays a one-shot hint at a given offset: the view fades in, shrinks from full to 80% scale,
 * waits one second, then fades out, each step taking 200 ms. The three animators run in sequence
 * inside one AnimatorSet that is built once and restarted on each show call. The end callback
 * resets the scale and hides the view, so the next run starts from full size.
 */
package com.zalratec.motionstickerlib.cameraui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;

import com.zalratec.motionstickerlib.util.Logger;

public class HintFadeAnimator implements Animator.AnimatorListener {

    private View view;
    private AnimatorSet animatorSet;

    public HintFadeAnimator(View root) {
        view = root;

        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f)
                .setDuration(200);

        // Scale is set by hand in the update listener because a plain ValueAnimator has no target
        // property to drive.
        ValueAnimator scaleShrink = ValueAnimator.ofFloat(1.0f, 0.8f).setDuration(200);
        scaleShrink.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                float scale = (float) animation.getAnimatedValue();

                Logger.debugFormat("hint", "scale: " + scale);
                view.setScaleX(scale);
                view.setScaleY(scale);
            }
        });

        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.0f)
                .setDuration(200);
        fadeOut.setStartDelay(1000);

        animatorSet = new AnimatorSet();

        animatorSet.playSequentially(fadeIn, scaleShrink, fadeOut);
        animatorSet.addListener(this);
    }

    public void show(float x, float y) {

        // Ending a running set jumps it to its final state and fires onAnimationEnd, so a new show
        // restarts from the beginning rather than mid-fade.
        if (animatorSet.isStarted()) {
            animatorSet.end();
        }

        view.setTranslationX(x);
        view.setTranslationY(y);
        view.setVisibility(View.VISIBLE);

        animatorSet.start();
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {

        view.setScaleX(1.0f);
        view.setScaleY(1.0f);
        view.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
