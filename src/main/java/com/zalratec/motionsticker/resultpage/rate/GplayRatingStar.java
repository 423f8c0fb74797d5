/*
 * Shows five star views and fades them in on request. The constructor inflates the star layout
 * into this view, onFinishInflate then collects the five stars by id into starViews, and
 * startStarAnimation builds one alpha animator per star and starts them on the main thread.
 * startStarAnimation reads starViews, so it relies on onFinishInflate having run first.
 */
package com.zalratec.motionsticker.resultpage.rate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.duapps.ad.download.util.MainThread;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.zalratec.livefilters.R;

/**
 * Row of five rating stars shown on the rate guide card.
 */
public class GplayRatingStar extends LinearLayout {

    private View[] starViews = new View[5];
    /**
     * Refilled on every startStarAnimation call, with one alpha animator per star at the same
     * index as starViews.
     */
    private ObjectAnimator[] starAnimators = new ObjectAnimator[5];

    public GplayRatingStar(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.gpguide_ratestar, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        starViews[0] = findViewById(R.id.star_1);
        starViews[1] = findViewById(R.id.star_2);
        starViews[2] = findViewById(R.id.star_3);
        starViews[3] = findViewById(R.id.star_4);
        starViews[4] = findViewById(R.id.star_5);
    }

    /**
     * Makes all five rating stars visible and fades them in.
     */
    public void startStarAnimation() {
        for (int i = 0; i < 5; ++i) {
            starAnimators[i] = ObjectAnimator.ofFloat(starViews[i] , "alpha", 0f, 1.0f);
        }

        // The animators are built on the calling thread, but the visibility changes and starts are
        // posted to the main thread, where view changes must run.
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < 5; ++i) {
                    starViews[i].setVisibility(VISIBLE);

                    // Each star gets its own 800 ms set, and all five are started in the same loop
                    // pass, so the stars fade in together rather than one after another.
                    AnimatorSet animSet = new AnimatorSet();
                    animSet.playTogether(starAnimators[i]);
                    animSet.setDuration(800);
                    animSet.start();
                }
            }
        });
    }
}
