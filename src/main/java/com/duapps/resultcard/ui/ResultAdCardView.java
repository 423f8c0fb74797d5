/*
 * Shows one native ad as a card. The constructor inflates the layout, fills in the title, body,
 * call-to-action text and icon from the ad, and then hands the card to the ad so the ad takes its
 * clicks. An ad click reaches the DXClickListener set in bindData, which reports a "cl" action
 * through reportAdAction.
 */
package com.duapps.resultcard.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.resultcard.EntranceType;
import com.duapps.resultcard.adbase.BaseCardView;
import com.duapps.resultcard.adbase.DXClickListener;
import com.duapps.scene.R;
import com.duapps.scene.SceneSdk;
import com.duapps.utils.StatsManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The result page's card of an AdMob ad (channel 4): its title, text, icon and button.
 */
public class ResultAdCardView extends BaseCardView {
    private final EntranceType entranceType;

    public ResultAdCardView(Context context, EntranceType entranceType, NativeAd realData) {
        super(context, realData, false, false);
        this.entranceType = entranceType;
        // bindData must run before registerAd, because it builds the views and sets the listener
        // that registerAd's onAdClick calls.
        bindData();
        registerAd();
    }

    @Override
    protected void initView() {
        // The flag makes the layout inflate only once, so a second bindData call rebinds the same
        // views instead of adding another layout.
        if (!viewInitialized) {
            View view = inflate(mContext, R.layout.ds_ad_new_result_page, this);
            iconImageView = (ImageView) view.findViewById(R.id.toolbox_normal_listitem_icon);
            titleTextView = (TextView) view.findViewById(R.id.toolbox_normal_listitem_name);
            descTextView = (TextView) view.findViewById(R.id.toolbox_normal_listitem_des);
            actionButton = (TextView) view.findViewById(R.id.toolbox_normal_listitem_free_btn);
            // The large image is hidden, so this card shows only the icon.
            view.findViewById(R.id.toolbox_normal_list_item_image).setVisibility(GONE);
            viewInitialized = true;
        }
    }

    @Override
    protected void bindData() {
        initView();
        titleTextView.setText(adData.getAdTitle());
        descTextView.setText(adData.getAdBody());
        actionButton.setText(adData.getAdCallToAction());
        imageLoader.displayImage(adData.getAdIconUrl(), iconImageView, imageOptions);
        setDXClickListener(new DXClickListener() {
            @Override
            public void onDXClick() {
                reportAdAction("cl");
            }
        });
    }

    /**
     * Left empty because the card is built with clickable false; clicks go through the ad instead.
     */
    @Override
    protected void handleClick(View view) {
    }

    /**
     * Callers pass "sh" on show and "cl" on click.
     */
    public void reportAdAction(String action) {
        try {
            JSONObject dataJson = new JSONObject();
            dataJson.put("page", entranceType.getKey());
            dataJson.put("action", action);
            dataJson.put("adsrc", adData.getSourceType());
            StatsManager.getInstance(SceneSdk.getContext()).report("ds_srp_ad", dataJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
