/*
 * A ScrollView whose touch interception can be switched off, so child views keep drag gestures
 * instead of the scroll view taking them over; stopScroll and resumeScroll toggle the single flag
 * read in onInterceptTouchEvent.
 */
package com.zalratec.motionsticker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class JointScrollView extends ScrollView {

	private boolean interceptEnabled = true;

    public JointScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public JointScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JointScrollView(Context context) {
        super(context);
    }

    @Override
    public boolean arrowScroll(int direction) {
		return super.arrowScroll(direction);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if(interceptEnabled)
			return super.onInterceptTouchEvent(ev);
		// With interception off, children get the whole gesture; arrowScroll and other non-touch
		// scrolling still work.
		return false;
	}

	public void stopScroll() {
		interceptEnabled = false;
	}

	public void resumeScroll() {
		interceptEnabled = true;
	}

}
