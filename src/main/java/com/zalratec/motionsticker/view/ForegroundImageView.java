/*
 * Darkens the image with a translucent black overlay (alpha 0x33 of 255, about 20%) when a press
 * begins. Touch events mark the pressed state and still pass to ImageView, and onDraw paints the
 * overlay once and then clears the flag.
 */
package com.zalratec.motionsticker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class ForegroundImageView extends ImageView {
	private boolean released = true;

	public ForegroundImageView(Context context) {
		super(context);
	}

	public ForegroundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ForegroundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			released = false;
			invalidate();
		} else if (event.getAction() == MotionEvent.ACTION_UP ||
					event.getAction() == MotionEvent.ACTION_CANCEL) {
			released = true;
			invalidate();
		}
		// Click and long-press handling stay with ImageView; if it returns false on DOWN, later UP
		// events may not arrive here.
		return super.onTouchEvent(event);
	}


	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// exhibit the effect of button pressing state.
		if (!released) {
			canvas.drawColor(0x33000000);
			// Clearing the flag here means only the draw right after the press shows the overlay,
			// and the overlay cannot stick when no UP or CANCEL arrives.
			released = true;
		}
	}
}
