/*
 * Wraps StatsService in a lazily created singleton. The first getInstance builds it, and the
 * constructor creates and starts the service only if the settings-write check passes. If that
 * check fails or startup throws, the service field stays null and every report does nothing.
 * reportByType maps numeric card types to fixed event ids.
 */
package com.renrelix.fsdk.callmonitor.helper;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.renrelix.fsdk.adcache.AdConfig;

import java.lang.reflect.Method;

/**
 * 封装统计
 */
public class StatsReporter {
    /**
     * Static and volatile, so the one instance and every thread see it once construction has set
     * it.
     */
    private static volatile com.daldato.dxservice.core.StatsService reporter;
    private static volatile StatsReporter instance = null;

    private StatsReporter() {
        if (canWriteSettings()) {
            try {
                reporter = com.daldato.dxservice.core.StatsService.getInstance(AdConfig.appContext);
                reporter.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static StatsReporter getInstance() {
        // Double-checked locking: the volatile instance field keeps other threads from seeing a
        // half-built object.
        if (instance == null) {
            synchronized (StatsReporter.class) {
                if (instance == null) {
                    instance = new StatsReporter();
                }
            }
        }

        return instance;
    }

    public void report(String eventId, String eventLabel) {
        if (null != reporter) {
            // start is called again before each event, and each event is then counted once under
            // eventId with eventLabel.
            reporter.start();
            Logger.error("sdk-analyze", eventId + ":" + eventLabel);
            reporter.reportCount(eventId, eventLabel, 1);
        }
    }

    private boolean canWriteSettings() {
        // On API 23 and up, Settings.System.canWrite is looked up and called by reflection. If the
        // lookup or call throws, the check passes anyway, as it does below API 23.
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                Method canWrite = Settings.System.class.getDeclaredMethod("canWrite", Context.class);
                Object result =  canWrite.invoke(Settings.System.class, AdConfig.appContext);

                return Boolean.parseBoolean(result.toString());
            } catch (Exception e) {
                e.printStackTrace();
                return true;
            }
        } else {
            return true;
        }
    }

    public void reportByType(int type, String label) {
        // Types not listed here, including 9, 0 and negatives, all report as outgoingstr.
        if (type == 1) {
           report("spamcard", label);
        } else if (type == 2) {
            report("spamcard2", label);
        } else if (type == 3) {
            report("infocard", label);
        }  else if (type == 7) {
            report("misscard2", label);
        } else if (type == 6) {
            report("misscard", label);
        } else if (type == 5) {
            report("tagcard", label);
        } else if (type == 4) {
            report("infocard2", label);
        }else if (type == 8) {
            report("outgoingcon", label);
        }else if (type == 10) {
            report("others", label);
        } else if (type == 11) {
            report("otherstimeout", label);
        } else {
            report("outgoingstr", label);
        }
    }
}
