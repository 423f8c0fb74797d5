/*
 * Draws a translucent white band over the frame's children and sweeps it from left to right on a
 * repeating 1.5-second animation. Each animator update stores a value from -1 to 2 in offset and
 * invalidates the frame, and dispatchDraw turns that value into the band's right edge. The sweep
 * starts from setAutoStart or on attach and stops on detach.
 */
package com.duapps.resultcard.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame whose content a band of light sweeps across, again and again, once started.
 */
public class ShimmerLJYFrameLayout extends FrameLayout {
    private static final long DURATION = 1500;
    private final Paint paint = new Paint();
    private ValueAnimator animator;
    private boolean autoStart;
    private float offset = -1;

    public ShimmerLJYFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    /**
     * Whether the sweep starts when the frame is attached to a window.
     */
    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
        // A window token means the frame is already attached, so onAttachedToWindow will not fire
        // again and the sweep has to start here.
        if (autoStart && getWindowToken() != null) {
            startShimmer();
        }
    }

    public void startShimmer() {
        // Returns at once if the sweep is already running, so repeated calls never stack
        // animators.
        if (animator != null) {
            return;
        }
        // The band is a third of the width wide, so -1 to 2 starts it fully off the left edge and
        // ends it past the right. For width 300, x runs from -300 to 600.
        animator = ValueAnimator.ofFloat(-1, 2);
        animator.setDuration(DURATION);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                offset = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    private void stopShimmer() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // Resetting offset and redrawing leaves no band on screen.
        offset = -1;
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoStart) {
            startShimmer();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopShimmer();
        super.onDetachedFromWindow();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // No band is drawn while stopped, or before layout has given the frame a width.
        if (animator == null || getWidth() == 0) {
            return;
        }
        float band = getWidth() / 3f;
        float x = offset * getWidth();
        // The gradient spans only the band, so it is brightest in the middle and fades out at both
        // ends.
        paint.setShader(new LinearGradient(x - band, 0, x, 0, new int[] {0x00ffffff, 0x66ffffff, 0x00ffffff},
                null, Shader.TileMode.CLAMP));
        canvas.drawRect(x - band, 0, x, getHeight(), paint);
    }
}
