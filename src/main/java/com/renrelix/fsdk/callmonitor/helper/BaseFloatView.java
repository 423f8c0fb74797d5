/*
 * Base for overlay views that a subclass supplies through getFloatView and that are placed
 * directly on the WindowManager. showView attaches the view once, sized and placed by the
 * overridable getWidth, getHeight and getPosition hooks. dismiss and dismissWithCallback detach it
 * either at once or after a 200 ms fade. Each successful detach calls onViewRemoved so the
 * subclass can release its state. lastDismissTime and animatorSet belong to the instance and keep
 * repeated dismiss calls from overlapping.
 */
package com.renrelix.fsdk.callmonitor.helper;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.renrelix.fsdk.adcache.AdConfig;

public abstract class BaseFloatView {
    public static final String TAG = BaseFloatView.class.getSimpleName();
    public WindowManager mWindowManager;
    public Context mContext;
    private AnimatorSet animatorSet;
    /**
     * Starts at 0, so the first dismiss on an instance is never throttled.
     */
    private long lastDismissTime;

    /**
     * AdConfig.appContext must be set before construction; the WindowManager is fetched from it
     * once here.
     */
    public BaseFloatView() {
        mContext = AdConfig.appContext;
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
    }

    protected abstract View getFloatView();


    /**
     * Adds the view only while it has no parent, so repeated calls do not attach it twice. Any
     * exception from addView, such as a refused overlay window, is printed and swallowed and
     * leaves the view detached.
     */
    protected void showView() {
        try {
            if (getFloatView() == null || getFloatView().getParent() == null) {
                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                params.type = WindowManager.LayoutParams.TYPE_PHONE;
                params.format = PixelFormat.TRANSPARENT;
                // The not-focusable variant lets key input and outside touches pass to the window
                // beneath. The default keeps the window focusable and laid out against the whole
                // screen.
                if (isNotFocusable()) {
                    params.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                } else {
                    params.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                }

                params.screenOrientation = 1; // ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

                params.gravity = Gravity.TOP;
                params.dimAmount = 0.5f;
                params.width = getWidth();
                params.height = getHeight();

                // Offsets apply only when the subclass returns a position. Index 0 is x and index
                // 1 is y, measured from the top because of the gravity set above.
                int[] position = getPosition();
                if (position != null) {
                    params.x = position[0];
                    params.y = position[1];
                }

                getFloatView().setLayoutParams(params);
                Logger.verbose(TAG, "showFloatView addView ");
                mWindowManager.addView(getFloatView(), params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void dismiss(boolean animation) {
        dismissWithCallback(animation, null);
    }

    /**
     * onDismissed runs only after the view was removed at the end of the fade-out animation.
     */
    public void dismissWithCallback(final boolean animation, final Runnable onDismissed) {
        // A second call on this view within 500 ms of the last one is dropped entirely, and its
        // onDismissed never runs; other views keep their own window.
        long now = System.currentTimeMillis();
        if (now - lastDismissTime < 500) {
            Logger.verbose(TAG, " dismissFloatView isFastClick !!!");
        } else {
            lastDismissTime = now;
            // Without animation, or below API 11, the view is removed at once and onViewRemoved
            // runs, but onDismissed is not called.
            if (!animation || Build.VERSION.SDK_INT < 11) {
                try {
                    if (getFloatView() != null && getFloatView().getParent() != null) {
                        mWindowManager.removeView(getFloatView());
                        onViewRemoved();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // A fade still in progress makes this call a no-op, although lastDismissTime was
                // already updated.
                if (animatorSet != null && animatorSet.isRunning()) {
                    Logger.verbose(TAG, " dismissFloatView isRunning !!!");
                } else {
                    if (getFloatView() != null) {
                        animatorSet = new AnimatorSet();
                        animatorSet.play(ObjectAnimator.ofFloat(getFloatView(), "alpha", 0f));
                        animatorSet.setDuration(200);
                        animatorSet.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                try {
                                    // The parent check skips removal, onViewRemoved and
                                    // onDismissed when the view was detached elsewhere during the
                                    // fade.
                                    if (getFloatView() != null && getFloatView().getParent() != null) {
                                        mWindowManager.removeViewImmediate(getFloatView());
                                        onViewRemoved();
                                        if (onDismissed != null) {
                                            onDismissed.run();

                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                        animatorSet.start();
                    }
                }
            }
        }
    }


    /**
     * Subclasses override these two to shrink the window; MATCH_PARENT fills the screen in that
     * dimension.
     */
    protected int getWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    protected int getHeight() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    /**
     * Returns {x, y} for the window, or null to keep the default placement.
     */
    protected abstract int[] getPosition();

    protected boolean isNotFocusable() {
        return false;
    }

    /**
     * Called right after the view leaves the window, in both the immediate and the animated path.
     */
    protected abstract void onViewRemoved();
}
