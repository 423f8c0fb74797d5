/*
 * Wraps the text views from one trending load as a native ad entry so it can move through the same
 * ad strategy interfaces as other ads. Most NativeAd accessors return null or zero. Registering a
 * single view reports a show, and the creation time limits how long the entry can be handed out.
 */
package com.duapps.ad.buzz;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.duapps.ad.DuAdDataCallBack;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.stats.AdStatsReporter;

import java.util.ArrayList;
import java.util.List;

public class BuzzAd implements NativeAd {
    /**
     * getViews returns this same list reference.
     */
    private ArrayList<TextView> views;
    private  Context mContext;
    /**
     * Forwarded to reportShow; BuzzAdCache passes its mSid here.
     */
    private int adIndex;
    /**
     * Wall-clock millis taken at construction and compared with the current wall clock in isValid.
     */
    private long createTime = 0;

    public BuzzAd(Context context,ArrayList<TextView> paramArrayList,int index) {
        mContext = context;
        adIndex = index;
        createTime = System.currentTimeMillis();
        views = paramArrayList;
    }



    @Override
    public String getId() {
        return null;
    }

    @Override
    public String getAdCoverImageUrl() {
        return null;
    }

    @Override
    public String getAdIconUrl() {
        return null;
    }

    @Override
    public String getAdSocialContext() {
        return null;
    }

    @Override
    public String getAdCallToAction() {
        return null;
    }

    @Override
    public String getAdBody() {
        return null;
    }

    @Override
    public String getAdTitle() {
        return null;
    }

    @Override
    public float getAdStarRating() {
        return 0;
    }

    @Override
    public String getGifUrl() {
        return null;
    }

    @Override
    public void registerViewForInteraction(View view) {
        // A null view throws before reporting, so no show is counted for it.
        if (view == null) {
            throw new IllegalArgumentException("Must provide a view");
        }
        AdStatsReporter.reportShow(mContext, adIndex);
    }

    @Override
    public void registerViewForInteraction(View view, List<View> clickableViews) {

    }

    @Override
    public void unregisterView() {

    }

    @Override
    public void destroy() {

    }

    @Override
    public String getPkgName() {
        return null;
    }

    @Override
    public void setMobulaAdListener(DuAdDataCallBack mobulaAdListener) {

    }

    @Override
    public String getSourceType() {
        return "buzz";
    }

    @Override
    public int getAdmobAdType() {
        return 0;
    }

    @Override
    public String getAdSource() {
        return "buzz";
    }

    /**
     * Callers read the trending views here, since the text accessors above return null.
     */
    public List<TextView> getViews() {
        return views;
    }

    @Override
    public String getBrand() {
        return null;
    }

    @Override
    public Object getRealData() {
        return null;
    }

    @Override
    public int getAdChannelType() {
        return 11;
    }

    // 30 minutes validity
    public boolean isValid() {
        // Example: created at T, checked at T+1,799,999 ms gives true, while T+1,800,000 gives
        // false; a clock set backwards makes duration zero or negative, which also gives false.
        long duration = System.currentTimeMillis() - createTime;
        return duration < 1800000L && duration > 0L;
    }
}
