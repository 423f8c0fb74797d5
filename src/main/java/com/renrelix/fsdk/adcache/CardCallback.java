/*
 * Declares one hook for each event a card overlay can raise: card and ad visibility, clicks and
 * loading, page and dialog changes, and user actions on a number such as calling, texting, marking
 * spam or blocking.
 */
package com.renrelix.fsdk.adcache;

public interface CardCallback {

    void onCardShown();

    void onCardHidden();

    void onCardClicked();

    void onCardClosed();

    void onAdShown();

    void onAdClicked();

    void onAdClosed();

    void onAdLoadFailed();

    void onAdLoaded();

    void onPageShown();

    void onPageHidden();

    void onButtonClicked();

    void onSwipeLeft();

    void onSwipeRight();

    void onPhoneCall();

    void onSmsSent();

    void onMarkSpam();

    void onBlock();

    void onDialogShown();

    void onDialogDismissed();

    void onRefresh();

    void onCardType6Clicked();

    void onSpamOffhookCardShown();

    void onStrangeSpamCardShown();
}
