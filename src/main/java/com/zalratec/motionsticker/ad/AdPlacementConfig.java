/*
 * Builds the ad placement configuration as a JSON string from placement ids defined in
 * StickerConfig. Placements that use Facebook get an "fbids" array and the "facebook#download"
 * priority. Plain ones carry only "defPri":"download". Each Facebook id comes from the AdTransfer
 * singleton, so the output reflects whatever ids AdTransfer has stored when buildConfigJson is
 * called. A separate "native_fun" array holds a single entry for PidNativeFun.
 */
package com.zalratec.motionsticker.ad;

import com.zalratec.motionsticker.StickerConfig;
import com.zalratec.motionsticker.ad.transfer.AdTransfer;

/**
 * 广告位ID管理类
 *
 */
public final class AdPlacementConfig {

    /**
     * Each Pid constant copies a StickerConfig code id. Where a placement lists "fbids", the same
     * value is the key passed to AdTransfer.getFbId, so changing one here means checking
     * AdTransfer's built-in placement map too.
     */
    public static final int PidDefault = StickerConfig.codeId01;
    public static final int PidFbDownload = StickerConfig.codeId02;

    public static final int PidFbSecond = StickerConfig.codeId03;
    public static final int PidPlainDownloadB = StickerConfig.codeId05;
    public static final int PidFbThird = StickerConfig.codeId06;

    public static final int PidPlainDownloadC = StickerConfig.codeId07;
    public static final int PidFbFourth = StickerConfig.codeId08;
    public static final int PidPlainDownloadD = StickerConfig.codeId09;

    public static final int PidFbFifth = StickerConfig.codeId10;
    public static final int PidPlainDownloadE = StickerConfig.codeId11;
    public static final int PidSpareD = StickerConfig.codeId12;

    /**
     * Used only in the "native_fun" section, where its entry carries "defFun" instead of "defPri".
     */
    public static final int PidNativeFun = StickerConfig.codeId13;
    public static final int PidSpareE = StickerConfig.codeId14;

    public static final int PidSpareF = StickerConfig.codeId15;
    public static final int PidFbSixth = StickerConfig.codeId16;
    public static final int PidFbSeventh = StickerConfig.codeId17;
    public static final int PidFbEighth = StickerConfig.codeId18;
    public static final int PidFbNinth= StickerConfig.codeId19;
    public static final int PidFbTenth = StickerConfig.codeId20;
    public static final int PidFbEleventh = StickerConfig.codeId29;
    public static final int PidFbTwelfth = StickerConfig.codeId31;

    /**
     * Resolved once, when the class is initialised; getInstance returns the same lazily created
     * singleton that applies the remote transfer config.
     */
    private static final AdTransfer adTransfer = AdTransfer.getInstance();

    public static String buildConfigJson() {
        // The object has two keys, "native" and "native_fun"; every "native" entry has "pid" and
        // "defPri", and only the Facebook ones add "fbids", with two also adding "amid". The
        // codeId21 entry declares "facebook#download" without an "fbids" array.
        String json =
                "{\"native\":[" +
                        "{\"pid\":" + PidDefault + ",\"defPri\":\"download\"}" +
                        ",{\"pid\":" + PidFbDownload + ",\"fbids\":[" + adTransfer.getFbId(PidFbDownload) + "],\"defPri\":\"facebook#download\"}" +

                        ",{\"pid\":" + StickerConfig.codeId04 + ",\"fbids\":[" + adTransfer.getFbId(StickerConfig.codeId04) +"],\"amid\":\"YOUR_ADMOB_AD_UNIT_ID_1\",\"defPri\":\"facebook#download\"}" +

                        ",{\"pid\":" + PidFbSecond + ",\"fbids\":[" + adTransfer.getFbId(PidFbSecond) + "],\"defPri\":\"facebook#download\"}" +
                        ",{\"pid\":" + PidPlainDownloadB + ",\"defPri\":\"download\"}" +
                        ",{\"pid\":" + PidFbThird + ",\"fbids\":[" + adTransfer.getFbId(PidFbThird) + "],\"defPri\":\"facebook#download\"}" +

                        ",{\"pid\":" + PidPlainDownloadC + ",\"defPri\":\"download\"}" +
                        ",{\"pid\":" + PidFbFourth + ",\"fbids\":[" + adTransfer.getFbId(PidFbFourth) + "],\"defPri\":\"facebook#download\"}" +
                        ",{\"pid\":" + PidPlainDownloadD + ",\"defPri\":\"download\"}" +
                        ",{\"pid\":" + PidFbFifth + ",\"fbids\":[" + adTransfer.getFbId(PidFbFifth) + "],\"amid\":\"YOUR_ADMOB_AD_UNIT_ID_2\",\"defPri\":\"facebook#download\"}" +



                        ",{\"pid\":" + PidFbSixth + ",\"fbids\":[" + adTransfer.getFbId(PidFbSixth) + "],\"defPri\":\"facebook#download\"}" +
                        ",{\"pid\":" + PidFbSeventh + ",\"fbids\":[" + adTransfer.getFbId(PidFbSeventh) + "],\"defPri\":\"facebook#download\"}" +
                        ",{\"pid\":" + PidFbEighth + ",\"fbids\":[" + adTransfer.getFbId(PidFbEighth) + "],\"defPri\":\"facebook#download\"}" +
                        ",{\"pid\":" + PidFbNinth + ",\"fbids\":[" + adTransfer.getFbId(StickerConfig.codeId19) + "],\"defPri\":\"facebook#download\"}" +
                        ",{\"pid\":" + PidFbTenth + ",\"fbids\":[" + adTransfer.getFbId(StickerConfig.codeId20) + "],\"defPri\":\"facebook#download\"}" +
                        ",{\"pid\":" + PidPlainDownloadE + ",\"defPri\":\"download\"}" +
                        ",{\"pid\":" + PidFbEleventh + ",\"fbids\":[" + adTransfer.getFbId(StickerConfig.codeId29) + "],\"defPri\":\"facebook#download\"}" +
                        ",{\"pid\":" + PidFbTwelfth + ",\"fbids\":[" + adTransfer.getFbId(StickerConfig.codeId31) + "],\"defPri\":\"facebook#download\"}" +



                        ",{\"pid\":" + StickerConfig.codeId04 +",\"fbids\":[" + adTransfer.getFbId(StickerConfig.codeId04) +
                        "],\"defPri\":\"facebook#download\"}" +
                        ",{\"pid\":" + StickerConfig.codeId30 +",\"fbids\":[" + adTransfer.getFbId(StickerConfig.codeId30) +
                        "],\"defPri\":\"facebook#download\"}" +
                        ",{\"pid\":" + StickerConfig.codeId24 +",\"fbids\":[" + adTransfer.getFbId(StickerConfig.codeId24) +
                        "],\"defPri\":\"facebook#download\"}" +


                        ",{\"pid\":" + StickerConfig.codeId21 +",\"defPri\":\"facebook#download\"}" +


                        "],"

                        + "\"native_fun\": [{"
                        +"\"pid\":"+PidNativeFun +","
                        +"\"defFun\": \"download_tp\"}"
                        +"]" // 尾括号结束 native_fun



                        + "}"; // 尾括号结束


        // A new string is built on every call, so a call made after AdTransfer stores new ids
        // picks them up without any cache to reset.
        return json;


    }

}
