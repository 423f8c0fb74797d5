package com.zalratec.motionsticker.ad.blurredpic;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldato.outerads.ad.view.BaseCardView;
import com.daldato.outerads.ad.view.f;
import com.duapps.ad.base.LogHelper;
import com.duapps.ad.entity.strategy.NativeAd;
import com.zalratec.livefilters.R;
import com.zalratec.motionsticker.utils.EventLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Large deblurring ad card with cover image, icon, title, body and install button.
 */
public class DeblurringAdView extends BaseCardView {

    private NativeAd adL;
    private View mView;
    private int cardWidth, cardHeight;

    public DeblurringAdView(Context mContext, NativeAd mAdData) {
        super(mContext, mAdData);
        adL = mAdData;
        // cg() dereferences adL, so a null adL throws here and the check below never runs.
        cg();
        if (adL != null) {
            lS();
            // "das" is reported once per card built with ad data.
            reportEvent("das");
        }
    }

    @Override
    protected void lR() {
        // Inflates only once; FB is set after, so repeated cg() calls keep the sizes and views.
        if (!FB) {
            // Card spans the screen minus padding on both sides.
            cardWidth = mContext.getResources().getDisplayMetrics().widthPixels
                    - mContext.getResources().getDimensionPixelSize(R.dimen.ad_deblurring_pic_padding)
                    * 2;
            // Keeps a 1.9:1 cover. For example, 1080 − 2 × 30 = 1020 wide gives 536 high,
            // truncated.
            cardHeight = (int) (cardWidth / 1.9);

            mView = inflate(mContext, R.layout.ad_deblurring_layout, this);
            Fw = (TextView) mView.findViewById(R.id.ad_title);
            // Found on this view; the layout was inflated into it, so it matches mView.
            Fx = (TextView) findViewById(R.id.ad_desc);
            Fz = (ImageView) mView.findViewById(R.id.ad_icon);
            Fy = (TextView) mView.findViewById(R.id.tv_install);
            FA = (ImageView) mView.findViewById(R.id.ad_image);

            ViewGroup.LayoutParams layoutParams = FA.getLayoutParams();
            layoutParams.width = cardWidth;
            layoutParams.height = cardHeight;
            FA.setLayoutParams(layoutParams);
            FB = true;
            // Each click reports "dac" with the ad's channel.
            setDXClickListener(new f() {
                @Override
                public void lU() {
                    reportEvent("dac");
                }
            });
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        postInvalidate();
    }

    @Override
    protected void cg() {
        LogHelper.d("DeblurringAdView", "initADCardView");
        lR();

        Fw.setText(adL.getAdTitle());
        Fy.setText(adL.getAdCallToAction());
        Fx.setText(adL.getAdBody());
        Ft.displayImage(adL.getAdCoverImageUrl(), FA, Fv);
        Ft.displayImage(adL.getAdIconUrl(), Fz, Fu);
        checkChannel((FrameLayout) mView.findViewById(R.id.ad_container));
    }

    private void checkChannel(FrameLayout container) {
        if (null != Fr && (Fr.getAdChannelType() == 2 || Fr.getAdChannelType() == 12)) {

        }
    }

    @Override
    protected void I(View view) {
    }

    /**
     * Skipped without Fr, so no event is sent when there is no channel to report.
     */
    public void reportEvent(String event) {
        if (null != Fr) {
            try {
                JSONObject param = new JSONObject();
                param.put("channel", Fr.getSourceType());
                EventLogger.reportJson(event, param);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
