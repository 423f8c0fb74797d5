/*
 * Holds one app-wide session that sends a trending-words request and hands the answer to the
 * latest HotwordsCallback. Every requestHotwords call bumps a sequence number. An answer is passed
 * on only if no newer request has started and destroy hasn't cleared the callback since. A
 * delivered word list also records the request's tag as the current buzz id. Callers set the
 * source tag before asking, since each request captures it at call time.
 */
package com.duapps.search.internal.core;

import android.content.Context;
import android.widget.TextView;

import com.duapps.ad.search.SearchHelper;
import com.duapps.search.AppResources;
import com.duapps.search.internal.hotwords.HotwordsCallback;
import com.yahoo.search.android.trending.b.a_2;
import com.yahoo.search.android.trending.view.b;

import java.util.ArrayList;

/**
 * The search page's session with the trending-words service: asks it for hot words on behalf of
 * the page that opened search (its source tag).
 */
public class SearchSessionManager {

    private static final int HOTWORD_COUNT = 6;

    private static SearchSessionManager instance;

    private final Context mContext;
    private String sourceTag;
    private String currentBuzzId;
    private HotwordsCallback callback;
    private int requestSeq;

    public static synchronized SearchSessionManager getInstance(Context context) {
        if (instance == null) {
            instance = new SearchSessionManager(context.getApplicationContext());
        }
        return instance;
    }

    private SearchSessionManager(Context context) {
        mContext = context;
    }

    public void setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
    }

    public void requestHotwords(HotwordsCallback hotwordsCallback) {
        callback = hotwordsCallback;
        final String tag = sourceTag;
        // The tag and seq are captured here, so a later setSourceTag or a newer request can't
        // change what this answer reports or whether it still counts.
        final int seq = ++requestSeq;
        int iconSize = mContext.getResources().getDimensionPixelSize(AppResources.DimenRes.yahoo_search_buzz_icon_size);
        a_2 request = new a_2.a_3(SearchHelper.getSearchKey(mContext), "default")
                .iJ(HOTWORD_COUNT).aY(iconSize, iconSize).lk(tag).ahS();
        new b().a(mContext, new com.yahoo.search.android.trending.view.a_2() {
            @Override
            public void b(ArrayList<TextView> words) {
                // The callback is read once into a local, so a destroy between the check and the
                // call can't null it underneath.
                HotwordsCallback current = callback;
                if (current != null && seq == requestSeq) {
                    // Only a delivered word list updates the buzz id; an error leaves the previous
                    // one in place.
                    currentBuzzId = tag;
                    current.onHotwordsLoaded(words);
                }
            }

            @Override
            public void f(int code, String message) {
                HotwordsCallback current = callback;
                if (current != null && seq == requestSeq) {
                    current.onHotwordsError(code);
                }
            }
        }, request);
    }

    /**
     * The source tag of the hot words shown last.
     */
    public String getCurrentBuzzId() {
        return currentBuzzId;
    }

    /**
     * The page closed: an answer still on its way is dropped.
     */
    public void destroy() {
        callback = null;
    }
}
