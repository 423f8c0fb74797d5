/*
 * Horizontal scroll view that forwards each scroll change to one optional listener. It also
 * reports whether a given child view is currently visible on screen.
 */
package com.zalratec.motionsticker.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

public class StartPageHorizontalScrollView extends HorizontalScrollView{
	public interface HorizontalScrollListener {
		public void onHorizontalScrolled(int l, int t, int oldl, int oldt);
	}

	/**
	 * Holds only one listener; a later set call replaces the earlier one, and null turns
	 * forwarding off.
	 */
	private HorizontalScrollListener scrollListener;

	public StartPageHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StartPageHorizontalScrollView(Context context) {
		super(context);
	}

	public void setOnHorizontalScrollChangedListener(HorizontalScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (null != scrollListener) {
			scrollListener.onHorizontalScrolled(l, t, oldl, oldt);
		}
	}

	public boolean isViewVisible(View view){
		if(null == view)
			return false;
		Rect scrollBounds = new Rect();
		this.getHitRect(scrollBounds);
		// getLocalVisibleRect fills the rect with the view's visible part and returns false when
		// the view is fully clipped or off screen.
		if(view.getLocalVisibleRect(scrollBounds)){
			return true;
		}
		return false;
	}
}
