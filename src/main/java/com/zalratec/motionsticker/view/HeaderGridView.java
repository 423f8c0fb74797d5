/*
 * Puts header views above a GridView's items by wrapping the caller's adapter in HeaderAdapter,
 * which adds one row of cells per header before the items. setAdapter and addHeaderView both
 * rebuild the wrapper, and the old wrapper's observer on the caller's adapter is released first.
 * Positions shift by headerCells() both inside the wrapper and in the click listener. Each header
 * row is a FullWidthLayout in the first cell, followed by invisible fillers of the header's
 * height.
 */
package com.zalratec.motionsticker.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A GridView with header views above its items, each across the whole width. Item clicks are
 * told with the position in the caller's adapter (negative on a header).
 */
public class HeaderGridView extends GridView {

    private final List<View> headers = new ArrayList<>();
    private ListAdapter adapter;

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addHeaderView(View view) {
        headers.add(view);
        // If an adapter is already set, the wrapper is rebuilt so the new header's row is counted.
        if (adapter != null) {
            setAdapter(adapter);
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        // super still holds the previous wrapper here, and unregistering it stops that wrapper
        // from forwarding the caller's changes.
        if (getAdapter() instanceof HeaderAdapter) {
            ((HeaderAdapter) getAdapter()).release();
        }
        // With no headers, or a null adapter, the grid gets the caller's adapter unwrapped.
        super.setAdapter(headers.isEmpty() || adapter == null ? adapter : new HeaderAdapter(adapter));
    }

    private int headerCells() {
        // Each header fills one full row. For example, 2 headers in 3 columns take 6 cells, so
        // grid position 7 is item 1. A column count below 1 is counted as 1.
        return headers.size() * Math.max(1, getNumColumns());
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        super.setOnItemClickListener(listener == null ? null : new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onItemClick(parent, view, position - headerCells(), id);
            }
        });
    }

    /**
     * The headers take the first cells, one row each: the header in the row's first cell, spread
     * over the whole width, and empty cells of its height after it.
     */
    private class HeaderAdapter extends BaseAdapter {
        private final ListAdapter items;
        private final DataSetObserver itemsObserver;

        HeaderAdapter(ListAdapter items) {
            this.items = items;
            // Passes the caller's changes and invalidations on, so the grid refreshes through the
            // wrapper.
            itemsObserver = new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            };
            items.registerDataSetObserver(itemsObserver);
        }

        private void release() {
            items.unregisterDataSetObserver(itemsObserver);
        }

        @Override
        public int getCount() {
            return headerCells() + items.getCount();
        }

        @Override
        public Object getItem(int position) {
            return position < headerCells() ? null : items.getItem(position - headerCells());
        }

        @Override
        public long getItemId(int position) {
            return position < headerCells() ? -1 : items.getItemId(position - headerCells());
        }

        @Override
        public int getViewTypeCount() {
            // Adds one extra type, numbered just past the caller's own types, for header and
            // filler cells.
            return items.getViewTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position < headerCells() ? items.getViewTypeCount() : items.getItemViewType(position - headerCells());
        }

        @Override
        public boolean isEnabled(int position) {
            // Header cells are disabled, so they take no clicks.
            return position >= headerCells() && items.isEnabled(position - headerCells());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position >= headerCells()) {
                return items.getView(position - headerCells(), convertView, parent);
            }
            int columns = Math.max(1, getNumColumns());
            // With 3 columns, position 4 belongs to header 1 (4 / 3), and since it is off the row
            // start (4 % 3 = 1) it gets a filler.
            final View header = headers.get(position / columns);
            if (position % columns != 0) {
                View filler = new View(getContext()) {
                    @Override
                    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                        // Uses the header's measured height so the filler matches the header's
                        // row.
                        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), header.getMeasuredHeight());
                    }
                };
                filler.setVisibility(INVISIBLE);
                return filler;
            }
            FullWidthLayout container = new FullWidthLayout(getContext());
            // A view can have only one parent, and each call builds a new container, so the header
            // leaves its last container first.
            if (header.getParent() != null) {
                ((ViewGroup) header.getParent()).removeView(header);
            }
            container.addView(header);
            return container;
        }
    }

    /**
     * Measured across the grid's whole width, so the grid lays it out over the row.
     */
    private class FullWidthLayout extends FrameLayout {
        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Uses the grid's inner width exactly, whatever width the cell was offered.
            int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
                    - HeaderGridView.this.getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }
}
