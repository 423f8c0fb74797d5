package com.zalratec.motionsticker.resultpage.ad;

/**
 * 入口类型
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

}
