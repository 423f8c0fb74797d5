package com.duapps.ad;

/**
 * Loads the ads of one placement.
 */
public interface IDuAdController {

    void fill();

    void load();

    void setPriority(String[] priority);

    void clearCache();

    void destroy();
}
