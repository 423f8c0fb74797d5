package com.duapps.resultcard.anim;

import android.view.animation.Animation;

/**
 * An animation listener that does nothing; subclasses take the callbacks they need.
 */
public class SimpleAnimationListener implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
