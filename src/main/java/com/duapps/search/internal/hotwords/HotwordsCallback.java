package com.duapps.search.internal.hotwords;

import android.widget.TextView;

import java.util.List;

/**
 * Answer to SearchSessionManager.requestHotwords: the trending words as views, or an error code.
 */
public interface HotwordsCallback {

    void onHotwordsLoaded(List<TextView> hotwords);

    void onHotwordsError(int errorCode);
}
