package com.zalratec.motionsticker.imageeditor;

/**
 * Distance and angle helpers; every input is truncated to whole pixels first.
 */
public class GeometryUtils {

	/**
	 * Computes the distance between given x and y coordinates.
	 *
	 * @param x0 source x coordinate
	 * @param y0 source y coordinate
	 * @param x1 target x coordinate
	 * @param y1 target y coordinate
	 * @return distance
	 */
	public static double distance(double x0, double y0, double x1, double y1) {
		// Example: (0.9, 0) to (3.9, 4) is measured as (0, 0) to (3, 4), giving 5.
		return pointDistance((int) x0, (int) y0, (int) x1, (int) y1);
	}

	/**
	 * Computes the distance between given x and y coordinates.
	 *
	 * @param x0 source x coordinate
	 * @param y0 source y coordinate
	 * @param x1 target x coordinate
	 * @param y1 target y coordinate
	 * @return distance
	 */
	public static double pointDistance(int x0, int y0, int x1, int y1) {
		// The squares are summed in int, so the result holds only while dx*dx + dy*dy fits in an
		// int.
		return Math.sqrt((x0 - x1) * (x0 - x1) + (y0 - y1) * (y0 - y1));
	}

	/**
	 * Computes the distance between the first two points.
	 *
	 * @param event
	 * @return distance
	 */
	public static double pointerDistance(TouchEventWrapper event) {
		// Needs two pointers. With the single-pointer wrapper both report the primary point, so
		// the distance is 0.
		return distance(event.getPointerX(0), event.getPointerY(0), event.getPointerX(1), event.getPointerY(1));
	}

	/**
	 * Computes the angle of the line going from source x-y to the target x-y.
	 *
	 * @param x0 source x coordinate
	 * @param y0 source y coordinate
	 * @param x1 target x coordinate
	 * @param y1 target y coordinate
	 * @return degrees
	 */
	public static double angleOf(int x0, int y0, int x1, int y1) {
		// Range is -180 to 180. Screen y grows downward, so a positive angle turns clockwise on
		// screen.
		return Math.atan2(y1 - y0, x1 - x0) * (180 / Math.PI);
	}

	/**
	 * Computes the angle of the line going from source x-y to the target x-y.
	 *
	 * @param x0 source x coordinate
	 * @param y0 source y coordinate
	 * @param x1 target x coordinate
	 * @param y1 target y coordinate
	 * @return degrees
	 */
	public static double angleBetween(double x0, double y0, double x1, double y1) {
		return angleOf((int) x0, (int) y0, (int) x1, (int) y1);
	}

	/**
	 * Computes the angle of the line going from the first pointer to the second pointer in an event.
	 *
	 * @param event
	 * @return degrees
	 */
	public static double pointerAngle(TouchEventWrapper event) {
		return angleBetween(event.getPointerX(0), event.getPointerY(0), event.getPointerX(1), event.getPointerY(1));
	}
}
