package com.duapps.search.internal.data;

/**
 * One row of the search bar's lists: a past search (tag 0) or a server suggestion (tag 1).
 */
public class SearchHistoryItem {

    private final String content;
    private final int tag;

    public SearchHistoryItem(String content, int tag) {
        this.content = content;
        this.tag = tag;
    }

    public String getContent() {
        return content;
    }

    public int getTag() {
        return tag;
    }

    @Override
    public String toString() {
        return content;
    }
}
