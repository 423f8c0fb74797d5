/*
 * Clips the view's drawing to a rounded rectangle. onLayout sets bounds to the whole view or to a
 * centred square of showDiameter. draw then paints an opaque white rounded rect into an offscreen
 * layer and draws the image through a nested layer whose SRC_IN paint keeps pixels only where that
 * mask is opaque. The corner radius comes from a styled attribute when attributes are given,
 * otherwise from 8 dp.
 */
package com.zalratec.motionsticker.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.duapps.scene.R;

public class RoundImageView extends ImageView {
	private final RectF bounds = new RectF();
	private float radius = 8.0f;
	private final Paint imagePaint = new Paint();
	private final Paint maskPaint = new Paint();
	private int showDiameter = 0;

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public RoundImageView(Context context) {
		super(context);
		init(context, null);
	}

	private void init(Context context, AttributeSet attrs) {
		imagePaint.setAntiAlias(true);
		// SRC_IN keeps the source image only where the destination already has alpha, so the image
		// shows only inside the mask.
		imagePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		maskPaint.setAntiAlias(true);
		maskPaint.setColor(0xFFFFFFFF);
		if (attrs != null) {
			TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView);
			radius = typedArray.getDimension(10, radius);
			typedArray.recycle();
		} else {
			// Without attributes the default is treated as dp and scaled to pixels, e.g. 8 at
			// density 2.0 becomes 16 px.
			radius = radius * getResources().getDisplayMetrics().density;
		}
	}

	public void setRectAdius(float radius){
		this.radius = radius;
		invalidate();
	}

	public void setShowDiameter(int diameter) {
		// Bounds are computed in onLayout, so a new diameter takes effect only at the next layout
		// pass.
		this.showDiameter = diameter;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int middleWidth = getWidth();
		int middleHeight = getHeight();
		if (showDiameter == 0) {
			bounds.set(0, 0, middleWidth, middleHeight);
		} else {
			// Integer insets centre the square: width 200, height 100, diameter 80 gives cx 60 and
			// cy 10, so bounds are (60, 10, 140, 90).
			int cx = (middleWidth - showDiameter) / 2;
			int cy = (middleHeight - showDiameter) / 2;
			bounds.set(cx, cy, middleWidth - cx, middleHeight - cy);
		}
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.saveLayer(bounds, maskPaint, Canvas.ALL_SAVE_FLAG);
		canvas.drawRoundRect(bounds, radius, radius, maskPaint);
		canvas.saveLayer(bounds, imagePaint, Canvas.ALL_SAVE_FLAG);
		super.draw(canvas);
		canvas.restore();
	}
}
