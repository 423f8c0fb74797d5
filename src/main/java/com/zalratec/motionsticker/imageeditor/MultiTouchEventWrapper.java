/*
 * Reads real per-pointer coordinates and the pointer count from the wrapped MotionEvent. It folds
 * pointer down and up codes into plain ACTION_DOWN and ACTION_UP, so the two-finger handler sees a
 * start and an end.
 */
package com.zalratec.motionsticker.imageeditor;

import android.view.MotionEvent;

public class MultiTouchEventWrapper extends TouchEventWrapper {

	@Override
	public double getPointerX(int index) {
		return event.getX(index);
	}

	@Override
	public double getPointerY(int index) {
		return event.getY(index);
	}

	@Override
	public int getPointerCount() {
		return event.getPointerCount();
	}

	@Override
	public int getAction() {
		// The literal codes are compared too; every other action, including ACTION_MOVE, passes
		// through unchanged.
		if (event.getAction() == MotionEvent.ACTION_POINTER_DOWN || event.getAction() == 0x105) {
			return MotionEvent.ACTION_DOWN;
		} else if (event.getAction() == MotionEvent.ACTION_POINTER_UP || event.getAction() == 0x106) {
			return MotionEvent.ACTION_UP;
		} else {
			return event.getAction();
		}
	}

}
