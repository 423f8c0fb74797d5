/*
 * Stand-in for the maker's outer-ads SDK (ads shown outside the app), whose config the app hands
 * on from its remote config (cl). No ads are shown here; the config is kept.
 */
package com.daldato.outerads;

public class d {

    private static final d instance = new d();
    private String config;

    public static d tw() {
        return instance;
    }

    public synchronized void cl(String config) {
        this.config = config;
    }
}
