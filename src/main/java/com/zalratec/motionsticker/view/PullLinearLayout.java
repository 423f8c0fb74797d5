/*
 * A LinearLayout that reports itself pullable in both directions at all times through the Pullable
 * interface, so a pull container may drag it either way whenever it asks.
 */
package com.zalratec.motionsticker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class PullLinearLayout extends LinearLayout implements Pullable {

	public PullLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PullLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean canPullDown() {
		return true;
	}

	@Override
	public boolean canPullUp() {
		return true;
	}

}
