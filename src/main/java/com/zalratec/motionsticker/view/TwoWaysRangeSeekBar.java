/*
 * Draws a track with a filled part and a round thumb, and maps touches along the track to a value
 * from 0 to 100. Both setSeekValue and touches go through setValue, which clamps the value,
 * redraws and reports onProgressValueChanged, with fromUser telling the two sources apart. During
 * a drag, each move reports Changed and then Changing. Lifting or cancelling reports StopChanging
 * with the last value.
 */
package com.zalratec.motionsticker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zalratec.livefilters.R;

/**
 * A seek bar from 0 to 100 that is dragged by its thumb. Its listener hears each value while the
 * thumb moves, every change (also a set one) and the value where a drag ends.
 */
public class TwoWaysRangeSeekBar extends View {

    public interface OnRangeSeekBarChangeListener {
        void onProgressValueChanging(TwoWaysRangeSeekBar bar, int value);

        void onProgressValueChanged(TwoWaysRangeSeekBar bar, int value, boolean fromUser);

        void onProgressValueStopChanging(TwoWaysRangeSeekBar bar, int value);
    }

    private static final int MAX = 100;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Also sets the line width to a third of the radius, and the track is inset by the radius at
     * each end so the thumb stays inside the view.
     */
    private final float thumbRadius;
    private int value;
    private OnRangeSeekBarChangeListener listener;

    public TwoWaysRangeSeekBar(Context context) {
        this(context, null);
    }

    public TwoWaysRangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbRadius = getResources().getDimension(R.dimen.app_seek_thumb_radius);
        trackPaint.setColor(getResources().getColor(R.color.app_seek_track));
        trackPaint.setStrokeWidth(thumbRadius / 3);
        progressPaint.setColor(getResources().getColor(R.color.app_seek_progress));
        progressPaint.setStrokeWidth(thumbRadius / 3);
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setSeekValue(double seekValue) {
        // Rounds half up, so 42.5 becomes 43 and 42.4 becomes 42; setValue then clamps
        // out-of-range input to 0 or 100.
        setValue((int) Math.round(seekValue), false);
    }

    private void setValue(int newValue, boolean fromUser) {
        // Reports even when the value did not change, for example on every move that stays on the
        // same step.
        value = Math.max(0, Math.min(MAX, newValue));
        invalidate();
        if (listener != null) {
            listener.onProgressValueChanged(this, value, fromUser);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height wraps the thumb's diameter plus the vertical padding, within what the parent
        // allows; the width takes the parent's offer.
        int height = resolveSize((int) (thumbRadius * 2) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    private float trackStart() {
        return getPaddingLeft() + thumbRadius;
    }

    private float trackEnd() {
        return getWidth() - getPaddingRight() - thumbRadius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        // With the track running from 20 to 220 and a value of 25, the thumb sits at 20 + 200 * 25
        // / 100 = 70.
        float x = trackStart() + (trackEnd() - trackStart()) * value / MAX;
        canvas.drawLine(trackStart(), y, trackEnd(), y, trackPaint);
        canvas.drawLine(trackStart(), y, x, y, progressPaint);
        canvas.drawCircle(x, y, thumbRadius, progressPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float length = trackEnd() - trackStart();
        // Maps x back to a value: on that track, a touch at 120 gives round(100 * 100 / 200) = 50,
        // and a touch at 0 gives -10, which setValue clamps to 0. A track with no length keeps the
        // current value.
        int touched = length <= 0 ? value : Math.round((event.getX() - trackStart()) * MAX / length);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking over the drag once the finger moves.
                getParent().requestDisallowInterceptTouchEvent(true);
                setValue(touched, true);
                return true;
            case MotionEvent.ACTION_MOVE:
                setValue(touched, true);
                if (listener != null) {
                    listener.onProgressValueChanging(this, value);
                }
                return true;
            // The value is not updated from the lift position; the value from the last move is
            // reported.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onProgressValueStopChanging(this, value);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
