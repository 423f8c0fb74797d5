/*
 * Dims the round image while it is pressed. Touch events flip released and invalidate the view,
 * and onDraw lays translucent black over the finished image while released is false.
 */
package com.zalratec.motionsticker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * RoundImageView that dims itself while touched, as ForegroundImageView does.
 */
public class ForegroundRoundImageView extends RoundImageView {
    private boolean released = true;

    public ForegroundRoundImageView(Context context) {
        super(context);
    }

    public ForegroundRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            released = false;
            invalidate();
        } else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            released = true;
            invalidate();
        }
        // The event still goes on to RoundImageView, so the dim never changes what it handles or
        // consumes.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!released) {
            // Black at alpha 0x33, about 20% opacity.
            canvas.drawColor(0x33000000);
            released = true;
        }
    }
}
