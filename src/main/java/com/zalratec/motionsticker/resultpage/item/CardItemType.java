package com.zalratec.motionsticker.resultpage.item;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The kinds of result page cards, in the order the page shows them.
 */
public enum CardItemType {
    SAVE_AND_SHARE, RATE, AD;

    /**
     * Puts the cards in the page's order.
     */
    public static void arrange(ArrayList<CardItemType> types) {
        Collections.sort(types);
    }
}
