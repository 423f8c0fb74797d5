package com.daldato.lazyswipe.utils;

/**
 * Settings of the swipe SDK that its helpers read. The app-groups config comes from the SDK's
 * remote config, in AppGroups' format ("key|pkg,pkg:key|pkg"); none means the built-in groups.
 */
public class Settings2 {
    private static Settings2 sInstance;
    private volatile String appGroupsConfig;

    private Settings2() {
    }

    public static synchronized Settings2 getInstance() {
        if (sInstance == null) {
            sInstance = new Settings2();
        }
        return sInstance;
    }

    public String getAppGroupsConfig() {
        return appGroupsConfig;
    }

    public void setAppGroupsConfig(String config) {
        appGroupsConfig = config;
    }
}
