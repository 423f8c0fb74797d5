/*
 * Turns touches on the collage editor into select, pan, swap-drag, rotate and pinch actions.
 * onTouch wraps each MotionEvent and dispatches on the pointer count. One finger runs a
 * down/move/up state machine driven by the pressed, moved and swapping flags. Two fingers scale
 * the hit cell by the change in finger distance and pass angle changes to the layout. An index of
 * -2 from the editor's hit tests is handled as rotation and -1 as no cell. The layout is fetched
 * once, in the constructor.
 */
package com.zalratec.motionsticker.imageeditor;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

public class StickerTouchHandler implements View.OnTouchListener, View.OnLongClickListener {

	private CollageEditor editorView;
	private CollageCellLayout layout;
	private TouchEventWrapper touchEvent = new MultiTouchEventWrapper();
	/**
	 * True from a one-finger down until up or cancel, or until a two-finger down lands on a cell;
	 * one-finger moves require it.
	 */
	private boolean pressed = false;
	private boolean twoFingerMode = false;
	/**
	 * Set once a drag in non-free mode leaves the selected cell; it stays set until up, cancel or
	 * a two-finger event ends the drag.
	 */
	private boolean swapping = false;
	/**
	 * Set once the finger gets more than 20 px from the down point.
	 */
	private boolean moved = false;

	/**
	 * Pinch baselines captured on the two-finger down.
	 */
	private double startScale = 0.0f, startDistance;
	/**
	 * Diagonal of the selected cell, used to normalise the change in finger distance.
	 */
	private double baseDiagonal = 0;
	private double startAngle;
	private double currentAngle;
	private Point lastPoint = new Point();
	private Point downPoint = new Point();
	/**
	 * -1 means no cell and -2 the rotation case.
	 */
	private int selectedIndex = -1;
	private long startTime = 0;
	private boolean moveEnabled = true;

	public StickerTouchHandler(CollageEditor editorView) {
		layout = editorView.getRenderer();
		this.editorView = editorView;

	}

