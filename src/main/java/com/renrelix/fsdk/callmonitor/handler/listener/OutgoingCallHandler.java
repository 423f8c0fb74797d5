package com.renrelix.fsdk.callmonitor.handler.listener;

import android.text.TextUtils;

import com.renrelix.fsdk.adcache.AdConfig;
import com.renrelix.fsdk.callmonitor.component.ADCardActivity;
import com.renrelix.fsdk.callmonitor.helper.AdPrefs;
import com.renrelix.fsdk.callmonitor.helper.CallTimer;
import com.renrelix.fsdk.callmonitor.helper.ContactHelper;
import com.renrelix.fsdk.callmonitor.helper.Logger;
import com.renrelix.fsdk.callmonitor.helper.StatsReporter;
import com.renrelix.fsdk.callmonitor.model.CallMessage;
import com.renrelix.fsdk.callmonitor.model.PhoneNumberInfo;
import com.renrelix.fsdk.callmonitor.query.NumberQueryApi;

import java.io.IOException;

import org.json.JSONException;

/**
 * Handles outgoing calls: looks up the dialled number and may show an ad card. A card needs adFlag
 * > 0 or that scene group's cached flag.
 */
public class OutgoingCallHandler implements CallStateListener {
    @Override
    public void onCallStart(CallMessage callMessage) {
        ContactHelper.delayUntilNetwork();
        // The lookup runs only when promotion 7 is not allowed. When it is allowed,
        // CallCardHandler shows the call card for this same start event.
        if (!ContactHelper.canShowPromotion(7)) {
            handleOutgoingCall(callMessage);
        }
    }

    @Override
    public void onCallAnswered(CallMessage callMessage) {
        ContactHelper.delayUntilNetwork();
        // An answered event triggers a lookup only once the call timer has counted past zero.
        if (CallTimer.getInstance().getDuration() > 0L) {
            handleOutgoingCall(callMessage);
        }
    }

    @Override
    public void onCallEnd(CallMessage callMessage) {
        ContactHelper.delayUntilNetwork();
        // Every end event triggers a lookup, so one call can cause up to three lookups and cards:
        // start, answered and end.
        handleOutgoingCall(callMessage);
    }

    private void handleOutgoingCall(CallMessage callMessage) {
        // With the caller-id app installed, only the install stat is reported and no card is
        // shown.
        if (ContactHelper.isCallerIdAppInstalled()) {
            StatsReporter.getInstance().report("insdc", "ins");
        } else {

            StatsReporter.getInstance().report("insdc", "notins");

            // 网络可用 && number不为空
            if (ContactHelper.isNetworkAvailable() && callMessage != null) {

                StatsReporter.getInstance().report("internet", "internetyes");

                String number = callMessage.number;
                PhoneNumberInfo info = null;

                try {
                    StatsReporter.getInstance().report("sent_sent", "");

                    // 通过接口从云端查询
                    info = NumberQueryApi.querySingleNumber(number);
                } catch (IOException e) {
                    e.printStackTrace();
                    Logger.debug("adSDK", "去电服务器未返回数据，出错");

                    StatsReporter.getInstance().report("sent", "sent_n");

                    // I/O failure: group 11 is the timeout scene. Its cached flag can show the
                    // card even when shouldShowAd is false.
                    boolean cacheAllow = AdPrefs.getInstance().getBoolean(ContactHelper.getGroupName(11), false);
                    if (!AdPrefs.getInstance().shouldShowAd() && !cacheAllow) {
                        return;
                    }

                    PhoneNumberInfo ifor = new PhoneNumberInfo();
                    ifor.number = number;
                    if (CallMessage.isContact()) {
                        ifor.name = CallMessage.getContactName() == null ? number : CallMessage.getContactName();
                    }
                    StatsReporter.getInstance().report("scene", "otherstimeout");
                    ADCardActivity.showCard(ifor, AdConfig.getTenthAdId(), 11, "B", "num_oth_out", false,
                            true);
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();

                    // A parse failure gets the same default as an empty response. Name is not set,
                    // so with no default it ends up in the "others" branch below.
                    info = new PhoneNumberInfo();
                    info.adType = "B";
                    info.adFlag = AdPrefs.getInstance().shouldShowAd() ? 1 : 0;
                    info.extra = 0;
                }

                if (info == null) {
                    Logger.debug("adSDK", "去电服务器返回code = 200,  但 未返回任何数据");

                    info = new PhoneNumberInfo();
                    info.adType = "B";
                    info.adFlag = AdPrefs.getInstance().shouldShowAd() ? 1 : 0;
                    info.extra = 0;
                }

                // With no name the result is unusable. The generic group-10 card gets a fresh info
                // holding only the number and contact name.
                if (TextUtils.isEmpty(info.name)) {
                    Logger.debug("adSDK", "去电服务器返回数据，但数据不完整:" + info);

                    StatsReporter.getInstance().report("scene", "others");

                    boolean cacheAllow = AdPrefs.getInstance().getBoolean(ContactHelper.getGroupName(10), false);

                    if (info.adFlag > 0 || cacheAllow) {

                        PhoneNumberInfo ifor = new PhoneNumberInfo();
                        ifor.number = number;
                        if (CallMessage.isContact()) {
                            ifor.name = CallMessage.getContactName() == null ? number : CallMessage
                                    .getContactName();
                        }
                        ADCardActivity.showCard(ifor, AdConfig.getTenthAdId(), 10, TextUtils.isEmpty(ifor.adType) ? "B" : ifor.adType, "num_oth", false, true);
                    }

                } else {

                    info.number = number;

                    if (CallMessage.isContact()) {
                        Logger.debug("adSDK", "去电为联系人");

                        StatsReporter.getInstance().report("scene", "outgoingcon");

                        // Group 8 is the contact scene; group 9 below is the stranger scene.
                        boolean cacheAllow = AdPrefs.getInstance().getBoolean(ContactHelper.getGroupName(8), false);

                        if (info.adFlag > 0 || cacheAllow) {

                            // Falls back to the number when the contact has no saved name.
                            info.name = CallMessage.getContactName() == null ? number : CallMessage
                                    .getContactName();
                            ADCardActivity.showCard(info, AdConfig.getEighthAdId(), 8, TextUtils.isEmpty(info.adType) ? "B" : info.adType,
                                    "num_oc", true);
                        }
                    } else {
                        Logger.debug("adSDK", "去电为陌生人");

                        StatsReporter.getInstance().report("scene", "outgoingstr");

                        boolean cacheAllow = AdPrefs.getInstance().getBoolean(ContactHelper.getGroupName(9), false);

                        if (info.adFlag > 0 || cacheAllow) {
                            ADCardActivity.showCard(info, AdConfig.getNinthAdId(), 9, TextUtils.isEmpty(info.adType) ? "B" : info.adType,
                                    "num_os", true);
                        }
                    }
                }
            } else {
                StatsReporter.getInstance().report("internet", "internetno");
            }
        }
    }
}
