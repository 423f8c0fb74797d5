/*
 * Builds the ad card view for a card type and an optional NativeAd. Only NEWRESULTCARD produces a
 * view; every other type returns null.
 */
package com.zalratec.motionsticker.resultpage.ad;

import android.content.Context;

import com.duapps.ad.base.LogHelper;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.resultcard.EntranceType;

/**
 * Card 工厂类
 *
 */

public class AdCardFactory {

    public static BaseCardView createCard(final Context context, EntranceType mEntranceType,
            ADCardController.ADCardType type, final NativeAd adItem) {
        BaseCardView card = null;

        LogHelper.d("BaseCardView", "createAdCard -> " + type);

        // && binds tighter than ||, so this reads as (context and ad present) or NEWRESULTCARD or
        // SINGLE_FULL. The two types pass even with a null ad.
        if (context != null && adItem != null
                || type == ADCardController.ADCardType.NEWRESULTCARD
                || type == ADCardController.ADCardType.SINGLE_FULL) {
            if (null == adItem && type == ADCardController.ADCardType.NEWRESULTCARD) {
                card = new DefaultAdCardView(context, mEntranceType, adItem);
            } else if (type == ADCardController.ADCardType.NEWRESULTCARD) {
                // adItem is non-null here because the null case was taken above. Channel type 4
                // gets NativeAdCardView; any other value gets DefaultAdCardView.
                if (adItem.getAdChannelType() == 4) {
                    card = new NativeAdCardView(context, mEntranceType, adItem);
                } else {
                    card = new DefaultAdCardView(context, mEntranceType, adItem);
                }
            }
        }

        return card;
    }

}
