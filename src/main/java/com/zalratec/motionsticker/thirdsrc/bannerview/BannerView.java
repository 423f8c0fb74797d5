package com.zalratec.motionsticker.thirdsrc.bannerview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A pager of banner pages that tells its listener when the user swipes on past its last page
 * (next) or back before its first (back).
 */
public class BannerView extends ViewPager {

    public interface OnScrollBoundsListener {
        void next();

        void back();
    }

    private OnScrollBoundsListener boundsListener;
    private float downX;
    private int downPage;

    public BannerView(Context context) {
        super(context);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollBoundsNotify(OnScrollBoundsListener listener) {
        boundsListener = listener;
    }

    public void notifyAdapterChanged() {
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Shows the adapter's pages again from the first page, or from the last with toLast.
     */
    public void refreshPage(boolean toLast) {
        PagerAdapter adapter = getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            setCurrentItem(toLast ? Math.max(0, adapter.getCount() - 1) : 0, false);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downPage = getCurrentItem();
                break;
            case MotionEvent.ACTION_UP:
                // A swipe over a fifth of the width that the pager could not follow.
                float dx = ev.getX() - downX;
                int last = getAdapter() == null ? 0 : getAdapter().getCount() - 1;
                if (boundsListener != null && Math.abs(dx) > getWidth() / 5f) {
                    if (dx < 0 && downPage == last) {
                        boundsListener.next();
                    } else if (dx > 0 && downPage == 0) {
                        boundsListener.back();
                    }
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
