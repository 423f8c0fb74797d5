/*
 * Vertical scroll view that passes each scroll position change to one optional listener. It also
 * reports whether a given view is visible on screen.
 */
package com.zalratec.motionsticker.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class StartPageScrollView extends ScrollView {
	public interface ScrollListener {
		public void onScrollChanged(int l, int t, int oldl, int oldt);
	}

	private ScrollListener scrollListener;

    public StartPageScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StartPageScrollView(Context context) {
        super(context);
    }

	public void setOnScrollListener(ScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// The superclass runs first, so the listener is called after the view's own scroll
		// handling.
		super.onScrollChanged(l, t, oldl, oldt);
		if (null != scrollListener) {
			scrollListener.onScrollChanged(l, t, oldl, oldt);
		}
	}

	public boolean isViewVisible(View view){
		if(null == view)
			return false;
		Rect scrollBounds = new Rect();
		this.getHitRect(scrollBounds);
		// The call fills the rect itself and returns true if any part of the view is visible.
		if(view.getLocalVisibleRect(scrollBounds)){
			return true;
		}
		return false;
	}
}
