/*
 * Shows search rows for the current query and bolds the first case-insensitive match of the key in
 * each row. setItems stores the key and replaces the contents with change notification held off,
 * then notifies once, so views redraw a single time. Rows whose tag is 0 get the history icon, and
 * each row's background depends on its position. highlight reads the key, so setItems must run
 * before rows are drawn.
 */
package com.duapps.search.ui.view;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.duapps.search.AppResources;
import com.duapps.search.internal.data.SearchHistoryItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史搜索结果适配器
 */
public class SearchHistoryAdapter extends ArrayAdapter<SearchHistoryItem> {

	public void setItems(List<SearchHistoryItem> items, String key) {
		this.mKey = key;
		// With notification off, clear and the adds do not each refresh the list; the single call
		// below does.
		setNotifyOnChange(false);
		clear();
		 // addAll(Collection) exists only from API 11; older versions add items one at a time.
		 if (Build.VERSION.SDK_INT >= 11) {
		        addAll(items);
		 }else{
		 	for (SearchHistoryItem item : items) {
		 		add(item);
		 	}
		 }
		 notifyDataSetChanged();
	}
	

    private Context mContext;
    private String mKey;

    /**
     * Constructor
     */
    public SearchHistoryAdapter(Context context) {
    	// Resource id 0 is passed because getView inflates its own layout.
    	super(context, 0, new ArrayList<SearchHistoryItem>());
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(
                AppResources.LayoutRes.search_mysearch_item_layout, null);
        TextView tv = (TextView) view.findViewById(AppResources.IdRes.search_history_item_text);
        // The text goes through Html.fromHtml so the <b> tags and &nbsp; from highlight render
        // rather than show literally.
        tv.setText(Html.fromHtml(highlight(getItem(position).getContent())));
        // A tag of 0 gets the history icon; other tags keep the layout's default icon.
        if (getItem(position).getTag() == 0){
        	ImageView iv = (ImageView) view.findViewById(AppResources.IdRes.icon);
        	iv.setImageDrawable(mContext.getResources().getDrawable(AppResources.DrawableRes.search_history_icon));
        }
        // Backgrounds follow the same rule as the other history list: one row gets all corners,
        // otherwise first is top, last is bottom and middle rows get none.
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

    /**
     * Wraps the first case-insensitive match of the key in bold tags and turns spaces into &amp;nbsp;.
     */
    private String highlight(String origin) {
        String highlightLowerCase = origin.toLowerCase();
        int position = -1;
        StringBuilder builder = new StringBuilder();
        // The match is found on lower-cased copies but cut from the original, keeping its case.
        // For example, origin "Hello World" and key "wor" match at 6, and length 3 gives "Hello
        // <b>Wor</b>ld".
        if ((position = highlightLowerCase.indexOf(mKey.toLowerCase())) > -1) {
        	builder.append(origin.substring(0, position));
        	builder.append("<b>");
        	builder.append(origin.substring(position, position + mKey.length()));
        	builder.append("</b>");
        	builder.append(origin.substring(position + mKey.length(), origin.length()));
        } else {
        	builder.append(origin);
        }
        // Spaces become &nbsp; so fromHtml does not collapse them, giving
        // "Hello&nbsp;<b>Wor</b>ld".
        return builder.toString().replaceAll(" ", "&nbsp;");
    }
}
