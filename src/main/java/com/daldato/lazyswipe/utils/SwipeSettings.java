package com.daldato.lazyswipe.utils;

/**
 * Settings of the swipe SDK that its helpers read. The app-groups config comes from the SDK's
 * remote config, in AppGroups' format ("key|pkg,pkg:key|pkg"); none means the built-in groups.
 */
public class SwipeSettings {
    private static SwipeSettings sInstance;
    private volatile String appGroupsConfig;

    private SwipeSettings() {
    }

    public static synchronized SwipeSettings getInstance() {
        if (sInstance == null) {
            sInstance = new SwipeSettings();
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
