/*
 * Adapts a list of search history entries for a list view. Each position gets a freshly inflated
 * row, and the row's background is chosen by its place in the list. A last entry with empty
 * content is drawn as a centred "delete all records" row, with its icon and arrow views hidden.
 * The list is held by reference, and setItems swaps it and asks attached views to redraw.
 */
package com.duapps.search.ui.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.duapps.search.AppResources;
import com.duapps.search.internal.data.SearchHistoryItem;

import java.util.List;

/**
 * 历史搜索结果适配器
 */
public class HistoryListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Held by reference, not copied. getCount, getItemAt and getView all read it, so it must be
     * set to a non-null list.
     */
    private List<SearchHistoryItem> items;

    /**
     * Constructor
     */
    public HistoryListAdapter(Context context, List<SearchHistoryItem> items) {
        mContext = context;
        this.items = items;
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public SearchHistoryItem getItemAt(int position) {
        return items.get(position);
    }
    
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids are not stable across setItems.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // convertView is ignored, so every call inflates a new row.
        View view = inflater.inflate(AppResources.LayoutRes.search_history_item_layout, null);
        TextView tv = (TextView) view.findViewById(AppResources.IdRes.search_history_item_text);
        // an empty last item is shown as the "delete all records" entry
        if (position == getCount() - 1 && "".equals(getItemAt(position).getContent())) {
            view.findViewById(AppResources.IdRes.icon).setVisibility(View.GONE);
            view.findViewById(AppResources.IdRes.up).setVisibility(View.GONE);
            tv.setText(mContext.getResources().getString(AppResources.StringRes.search_delete_all_records));
            tv.setGravity(Gravity.CENTER_HORIZONTAL);
        } else {
            tv.setText(getItemAt(position).getContent());
        }
        // The background depends on position. A single row gets the all-corners drawable; with
        // three rows, positions 0, 1 and 2 get top, none and bottom.
        if (getCount() == 1 && position == 0) {
            view.setBackgroundDrawable(mContext.getResources().getDrawable(AppResources.DrawableRes
                    .search_item_all_corners_drawable));
        } else if (position == 0) {
            view.setBackgroundDrawable(mContext.getResources().getDrawable(AppResources.DrawableRes
                    .search_item_top_two_drawable));
        } else if (position == getCount() - 1) {
            view.setBackgroundDrawable(mContext.getResources().getDrawable(AppResources.DrawableRes
                    .search_item_bottom_two_drawable));
        } else {
            view.setBackgroundDrawable(mContext.getResources().getDrawable(AppResources.DrawableRes
                    .search_item_none_drawable));
        }
        return view;
    }

    public void setItems(List<SearchHistoryItem> items) {
        this.items = items;
        
        // This makes attached views re-query the count and the rows after the swap.
        notifyDataSetChanged();
    }
}
