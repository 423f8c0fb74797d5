/*
 * Shows the enter ad that EnterAdController already holds. If there is none, the activity logs an
 * event and closes at once. Otherwise it builds a card for the ad's channel, places it in the
 * container with the close button, registers it, counts the show within a 24-hour window, and
 * records show and click events. It finishes when stopped, on back, or from the close button.
 */
package com.zalratec.motionsticker.ad.enter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.zalratec.motionsticker.ad.mainbanner.BaseCardView;
import com.duapps.resultcard.adbase.DXClickListener;
import com.duapps.ad.entity.strategy.NativeAd;
import com.zalratec.livefilters.R;
import com.zalratec.motionsticker.utils.AppPrefs;
import com.zalratec.motionsticker.utils.EventLogger;
import com.zalratec.motionsticker.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class EnterAdActivity extends Activity implements View.OnClickListener {

    private LinearLayout adContainer;

    /**
     * 运行onCreate
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // This only reads the ad that the controller's loader has cached. It does not start a
        // load.
        final NativeAd ad = EnterAdController.getInstance().getAdData();

        if (ad == null) {
            Logger.debug("EnterAdActivity", "no ad");
            EventLogger.sendEvent("eacp", "easfp6");
            finish();  // 请求不到需要关闭activity
            return;
        }

        final BaseCardView cardView;
        // Channel type 4 uses the Admob card, and every other channel uses a_2.
        if (ad.getAdChannelType() == 4) {
            cardView = new AdmobEnterCardView(getApplicationContext(), ad);
        }
        else {
            cardView = new com.daldato.outerads.ad.view.a_2(getApplicationContext(), ad);
        }
        setContentView(R.layout.collage_ad_enter_activity);

        adContainer = (LinearLayout)findViewById(R.id.fragment);
        // 为关闭按钮设置点击事件
        adContainer.findViewById(R.id.close_button).setOnClickListener(this);
        adContainer.addView(cardView);

        // The card is registered only after it has been added to the container.
        cardView.registerAd();

        // 显示次数统计
        int showCount;
        // This is a 24-hour window. Once more than 86,400,000 ms have passed since the stored
        // start, a new window begins and this show counts as 1. Otherwise the count grows by one.
        // EnterAdController compares this count with its daily limit.
        if (System.currentTimeMillis() - AppPrefs.getExBegin() > 86400L * 1000) {
            AppPrefs.setExBeginNow();
            showCount = 1;
        }
        else {
            showCount = AppPrefs.getExShowCount() + 1;
        }
        AppPrefs.setExShowCount(showCount);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("eassp", cardView.getSourceType());
            EventLogger.sendJsonEvent("easp", jsonObject); // 广告展示量
        } catch (JSONException e) {
            // If the show event cannot be built, the activity closes.
            finish();
        }

        cardView.setDXClickListener(new DXClickListener() {
            @Override
            public void onDXClick() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("eacsp", cardView.getSourceType());
                    EventLogger.sendJsonEvent("eaccp", jsonObject); // 广告点击量
                } catch (JSONException e) {
                }
            }
        });

        // EnterAdController measures its minimum interval between shows from the show time stored
        // here.
        AppPrefs.setEnShowTimeNow();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping always finishes the activity, so returning to the app does not bring this ad
        // back.
        EventLogger.sendEvent("eacp", "eac");
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.close_button)
            onBackPressed();
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
