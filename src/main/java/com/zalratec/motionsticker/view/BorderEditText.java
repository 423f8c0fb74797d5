/*
 * Text view that shows an animated border background on a click or a gained focus. The
 * AnimationDrawable set as its background in layout is captured at construction, shown at its
 * first frame by activate(), and removed by deactivate() or clearFocus(). Before activating, a
 * click or gained focus reports the view to an OnBorderEditTextClickListener, and both events are
 * dropped when FastClickGuard reports a fast click.
 */
package com.zalratec.motionsticker.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.zalratec.motionsticker.utils.FastClickGuard;
import com.zalratec.motionsticker.utils.Logger;

/**
 * Text view that shows an animated border as its background while it is selected.
 */
public class BorderEditText extends TextView {

    public static interface OnBorderEditTextClickListener {
        public void onBorderEditTextClick(final BorderEditText borderEditText);
    }

    private OnBorderEditTextClickListener clickListener;
    private AnimationDrawable animDrawable;
    private boolean activated = false;
    /**
     * Swallows the first focus change. A click clears it so that later focus changes are handled.
     */
    private boolean skipNextFocus = true;

    public BorderEditText(final Context context) {
        this(context, null);
    }

    public BorderEditText(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BorderEditText(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        // Captures the layout background. The cast throws if that background is not an
        // AnimationDrawable, and a null background leaves activate() doing nothing.
        animDrawable = (AnimationDrawable) getBackground();

        setupListeners();

        // Not focusable by default, so the focus listener fires only if focusability is turned on
        // elsewhere.
        setFocusable(false);
    }

    public void setmBackgroundDrawable(AnimationDrawable bgDrawable) {
        animDrawable = bgDrawable;
    }

    public void setOnBorderEditTextClickListener(OnBorderEditTextClickListener callback) {
        clickListener = callback;
    }

    private void setupListeners() {
        // set up a focus change listener and a click listener, using either one toggles the border
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, final boolean hasFocus) {
                Logger.i("test", "onFocusChange");
                if (FastClickGuard.isFastClick()) {
                    return;
                }

                if (skipNextFocus) { // ignore first onFocusChangeEvent
                    skipNextFocus = false;
                    return;
                }
                // Only gaining focus while the border is off activates it. Losing focus is ignored
                // here, and clearFocus handles removal.
                if (hasFocus && !isBorderActivated()) {
                    if (clickListener != null) {
                        clickListener.onBorderEditTextClick((BorderEditText) v);
                    }
                    activate();
                }
            }
        });

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View view) {
                Logger.i("test", "onClick");
                if (FastClickGuard.isFastClick()) {
                    return;
                }
                // A click counts as the first interaction, so the next focus change is no longer
                // skipped.
                skipNextFocus = false;
                // view was clicked; may or may not have had focus
                if (clickListener != null) {
                    clickListener.onBorderEditTextClick((BorderEditText) view);
                }
                activate();
            }
        });
    }

    /**
     * Selects frame 0 without starting the animation. The drawable is put back as the background
     * only when deactivate() removed it.
     */
    public void activate() {
        if (animDrawable != null) {
            if (getBackground() == null) {
                animDrawable.selectDrawable(0);
                setBackgroundDrawable(animDrawable);
            } else {
                animDrawable.selectDrawable(0);
            }

            // mark the border as shown
            activated = true;
        }
    }

    public void deactivate() {
        setBackgroundDrawable(null);

        // mark the border as hidden
        activated = false;
    }

    public boolean isBorderActivated() {
        return activated;
    }

    @Override
    public void clearFocus() {
        super.clearFocus();

        // when focus is cleared, remove the border
        deactivate();
    }
}
