/*
 * Holds the SDK's global settings in static fields: the application context, the environment name,
 * ten ad placement ids and a one-time guard for the fake-spam card timer. init must run first,
 * because AdCardFloatViewFactory and SdkDeviceTag read appContext directly. SdkDeviceTag reads it
 * once, when its class loads. AdManager.fill reads the ten placement ids set by setAdIds. The ad
 * switch and daily limit are passed on to AdPrefs.
 */
package com.renrelix.fsdk.adcache;

import android.content.Context;

import com.renrelix.fsdk.callmonitor.component.CallMonitorService;
import com.renrelix.fsdk.callmonitor.helper.AdPrefs;
import com.renrelix.fsdk.callmonitor.helper.Logger;
import com.renrelix.fsdk.callmonitor.proxy.ReceiverRegistry;
import com.renrelix.fsdk.callmonitor.callstate.fakespam.FakeSpamCardTimer;

public class AdConfig {
    /**
     * Stays null until init, and later code reads it without a null check.
     */
    public static Context appContext;

    public static String environment = "prod";

    /**
     * Makes sure FakeSpamCardTimer.init runs at most once per process.
     */
    private static boolean fakeSpamTimerStarted = false;

    /**
     * -1 marks an unset id. AdManager.getAdAndCache ignores ids ≤ 0, and in AdManager.fill all
     * unset ids share the key -1, so only the last of those ads is kept.
     */
    private static int firstAdId = -1;
    private static int secondAdId = -1;
    private static int thirdAdId = -1;
    private static int fourthAdId = -1;
    private static int fifthAdId = -1;
    private static int sixthAdId = -1;
    private static int seventhAdId = -1;
    private static int ninthAdId = -1;
    private static int eighthAdId = -1;
    private static int tenthAdId = -1;

    public static void init(Context context){
        // Stores the application context rather than the caller's context, so a passed Activity is
        // not held by this static field.
        appContext = context.getApplicationContext();
        CallMonitorService.launchService(appContext);
    }


    public static void startFakeSpamCardTimer() {
        Logger.verbose("RenreLixSDKHelper", " startFakeSpamCardTimer  isStartFakeSpamCardTimer " + fakeSpamTimerStarted);
        if (!fakeSpamTimerStarted) {
            FakeSpamCardTimer.init();
            fakeSpamTimerStarted = true;
        }
    }

    public static void setEnvironment(String environment){
        AdConfig.environment = environment;
    }

    /**
     * Stores the ad switch and the daily ad limit; true when AdPrefs wrote them.
     */
    public static boolean setAdConfig(int showCondition, int total) {
        return AdPrefs.getInstance().setAdConfig(showCondition, total);
    }

    public static void trackEvent(Object event){
        ReceiverRegistry.getInstance().register(event);
    }


    /**
     * Arguments are matched to fields by name, so the eighth and ninth ids arrive in that order
     * even though they are stored ninth first.
     */
    public static void setAdIds(int firstAdId, int secondAdId, int thirdAdId, int fourthAdId, int fifthAdId, int sixthAdId, int seventhAdId, int eighthAdId, int ninthAdId, int tenthAdId) {
        AdConfig.firstAdId = firstAdId;
        AdConfig.secondAdId = secondAdId;
        AdConfig.thirdAdId = thirdAdId;
        AdConfig.fourthAdId = fourthAdId;
        AdConfig.fifthAdId = fifthAdId;
        AdConfig.sixthAdId = sixthAdId;
        AdConfig.seventhAdId = seventhAdId;
        AdConfig.ninthAdId = ninthAdId;
        AdConfig.eighthAdId = eighthAdId;
        AdConfig.tenthAdId = tenthAdId;
    }

    public static int getFirstAdId() {
        return firstAdId;
    }

    public static int getSecondAdId() {
        return secondAdId;
    }

    public static int getThirdAdId() {
        return thirdAdId;
    }

    public static int getFourthAdId() {
        return fourthAdId;
    }

    public static int getFifthAdId() {
        return fifthAdId;
    }

    public static int getSixthAdId() {
        return sixthAdId;
    }

    public static int getSeventhAdId() {
        return seventhAdId;
    }

    public static int getNinthAdId() {
        return ninthAdId;
    }

    public static int getEighthAdId() {
        return eighthAdId;
    }

    public static int getTenthAdId() {
        return tenthAdId;
    }
}
