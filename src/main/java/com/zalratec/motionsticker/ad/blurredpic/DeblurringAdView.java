/*
 * Card view that shows one loaded native ad on the deblurring screen: its title, body,
 * call-to-action text, cover image and icon. The constructor binds the data through bindData,
 * which calls initView to inflate the layout once and size the cover image. It then registers the
 * ad and reports a "das" event. Clicks reported through the DXClickListener send a "dac" event,
 * and both events carry nativeAd's source type as their channel. Channel types 2 and 12 also get
 * an AdChoices view in the ad container.
 */
package com.zalratec.motionsticker.ad.blurredpic;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalratec.motionsticker.ad.mainbanner.BaseCardView;
import com.duapps.resultcard.adbase.DXClickListener;
import com.duapps.ad.base.LogHelper;
import com.duapps.ad.entity.strategy.NativeAd;
import com.zalratec.livefilters.R;
import com.zalratec.motionsticker.utils.EventLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class DeblurringAdView extends BaseCardView {

    private NativeAd adL;
    private View mView;
    private int cardWidth, cardHeight;

    public DeblurringAdView(Context mContext, NativeAd mAdData) {
        super(mContext, mAdData);
        adL = mAdData;
        // bindData() inflates the card and fills it only when adL is present.
        bindData();
        if (adL != null) {
            // With null ad data, the card stays an inflated but empty layout with no registration
            // and no event.
            registerAd();
            reportEvent("das");
        }
    }

    @Override
    protected void initView() {
        // Inflates only once; viewInflated is set after, so repeated bindData() calls keep the
        // sizes and views.
        if (!viewInflated) {
            cardWidth = mContext.getResources().getDisplayMetrics().widthPixels
                    - mContext.getResources().getDimensionPixelSize(R.dimen.ad_deblurring_pic_padding)
                    * 2;
            // The cover keeps a 1.9:1 ratio to the padded screen width. For example, a 1080 px
            // screen with 30 px padding gives a width of 1020 and a height of (int)(1020 / 1.9) =
            // 536.
            cardHeight = (int) (cardWidth / 1.9);

            mView = inflate(mContext, R.layout.ad_deblurring_layout, this);
            titleView = (TextView) mView.findViewById(R.id.ad_title);
            descView = (TextView) findViewById(R.id.ad_desc);
            iconView = (ImageView) mView.findViewById(R.id.ad_icon);
            ctaView = (TextView) mView.findViewById(R.id.tv_install);
            adImage = (ImageView) mView.findViewById(R.id.ad_image);

            // The inflated params are edited in place and set back so the cover image takes the
            // computed size.
            ViewGroup.LayoutParams layoutParams = adImage.getLayoutParams();
            layoutParams.width = cardWidth;
            layoutParams.height = cardHeight;
            adImage.setLayoutParams(layoutParams);
            viewInflated = true;
            // The listener is attached inside the one-time branch, so each view registers it once.
            setDXClickListener(new DXClickListener() {
                @Override
                public void onDXClick() {
                    reportEvent("dac");
                }
            });
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // postInvalidate queues a redraw for the new size and may be called from any thread.
        postInvalidate();
    }

    @Override
    protected void bindData() {
        LogHelper.d("DeblurringAdView", "initADCardView");
        initView();
        if (adL == null) {
            return;
        }

        titleView.setText(adL.getAdTitle());
        ctaView.setText(adL.getAdCallToAction());
        descView.setText(adL.getAdBody());
        // The cover and icon load asynchronously through the shared imageLoader, each with its own
        // display options.
        imageLoader.displayImage(adL.getAdCoverImageUrl(), adImage, coverOptions);
        imageLoader.displayImage(adL.getAdIconUrl(), iconView, iconOptions);
        checkChannel((FrameLayout) mView.findViewById(R.id.ad_container));
    }

    private void checkChannel(FrameLayout container) {
        // A null nativeAd skips AdChoices entirely.
        if (null != nativeAd && (nativeAd.getAdChannelType() == 2 || nativeAd.getAdChannelType() == 12)) {
            addAdChoices(container);
        }
    }

    @Override
    protected void onCardClick(View view) {
    }

    /**
     * Skipped without nativeAd, so no event is sent when there is no channel to report.
     */
    public void reportEvent(String event) {
        if (null != nativeAd) {
            try {
                JSONObject param = new JSONObject();
                param.put("channel", nativeAd.getSourceType());
                EventLogger.reportJson(event, param);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
