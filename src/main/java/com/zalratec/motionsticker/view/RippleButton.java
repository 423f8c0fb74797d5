/*
 * Draws a filled inner disc and a stroked outer ring around the view's centre, and pulses them on
 * click. The animator moves a scale from 1 to maxScale and back to 1. The ring's radius grows with
 * that scale, while the disc's radius is divided by a scale that rises four times as fast. Sizes,
 * colour, duration and peak scale come from XML attributes, so the view can only be built with an
 * attribute set. A click plays the pulse, reports an event and ignores further clicks for 500 ms.
 */
package com.zalratec.motionsticker.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.zalratec.motionsticker.utils.EventLogger;
import com.zalratec.motionsticker.utils.ScreenUtils;

public class RippleButton extends View implements View.OnClickListener {

    private Paint mPaint;
    private int mColor;
    private float strokeWidth;
    // 当前缩放比例
    private float lastScale;
    // 内圈中间实心部分的缩放比例
    private float innerScale;
    private ValueAnimator rippleAnimator;
    // 比例最大值
    private float maxScale;
    // 外圈半径
    private float outerRadius;
    // 内圈半径
    private float innerRadius;
    // 动画时长
    private int duration;
    // 中心点
    private Point center;
    // 持续一小段时间，为了解决因用户手指误触点击多次触发动画的问题
    private boolean isRippling;

    private OnAnimEndListener animEndListener;

    private Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            isRippling = false;
        }
    };

    public RippleButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RippleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * Attributes are read by index 0 to 5: colour, stroke width, outer radius, inner radius,
     * duration and peak scale. The defaults are white, 10 dp, 50 dp, 30 dp, 500 ms and 1.5.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        if (attrs == null) {
            throw new IllegalArgumentException("Attributes should be provided to this view,");
        }
        TypedArray typedArray = context.obtainStyledAttributes(attrs, com.zalratec.base.R.styleable.ripple);
        mColor = typedArray.getColor(0, Color.WHITE);
        strokeWidth = typedArray.getDimension(1,
                ScreenUtils.dp2px(context,10));
        outerRadius = typedArray.getDimension(2,
                ScreenUtils.dp2px(context,50));
        innerRadius = typedArray.getDimension(3,
                ScreenUtils.dp2px(context,30));
        duration = typedArray.getInt(4, 500);
        maxScale = typedArray.getFloat(5, 1.5F);
        typedArray.recycle();
        init();
    }

    private void init() {
        lastScale = 1F;
        innerScale = 1F;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(strokeWidth);
        mPaint.setColor(mColor);
        center = new Point();
        ValueAnimator valueAnimator = new ValueAnimator();
        // Values go from 1 to maxScale and back to 1, so the pulse ends where it started.
        rippleAnimator = ValueAnimator.ofFloat(1F, maxScale, 1F).setDuration(duration);
        rippleAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        rippleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // innerScale always equals 4 * lastScale - 3. At value 1.5 it is 3, so a 30 dp
                // inner radius draws at 10 dp, and back at 1 both return to 1.
                innerScale = innerScale + 4F * (value - lastScale);
                lastScale = value;
                invalidate();
            }
        });
        rippleAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // ValueAnimator calls onAnimationEnd after a cancel too, so a pulse cut short by
                // play also reports its end.
                if (animEndListener != null) {
                    animEndListener.onRippleEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        setOnClickListener(this);
    }



    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Integer halves, so an odd size puts the centre half a pixel left or up.
        center.x = w / 2;
        center.y = h / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //内圈
        mPaint.setStyle(Paint.Style.FILL);
        // The same paint draws the disc with fill and then the ring with stroke.
        canvas.drawCircle(center.x, center.y, innerRadius / innerScale, mPaint);
        //外圈
        mPaint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(center.x, center.y, outerRadius * lastScale, mPaint);
    }


    public void setOnAnimEndListener(OnAnimEndListener animEndListener) {
        this.animEndListener = animEndListener;
    }

    public void play() {
        // Restarting from the first value puts both scales back on track, because the update
        // listener works from the difference to lastScale.
        if (rippleAnimator.isRunning()) {
            rippleAnimator.cancel();
        }
        rippleAnimator.start();
    }

    public interface OnAnimEndListener {
        void onRippleEnd();
    }

    @Override
    public void onClick(View v) {
        // isRippling blocks clicks for 500 ms until resetRunnable clears it.
        if (!isRippling) {
            isRippling = true;
            play();
            EventLogger.report("spk", "spca", 1);
            postDelayed(resetRunnable, 500);
        }
    }
}
