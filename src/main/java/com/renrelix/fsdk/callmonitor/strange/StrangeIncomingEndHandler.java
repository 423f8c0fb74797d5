/*
 * Chooses what to show after a call, from the inherited lookup result lastInfo, the missed flag
 * and the call duration. isFitScene accepts the call only when lastInfo has a number.
 * shouldShowCallCard then picks a card type and promotion group, and showCallCard opens that card
 * type. showAdCard instead walks the lookup result through an ordered set of cases to choose an ad
 * card, slot and label. mType is set by shouldShowCallCard and read by showCallCard, so the card
 * type depends on shouldShowCallCard having run first.
 */
package com.renrelix.fsdk.callmonitor.strange;

import android.text.TextUtils;

import com.renrelix.fsdk.adcache.AdConfig;
import com.renrelix.fsdk.callmonitor.component.ADCardActivity;
import com.renrelix.fsdk.callmonitor.component.CallCardActivity;
import com.renrelix.fsdk.callmonitor.helper.CallTimer;
import com.renrelix.fsdk.callmonitor.helper.ContactHelper;
import com.renrelix.fsdk.callmonitor.helper.Logger;
import com.renrelix.fsdk.callmonitor.helper.AdPrefs;
import com.renrelix.fsdk.callmonitor.helper.StatsReporter;
import com.renrelix.fsdk.callmonitor.model.PhoneNumberInfo;

public class StrangeIncomingEndHandler extends ChainHandler {

    /**
     * Card type passed to CallCardActivity. It starts at 3, and only shouldShowCallCard's
     * answered-over-30 s branch sets it, to 5.
     */
    private int mType = 3;

    @Override
    protected boolean isFitScene() {
        Logger.debug("adSDK"," isFitScene :: StrangeIncomingEndHandler ");
        // shouldShowCallCard and showCallCard dereference lastInfo without a null check and rely
        // on this test.
        return lastInfo != null &&
                !TextUtils.isEmpty(lastInfo.number);
    }

    @Override
    protected boolean shouldShowCallCard() {
        boolean enabled;
        // The promotion group depends on the case: 5 for missed, 4 for answered over 30 s,
        // otherwise 3. For example, an answered 45 s call has duration 45000 > 30000, so mType
        // becomes 5 and group 4 is checked.
        if (missed) {
            enabled = ContactHelper.canShowPromotion(5);
        } else if (CallTimer.getInstance().getDuration() > 30000L) {
            // calls longer than 30s use a different card type
            mType = 5;
            enabled = ContactHelper.canShowPromotion(4);
        } else {
            enabled = ContactHelper.canShowPromotion(3);
        }
        // Even with the group enabled, the card needs a non-empty server title to display.
        return !TextUtils.isEmpty(lastInfo.title) && enabled;
    }

    @Override
    protected void showCallCard() {
        CallCardActivity.showCallCard(mType, lastInfo.location, phoneNumber, lastInfo.title,missed);
    }

    @Override
    protected void showAdCard() {
        // The duration is read from CallTimer at this moment, and showEndCard compares it against
        // the same 30 s limit.
        showEndCard(lastInfo,missed, CallTimer.getInstance().getDuration());
    }

