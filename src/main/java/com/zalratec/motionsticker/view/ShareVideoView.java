/*
 * Video view that takes whatever size its parent offers instead of fitting the video's aspect
 * ratio.
 */
package com.zalratec.motionsticker.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.VideoView;

public class ShareVideoView extends VideoView {

	public ShareVideoView(Context context) {
		super(context);
	}

	public ShareVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShareVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public ShareVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With a default of 0, getDefaultSize returns the spec size for EXACTLY and AT_MOST and 0
		// for UNSPECIFIED, so the view fills the offered space.
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}
}
