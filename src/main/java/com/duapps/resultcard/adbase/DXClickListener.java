package com.duapps.resultcard.adbase;

/**
 * Told when the ad of a card is clicked.
 */
public interface DXClickListener {
    void onDXClick();
}
