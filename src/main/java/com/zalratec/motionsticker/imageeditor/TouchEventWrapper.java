/*
 * Single-pointer view of a MotionEvent: every pointer index reads the first pointer's position and
 * the count is always 1. MultiTouchEventWrapper overrides these for real multi-touch. setEvent
 * must be called before any getter.
 */
package com.zalratec.motionsticker.imageeditor;

import android.view.MotionEvent;

public class TouchEventWrapper {

	protected MotionEvent event;

	public void setEvent(MotionEvent event) {
		this.event = event;
	}

	public float getX() {
		return event.getX();
	}

	public float getY() {
		return event.getY();
	}

	public float getRawX() {
		return event.getRawX();
	}

	public float getRawY() {
		return event.getRawY();
	}

	public double getPointerX(int index) {
		return event.getX();
	}

	public double getPointerY(int index) {
		return event.getY();
	}

	public int getAction() {
		return event.getAction();
	}

	public int getPointerCount() {
		return 1;
	}

}
