/*
 * Shows an expanding, fading circle around the centre of this layout, repeating until the user
 * clicks it, for at most three creations of the view. init reads two stored flags. It builds the
 * animator only if the button was never clicked and the stored count is below 3, and it raises
 * that count each time it does. The first start is posted after 1000 ms, and every animation end
 * posts the next start 1500 ms later. The first click cancels and drops the animator and stores
 * the clicked flag. Every click is forwarded to the optional OnRippleClickListener.
 */
package com.zalratec.motionsticker.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.zalratec.livefilters.R;
import com.zalratec.motionsticker.utils.AppPrefs;

public class CameraRippleButton extends FrameLayout implements View.OnClickListener {

    /**
     * Created only when init sets up ripples, so it is null when the button was already clicked or
     * the count limit was reached. onDraw touches it only while rippling, and startRipple cannot
     * set rippling without an animator.
     */
    private Paint ripplePaint;

    /**
     * 当前Ripple的圆心坐标以及颜色
     */
    private int centerX, centerY, rippleColor;
    private int rippleAlpha;
    /**
     * Distances are pixels from dimension resources, and the range is their absolute difference.
     * rippleDuration is applied to the animator once in init; after that, setRippleDuration only
     * changes the value that startRipple's guard checks.
     */
    private int rippleFromDistance, rippleToDistance, rippleDuration = 1200, rippleDistanceRange;

    private ValueAnimator rippleAnimator;
    /**
     * Pixels added to rippleFromDistance to get the drawn radius.
     */
    private int animatedOffset;
    /**
     * Set by startRipple before start(), so it is already true during the animator's start delay
     * and blocks a second start.
     */
    private boolean rippling;
    private Runnable restartRunnable;
    private OnRippleClickListener clickListener;

    public CameraRippleButton(Context context) {
        super(context);
        init();
    }

    public CameraRippleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CameraRippleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setWillNotDraw(false);
        setOnClickListener(this);
        // Example: a stored count of 2 passes this check, is saved as 3 and ripples this time; the
        // next init sees 3 and returns with rippleAnimator null.
        if (AppPrefs.isCameraBtnClicked()) {
            return;
        }
        int rippleCount = AppPrefs.getCameraBtnRippleCount();
        if (rippleCount >= 3) {
            return;
        }
        restartRunnable = new Runnable() {
            @Override
            public void run() {
                startRipple();
            }
        };

        rippleAlpha = 255;
        ripplePaint = new Paint();
        ripplePaint.setColor(getResources().getColor(R.color.ripple_color));
        rippleFromDistance = getResources().getDimensionPixelOffset(R.dimen.ripple_from_distance);
        rippleToDistance = getResources().getDimensionPixelOffset(R.dimen.ripple_to_distance);
        rippleDistanceRange = Math.abs(rippleToDistance - rippleFromDistance);
        //初始化rippleAnimator
        ValueAnimator rippleAnimator = ValueAnimator.ofInt(0, rippleDistanceRange);
        rippleAnimator.setDuration(rippleDuration);
        // The delay applies to every start. The first ripple appears about 2500 ms after init
        // (1000 ms post plus 1500 ms delay), and later cycles take about 4200 ms (1500 repost +
        // 1500 delay + 1200 run).
        rippleAnimator.setStartDelay(1500);
        rippleAnimator.setInterpolator(new DecelerateInterpolator());
        rippleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                animatedOffset = value;
                // Alpha falls linearly with the offset. Example: range 40 and value 10 give (1 −
                // 0.25) × 255 = 191; value 40 gives 0, so the circle vanishes as it reaches
                // rippleToDistance.
                rippleAlpha = (int) ((1.0f - value * 1.0f / rippleDistanceRange) * 255);
                invalidate();
            }
        });
        rippleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                rippling = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                rippling = false;
                // Also runs after cancel(), since ValueAnimator reports end after a cancel.
                postDelayed(restartRunnable, 1500);//间隔屏幕等待时间
            }
        });
        this.rippleAnimator = rippleAnimator;
        rippleCount++;
        AppPrefs.setCameraBtnRippleCount(rippleCount);

        postDelayed(restartRunnable, 1000);
    }

    public void setRippleDuration(int rippleDuration) {
        this.rippleDuration = rippleDuration;
    }

    public void setRippleColor(int rippleColor) {
        // Expects a color resource id, not a color value. The paint exists only when ripples were
        // set up.
        this.rippleColor = getResources().getColor(rippleColor);
        if (ripplePaint != null) {
            ripplePaint.setColor(this.rippleColor);
        }
    }

    public void startRipple() {
        if (rippling || rippleAnimator == null) return;

        if (rippleToDistance <= 0 || rippleDuration <= 0) {//无法开启Rippling的条件
            return;
        }
        rippling = true;


        // The centre is taken from the size at start time, so it follows any resize between
        // cycles.
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;
        rippleAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (rippling) {
            ripplePaint.setAlpha(rippleAlpha);
            canvas.drawCircle(centerX, centerY, rippleFromDistance + animatedOffset, ripplePaint);
        }
    }

    public void setOnRippleClickListener(OnRippleClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(View view) {
        // Only the first click with a live animator tears it down and persists the flag, so later
        // inits skip ripples. Once the field is null, the restart posted by the cancel's end
        // callback returns at startRipple's guard.
        if (rippleAnimator != null) {
            rippleAnimator.setRepeatCount(0);
            if (rippleAnimator.isStarted())
                rippleAnimator.cancel();
            rippleAnimator = null;

            AppPrefs.setCameraBtnClicked(true);
        }
        if (clickListener != null) {
            clickListener.onRippleClick();
        }
    }

    public void stopRipple() {
        rippling = false;
        // cancel() triggers onAnimationEnd, which posts restartRunnable again; removing callbacks
        // after the cancel discards that post, so this order must be kept.
        if (rippleAnimator != null && (rippleAnimator.isRunning() || rippleAnimator.isStarted())) {
            rippleAnimator.cancel();
        }
        if (restartRunnable != null) {
            getHandler().removeCallbacks(restartRunnable);
        }
    }

    public interface OnRippleClickListener {
        void onRippleClick();
    }
}
