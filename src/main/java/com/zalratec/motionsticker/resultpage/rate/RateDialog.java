/*
 * Hosts the rate card in a dialog whose width is fixed to nine tenths of the screen. The
 * constructor builds the layout params, inflates the dialog layout, embeds the card view created
 * by RateCardItem and wires the close and rate buttons. show counts and logs each display, then
 * starts the card animation after a short delay. Both setContentView overrides apply the stored
 * layoutParams, so those params must exist before any content is set.
 */
package com.zalratec.motionsticker.resultpage.rate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zalratec.livefilters.R;
import com.zalratec.motionsticker.resultpage.item.RateCardItem;
import com.zalratec.motionsticker.utils.AppPrefs;
import com.zalratec.motionsticker.utils.EventLogger;

public class RateDialog extends Dialog implements android.view.View.OnClickListener {

    private RateCardItem rateCard;
    private Context mContext;
    private View rateButton;
    private View closeButton;
    private ViewGroup.LayoutParams layoutParams;

    public RateDialog(Context context) {
        super(context, R.style.Swipe_Intelligence_Dialog);
        mContext = context;
        setupViews();
    }

    private void setupViews() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Uses integer math: a display 1080 px wide gives 1080 * 9 / 10 = 972 px.
        int w = dm.widthPixels * 9 / 10;

        layoutParams = new ViewGroup.LayoutParams(w, ViewGroup.LayoutParams.WRAP_CONTENT);
        setCanceledOnTouchOutside(true);
        // Must come after layoutParams is built, because the overridden setContentView passes
        // those params to the window.
        setContentView(R.layout.rate_dialog_layout);


        // The context must be an Activity, otherwise this cast throws ClassCastException.
        rateCard = new RateCardItem((Activity) mContext);
        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rateCardView = rateCard.createView(inflater);
        RelativeLayout cardContainer = (RelativeLayout) findViewById(R.id.rate_card_container);
        cardContainer.addView(rateCardView);

        closeButton = findViewById(R.id.close_btn);
        rateButton = findViewById(R.id.rate_btn);
        closeButton.setOnClickListener(this);
        rateButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(closeButton)) {
            dismiss();
        } else {
            if (v.equals(rateButton)) {
                rateCard.onRateClick();
            }
        }
    }

    public boolean isCardReady() {
        return rateCard.isReady();
    }

    @Override
    public void show() {
        super.show();

        // Counts each display in app preferences before the show event is logged.
        AppPrefs.setRcShowCount(AppPrefs.getRcShowCount() + 1);

        EventLogger.reportEvent("rate_d_cate", "rate_d_cate", "rate_d_sh");

        // Waits 500 ms so the card animation starts after the dialog has appeared; posting through
        // a view runs it on the main thread.
        rateButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                rateCard.startAnimation();
            }
        }, 500);

    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflating with no parent leaves the sizing to the layoutParams passed below.
        View view = LayoutInflater.from(getContext()).inflate(layoutResID, null);
        super.setContentView(view, layoutParams);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view, layoutParams);
    }
}
