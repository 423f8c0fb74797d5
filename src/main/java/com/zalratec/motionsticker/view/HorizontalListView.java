/*
 * Shows every item of a ListAdapter side by side and scrolls the row sideways with a drag. A
 * change of adapter or data only marks the list dirty and asks for a layout pass. onLayout then
 * rebuilds and measures every child, clamps scrollOffset to the content width and places the
 * children left to right, shifted by that offset. One GestureDetector handles all touches: its
 * scroll callback moves scrollOffset and asks for layout again, and its tap callback finds the
 * child under the finger and reports it as an item click.
 */
package com.zalratec.motionsticker.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A list of its adapter's views in one row, scrolled sideways by dragging. A tap on an item is
 * told to the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    private boolean dataChanged;
    /**
     * Pixels the row is shifted left; onLayout keeps it between 0 and the content width minus the
     * view width.
     */
    private int scrollOffset;
    private final GestureDetector gestureDetector;

    /**
     * Adapter changes only set the flag and request layout, so the rebuild waits for the next
     * layout pass.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            // An invalidated data set is rebuilt the same way as a changed one.
            onChanged();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event makes the detector, and so this view, receive the moves
                // and the lift that follow it.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the previous x minus the current one, so dragging the finger 30 px
                // to the left adds 30 and the items follow it left; the clamp in onLayout stops
                // any overshoot.
                scrollOffset += (int) distanceX;
                requestLayout();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Every adapter item is added in order with none skipped, so the child index is
                // also the adapter position passed on here.
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                        performItemClick(child, i, adapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregistering first stops the old adapter's changes from rebuilding this list.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // A new adapter starts at its first item and is rebuilt on the next layout pass.
        scrollOffset = 0;
        dataChanged = true;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null) {
            return;
        }
        int height = bottom - top;
        if (dataChanged) {
            dataChanged = false;
            // Each rebuild drops all children and asks the adapter for new views with no view to
            // reuse, so the cost grows with the item count.
            removeAllViewsInLayout();
            for (int i = 0; i < adapter.getCount(); i++) {
                View child = adapter.getView(i, null, this);
                LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                }
                addViewInLayout(child, -1, params, true);
                // A fixed height or width is measured exactly; MATCH_PARENT and WRAP_CONTENT are
                // negative, so the height is capped by the row and the width is left free, giving
                // each item its natural width.
                int heightSpec = params.height >= 0
                        ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                        : MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
                int widthSpec = params.width >= 0
                        ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                        : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                child.measure(widthSpec, heightSpec);
            }
        }
        int total = 0;
        for (int i = 0; i < getChildCount(); i++) {
            total += getChildAt(i).getMeasuredWidth();
        }
        // If the content is narrower than the view, the upper bound goes negative and the offset
        // becomes 0; with 900 px of items in a 400 px view, the offset stays between 0 and 500.
        scrollOffset = Math.max(0, Math.min(scrollOffset, total - (right - left)));
        int x = -scrollOffset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Centres each child vertically: an 80 px child in a 120 px row gets a top of 20.
            int childTop = (height - child.getMeasuredHeight()) / 2;
            child.layout(x, childTop, x + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch goes to the detector, which turns it into a scroll or a click.
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Gives the same default that onLayout uses for a child without params.
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }
}
