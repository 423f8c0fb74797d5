package com.zalratec.motionsticker.poster;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Basic class for all effects.
 */
public abstract class PosterEffect {
	
	// Effect opacity.
	protected int opacity = 100;
	// Effect tag.
	protected String tag = "";

	/**
	 * Render specified bitmap with the effect.
	 * Render result depends on derived implementation.
	 *
	 * @param context Application or activity context.
	 * @param input   Input bitmap.
	 * @return Rendered bitmap.
	 */
	public abstract Bitmap render(Context context, Bitmap input);
}
