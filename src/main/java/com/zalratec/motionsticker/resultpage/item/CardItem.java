package com.zalratec.motionsticker.resultpage.item;

import android.view.LayoutInflater;
import android.view.View;

/**
 * One card of the result page's list.
 */
public abstract class CardItem {

    public abstract View createView(LayoutInflater inflater);

    /**
     * False when the card has nothing to show; the page then leaves it out.
     */
    public abstract boolean isAvailable();

    public void onActivityDestroy() {
    }
}
