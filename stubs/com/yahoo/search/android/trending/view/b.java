/*
 * Stand-in for the trending-words SDK's loader (see a_2). It has no words: every request is
 * answered at once with f(NO_WORDS, ...).
 */
package com.yahoo.search.android.trending.view;

import android.content.Context;

import com.yahoo.search.android.trending.b.a_2;

public class b {

    public static final int NO_WORDS = 1;

    public void a(Context context, com.yahoo.search.android.trending.view.a_2 callback, a_2 request) {
        callback.f(NO_WORDS, "no trending words");
    }
}
