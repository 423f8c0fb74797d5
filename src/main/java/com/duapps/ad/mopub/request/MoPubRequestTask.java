/*
 * Performs one MoPub native ad request for a placement and turns the response into an MPData
 * handed to the given callback. run builds the request URL, then asks SharedPrefsUtils, under a
 * lock shared by all instances, whether the key placementId plus adPosition may be requested now;
 * if not, it fails with 1002 and stops. Otherwise the request is sent and responseListener handles
 * the outcome. Both response branches mark the key finished, report a load result with elapsed
 * time, and call the callback, using failure codes for null, JSON-less or malformed responses.
 */
package com.duapps.ad.mopub.request;

import android.content.Context;
import android.os.SystemClock;

import com.duapps.ad.AdError;
import com.duapps.ad.base.AdDataSourceManager;
import com.duapps.ad.base.AdLoadCallback;
import com.duapps.ad.base.LogHelper;
import com.duapps.ad.base.SharedPrefsUtils;
import com.duapps.ad.mopub.MoPubAdError;
import com.duapps.ad.mopub.model.MPData;
import com.duapps.ad.mopub.util.MoPubDataUtils;
import com.duapps.ad.stats.StatsReportHelper;
import com.mopub.nativeads.MoPubNativeEx;
import com.mopub.network.AdRequest;
import com.mopub.network.AdResponse;
import com.android.volley.VolleyError;

import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

public class MoPubRequestTask implements Runnable {
    private final String TAG = MoPubRequestTask.class.getName();

    /**
     * Static, so the allow-check is serialized across all instances of this task.
     */
    private static final ReentrantLock REQUEST_LOCK = new ReentrantLock();


    private Context mContext;
    private String placementId;
    private int adPosition;

    /**
     * Set when run starts; every stats report measures its duration from here.
     */
    private long mStartTime;

    private AdLoadCallback<MPData> callback = null;

    public MoPubRequestTask(Context context, String id, int position, AdLoadCallback<MPData> callback) {
        this.mContext = context;
        this.placementId = id;
        this.adPosition = position;
        this.callback = callback;
    }

    @Override
    public void run() {
        mStartTime = SystemClock.elapsedRealtime();
        try {
            MoPubNativeEx mMoPubNative = new MoPubNativeEx(mContext, placementId, responseListener);
            String requestURL = mMoPubNative.getRequestURL();
            LogHelper.d(TAG,"requestUrl: "+requestURL);

            ReentrantLock lock = REQUEST_LOCK;
            try {
                lock.lock();
                // The key is the id with the position appended as text, for example "abc" and 3
                // give "abc3".
                if (!SharedPrefsUtils.isRequestAllowed(placementId + adPosition, mContext)) {
                    callback.onFail(1002, "This url is request too frequently.");
                    LogHelper.d(TAG, "This url is request too frequently.");
                    return;
                }
            } finally {
                lock.unlock();
            }

            // Sent outside the lock; the result arrives through responseListener.
            mMoPubNative.requestNativeAd(requestURL);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFail(4001, e.toString());

            StatsReportHelper.reportLoadResult(mContext, adPosition, -102, SystemClock.elapsedRealtime() - mStartTime);

        }

    }

    private AdRequest.Listener responseListener = new AdRequest.Listener() {
        @Override public void onErrorResponse(VolleyError error) {
            // Pairs with isRequestAllowed in run and is called on both outcomes, before the
            // callback.
            SharedPrefsUtils.onRequestFinished(placementId + adPosition, mContext);

            callback.onFail(AdError.INTERNAL_ERROR.getErrorCode(), AdError.INTERNAL_ERROR.getErrorMessage());
            LogHelper.d(TAG, error.toString());
            LogHelper.d(TAG, "拉取Mopub广告数据失败!");



            StatsReportHelper.reportLoadResult(mContext, adPosition, 2001, SystemClock.elapsedRealtime() - mStartTime);
        }

        @Override public void onSuccess(AdResponse response) {
            try {

                LogHelper.d(TAG, "拉取Mopub广告数据成功!");

                // Any response is reported as 200 to stats before its content is checked.
                StatsReportHelper.reportLoadResult(mContext,  adPosition,200, SystemClock.elapsedRealtime() - mStartTime);

                SharedPrefsUtils.onRequestFinished(placementId + adPosition, mContext);
                if (null == response) {
                    callback.onFail(4001, "AdResponse is Null.");
                    LogHelper.d(TAG, "Mopub 广告数据返回为空!");
                } else if (!response.hasJson()) {
                    callback.onFail(MoPubAdError.NO_JSON_DATA_ERROR.getErrorCode(), MoPubAdError.NO_JSON_DATA_ERROR.getErrorMessage());

                    LogHelper.d(TAG, "Mopub 无JSON广告数据!");
                } else {

                    MPData data = new MPData();
                    data.createTime = System.currentTimeMillis();

                    JSONObject response_json = response.getJsonBody();

                    // getJSONArray and getString throw JSONException when the key is missing, so
                    // imptracker and clktracker are required; the opt fields below become null
                    // when absent.
                    data.impTrackers =  response_json.getJSONArray("imptracker");
                    data.clickTracker =  response_json.getString("clktracker");
                    data.adUnitId =  placementId;
                    data.id = -1999L;

                    // A non-string value makes this cast throw ClassCastException, which is caught
                    // below as 4001.
                    data.iconUrl = (String) response_json.opt("iconimage");

                    data.imageUrl = (String) response_json.opt("mainimage");
                    data.name = (String) response_json.opt("title");
                    data.ctaText = (String) response_json.opt("ctatext");

                    // starrating is read as an untyped value and handed to parseRating to convert.
                    data.rating = MoPubDataUtils.parseRating(response_json.opt("starrating"));
                    data.description = (String) response_json.opt("text");
                    data.clickUrl = (String) response_json.opt("clk");
                    data.adType = 1;
                    data.sourceTag = AdDataSourceManager.getSourceTag(mContext);


                    data.adPosition = adPosition;
                    data.channel = "mopub";

                    // The callback runs before the raw JSON is logged.
                    callback.onSuccess(200, data);
                    LogHelper.d(TAG, "Mopub 服务器返回结果:" + response_json.toString());
                }
            } catch (JSONException jex) {
                jex.printStackTrace();
                callback.onFail(4001, jex.toString());
                LogHelper.d(TAG, "MoPub解析广告数据异常: " + jex.toString());
            } catch (ClassCastException cex) {
                cex.printStackTrace();
                callback.onFail(4001, cex.toString());
                LogHelper.d(TAG, "MoPub解析广告数据异常: " + cex.toString());
            }
        }
    };

}
