package com.duapps.resultcard;

/**
 * 入口类型: where a result page is entered from. Each entrance has its placements, which SceneSdk
 * sets: the primary one for the result page's ad card, the secondary one for the ad-unlock panel.
 */

public enum EntranceType {
    INNER_MULTI("landing"),
    INNER_SINGLE("iscene"),
    OUTER_SCENE("oscene"),
    OUTER_FUNC("ofunc");

    /**
     * key is the string getKey returns for each entrance, for example "landing" for INNER_MULTI.
     */
    private final String key;
    private int resultSid;
    private int adUnlockSid;

    EntranceType(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public void setPrimaryId(int sid) {
        resultSid = sid;
    }

    public void setSecondaryId(int sid) {
        adUnlockSid = sid;
    }

    public int getControllerId() {
        return resultSid;
    }

    public int getAdPid() {
        return adUnlockSid;
    }

}
