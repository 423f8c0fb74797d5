/*
 * Holds one lazily created StatsService handle and turns grid events into keyed events on it.
 * Callers go through getInstance, whose context is used only on the first call, then call a typed
 * report method. Show and click items go through sendGridReport, which writes all seven fields.
 * The install and r_ variants go through sendRGridReport, where k_i and k_r_p_t can be dropped.
 * Counters reach StatsService.reportCount and events reach reportEvent.
 */
package com.dl.shell.grid.report;

import android.content.Context;

import com.dl.shell.scenerydispatcher.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single shared instance wraps the StatsService. Every report method here ends in reportPastaData
 * or reportPastaValue.
 */
public class PastaReporter {

	/**
	 * Set once in the constructor, switched to mode 0 there, and shared by every later report
	 * call.
	 */
	private com.daldato.dxservice.core.StatsService service;
	/**
	 * volatile, so the unlocked read in getInstance sees a fully built instance created by another
	 * thread.
	 */
	private static volatile PastaReporter instance;

	private PastaReporter(Context context) {
		service = com.daldato.dxservice.core.StatsService.getInstance(context);
		service.setMode(0);
	}

	/**
	 * Double-checked locking: the outer check skips the lock once the instance exists, and the
	 * inner check stops two threads that both passed the outer check from both constructing.
	 * Contexts passed after the first call are ignored.
	 */
	public static PastaReporter getInstance(Context context) {
		if (instance == null) {
			synchronized (PastaReporter.class) {
				if (instance == null) {
					instance = new PastaReporter(context);
				}
			}
		}
		return instance;
	}

	public void reportPastaValue(String k, String subK, Number value) {
		service.reportCount(k, subK, value);
		if (Logger.isLogEnabled()) {
			Logger.d("SDKGrid", "pasta report key = " + k + ", contentKey = " + subK + ", contentValue = " + value);
		}
	}

	public void reportPastaData(String k, JSONObject obj) {
		// The second argument to reportEvent is fixed at 0 for every event sent through here.
		service.reportEvent(k, 0, obj);
		if (Logger.isLogEnabled()) {
			Logger.d("SDKGrid", "pasta report key = " + k + ", data = " + obj.toString());
		}
	}

	/**
	 * type lands in k_g_t here, whereas the r_ and install variants send their type as k_r_p_t.
	 */
	public void reportShowItem(String adPackage, String sdkPackage, int sid, int netType, int type, int isInstall, int gridIndex) {
		sendGridReport("g_sdk_show", adPackage, sdkPackage, sid, netType, type, isInstall, gridIndex);
	}

	public void reportClickItem(String adPackage, String sdkPackage, int sid, int netType, int type, int isInstall, int gridIndex) {
		sendGridReport("g_sdk_click", adPackage, sdkPackage, sid, netType, type, isInstall, gridIndex);
	}

    /**
     * Passes -1 for isInstall, so install events never carry k_i; type becomes k_r_p_t.
     */
    public void reportInstallItem(String adPackage, String sdkPackage, int sid, int netType, int type, int gridIndex) {
        sendRGridReport("g_sdk_install", adPackage, sdkPackage, sid, netType, -1, type, gridIndex);
    }

    /**
     * sendRGridReport takes isInstall before reportSource, so type and isInstall are swapped at
     * this call to land each in its own field.
     */
    public void reportRShowItem(String adPackage, String sdkPackage, int sid, int netType, int type, int isInstall, int gridIndex) {
        sendRGridReport("g_sdk_r_show", adPackage, sdkPackage, sid, netType, isInstall, type, gridIndex);
    }

    public void reportRClickItem(String adPackage, String sdkPackage, int sid, int netType, int type, int isInstall, int gridIndex) {
        sendRGridReport("g_sdk_r_click", adPackage, sdkPackage, sid, netType, isInstall, type, gridIndex);
    }

    public void reportRInstallItem(String adPackage, String sdkPackage, int sid, int netType, int type, int gridIndex) {
        sendRGridReport("g_sdk_r_install", adPackage, sdkPackage, sid, netType, -1, type, gridIndex);
    }

    /**
     * Unlike sendRGridReport, every field is always written, with no value treated as a marker for
     * leaving a field out.
     */
    private void sendGridReport(String key, String adPackage, String sdkPackage, int sid, int netType, int type, int isInstall, int gridIndex) {
		try {
			JSONObject data = new JSONObject();
			data.put("k_p", adPackage);
			data.put("k_s_p", sdkPackage);
			data.put("k_s", sid);
			data.put("k_n", netType);
			data.put("k_g_t", type);
			data.put("k_i", isInstall);
			data.put("k_index", gridIndex);
			reportPastaData(key, data);
		} catch (JSONException e) {
			if (Logger.isLogEnabled())
				Logger.d("SDKGrid", "create report content failed.", e);
		}
	}

    // -1 leaves the optional fields out
    private void sendRGridReport(String key, String adPackage, String sdkPackage, int sid, int netType, int isInstall, int reportSource, int gridIndex) {
        try {
            JSONObject data = new JSONObject();
            data.put("k_p", adPackage);
            data.put("k_s_p", sdkPackage);
            data.put("k_s", sid);
            data.put("k_n", netType);
            data.put("k_index", gridIndex);
            // For example, reportInstallItem with type 2 yields k_p, k_s_p, k_s, k_n, k_index and
            // k_r_p_t 2, without k_i.
            if (isInstall != -1) {
                data.put("k_i", isInstall);
            }
            if (reportSource != -1) {
                data.put("k_r_p_t", reportSource);
            }
            reportPastaData(key, data);
        } catch (JSONException e) {
            if (Logger.isLogEnabled())
                Logger.d("SDKGrid", "create report content failed.", e);
        }
    }
}
