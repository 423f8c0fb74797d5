package com.zalratec.motionsticker.utils.image;

import android.graphics.Matrix;

import com.zalratec.motionsticker.imageeditor.Vector2;

/**
 * The four corners of a possibly rotated rectangle, and its center.
 */
public class QuadBounds {

	public Vector2 topLeft;
	public Vector2 topRight;
	public Vector2 bottomLeft;
	public Vector2 bottomRight;
	/** Set by transformBy. */
	public Vector2 center;

	/**
	 * The corners mapped by matrix, with center as their mean.
	 */
	public QuadBounds transformBy(Matrix matrix) {
		QuadBounds box = new QuadBounds();
		box.topLeft = topLeft.transform(matrix);
		box.topRight = topRight.transform(matrix);
		box.bottomLeft = bottomLeft.transform(matrix);
		box.bottomRight = bottomRight.transform(matrix);
		box.center = new Vector2(
				(box.topLeft.x + box.topRight.x + box.bottomLeft.x + box.bottomRight.x) / 4,
				(box.topLeft.y + box.topRight.y + box.bottomLeft.y + box.bottomRight.y) / 4);
		return box;
	}
}
