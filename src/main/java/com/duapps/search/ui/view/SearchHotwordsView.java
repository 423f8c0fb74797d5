/*
 * Stacks the given word views vertically, one per row. Each word, when tapped, builds a search URL
 * with the default engine and passes it, with the word and its row index, to the listener.
 */
package com.duapps.search.ui.view;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duapps.search.internal.core.SearchEngineManager;
import com.duapps.search.internal.settings.SearchSettings;

import java.util.List;

/**
 * The hot-words card: one row per trending word; a tap searches the word with the default engine.
 */
public class SearchHotwordsView extends LinearLayout {

    public SearchHotwordsView(final Context context, final HotwordsClickListener listener, List<TextView> hotwords) {
        super(context);
        setOrientation(VERTICAL);
        for (int i = 0; i < hotwords.size(); i++) {
            final TextView word = hotwords.get(i);
            // oid is the row index as text; for example, the third word gets "2".
            final String oid = String.valueOf(i);
            // A view can have only one parent, so a word still attached to an earlier card is
            // detached before it is added here.
            if (word.getParent() != null) {
                ((ViewGroup) word.getParent()).removeView(word);
            }
            word.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The text is read at tap time and percent-encoded; for example, "hot news" is
                    // appended to the engine's searchUrl as "hot%20news".
                    String query = word.getText().toString();
                    String url = SearchEngineManager.getInstance(context)
                            .getSearchEngine(SearchSettings.getDefaultEngineName(context)).searchUrl + Uri.encode(query);
                    listener.onHotwordClick(url, query, oid);
                }
            });
            addView(word);
        }
    }
}
