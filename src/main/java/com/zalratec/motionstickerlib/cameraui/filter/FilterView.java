/*
 * Shows one filter choice as an icon with a caption, a marker that appears only while selected,
 * and an optional new-item badge. When inflated from XML, the caption and icon resource come from
 * styled attributes read in the constructor and are applied in onFinishInflate, once the child
 * views can be found. The other constructor looks children up right away. An index field lets
 * callers tie the view to a position in their list.
 */
package com.zalratec.motionstickerlib.cameraui.filter;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalratec.motionstickerlib.MotionStickerResources;
import com.zalratec.motionstickerlib.cameraui.common.RoundImageView;

public class FilterView extends LinearLayout {

	private int iconResId;
	private String text;

	private TextView nameView;
	private RoundImageView iconView;
	private RoundImageView newArrivingIcon;
	private View shootIcon;
	/**
	 * Position supplied by callers; 0 until setIndex is called.
	 */
	private int mIndex;

	public FilterView(Context context, String text, int drawable) {
		super(context, null);
		initViews(context);
		nameView.setText(text);
		iconView.setImageResource(drawable);
		setSelected(false);
	}

	public FilterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs);
		// Layout params are parsed from the same XML attributes, so the tag's layout values apply
		// to this view.
		setLayoutParams(new LayoutParams(context, attrs));
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		iconView = (RoundImageView) findViewById(MotionStickerResources.IdRes.riv_filter_icon);
		newArrivingIcon = (RoundImageView) findViewById(MotionStickerResources.IdRes.new_arriving_icon);
		nameView = (TextView) findViewById(MotionStickerResources.IdRes.tv_filter_name);
		shootIcon = findViewById(MotionStickerResources.IdRes.riv_shoot_icon);

		iconView.setImageResource(iconResId);
		nameView.setText(text);

		setSelected(false);
	}

	private void initViews(Context context) {
		iconView = (RoundImageView) findViewById(MotionStickerResources.IdRes.riv_filter_icon);
		nameView = (TextView) findViewById(MotionStickerResources.IdRes.tv_filter_name);
		shootIcon = findViewById(MotionStickerResources.IdRes.riv_shoot_icon);
	}

	private void readAttributes(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs,
				MotionStickerResources.StyleableRes.FilterView);
		// A missing attribute gives a null caption here and an icon id of 0 below.
		text = a
				.getString(MotionStickerResources.StyleableRes.FilterView_text);
		iconResId = a
				.getResourceId(
						MotionStickerResources.StyleableRes.FilterView_imageView,
						0);
		// Recycling returns the array to a shared pool, so it must not be read after this.
		a.recycle();
	}

	public void setIcon(int id) {
		iconView.setImageResource(id);
	}

	public String getText() {
		return nameView.getText().toString();
	}

	public void setText(int id) {
		nameView.setText(id);
	}

	public void setText(String text) {
		nameView.setText(text);
	}

	public void setIndex(int index) {
		this.mIndex = index;
	}

	public int getIndex() {
		return this.mIndex;
	}

	/**
	 * The superclass is not called, so only the marker's visibility and the icon's selected state
	 * change; until both children are found this does nothing.
	 */
	@Override
	public void setSelected(boolean selected) {
		if (null != iconView && null != shootIcon) {
			if (selected) {
				shootIcon.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE keeps the marker's space, so selecting a filter does not shift the
				// layout.
				shootIcon.setVisibility(View.INVISIBLE);
			}
			iconView.setSelected(selected);
		}
	}

	/**
	 * The badge is only looked up in onFinishInflate; on the other construction path it stays null
	 * and this call has no effect.
	 */
	public void setNewArriving(boolean isNewArrivingResource) {
		if (null != newArrivingIcon) {
			newArrivingIcon.setVisibility(isNewArrivingResource ? View.VISIBLE
					: View.INVISIBLE);
		}
	}

}
