/*
 * Draws an indeterminate spinner: an arc that rotates continuously while its sweep alternately
 * grows and shrinks. The view measures to a fixed dp size plus padding. onSizeChanged rebuilds the
 * paints and the square arc bounds. onDraw lets ArcDrawer advance its animation from elapsed
 * uptime and draw, then invalidates to request the next frame. Paints exist only after the first
 * size change, so nothing is drawn before that.
 */
package com.zalratec.motionsticker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.zalratec.livefilters.R;
import com.zalratec.motionsticker.utils.ScreenUtils;

/**
 * A custom loading progress bar view
 */
public class LoadingProgressBar extends View {

    private ArcDrawer arcDrawer;
    /**
     * Only read in init, where it is false, so the small stroke, size and visible track are used.
     */
    private boolean large = false;
    private int size;
    /**
     * Field initializers run before the constructor body, so this color is set by the time init
     * reads it.
     */
    private int loadingColor = getResources().getColor(R.color.collage_loading_color);

    public LoadingProgressBar(Context context) {
        this(context, null);
    }

    public LoadingProgressBar(Context context, AttributeSet attrs){
        super(context,attrs);

        init(context);
    }

    private void init(Context context) {

        // The cast truncates before conversion: 1.33f becomes 1 dp and 3.33f becomes 3 dp.
        float strokeWidth = ScreenUtils.dpToPxFloat(context, (int) (large ? 3.33f : 1.33f));
        // ArcDrawer stores 300 minus its base sweep of 16, so the drawn sweep ranges from 16 to
        // 300 degrees.
        arcDrawer = new ArcDrawer(strokeWidth, 300, !large);
        if (loadingColor != 0) {
            arcDrawer.arcColor = loadingColor;
        }
        // Truncated the same way, so 19.66f gives 19 dp.
        size = ScreenUtils.dpToPx(context, (int) (large ? 46f : 19.66f));

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Preferred size is the fixed spinner size plus padding. EXACTLY takes the parent's size,
        // AT_MOST caps the preferred size, and UNSPECIFIED keeps it; e.g. 38 px with 4 px padding
        // per side under AT_MOST 30 gives 30.
        int w = size + getPaddingLeft() + getPaddingRight();
        int h = size + getPaddingTop() + getPaddingBottom();

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (widthMode == MeasureSpec.EXACTLY) {
            w = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            w = Math.min(w, widthSize);
        }

        // Height follows its own measure mode, independent of the width mode.
        if (heightMode == MeasureSpec.EXACTLY) {
            h = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            h = Math.min(h, heightSize);
        }

        setMeasuredDimension(w, h);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Paints are rebuilt from arcColor here, so a color change only shows after the next size
        // change.
        arcDrawer.initPaints();
        updateArcBounds(w, h);
        invalidate();
    }

    /**
     * Fits a square centred in the padded area, with its side the smaller of width, height and
     * 2×size − 2×stroke, then insets it by the stroke. E.g. 100×60 content, no padding, size 50,
     * stroke 3: side min(60, 94) = 60, horizontal margin 20, bounds 23 to 77 across and 3 to 57
     * down.
     */
    private void updateArcBounds(int w, int h) {
        float strokeWidth = arcDrawer.strokeWidth;

        float width = w - getPaddingLeft() - getPaddingRight();
        float height = h - getPaddingBottom() - getPaddingTop();
        float usableWidth = Math.min(width, height);
        float usableWidth2 = size * 2 - strokeWidth * 2;//保证不超出区域半径
        usableWidth = Math.min(usableWidth, usableWidth2);
        float marginw = (width - usableWidth) / 2 + getPaddingLeft();
        float marginh = (height - usableWidth) / 2 + getPaddingTop();

        arcDrawer.bounds = new RectF(marginw + strokeWidth, marginh + strokeWidth, marginw
                + usableWidth - strokeWidth, marginh + usableWidth - strokeWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        arcDrawer.draw(canvas);

        // Invalidating on every frame keeps the animation running for as long as the view is
        // drawn.
        invalidate();
    }

    /**
     * Holds all spinner animation state between frames and advances it from the time elapsed since
     * the previous frame.
     */
    private static class ArcDrawer {

        private Paint strokePaint;
        private Paint trackPaint;

        private float strokeWidth;

        private int arcColor = 0xFFE91E63;

        // the color for the background track around
        private boolean showTrack;
        private int trackColor = 0x00FFFFFF;

        public RectF bounds = new RectF();

        /**
         * Rotation rate in degrees per millisecond, so 0.3 turns the arc 300 degrees per second.
         */
        public float speed = 0.3f;
        public float startAngle = 0;

        public float baseSweep = 16;
        public float maxSweep;
        public float animatedSweep = 0;

        public boolean growing = true;
        public int phaseTime = 0;
        public long lastFrameTime = 0;
        public long warmupTime = 0;

        private Interpolator mInterpolator = new AccelerateDecelerateInterpolator();

        public ArcDrawer(float strokeWidth, float maxSweep, boolean showTrack) {
            this.strokeWidth = strokeWidth;
            this.maxSweep = maxSweep - baseSweep;
            this.showTrack = showTrack;
        }

        public void initPaints() {
            strokePaint = new Paint();
            strokePaint.setColor(arcColor);
            strokePaint.setAntiAlias(true);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(strokeWidth);

            trackPaint = new Paint();
            trackPaint.setColor(trackColor);
            trackPaint.setAntiAlias(true);
            trackPaint.setStyle(Paint.Style.STROKE);
            trackPaint.setStrokeWidth(strokeWidth);
        }

        public void draw(Canvas canvas) {
            if (strokePaint != null) {

                long now = SystemClock.uptimeMillis();
                // The first frame reports zero elapsed time so the arc does not jump.
                long elapsed = lastFrameTime == 0 ? 0 : now - lastFrameTime;
                lastFrameTime = now;

                startAngle += elapsed * speed;
                if (startAngle > 360) {
                    startAngle %= 360;
                }

                float start = startAngle;

                updateAnimation(elapsed);
                float sweep = baseSweep + animatedSweep;

                canvas.drawArc(bounds, start, sweep, false, strokePaint);

                if (showTrack) {
                    // Full circle behind the moving arc, drawn with the track paint.
                    canvas.drawArc(bounds, 360, 360, false, trackPaint);
                }
            }
        }

        /**
         * After a 200 ms hold, phaseTime runs through a 500 ms phase mapped by an
         * accelerate-decelerate curve, growing the extra sweep from 0 to maxSweep or shrinking it
         * back. Each time a phase ends, the overflow past 500 ms carries over, the direction flips
         * and the hold restarts.
         */
        public void updateAnimation(long elapsed) {
            if (warmupTime >= 200) {
                phaseTime += elapsed;

                if (phaseTime > 500) {
                    phaseTime -= 500;
                    warmupTime = 0;
                    growing = !growing;
                }

                float factor = mInterpolator.getInterpolation((float) phaseTime / 500);

                if (growing) {
                    animatedSweep = factor * maxSweep;
                } else {
                    float newAnimatedSweep = (1 - factor) * maxSweep;
                    // While shrinking, the start moves forward by the amount removed so the arc's
                    // leading end stays put; e.g. going from 284 to 200 degrees advances the start
                    // by 84.
                    startAngle += animatedSweep - newAnimatedSweep;
                    animatedSweep = newAnimatedSweep;
                }

            } else {
                warmupTime += elapsed;
            }
        }
    }
}
