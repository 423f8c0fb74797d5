package com.zalratec.motionsticker.utils.image;

import android.graphics.Paint;

/**
 * The paint that collage cells, layers and backgrounds are composed with: smooth edges and
 * filtered bitmap scaling; its alpha sets each layer's opacity.
 */
public class AlphaPaint extends Paint {

	public AlphaPaint() {
		super(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	}
}
