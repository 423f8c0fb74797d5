/*
 * Tracks a RecyclerView's horizontal scroll offset by summing the dx values passed to onScrolled,
 * and reports each change through ScrollCallback. When scrolling goes idle, it animates the strip
 * so the offset lands on a multiple of itemWidth, then reports the slot index. setItemWidth must
 * supply a nonzero width before scrolling stops, because snapping divides by it. animateScrollBy
 * uses the animator and RecyclerView kept by onScrolled; each animated scrollBy re-enters
 * onScrolled, which keeps scrollOffset current.
 */
package com.zalratec.motionstickerlib.cameraui.pickpanel;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.support.v7.widget.RecyclerView;

public class ScrollSnapListener extends RecyclerView.OnScrollListener {

    public static interface ScrollCallback {

        void onScrollOffsetChanged(int scrollOffset);

        void onItemSnapped(int index);
    }

    private RecyclerView recyclerView;
    private int scrollOffset = 0;
    private ValueAnimator scrollAnimator;
    private int itemWidth = 0;
    private ScrollCallback callback;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        this.recyclerView = recyclerView;
        // The offset is the running sum of dx, never read back from the view; it is reset only
        // when it goes negative.
        scrollOffset += dx;
        if (callback != null) {
            callback.onScrollOffsetChanged(scrollOffset);
        }
        if (scrollAnimator == null) {
            scrollAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(200);
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            // A negative offset jumps straight to position 0 and resets to 0 instead of animating.
            if (scrollOffset < 0) {
                this.recyclerView.getLayoutManager().scrollToPosition(0);
                scrollOffset = 0;
                if (callback != null) {
                    callback.onScrollOffsetChanged(scrollOffset);
                }
                return;
            }
            // Rounds to the nearest slot, with exactly half rounding down. Example with width 216:
            // offset 350 leaves 134, so the strip scrolls +82 to 432; offset 300 leaves 84, so it
            // scrolls -84 to 216.
            int snapOffset = scrollOffset % itemWidth;
            if (snapOffset > itemWidth / 2) {
                animateScrollBy(itemWidth - snapOffset);
            } else if (snapOffset > 0) {
                animateScrollBy(-snapOffset);
            } else if (snapOffset == 0) {
                if (callback != null) {
                    int index = scrollOffset / itemWidth;
                    // Counts the capture slot as index 0, so item i is reported as i+1.
                    callback.onItemSnapped(scrollOffset / itemWidth);
                }
            }
        }
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    public void setCallback(ScrollCallback callback) {
        this.callback = callback;
    }

    public void snapToItem(int realPosition) {
        // Item i sits at (i+1) widths because slot 0 is the capture slot. Example: width 216, item
        // 2, offset 100 gives dx 548.
        int dx = itemWidth * (realPosition + 1) - scrollOffset;
        animateScrollBy(dx);
    }

    public void animateScrollBy(final int distance) {
        // A request made while an animation is running is ignored.
        if (!scrollAnimator.isRunning()) {
            scrollAnimator.removeAllUpdateListeners();
            final int startOffset = scrollOffset;
            scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    float rate = (Float) animation.getAnimatedValue();
                    // Each frame computes the absolute target from the start offset and scrolls by
                    // its difference from the current offset, so truncation does not build up
                    // across frames.
                    int traveledDistance = (int) (rate * distance) + startOffset;
                    int dx = traveledDistance - scrollOffset;
                    recyclerView.scrollBy(dx, 0);
                }
            });
            scrollAnimator.addListener(new Animator.AnimatorListener() {
                public void onAnimationStart(Animator animation) {

                }

                public void onAnimationEnd(Animator animation) {
                    // Listeners are removed at the end so the next call does not stack another end
                    // listener on the shared animator.
                    scrollAnimator.removeAllListeners();
                    // Reports a snap only if the animation ended exactly on a slot boundary.
                    if(callback != null && scrollOffset % itemWidth == 0) {
                        callback.onItemSnapped(scrollOffset / itemWidth);
                    }
                }

                public void onAnimationCancel(Animator animation) {

                }

                public void onAnimationRepeat(Animator animation) {

                }
            });
            scrollAnimator.start();
        }
    }
}
