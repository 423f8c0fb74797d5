package com.zalratec.motionsticker.utils;

/**
 * The turn and mirror operations that BitmapUtils.applyEffect applies to a picture. The other
 * names are the same two operations under the names their screens use.
 */
public enum ColorEffect {
	ROTATE_CLOCKWISE,
	FLIP_HORIZONTAL;

	public static final ColorEffect CLOCKWISE = ROTATE_CLOCKWISE;
	public static final ColorEffect LEFT_RIGHT = FLIP_HORIZONTAL;
	public static final ColorEffect FLIP = FLIP_HORIZONTAL;
}
