/*
 * Wraps one MPData as a NativeAd whose getters read the data's fields. Registering a view drops
 * any earlier view, sets a click listener on the new one and reports a show every time. It runs
 * MoPubImpressionSaveTask on the AsyncTask thread pool at most once. A click notifies the
 * placement callback, reports the click, runs MoPubAdSaveTask on the same pool and opens the click
 * URL in a new task. destroy releases the view and the callback but keeps the data.
 */
package com.duapps.ad.mopub;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.duapps.ad.DuAdDataCallBack;
import com.duapps.ad.base.LogHelper;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.mopub.model.MPData;
import com.duapps.ad.mopub.request.MoPubAdSaveTask;
import com.duapps.ad.mopub.request.MoPubImpressionSaveTask;
import com.duapps.ad.stats.AdStatsReporter;

import java.util.List;

/**
 * A MoPub native ad. Showing it records an impression, a click on its view records the click and
 * opens its click URL.
 */
public class MoPubNativeAd implements NativeAd {

    private static final String TAG = MoPubNativeAd.class.getSimpleName();
    private final Context mContext;
    private final MPData mData;
    private DuAdDataCallBack mCallBack;
    private View mView;
    /**
     * Guards MoPubImpressionSaveTask so that registering a view again, which still reports a show
     * each time, runs it only once.
     */
    private boolean mImpressionSaved;

    public MoPubNativeAd(Context context, MPData data) {
        mContext = context;
        mData = data;
    }

    @Override
    public void registerViewForInteraction(View view) {
        registerViewForInteraction(view, null);
    }

    @Override
    public void registerViewForInteraction(View view, List<View> clickableViews) {
        // Clears the previous view's click listener so only the newest view opens the ad.
        unregisterView();
        mView = view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClicked();
            }
        });
        // adPosition is passed where FacebookNativeAd passes its placement id.
        AdStatsReporter.reportShow(mContext, mData.adPosition, getSourceType(), mData.id);
        if (!mImpressionSaved) {
            mImpressionSaved = true;
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new MoPubImpressionSaveTask(mContext, mData));
        }
    }

    private void onClicked() {
        if (mCallBack != null) {
            mCallBack.onAdClick();
        }
        AdStatsReporter.reportClick(mContext, mData.adPosition, mData.id);
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new MoPubAdSaveTask(mContext, mData));
        if (!TextUtils.isEmpty(mData.clickUrl)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mData.clickUrl));
            // FLAG_ACTIVITY_NEW_TASK lets the activity start from mContext even when that is not
            // an Activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                mContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // A URL that no installed app handles is only logged; the click has already been
                // reported and the save task queued by then.
                LogHelper.w(TAG, "nothing opens " + mData.clickUrl);
            }
        }
    }

    @Override
    public void unregisterView() {
        if (mView != null) {
            // Removing the listener stops a view reused elsewhere from still opening this ad.
            mView.setOnClickListener(null);
            mView = null;
        }
    }

    @Override
    public void destroy() {
        unregisterView();
        mCallBack = null;
    }

    @Override
    public void setMobulaAdListener(DuAdDataCallBack callBack) {
        mCallBack = callBack;
    }

    @Override
    public String getId() {
        return String.valueOf(mData.id);
    }

    @Override
    public String getAdCoverImageUrl() {
        return mData.imageUrl;
    }

    @Override
    public String getAdIconUrl() {
        return mData.iconUrl;
    }

    @Override
    public String getAdSocialContext() {
        return null;
    }

    @Override
    public String getAdCallToAction() {
        return mData.ctaText;
    }

    @Override
    public String getAdBody() {
        return mData.description;
    }

    @Override
    public String getAdTitle() {
        return mData.name;
    }

    @Override
    public float getAdStarRating() {
        return mData.rating;
    }

    @Override
    public String getGifUrl() {
        return null;
    }

    @Override
    public String getPkgName() {
        return null;
    }

    @Override
    public String getSourceType() {
        // The source type comes from the data's channel, so getSourceType and getAdSource return
        // the same value.
        return mData.channel;
    }

    /**
     * 9: MoPub native.
     */
    @Override
    public int getAdChannelType() {
        return 9;
    }

    @Override
    public int getAdmobAdType() {
        return -1;
    }

    @Override
    public String getAdSource() {
        return mData.channel;
    }

    @Override
    public Object getRealData() {
        return mData;
    }

    @Override
    public String getBrand() {
        return null;
    }
}
