/*
 * Draws a colour reveal: from a given point a filled circle grows over 200 ms while its colour
 * blends from one resource colour to another. When the circle is done the whole view is filled,
 * and an optional content child fades in from transparent. Progress moves once through not
 * started, filling and finished, and each change is reported to the listener. setContentChild must
 * come before startReveal, because the fade animator is built only in the first prepareColors call
 * and only if a child is set then.
 */
package com.zalratec.motionsticker.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.zalratec.livefilters.R;

public class RevealBackgroundView extends FrameLayout {

    public static final int STATE_NOT_STARTED = 0;
    public static final int STATE_FILL_START = 1;
    public static final int STATE_FILL_FINISHED = 2;

    private int mState = STATE_NOT_STARTED;
    private Paint paint;
    private ValueAnimator revealAnimator, alphaAnimator;

    private int radius;
    private int centerX, centerY;
    private View contentChild;
    private OnStateChangeListener stateListener;

    private int startColor, endColor;
    private int[] startRgb, endRgb, deltaRgb;

    public RevealBackgroundView(Context context) {
        super(context);
        initView();
    }

    public RevealBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public RevealBackgroundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // FrameLayout skips onDraw by default; this turns drawing on so the circle appears.
        setWillNotDraw(false);
    }

    /**
     * The body runs only once, guarded by paint being null. Channel deltas are negative where the
     * end colour has less of that channel.
     */
    private void prepareColors() {
        if (paint == null) {
            paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            startColor = getResources().getColor(R.color.reveal_start_color);
            endColor = getResources().getColor(R.color.reveal_end_color);

            startRgb = new int[3];
            startRgb[0] = Color.red(startColor);
            startRgb[1] = Color.green(startColor);
            startRgb[2] = Color.blue(startColor);
            endRgb = new int[3];
            endRgb[0] = Color.red(endColor);
            endRgb[1] = Color.green(endColor);
            endRgb[2] = Color.blue(endColor);
            deltaRgb = new int[3];
            deltaRgb[0] = endRgb[0] - startRgb[0];
            deltaRgb[1] = endRgb[1] - startRgb[1];
            deltaRgb[2] = endRgb[2] - startRgb[2];

            if (contentChild != null) {
                alphaAnimator = ValueAnimator.ofFloat(0, 1);
                alphaAnimator.setDuration(200);
                alphaAnimator.setInterpolator(new LinearInterpolator());
                alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float value = (float) animation.getAnimatedValue();
                        contentChild.setAlpha(value);
                    }
                });
                alphaAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Once faded in, the child and both animators are released. The state
                        // stays finished, so startReveal does not run again.
                        contentChild = null;
                        revealAnimator = alphaAnimator = null;
                    }
                });
            }
        }
    }

    public void setContentChild(View contentChild) {
        this.contentChild = contentChild;
        if (this.contentChild != null) {
            this.contentChild.setWillNotDraw(false);
            this.contentChild.setAlpha(0f);
        }

    }

    /**
     * Does nothing unless the reveal has not started, so it plays at most once per view.
     */
    public void startReveal(int[] startPoint) {
        if (mState == STATE_NOT_STARTED) {
            prepareColors();
            setVisibility(View.VISIBLE);
            setState(STATE_FILL_START);
            centerX = startPoint[0];
            centerY = startPoint[1];
            // The radius ends at the distance from the start point to the view's top-left corner,
            // so a start of (300, 400) grows to 500.
            final int maxRadius = (int) Math.sqrt(centerX * centerX + centerY * centerY);
            revealAnimator = ValueAnimator.ofInt(0, maxRadius);
            revealAnimator.setDuration(200);
            revealAnimator.setInterpolator(new DecelerateInterpolator());
            revealAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    radius = (int) animation.getAnimatedValue();
                    // Colour follows the radius: each channel is start + f * delta. With red going
                    // from 0 to 200, half the radius gives red 100.
                    float f = radius * 1f / maxRadius;
                    int r = (int)(f * deltaRgb[0] + startRgb[0]);
                    int g = (int)(f * deltaRgb[1] + startRgb[1]);
                    int b = (int)(f * deltaRgb[2] + startRgb[2]);
                    int color = Color.rgb(r, g, b);
                    paint.setColor(color);
                    invalidate();
                }
            });

            revealAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The fade starts only after the circle is done.
                    setState(STATE_FILL_FINISHED);
                    if (alphaAnimator != null) {
                        alphaAnimator.start();
                    }
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    if (contentChild != null) {
                        contentChild.setAlpha(0f);
                    }
                }


            });
            revealAnimator.start();
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // Finished fills the whole view and filling draws the circle. Not started draws an empty
        // rect, so nothing shows.
        if (mState == STATE_FILL_FINISHED) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        } else if (mState == STATE_FILL_START) {
            canvas.drawCircle(centerX, centerY, radius, paint);
        } else {
            canvas.drawRect(0, 0, 0, 0, paint);
        }
    }

    private void setState(int state) {
        // Repeated states are ignored, so the listener sees each change once.
        if (mState == state)
            return;
        mState = state;
        if (stateListener != null) {
            stateListener.onStateChanged(state);
        }
    }

    public void setOnStateChangeListener(OnStateChangeListener stateChangeListener) {
        this.stateListener = stateChangeListener;
    }


    public interface OnStateChangeListener {
        void onStateChanged(int state);

    }
}
