package com.zalratec.motionsticker;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.format.DateUtils;

import com.renrelix.fsdk.adcache.CardCallback;
import com.renrelix.fsdk.adcache.FrequencyPolicy;

/**
 * The app's receiver of the caller-ID SDK's events (AdConfig.trackEvent). Its cards promote the
 * caller-ID app. As the policy it lets each promotion slot show its card once a day and counts
 * the shows; as the callback it notes each show in its slot, and a promotion's button opens the
 * caller-ID app's store page. The SDK reports a show or a button under the names below.
 */
public class CallerSdkReceiver implements CardCallback, FrequencyPolicy {
    static final String CALLER_ID_PACKAGE = "com.whosthat.callerid";

    private static SharedPreferences prefs() {
        return PopCollageApplication.getInstance().getSharedPreferences("caller_promotions", Context.MODE_PRIVATE);
    }

    private static void shown(int slot) {
        prefs().edit().putInt("count_" + slot, prefs().getInt("count_" + slot, 0) + 1)
                .putLong("time_" + slot, System.currentTimeMillis()).apply();
    }

    private static void openCallerIdApp() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + CALLER_ID_PACKAGE));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            PopCollageApplication.getInstance().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /** The fake-spam prompt's wording changes with each prompt. */
    @Override
    public int getMode() {
        return getSlotCount(8) % 4;
    }

    @Override
    public boolean isSlotEnabled(int slot) {
        return System.currentTimeMillis() - prefs().getLong("time_" + slot, 0) >= DateUtils.DAY_IN_MILLIS;
    }

    @Override
    public int getSlotCount(int slot) {
        return prefs().getInt("count_" + slot, 0);
    }

    /** The app sets no values of its own. */
    @Override
    public int resolveValue(int key, int defaultValue) {
        return defaultValue;
    }

    // Shows: the card of each slot.

    @Override
    public void onSpamOffhookCardShown() {
        shown(1);
    }

    @Override
    public void onCardClicked() {
        shown(2);
    }

    @Override
    public void onAdShown() {
        shown(3);
    }

    @Override
    public void onMarkSpam() {
        shown(4);
    }

    @Override
    public void onAdClosed() {
        shown(5);
    }

    @Override
    public void onAdLoaded() {
        shown(6);
    }

    @Override
    public void onPageHidden() {
        shown(7);
    }

    @Override
    public void onDialogShown() {
        shown(8);
    }

    @Override
    public void onStrangeSpamCardShown() {
        shown(9);
    }

    @Override
    public void onSwipeLeft() {
        shown(10);
    }

    // Buttons: the promotions' buttons and the prompt's OK.

    @Override
    public void onCardShown() {
        openCallerIdApp();
    }

    @Override
    public void onCardHidden() {
        openCallerIdApp();
    }

    @Override
    public void onCardClosed() {
        openCallerIdApp();
    }

    @Override
    public void onAdClicked() {
        openCallerIdApp();
    }

    @Override
    public void onAdLoadFailed() {
        openCallerIdApp();
    }

    @Override
    public void onButtonClicked() {
        openCallerIdApp();
    }

    @Override
    public void onBlock() {
        openCallerIdApp();
    }

    @Override
    public void onPhoneCall() {
        openCallerIdApp();
    }

    @Override
    public void onCardType6Clicked() {
        openCallerIdApp();
    }

    @Override
    public void onDialogDismissed() {
        openCallerIdApp();
    }

    // The SDK itself answers these (the "is this spam?" answer) or never reports them.

    @Override
    public void onSwipeRight() {
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onPageShown() {
    }

    @Override
    public void onSmsSent() {
    }
}