	/**
	 * Returning false leaves the event unconsumed, so the view's own touch handling still runs.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		editorView.setProgressVisible(true);
		touchEvent.setEvent(event);
		handleTouch(touchEvent);
		return false;

	}

	private void handleTouch(TouchEventWrapper touch) {
		// Events with three or more pointers are ignored.
		if (touch.getPointerCount() == 1) {
			handleSingleTouch(touch);
		} else if (touch.getPointerCount() == 2) {
			handleMultiTouch(touch);
		}
	}

	private void handleSingleTouch(TouchEventWrapper touch) {
		final int action = touch.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			pressed = true;
			twoFingerMode = false;
			moved = false;
			lastPoint.x = (int) touch.getX();
			lastPoint.y = (int) touch.getY();
			downPoint.x = (int) touch.getX();
			downPoint.y = (int) touch.getY();
			// In free mode handles are tested first, and images only when no handle is hit.
			if (editorView.isFreeMode()) {
				selectedIndex = editorView.hitTestHandle(touch.getX(),
						touch.getY());
				if (selectedIndex == -1) {
					selectedIndex = editorView.hitTestImage(touch.getX(),
							touch.getY());
				}
			} else {
				selectedIndex = editorView.hitTestImage(touch.getX(),
						touch.getY());
			}
			// -2 starts a rotation; any other index, -1 included, is passed to selectImage.
			if (selectedIndex != -2) {
				editorView.selectImage(selectedIndex);
			} else if (selectedIndex == -2) {
				editorView.startRotation(selectedIndex, (int) touch.getX(),
						(int) touch.getY());
			}
			editorView.refreshEditorUi();
			startTime = System.currentTimeMillis();
		} else if (action == MotionEvent.ACTION_MOVE) {
			if (pressed && moveEnabled) {
				moveSelected();
			}
		} else if (action == MotionEvent.ACTION_UP) {

			long interval = System.currentTimeMillis() - startTime;

			// Counts as a tap when the finger stayed within 20 px or lifted within 150 ms, unless
			// a swap is running or a two-finger gesture cleared pressed. Example: a 50 px drag
			// released after 100 ms still counts as a tap. startEditing gets screen coordinates.
			if ((!moved || interval < 150) && !swapping && pressed) {
				editorView.startEditing(selectedIndex, (int) touch.getRawX(),
						(int) touch.getRawY());
			}

			pressed = false;
			twoFingerMode = false;
			if (swapping) {
				// The drop target is the cell under the lift point.
				int index = editorView.hitTestImage(touch.getX(), touch.getY());
				editorView.finishDrag(selectedIndex, index);
			}
			swapping = false;
			moved = false;
		} else if (action == MotionEvent.ACTION_CANCEL) {
			pressed = false;
			twoFingerMode = false;
			// A cancelled gesture ends any swap drag, with -1 as the target.
			if (swapping) {
				editorView.finishDrag(selectedIndex, -1);
			}
			swapping = false;
			moved = false;
		}
	}

	private void moveSelected() {

		// Reads the shared wrapper, which holds the current event.
		final int swapWith = editorView.hitTestImage(touchEvent.getX(),
				touchEvent.getY());

		// 选定的不是自己，且不是叠加了

		if (swapWith != selectedIndex && selectedIndex != -2
				&& !editorView.isFreeMode()) {
			swapping = true;
		}

		if (swapping) {
			editorView.stopEditing();
			// Deltas are measured from lastPoint, so each move passes only the step since the
			// previous event.
			editorView.moveDraggedImage(selectedIndex, swapWith,
					(int) (touchEvent.getX() - lastPoint.x),
					(int) (touchEvent.getY() - lastPoint.y));
		} else if (selectedIndex != -2) {
			editorView.moveImage(selectedIndex,
					(int) (touchEvent.getX() - lastPoint.x),
					(int) (touchEvent.getY() - lastPoint.y));
		} else if (selectedIndex == -2) {
			editorView.rotateImage(selectedIndex, (int) touchEvent.getX(),
					(int) touchEvent.getY());
		}

		lastPoint.x = (int) touchEvent.getX();
		lastPoint.y = (int) touchEvent.getY();

		// Once moved is true it stays true until the gesture ends.
		if (!moved
				&& GeometryUtils.pointDistance(lastPoint.x, lastPoint.y,
						downPoint.x, downPoint.y) > 20) {
			moved = true;
		}
	}

	private void handleMultiTouch(TouchEventWrapper touch) {
		final int action = touch.getAction();
		final double distance = GeometryUtils.pointerDistance(touch);
		// Any two-finger event ends a running swap drag, with -1 as the target.
		if (swapping) {
			swapping = false;
			editorView.finishDrag(selectedIndex, -1);
		}

		if (action == MotionEvent.ACTION_DOWN) {
			// The hit test uses the first pointer's position.
			selectedIndex = editorView.hitTestImage(touch.getX(), touch.getY());
			if (selectedIndex != -1) {
				// Clearing pressed keeps the later one-finger up from counting as a tap.
				pressed = false;
				twoFingerMode = true;
				startDistance = distance;
				startScale = layout.scales[selectedIndex];
				baseDiagonal = GeometryUtils.pointDistance(0, 0,
						layout.cellWidths[selectedIndex],
						layout.cellHeights[selectedIndex]);
				startAngle = GeometryUtils.pointerAngle(touch);

			}
		} else if (action == MotionEvent.ACTION_MOVE) {
			if (twoFingerMode) {
				if (selectedIndex != -1) {

					// Example: start scale 1.0 with fingers going from 200 to 300 px apart on a
					// 300x400 cell (diagonal 500) gives 1.2, which setScale then clamps.
					float scaleValue = (float) (startScale + ((distance - startDistance) / baseDiagonal));
					layout.setScale(selectedIndex, scaleValue);
					currentAngle = GeometryUtils.pointerAngle(touch);
					layout.setRotation(selectedIndex,
							(currentAngle - startAngle));
					// startAngle moves forward on each event, so setRotation gets the per-event
					// change rather than the total.
					startAngle = currentAngle;
					// Redraw with the new scale and angle
					editorView.moveImage(selectedIndex, 0, 0);
				}
			}
		} else if (action == MotionEvent.ACTION_UP) {
			// A lifting second finger arrives here as ACTION_UP while two pointers are still
			// counted.
			pressed = false;
			twoFingerMode = false;
			moved = false;
		}
	}

	@Override
	public boolean onLongClick(View v) {
		return false;
	}

	/**
	 * When false, one-finger moves do nothing, swap drags included; down and up still select and
	 * tap.
	 */
	public void setMoveEnabled(boolean enable) {
		moveEnabled = enable;
	}

}
