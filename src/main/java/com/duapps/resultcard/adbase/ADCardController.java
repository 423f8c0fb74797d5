package com.duapps.resultcard.adbase;

import android.content.Context;

import com.duapps.ad.DuNativeAd;
import com.duapps.ad.base.LogHelper;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.resultcard.EntranceType;
import com.duapps.resultcard.ui.NativeAdCardView;
import com.duapps.resultcard.ui.ResultAdCardView;
import com.duapps.utils.NetworkUtils;
import com.duapps.utils.StatsManager;

/**
 * 广告卡片请求控制器<br>
 * 使用 {@link #fill()} 请求填充，使用 {@link #createCardView(ADCardType, EntranceType)} 生成广告卡片<br>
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
     */
    public ADCardController(Context context, int slotId) {
        this(context, slotId, 1);
    }

    /**
     * expectCount: how many ads the placement keeps ready.
     */
    public ADCardController(Context context, int slotId, int expectCount) {
        // Only the application context is kept, so a cached controller does not retain an
        // Activity.
        this.mContext = context.getApplicationContext();
        this.slotId = slotId;
        this.duNativeAd = new DuNativeAd(context, slotId, expectCount);
    }

    /**
     * 返回当前已缓存的广告数量
     */
    public int getTotalAds() {
        return duNativeAd.getTotal();
    }

    /**
     * 生成广告卡片: the result page's card (NEWRESULTCARD) shows a cached ad, AdMob ads in a card of
     * their own, or with no ad the promotion card. Other types get null.
     */
    public BaseCardView createCardView(ADCardType cardType, EntranceType entranceType) {
        if (cardType != ADCardType.NEWRESULTCARD) {
            LogHelper.d(TAG, "no card of type " + cardType);
            return null;
        }
        NativeAd nativeAd = duNativeAd.getCacheAd();
        if (nativeAd == null) {
            // Reports 3 when offline and 4 when online with no ad in the cache.
            int reportType = NetworkUtils.isNetworkAvailable(mContext) ? 4 : 3;
            LogHelper.d("ResultCard", "Card Report :  " + reportType);
            StatsManager.getInstance(mContext).reportEvent("rp_afk", String.valueOf(reportType), 1);
        } else if (nativeAd.getAdChannelType() == 4) {
            return new ResultAdCardView(mContext, entranceType, nativeAd);
        }
        return new NativeAdCardView(mContext, entranceType, nativeAd);
    }

    /**
     * 填充请求结果缓存区域: createCardView only takes what is cached, so fill runs first.
     */
    public void fill() {
        duNativeAd.fill();
    }
}
