/*
 * Stand-in for the configuration of the maker's stats client (see StatsService).
 */
package com.daldato.dxservice.core;

public class CoreConfig {
    /** The log stand-in writes every event, debug mode or not. */
    public static void setDebugMode(boolean debug) {
    }
}
