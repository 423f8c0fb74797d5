/*
 * Wraps one DuNativeAd ad cache for a single slot id. fill() asks the SDK to load ads, and
 * getCard() takes a cached NativeAd and hands it to AdCardFactory to build a BaseCardView. Only
 * NEWRESULTCARD and SINGLE_FULL requests reach the factory when no ad is cached. Before that,
 * getCard reports an "rp_afk" event, with value 3 offline and 4 online. Other card types get null
 * when nothing is cached or the device is offline.
 */
package com.zalratec.motionsticker.resultpage.ad;

import android.content.Context;

import com.duapps.ad.DuNativeAd;
import com.duapps.ad.base.LogHelper;
import com.duapps.resultcard.EntranceType;
import com.duapps.ad.base.Utils;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.utils.NetworkUtils;
import com.zalratec.motionsticker.utils.EventLogger;

import org.json.JSONObject;

/**
 * 广告卡片请求控制器<br>
 * 使用 {@link #fill()} 请求填充，使用 {@link #getCard(ADCardType, EntranceType)} 生成广告卡片<br>
 */

public class ADCardController {

    private static final String TAG = ADCardController.class.getSimpleName();

    private DuNativeAd duNativeAd;
    private Context mContext;
    private int slotId;

    public static enum ADCardType {
        RESULTCARD, SCREENLOCKCARD, SCREENLOCKBIGCARD, NEWRESULTCARD, SINGLE_FULL
    }

    /**
     * 初始化广告请求API，预期缓存数量为1
     * 
     * @param context
     *            context
     * @param slotId
     *            slotId
     */
    public ADCardController(Context context, int slotId) {
        this(context, slotId, 1);
    }

    /**
     * 
     * 广告卡片请求控制器构造函数
     * 
     * @param context
     *            上下文
     * @param slotId
     *            sdk广告位id
     * @param expectCount
     *            预期缓存数量
     * 
     */
    public ADCardController(Context context, int slotId, int expectCount) {
        // Only the application context is kept, so this controller, which AdCardControllerCache
        // holds in a static map, does not hold on to the caller's Activity through this field.
        this.mContext = context.getApplicationContext();
        this.slotId = slotId;
        this.duNativeAd = new DuNativeAd(context, slotId, expectCount);
    }

    /**
     * 返回当前已缓存的广告数量<br>
     * 
     * @return 当前已缓存的广告数量
     */
    public int getTotalAds() {
        return duNativeAd.getTotal();
    }

    /**
     * 生成广告卡片<br>
     * 无可用广告或无网络时返回<code> null </code>，NEWRESULTCARD 与 SINGLE_FULL 类型除外<br>
     * 
     * @param cardType
     *            结果卡类型
     * @param entranceType
     *            入口类型
     * @return 广告卡片
     */
    public BaseCardView getCard(ADCardType cardType, EntranceType entranceType) {
        BaseCardView view = null;

        // For most card types, an empty cache or no network ends here with a null result.
        // NEWRESULTCARD and SINGLE_FULL skip this test. For example, RESULTCARD with getTotalAds()
        // of 0 logs and returns null, while NEWRESULTCARD with 0 ads goes on.
        if ((getTotalAds() <= 0 || !Utils.checkNetWork(mContext)) && (cardType != ADCardType.NEWRESULTCARD && cardType != ADCardType.SINGLE_FULL)) {
            LogHelper.d(TAG, "getCard null, Caused by no valide ad");
        } else {
            NativeAd nativeAd = duNativeAd.getCacheAd();
            // A null ad is expected here for the two exempt types. For other types it leaves the
            // view null.
            if (nativeAd == null) {
                if (cardType == ADCardType.NEWRESULTCARD || ADCardType.SINGLE_FULL == cardType) {

                    try {
                        JSONObject params = new JSONObject();
                        // Ends as 3 offline and 4 online, and is sent as the event value below.
                        int reportType = 3;
                        if (!NetworkUtils.isNetworkAvailable(mContext)) {
                            // 没有网络
                            reportType = 3;
                        } else {
                            reportType = 4;
                        }
                        LogHelper.d("ResultCard", "Card Report :  " + reportType);
                        EventLogger.reportEvent("rp_afk", String.valueOf(reportType), 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A null ad makes the factory choose DefaultAdCardView for NEWRESULTCARD.
                    view = AdCardFactory.createCard(mContext, entranceType, cardType, null);
                }

            } else {

                view = AdCardFactory.createCard(mContext, entranceType, cardType, nativeAd);
            }

        }

        return view;
    }

    /**
     * 填充请求结果缓存区域<br>
     */
    public void fill() {
        // getCard only reads the SDK cache, so an ad-backed card needs this to have loaded ads
        // first.
        duNativeAd.fill();
    }

}
