/*
 * Hosts a horizontally scrolling row of filter views that can slide in and out and keep a chosen
 * filter centred. Show and hide run translationY animators over 110 dp and switch the parent
 * view's visibility, so the parent, not this view, disappears; the hidden flag and isShown track
 * that state. setUpListeners must be called once the row child exists: it looks the row up, wires
 * animator callbacks and re-centres on defaultIndex whenever the row's bounds change.
 * scrollToIndex centres a child from its measured width, margins and screen width, and stores the
 * index and orientation for later re-centring.
 */
package com.zalratec.motionstickerlib.cameraui.filter;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.zalratec.motionstickerlib.MotionStickerResources;
import com.zalratec.motionstickerlib.util.DisplayUtils;

public class PEFilterContainer extends HorizontalScrollView {

	/**
	 * Animation durations in milliseconds.
	 */
	private final int SHOW_TRANS = 300;
	private final int HIDE_TRANS = 300;

	private String TAG = "PEFilterContainer";

	private Context mContext;

	private LinearLayout filterLayout;

	private boolean portrait = true;

	private boolean scrollEnabled = true;

	/**
	 * Index re-centred after each layout change; -1 turns that off.
	 */
	private int defaultIndex = 1;

	private ObjectAnimator showAnimator;
	private ObjectAnimator hideAnimator;

	/**
	 * Count of leading children before the first filter, added to every index passed to
	 * scrollToIndex.
	 */
	private int adOffset = 0;

	/**
	 * Set at the start of hiding, before the animation ends, so isShown turns false at once.
	 */
	private boolean hidden = false;

	private boolean animationIdle = true;

	public PEFilterContainer(Context context) {
		this(context, null);
	}

	public PEFilterContainer(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PEFilterContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;

		createAnimators();
	}

	/**
	 * filterLayout stays null until this runs, and scrollToIndex depends on it; each call adds
	 * another set of listeners.
	 */
	public void setUpListeners() {
		filterLayout = (LinearLayout) findViewById(MotionStickerResources.IdRes.llyt_livefilters);
		showAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				animationIdle = false;
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				animationIdle = true;
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});

		hideAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				animationIdle = false;
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				animationIdle = true;
				setParentVisibility(View.GONE);
				hidden = true;
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			filterLayout
					.addOnLayoutChangeListener(new OnLayoutChangeListener() {
						// Fires when children are added or measured, retrying a centring that
						// found a zero width earlier.
						@Override
						public void onLayoutChange(View v, int left, int top,
								int right, int bottom, int oldLeft, int oldTop,
								int oldRight, int oldBottom) {
							if (left != oldLeft || top != oldTop
									|| right != oldRight || bottom != oldBottom) {
								if (-1 != defaultIndex) {
									scrollToIndex(defaultIndex, portrait);
								}
							}
						}
					});
		}
	}

	private void createAnimators() {
		// Show moves from 110 dp below into place; hide moves back down by the same distance.
		float trans = DisplayUtils.dpToPx(110.0F);
		showAnimator = ObjectAnimator.ofFloat(this, "translationY", trans, 0);
		hideAnimator = ObjectAnimator.ofFloat(this, "translationY", 0, trans);

		hideAnimator.setDuration(HIDE_TRANS);
		showAnimator.setDuration(SHOW_TRANS);
	}

	private void setParentVisibility(int vis) {
		ViewParent p = getParent();
		if (p instanceof View) {
			View pv = (View) p;
			pv.setVisibility(vis);
		}
	}

	/**
	 * With no View parent this reports GONE, so a detached container is never shown.
	 */
	private int getParentVisibility() {
		int vis = View.GONE;
		ViewParent p = getParent();
		if (p instanceof View) {
			View pv = (View) p;
			vis = pv.getVisibility();
		}
		return vis;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (MotionEvent.ACTION_DOWN == ev.getAction()) {
		} else if (MotionEvent.ACTION_UP == ev.getAction()) {
		}

		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean isShown() {
		return !hidden && getParentVisibility() == View.VISIBLE;
	}

	/**
	 * Without animation the parent is hidden immediately; with it, the hide listener hides the
	 * parent when the slide ends.
	 */
	public void hideContainer(boolean animate) {
		hidden = true;
		if (animate) {
			hideAnimator.start();
		} else {
			setParentVisibility(View.GONE);
		}
	}

	public void showContainer(boolean animate) {
		// If the hide animation is running, cancelling it fires the listener's end callback, which
		// sets the parent GONE and hidden to true, so it must run before both are reset below.
		hideAnimator.cancel();
		hidden = false;
		if (animate) {
			// The parent must be visible before the slide starts, or the animation would not be
			// seen.
			setParentVisibility(View.VISIBLE);
			showAnimator.start();
		} else {
			setParentVisibility(View.VISIBLE);
		}
	}

	public void setDefaultIndex(int defaultIndex) {
		this.defaultIndex = defaultIndex;
	}

	public void setPortrait(boolean portrait) {
		this.portrait = portrait;
	}

	/**
	 * Example with an 8 dp margin of 16 px, both orientations portrait, child width 100 and index
	 * 2: the slot is 132, x = 16 + 264 + 66 = 346, and with visibleWidth 720 and scrollX 0 the
	 * scroll is 346 - 360 = -14. A zero width, meaning the child is not measured yet, does
	 * nothing.
	 */
	public void scrollToIndex(int index, boolean portraitMode) {
		index = index + adOffset;
		int count = filterLayout.getChildCount();
		if ((index >= 0) && (index < count)) {
			View firstView = filterLayout.getChildAt(index);
			int childWidth = firstView.getMeasuredWidth();
			if (childWidth != 0) {
				int margin = DisplayUtils.dpToPx(8.0F);
				childWidth += margin * 2;

				// Reduces to "not both portrait": an extra margin pair is added unless the stored
				// and requested modes are both portrait.
				if ((portrait && !portraitMode) || ((!portrait))) {
					childWidth += margin * 2;
				}

				// center the selected child within the visible width
				int x = margin + index * childWidth + childWidth / 2;
				int w = DisplayUtils.visibleWidth / 2;
				smoothScrollBy(x - (getScrollX() + w), 0);

				// Stored after use, so the next call compares against this mode.
				portrait = portraitMode;
				// Kept without adOffset, as callers pass it.
				defaultIndex = index - adOffset;

			}
		}
	}

	protected void setAdOffset(int offset) {
		this.adOffset = offset;
	}

	public LinearLayout getLinearLayout() {
		return filterLayout;
	}
	
}
