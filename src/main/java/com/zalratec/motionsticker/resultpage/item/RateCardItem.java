package com.zalratec.motionsticker.resultpage.item;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;

import com.zalratec.livefilters.R;
import com.zalratec.motionsticker.resultpage.rate.GplayRatingStar;
import com.zalratec.motionsticker.resultpage.rate.RecommendWindow;
import com.zalratec.motionsticker.utils.AppPrefs;
import com.zalratec.motionsticker.utils.ToastUtils;

/**
 * The card that asks the user to rate the app on Google Play. It is offered until the user went
 * to rate, and at most MAX_SHOW_COUNT times (the stored show count).
 */
public class RateCardItem extends CardItem {

    private static final int MAX_SHOW_COUNT = 3;

    private Activity mActivity;
    private GplayRatingStar stars;
    private boolean animated;

    public RateCardItem(Activity activity) {
        mActivity = activity;
    }

    public static boolean shouldShowRateDialog(Context context) {
        return !AppPrefs.isRcHasClick() && AppPrefs.getRcShowCount() < MAX_SHOW_COUNT;
    }

    @Override
    public View createView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.rate_card_item_layout, null);
        stars = (GplayRatingStar) view.findViewById(R.id.rate_card_stars);
        // A tap on the stars rates, as the dialog's button does.
        stars.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRateClick();
            }
        });
        return view;
    }

    @Override
    public boolean isAvailable() {
        return shouldShowRateDialog(mActivity);
    }

    /**
     * Opens the app's page on Google Play (or, without the store, on the web) and shows the
     * overlay that guides the user to the stars there.
     */
    public void onRateClick() {
        String pkg = mActivity.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        if (intent.resolveActivity(mActivity.getPackageManager()) == null) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + pkg));
        }
        if (intent.resolveActivity(mActivity.getPackageManager()) == null) {
            ToastUtils.showToast(mActivity.getString(R.string.application_not_install,
                    mActivity.getString(R.string.rate_google_play)));
            return;
        }
        AppPrefs.setRcHasClick(true);
        mActivity.startActivity(intent);
        RecommendWindow.getInstance().scheduleShow();
    }

    /**
     * Fades the stars in; the card is then fully shown.
     */
    public void startAnimation() {
        if (stars != null) {
            stars.startStarAnimation();
            animated = true;
        }
    }

    public boolean isReady() {
        return animated;
    }

    public boolean hasShownHint() {
        return animated;
    }

    public void showHint() {
        startAnimation();
    }
}
