/*
 * Stand-in for the trending-words SDK that the search cache asks for hot words; the SDK can't be
 * had here. The names are those the code uses. This is the answer callback: b(words) with the
 * words as views, or f(code, message) when there are none.
 */
package com.yahoo.search.android.trending.view;

import android.widget.TextView;

import java.util.ArrayList;

public interface a_2 {

    void b(ArrayList<TextView> words);

    void f(int code, String message);
}
