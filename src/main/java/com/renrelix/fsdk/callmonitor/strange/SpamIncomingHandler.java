package com.renrelix.fsdk.callmonitor.strange;

import android.text.TextUtils;

import com.renrelix.fsdk.adcache.AdConfig;
import com.renrelix.fsdk.callmonitor.component.ADCardActivity;
import com.renrelix.fsdk.callmonitor.component.CallCardActivity;
import com.renrelix.fsdk.callmonitor.helper.AdPrefs;
import com.renrelix.fsdk.callmonitor.helper.CallTimer;
import com.renrelix.fsdk.callmonitor.helper.ContactHelper;
import com.renrelix.fsdk.callmonitor.helper.Logger;
import com.renrelix.fsdk.callmonitor.helper.StatsReporter;
import com.renrelix.fsdk.callmonitor.model.PhoneNumberInfo;
import com.renrelix.fsdk.callmonitor.query.NumberQueryApi;

import java.io.IOException;

import org.json.JSONException;

/**
 * Second link. Its lookup runs inside isFitScene. It claims the call when the type is spam (13 or
 * 14) or 15.
 */
public class SpamIncomingHandler extends ChainHandler {


    @Override
    protected boolean isFitScene() {
        // Every failure path returns false, passing the request on. All except I/O errors leave a
        // default lastInfo for the next handler.
        boolean result = false;

        PhoneNumberInfo info;
        try {
            StatsReporter.getInstance().report("sent_sent", "");

            // 通过接口从云端查询
            info = NumberQueryApi.querySingleNumber(phoneNumber);
        } catch (IOException e) {
            e.printStackTrace();
            Logger.debug("adSDK", "来电服务器未返回数据，出错");

            StatsReporter.getInstance().report("sent", "sent_n");

            // I/O failure leaves lastInfo as it was.
            return result;
        } catch (JSONException e) {
            Logger.debug("adSDK", "来电服务器返回数据，但数据不完整, 解析时出错");
            e.printStackTrace();

            info = new PhoneNumberInfo();
            info.adType = "B";
            info.adFlag = AdPrefs.getInstance().shouldShowAd() ? 1 : 0;
            info.extra = 0;
            lastInfo = info;
            return result;
        }

        if (info == null) {
            Logger.debug("adSDK", "来电服务器返回code = 200,  但 未返回任何数据");

            info = new PhoneNumberInfo();
            info.adType = "B";
            info.adFlag = AdPrefs.getInstance().shouldShowAd() ? 1 : 0;
            info.extra = 0;
            lastInfo = info;
            return result;
        }


        // Stored before the name check, so a nameless result still reaches the next handler.
        lastInfo = info;

        if (TextUtils.isEmpty(lastInfo.name)) {
            Logger.debug("adSDK", "来电服务器返回数据，但数据不完整");
        } else {
            Logger.debug("adSDK", " isFitScene :: SpamIncomingEndHandler ");
            // The number is filled in only for named results. showSpamCard relies on it as a prefs
            // key.
            lastInfo.number = phoneNumber;

            // Type 15 fits here alongside the spam types but gets its own promotions and call
            // card.
            if (isSpamType(lastInfo.type) || lastInfo.type == 15) {
                result = true;
            }
        }

        return result;
    }

    @Override
    protected boolean shouldShowCallCard() {
        if (isSpamType(lastInfo.type)) {
            if (missed) {
               return ContactHelper.canShowPromotion(2);
            } else {
                // The answered spam call card shows only under 60 * 1000 = 60000 ms. Longer calls
                // go to the ad card.
                return ContactHelper.canShowPromotion(1) && CallTimer.getInstance().getDuration() < 60 * 1000;
            }
        } else if (lastInfo.type == 15) {
            if (missed) {
                return ContactHelper.canShowPromotion(9);
            } else {
                return ContactHelper.canShowPromotion(10);
            }
        }

        return false;
    }

    @Override
    protected void showAdCard() {
        // An answered type-15 call shows nothing when its call card isn't allowed.
        if (lastInfo.type == 15 && !missed) {
            // 类型15的已接来电不展示广告卡片
        } else {
            showSpamCard(lastInfo, AdPrefs.getInstance(), missed, CallTimer.getInstance().getDuration());
        }
    }

    @Override
    protected void showCallCard() {
        if (isSpamType(lastInfo.type)) {

            int type;
            // Call card types: spam answered 2, spam missed 7; type 15 answered 9, missed 8.
            if (!missed) {
                type = 2;
            } else {
                type = 7;
            }

            CallCardActivity.showSpamCallCard(type, lastInfo.label, phoneNumber, lastInfo.name, missed);
        } else {
            int type;
            if (!missed) {
                type = 9;
            } else {
                type = 8;
            }

            CallCardActivity.showNumberCallCard(type, phoneNumber, lastInfo.name, missed);
        }

    }


    /**
     * Missed spam uses group 1. An answered number stored as true in prefs, keyed by the number,
     * only reports "signed". Otherwise group 2 is used, labelled num_sa under 60 s and num_sas
     * from 60 s.
     */
    private void showSpamCard(PhoneNumberInfo info, AdPrefs prefs, boolean missed, long duration) {
        if (missed) {
            Logger.error("adSDK", " TODO 显示来电未接为骚扰， 无卡片限制");

            boolean cacheAllow = AdPrefs.getInstance().getBoolean(ContactHelper.getGroupName(1), false);

            if (info.adFlag > 0 || cacheAllow) {
                StatsReporter.getInstance().report("scene", "spamcard");

                ADCardActivity.showCard(info, AdConfig.getFirstAdId(), 1,
                        TextUtils.isEmpty(info.adType) ? "B" : info.adType, "num_sr", missed);
            }

        } else if (prefs.getBoolean(info.number, false)) {
            StatsReporter.getInstance().report("signed", "");
        } else if (duration < 60 * 1000) {
            // < 60S
            boolean cacheAllow = AdPrefs.getInstance().getBoolean(ContactHelper.getGroupName(2), false);

            if (info.adFlag > 0 || cacheAllow) {

                Logger.error("adSDK", " TODO 来电已接为骚扰,小于1分钟 无卡片限制");
                StatsReporter.getInstance().report("scene", "spamcard2");

                ADCardActivity.showCard(info, AdConfig.getSecondAdId(), 2,
                        TextUtils.isEmpty(info.adType) ? "B" : info.adType, "num_sa", missed);
            }
        } else {
            boolean cacheAllow = AdPrefs.getInstance().getBoolean(ContactHelper.getGroupName(2), false);

            if (info.adFlag > 0 || cacheAllow) {
                Logger.error("adSDK", " TODO 来电已接为骚扰,大于1分钟, 无卡片限制");
                StatsReporter.getInstance().report("scene", "spamcard2");

                ADCardActivity.showCard(info, AdConfig.getSecondAdId(), 2,
                        TextUtils.isEmpty(info.adType) ? "B" : info.adType, "num_sas", missed);
            }
        }
    }


    /**
     * Only 13 and 14 count as spam. Type 15 is matched separately.
     */
    public boolean isSpamType(int type) {
        return (type == 13 || type == 14);
    }
}
