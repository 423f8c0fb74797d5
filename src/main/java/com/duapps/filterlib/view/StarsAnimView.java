package com.duapps.filterlib.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * Stars that twinkle over the photo while a filter works on it.
 */
public class StarsAnimView extends View {

    public interface StarsListener {
        void start();

        void finish();
    }

    private static final int STAR_COUNT = 24;
    private static final long DURATION = 1500;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] stars = new float[STAR_COUNT * 2];
    private Activity activity;
    private StarsListener listener;
    private float progress;
    private boolean running;

    public StarsAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        Random random = new Random();
        for (int i = 0; i < stars.length; i++) {
            stars[i] = random.nextFloat();
        }
    }

    /**
     * The page that the stars play on; they tell no listener once it is finishing.
     */
    public void bindActivity(Activity activity) {
        this.activity = activity;
    }

    public void setListener(StarsListener listener) {
        this.listener = listener;
    }

    public void startAnim() {
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                running = true;
                if (listener != null) {
                    listener.start();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                running = false;
                invalidate();
                if (listener != null && (activity == null || !activity.isFinishing())) {
                    listener.finish();
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!running) {
            return;
        }
        float radius = 4 * getResources().getDisplayMetrics().density;
        for (int i = 0; i < STAR_COUNT; i++) {
            // Each star fades in and out at its own phase.
            double phase = (progress * 3 + stars[i * 2] + stars[i * 2 + 1]) * Math.PI;
            paint.setAlpha((int) (255 * Math.abs(Math.sin(phase))));
            canvas.drawCircle(stars[i * 2] * getWidth(), stars[i * 2 + 1] * getHeight(), radius, paint);
        }
    }
}
