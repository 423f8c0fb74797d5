package com.zalratec.motionstickerlib.cameraui.pickpanel;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 布局的淡入淡出动画
 */

public class FadeAnimationHelper implements Animator.AnimatorListener {
	private RelativeLayout layout;
	private boolean hideOnEnd = false;
	private ObjectAnimator fadeOutAnimator;

	public FadeAnimationHelper(RelativeLayout mainLayout) {
		layout = mainLayout;
	}

	public void fadeOut() {
		ObjectAnimator animator = ObjectAnimator.ofFloat(layout,
				"alpha",
				1, 0).setDuration(200);
		animator.addListener(this);
		fadeOutAnimator = animator;
		// Set before start so onAnimationEnd knows to hide. Animator also calls onAnimationEnd
		// after a cancel, so a cancelled fade-out still hides unless fadeIn cleared the flag first.
		hideOnEnd = true;
		animator.start();
	}

	public void fadeIn() {
		// The layout must be visible before its alpha animates. This animation has no listener, so
		// it never hides the layout.
		hideOnEnd = false;
		if (fadeOutAnimator != null) {
			fadeOutAnimator.cancel();
		}
		layout.setVisibility(View.VISIBLE);
		ObjectAnimator.ofFloat(layout,
				"alpha",
				0, 1).setDuration(200).start();
	}


	@Override
	public void onAnimationStart(Animator animation) {

	}

	@Override
	public void onAnimationEnd(Animator animation) {
		if (hideOnEnd) {
			// INVISIBLE keeps the layout's space.
			layout.setVisibility(View.INVISIBLE);
			hideOnEnd = false;
		}
	}

	@Override
	public void onAnimationCancel(Animator animation) {

	}

	@Override
	public void onAnimationRepeat(Animator animation) {

	}


}
