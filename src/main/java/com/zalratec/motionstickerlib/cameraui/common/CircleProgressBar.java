/*
 * Draws a circular progress ring: a full circle in the fill color, with an arc in the background
 * color laid over it. The arc sweeps clockwise from the top by progress times 360 degrees. The
 * private ring holder owns the paints, bounds and progress; the view builds it with a 2 dp stroke,
 * sets up its paints and bounds on each size change, and redraws on each setProgress.
 */
package com.zalratec.motionstickerlib.cameraui.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zalratec.motionstickerlib.MotionStickerResources;
import com.zalratec.motionstickerlib.util.DeviceUtils;

public class CircleProgressBar extends View {

	private static class ProgressRing {

		private Paint arcPaint;
		private Paint fullPaint;
		private float strokeWidth;

		private int color = 0xFFE91E63;
		private int bgColor = 0x00FFFFFF;

		private RectF rect;

		private float progress = 0f;

		ProgressRing(float width) {
			strokeWidth = width;
			rect = new RectF();
		}

		void initPaints() {
			fullPaint = new Paint();
			fullPaint.setColor(color);
			fullPaint.setAntiAlias(true);
			fullPaint.setStyle(Paint.Style.STROKE);
			fullPaint.setStrokeWidth(strokeWidth);

			arcPaint = new Paint();
			arcPaint.setColor(bgColor);
			arcPaint.setAntiAlias(true);
			arcPaint.setStyle(Paint.Style.STROKE);
			arcPaint.setStrokeWidth(strokeWidth);
		}

		void setProgress(float progress) {
			this.progress = progress;
		}

		boolean draw(Canvas canvas) {

			// Paints exist only after the first onSizeChanged, so a draw before layout does
			// nothing.
			if (fullPaint == null || arcPaint == null) {
				return false;
			}

			canvas.drawArc(rect, 360, 360, false, fullPaint);
			// Start angle 270 is the top of the circle; a progress of 0.25 gives a 90-degree arc
			// ending at the right side.
			canvas.drawArc(rect, 270, 360 * progress, false, arcPaint);

			return true;
		}
	}

	private ProgressRing ring;
	private int fillColor = getResources().getColor(MotionStickerResources.ColorRes.white);
	private int backgroundColor = getResources().getColor(MotionStickerResources.ColorRes.capture_yellow_bg);
	private int radius;
	private Context mContext;

	public CircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mContext = context;

		float strokeWidth = DeviceUtils.dpToPx(context, 2);
		ring = new ProgressRing(strokeWidth);
		// A zero fill color leaves the ring's built-in default colors in place.
		if (fillColor != 0) {
			ring.color = fillColor;
			ring.bgColor = backgroundColor;
		}
	}

	public CircleProgressBar(Context context) {
		this(context, null);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {

		super.onSizeChanged(w, h, oldw, oldh);

		ring.initPaints();

		updateRect(w, h);

		invalidate();
	}

	private void updateRect(int w, int h) {

		float strokeWidth = ring.strokeWidth;
		// The cast applies to strokeWidth alone, so the stroke is truncated before doubling. A 100
		// by 80 view with a 4 px stroke gives radius (80 - 8) / 2 = 36 and bounds from 4 to 76 on
		// both axes.
		radius = (Math.min(w, h) - (int) strokeWidth * 2) / 2;
		float left = strokeWidth;
		float top = strokeWidth;
		float right = left + radius * 2;
		float bottom = top + radius * 2;

		ring.rect = new RectF(left, top, right, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		ring.draw(canvas);
	}

	public void setProgress(final float p) {
		ring.setProgress(p);
		postInvalidate();
	}
}
