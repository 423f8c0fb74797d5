/*
 * Mutable 2D float point with helpers for Matrix transforms and for distance, angle and
 * line-intersection math. transformPoint and transform apply the matrix's affine part, read
 * through getValues; transformInverse inverts the matrix first. angleVector gives the sine and
 * cosine of the angle between two vectors from a centre, and angleDegrees turns that into signed
 * degrees.
 */
package com.zalratec.motionsticker.imageeditor;

import android.graphics.Matrix;
import android.graphics.Point;

public class Vector2 {
	public float x = 0.0f;
	public float y = 0.0f;

	public Vector2() {}

	public Vector2(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public Vector2(Vector2 vector) {
		this.x = vector.x;
		this.y = vector.y;
	}

	public Vector2(Point pt) {
		this.x = pt.x;
		this.y = pt.y;
	}

	public void set(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public void copyFrom(Vector2 vec) {
		this.x = vec.x;
		this.y = vec.y;
	}

	/**
	 * The perspective row is ignored and the result is truncated to int. Example: scale 0.5 with
	 * translate 10 maps (101,40) to (60,30).
	 */
	public static Point transformPoint(Point src, Matrix matrix) {
		final float[] values = new float[9];
		matrix.getValues(values);
		return new Point(
			(int) (values[0] * src.x + values[1] * src.y + values[2]),
			(int) (values[3] * src.x + values[4] * src.y + values[5]));
		// [ MSCALE_X MSKEW_X  MTRANS_X ] [ src.x ]   [ x' ]
		// [ MSKEW_Y  MSCALE_Y MTRANS_Y ] [ src.y ] = [ y' ]
		// [    0        0        1    ] [   1   ]   [ 1  ]
	}

	public Vector2 transform(Matrix matrix) {
		final float[] values = new float[9];
		matrix.getValues(values);
		return new Vector2(
			values[0] * x + values[1] * y + values[2],
			values[3] * x + values[4] * y + values[5]);
		// [ MSCALE_X MSKEW_X  MTRANS_X ] [ x ]   [ x' ]
		// [ MSKEW_Y  MSCALE_Y MTRANS_Y ] [ y ] = [ y' ]
		// [    0        0        1    ] [ 1 ]   [ 1  ]
	}

	public Vector2 transformInverse(Matrix m) {
		final Matrix invM = new Matrix();
		m.invert(invM);
		return transform(invM);
	}

	public String toString() {
		return " " + this.x + " " + this.y;
	}

	public static float distance(Vector2 vec1, Vector2 vec2) {
		final float dx = vec2.x - vec1.x;
		final float dy = vec2.y - vec1.y;
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	public static float distance(Point pt1, Point pt2) {
		final float dx = pt2.x - pt1.x;
		final float dy = pt2.y - pt1.y;
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	/**
	 * x is the cross product and y the dot product, each divided by both lengths, giving the sine
	 * and cosine of the angle from vec1 to vec2. Example: centre (0,0), vec1 (1,0) and vec2 (0,1)
	 * give (1,0). A point equal to the centre gives zero length and NaN components.
	 */
	public static Vector2 angleVector(Vector2 vec1, Vector2 vec2, Vector2 center) {
		final float x1 = vec1.x - center.x;
		final float y1 = vec1.y - center.y;
		final float x2 = vec2.x - center.x;
		final float y2 = vec2.y - center.y;
		final float distance1 = (float) Math.sqrt(x1 * x1 + y1 * y1);
		final float distance2 = (float) Math.sqrt(x2 * x2 + y2 * y2);
		return new Vector2(
			(x1 * y2 - x2 * y1) / (distance1 * distance2),
			(x1 * x2 + y1 * y2) / (distance1 * distance2));
	}

	public static Vector2 vectorBetween(Vector2 pt1, Vector2 pt2) {
		Vector2 vector = new Vector2();
		vector.x = pt2.x - pt1.x;
		vector.y = pt2.y - pt1.y;
		return vector;
	}

	/**
	 * Returns where the line through pt1 perpendicular to originPoint→pt1 meets the line through
	 * pt2 perpendicular to originPoint→pt2. Example: origin (0,0), pt1 (0,5) and pt2 (3,0) take
	 * the first branch and give (3,5).
	 */
	public static Vector2 intersectionPoint(Vector2 pt1, Vector2 pt2, Vector2 originPoint) {
		Vector2 curPoint = new Vector2();
		final Vector2 o_pt1 = vectorBetween(originPoint, pt1); // from origin to pt1
		final Vector2 o_pt2 = vectorBetween(originPoint, pt2);

		if ((o_pt1.x == 0) && (o_pt2.y == 0)) {
			curPoint.x = pt2.x;
			curPoint.y = pt1.y;
		}
		else if ((o_pt1.y == 0) && (o_pt2.x == 0)) {
			curPoint.x = pt1.x;
			curPoint.y = pt2.y;
		}
		else {
			// These are minus the slopes of originPoint→pt1 and originPoint→pt2, which is the
			// dx/dy of each perpendicular, so each line is x = k*(y - py) + px. When the two are
			// equal the lines are parallel and the division below gives infinity or NaN.
			final float a_o_l = (pt1.y - originPoint.y) / (originPoint.x - pt1.x);
			final float u_o_l = (pt2.y - originPoint.y) / (originPoint.x - pt2.x);
			// A vertical originPoint→pt1 has an infinite slope, so its perpendicular is the
			// horizontal line y = pt1.y.
			if (originPoint.x == pt1.x) {
				curPoint.y = pt1.y;
				curPoint.x = u_o_l * (curPoint.y - pt2.y) + pt2.x;
			}
			else if (originPoint.x == pt2.x) {
				curPoint.y = pt2.y;
				curPoint.x = a_o_l * (curPoint.y - pt1.y) + pt1.x;
			}
			else {
				curPoint.y = (pt2.x - pt1.x - u_o_l * pt2.y + a_o_l * pt1.y) / (a_o_l - u_o_l);
				curPoint.x = u_o_l * (curPoint.y - pt2.y) + pt2.x;
			}
		}

		return curPoint;
	}

	/**
	 * atan2 of sine and cosine gives the signed angle from vec1 to vec2 in degrees. Example: vec1
	 * (1,0) and vec2 (0,1) around the origin give 90.
	 */
	public static double angleDegrees(Vector2 vec1, Vector2 vec2, Vector2 center) {
		final Vector2 vec = angleVector(vec1, vec2, center);
		if ((vec.y == 0) && (vec.x > 0))
			return 90;
		else if ((vec.y == 0) && (vec.x < 0))
			return -90;
		else
			return Math.atan2(vec.x, vec.y) * 180 / Math.PI;
	}

}
