/*
 * Defines the four ad card types; CardFactory builds a card only for FULLSCREEN.
 */
package com.zalratec.motionsticker.ad.fullscreen;

public class ADCardController {
    private static final String TAG = ADCardController.class.getSimpleName();

    public static enum ADCardType {
        FULLSCREEN,
        NOTIFICATION,
        SPLASHFULLSCREEN,
        TRIGGER
    }
}
