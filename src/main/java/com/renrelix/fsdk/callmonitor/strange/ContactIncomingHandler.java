package com.renrelix.fsdk.callmonitor.strange;

import android.text.TextUtils;

import com.renrelix.fsdk.adcache.AdConfig;
import com.renrelix.fsdk.callmonitor.component.ADCardActivity;
import com.renrelix.fsdk.callmonitor.component.CallCardActivity;
import com.renrelix.fsdk.callmonitor.helper.AdPrefs;
import com.renrelix.fsdk.callmonitor.helper.ContactHelper;
import com.renrelix.fsdk.callmonitor.helper.Logger;
import com.renrelix.fsdk.callmonitor.helper.StatsReporter;
import com.renrelix.fsdk.callmonitor.model.CallMessage;
import com.renrelix.fsdk.callmonitor.model.PhoneNumberInfo;
import com.renrelix.fsdk.callmonitor.query.NumberQueryApi;

import java.io.IOException;

import org.json.JSONException;

/**
 * First link. Claims calls from saved contacts: the call card (answered, promotion 6) or an ad
 * card from a number lookup.
 */
public class ContactIncomingHandler extends ChainHandler {

    @Override
    protected boolean isFitScene() {
        Logger.debug("adSDK", " isFitScene :: ContactIncomingEndHandler ");
        // Reads CallMessage's static state, not the number passed in.
        return CallMessage.isContact();
    }

    @Override
    protected boolean shouldShowCallCard() {
        // Missed contact calls never get the call card; they always go to the ad card.
        return !missed && ContactHelper.canShowPromotion(6);
    }

    @Override
    protected void showCallCard() {
        CallCardActivity.showCallCard(1, phoneNumber);
    }

    @Override
    protected void showAdCard() {
        showContactCard(phoneNumber, missed, AdPrefs.getInstance());
    }


    /**
     * Same lookup and fallback flow as outgoing calls, with group 7 for missed and group 4 for
     * answered.
     */
    private void showContactCard(final String phoneNumber, final boolean missed, AdPrefs prefs) {

        PhoneNumberInfo info;
        try {
            StatsReporter.getInstance().report("sent_sent", "");

            // 通过接口从云端查询
            info = NumberQueryApi.querySingleNumber(phoneNumber);
        } catch (IOException e) {
            e.printStackTrace();
            Logger.debug("adSDK", "去电联系人服务器未返回数据，出错");

            StatsReporter.getInstance().report("sent", "sent_n");

            // On I/O failure the timeout card shows only if shouldShowAd or the group-11 cached
            // flag allows it. Otherwise nothing is shown.
            boolean cacheAllow = AdPrefs.getInstance().getBoolean(ContactHelper.getGroupName(11), false);
            if (!AdPrefs.getInstance().shouldShowAd() && !cacheAllow) {
                return;
            }

            PhoneNumberInfo ifor = new PhoneNumberInfo();
            ifor.number = phoneNumber;
            if (CallMessage.isContact()) {
                ifor.name = CallMessage.getContactName() == null ? phoneNumber : CallMessage.getContactName();
            }
            StatsReporter.getInstance().report("scene", "otherstimeout");
            ADCardActivity.showCard(ifor, AdConfig.getTenthAdId(), 11, "B", "num_oth_out", false, true);
            return;

        } catch (JSONException e) {
            e.printStackTrace();

            // A parse failure gets the same default as an empty response. Its name is not set
            // here.
            info = new PhoneNumberInfo();
            info.adType = "B";
            info.adFlag = AdPrefs.getInstance().shouldShowAd() ? 1 : 0;
            info.extra = 0;
        }

        if (info == null) {
            Logger.debug("adSDK", "联系人来电服务器返回code = 200,  但 未返回任何数据");

            info = new PhoneNumberInfo();
            info.adType = "B";
            info.adFlag = AdPrefs.getInstance().shouldShowAd() ? 1 : 0;
            info.extra = 0;
        }

        // A nameless result gets the generic group-10 card, built from a fresh info rather than
        // the lookup result.
        if (TextUtils.isEmpty(info.name)) {
            Logger.debug("adSDK", "去电联系人服务器返回数据，但数据不完整");

            StatsReporter.getInstance().report("scene", "others");

            boolean cacheAllow = AdPrefs.getInstance().getBoolean(ContactHelper.getGroupName(10), false);

            if (info.adFlag > 0 || cacheAllow) {

                PhoneNumberInfo ifor = new PhoneNumberInfo();
                ifor.number = phoneNumber;
                if (CallMessage.isContact()) {
                    ifor.name = CallMessage.getContactName() == null ? phoneNumber : CallMessage.getContactName();
                }
                ADCardActivity.showCard(ifor, AdConfig.getTenthAdId(), 10, TextUtils.isEmpty(ifor.adType) ? "B" : ifor.adType,
                        "num_oth", false, true);
            }

        } else {

            // The local contact name replaces any name from the lookup and falls back to the
            // number.
            info.name = CallMessage.getContactName() == null ? phoneNumber : CallMessage.getContactName();
            info.number = phoneNumber;
            if (missed) {
                StatsReporter.getInstance().report("scene", "misscard2");

                boolean cacheAllow = AdPrefs.getInstance().getBoolean(ContactHelper.getGroupName(7), false);

                if (info.adFlag > 0 || cacheAllow) {
                    Logger.error("adSDK", " TODO 显示来电未接为联系人逻辑");
                    ADCardActivity.showCard(info, AdConfig.getSeventhAdId(), 7, TextUtils.isEmpty(info.adType) ? "B" : info.adType,
                            "num_cr", true);
                }

            } else {
                StatsReporter.getInstance().report("scene", "infocard2");

                boolean cacheAllow = AdPrefs.getInstance().getBoolean(ContactHelper.getGroupName(4), false);

                if (info.adFlag > 0 || cacheAllow) {
                    Logger.error("adSDK", " TODO 显示来电已接为联系人逻辑");

                    ADCardActivity.showCard(info, AdConfig.getFourthAdId(), 4, TextUtils
                            .isEmpty(info.adType) ? "B" : info.adType, "num_ca", false);
                }
            }
        }
    }


}