    /**
     * Cases are tested in order and the first match wins. The order is: no result, a result
     * without a number, a missed call split by whether title or tag is known, an answered call
     * with neither, then an answered identified call split at 30 s. Each case shows an ad only if
     * adFlag is positive or that case's cached group preference is true.
     */
    private void showEndCard(PhoneNumberInfo info, boolean missed, long callduration) {
        if (info == null) {
            Logger.debug("adSDK","来电非联系人服务器未返回数据，出错");
            boolean cacheAllow =
                    AdPrefs.getInstance().getBoolean(ContactHelper.getGroupName(11), false);
            // With no reply there is no adFlag, so the local ad preference is checked directly,
            // and a placeholder info holding only phoneNumber is shown.
            if (AdPrefs.getInstance().shouldShowAd() || cacheAllow) {
                PhoneNumberInfo info_tem = new PhoneNumberInfo();
                info_tem.number = phoneNumber;
                StatsReporter.getInstance().report("scene", "otherstimeout");
                ADCardActivity.showCard(info_tem, AdConfig.getTenthAdId(), 11, "B", "num_oth_out", false,
                        true);
            }
        } else if (TextUtils.isEmpty(info.number)) {
            Logger.debug("adSDK","来电非联系人服务器返回数据，但数据不完整");
            StatsReporter.getInstance().report("scene", "others");
            boolean cacheAllow =
                    AdPrefs.getInstance().getBoolean(ContactHelper.getGroupName(10), false);
            if (info.adFlag > 0 || cacheAllow) {
                info.number = phoneNumber;
                // When the reply gives no ad type the card falls back to B, and every later branch
                // uses the same fallback.
                ADCardActivity.showCard(info, AdConfig.getTenthAdId(), 10,
                        TextUtils.isEmpty(info.adType) ? "B" : info.adType, "num_oth", false, true);
            }
        } else if (missed) {
            // A missed call counts as unrecognised only when title and tag are both empty. Either
            // one alone sends it to the slot-6 branch.
            if (TextUtils.isEmpty(info.title) && TextUtils.isEmpty(info.tag)) {
                Logger.debug("adSDK","来电未接未识别陌生电话");
                StatsReporter.getInstance().report("scene", "misscard2");
                boolean cacheAllow =
                        AdPrefs.getInstance().getBoolean(ContactHelper.getGroupName(7), false);
                if (info.adFlag > 0 || cacheAllow) {
                    Logger.error("SDK"," TODO 来电未接未识别陌生电话"+callduration + "  startTime "+CallTimer.getInstance().getStartTime());
                    ADCardActivity.showCard(info, AdConfig.getSeventhAdId(), 7,
                            TextUtils.isEmpty(info.adType) ? "B" : info.adType, "num_ukr", missed);
                }
            } else {
                boolean cacheAllow = AdPrefs.getInstance().getBoolean(
                        ContactHelper.getGroupName(6), false);
                if (info.adFlag > 0 || cacheAllow) {
                    Logger.error("adSDK"," TODO 来电未接已识别陌生电话");
                    StatsReporter.getInstance().report("scene", "misscard");
                    ADCardActivity.showCard(info, AdConfig.getSixthAdId(), 6,
                            TextUtils.isEmpty(info.adType) ? "B" : info.adType, "num_sgr", missed);
                }
            }
        } else if (TextUtils.isEmpty(info.title) && TextUtils.isEmpty(info.tag)) {
            // An unrecognised answered number whose own preference key is true is only counted
            // under signed and gets no card.
            if (AdPrefs.getInstance().getBoolean(info.number, false)) {
                Logger.error("adSDK"," TODO 来电已接未识别陌生电话 已标记");
                StatsReporter.getInstance().report("signed", "");
            } else {
                Logger.error("adSDK"," TODO 来电已接未识别陌生电话");
                boolean cacheAllow =
                        AdPrefs.getInstance().getBoolean(ContactHelper.getGroupName(5), false);
                if (info.adFlag > 0 || cacheAllow) {
                    StatsReporter.getInstance().report("scene", "tagcard");
                    ADCardActivity.showCard(info, AdConfig.getFifthAdId(), 5,
                            TextUtils.isEmpty(info.adType) ? "B" : info.adType, "num_uka", missed);
                }
            }
        } else if (callduration <= 30000L) {
            boolean cacheAllow = AdPrefs.getInstance().getBoolean(
                    ContactHelper.getGroupName(3), false);
            if (info.adFlag > 0 || cacheAllow) {
                Logger.error("adSDK"," 来电已接已识别陌生电话 30s内");
                StatsReporter.getInstance().report("scene", "infocard");
                ADCardActivity.showCard(info, AdConfig.getThirdAdId(), 3,
                        TextUtils.isEmpty(info.adType) ? "B" : info.adType, "num_sga", missed);
            }
        } else {
            boolean cacheAllow = AdPrefs.getInstance().getBoolean(
                    ContactHelper.getGroupName(3), false);
            if (info.adFlag > 0 || cacheAllow) {
                Logger.error("adSDK"," 来电已接已识别陌生电话 30s以上");
                StatsReporter.getInstance().report("scene", "infocard");
                ADCardActivity.showCard(info, AdConfig.getThirdAdId(), 3,
                        TextUtils.isEmpty(info.adType) ? "B" : info.adType, "num_sgas", missed);
            }
        }
    }

}
