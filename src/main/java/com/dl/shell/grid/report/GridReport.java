/*
 * Turns grid entry events (show, click, install, download, failure) into reports for two sinks:
 * PastaReporter, which records keyed events carrying network type, installed flag and grid index,
 * and GridStats, which sends JSON records to the report SDK. Each event method first falls back to
 * GridLibrary's application context when given null. It then derives netType from NetworkUtils
 * and, for show and click events, looks up whether adPackage is installed. The direct-flow
 * variants fix sid at -1001, logId at "directflow" and id at -1, and always mark the event as
 * direct flow. No state is kept here; the shared PastaReporter is fetched on each call.
 */
package com.dl.shell.grid.report;

import android.content.Context;

import com.dl.shell.grid.GridLibrary;
import com.dl.shell.grid.download.AppInstallUtils;
import com.dl.shell.scenerydispatcher.utils.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GridReport {

	/**
	 * Forwards a counter straight to PastaReporter; the context is used only if the shared
	 * PastaReporter has not been created yet.
	 */
	public static void reportPasta(Context context, String k, String subK, Number value) {
		PastaReporter.getInstance(context).reportPastaValue(k, subK, value);
	}

	/**
	 * Packs errorCode under "status" and error under "msg" and sends them as one event under key
	 * "g_r_k_f"; a JSONException is only printed, so that event is lost.
	 */
	public static void reportFailure(Context context, int errorCode, String error) {
		try {
			JSONObject obj = new JSONObject();
			obj.put("status", errorCode);
			obj.put("msg", error);
			PastaReporter.getInstance(context).reportPastaData("g_r_k_f", obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Download reuses the show path with showType 2 and reporClick false, so it produces both a
	 * g_sdk_show event and a GridStats "show" record.
	 */
	public static void reportDownload(Context context, String adPackage, int sid, String adId, long ts, int entryPos,
			boolean fromDirectFlow) {
		reportWithSdk(context, adPackage, sid, 2, adId, ts, entryPos, false, fromDirectFlow);
	}

	/**
	 * Shared body for show-style reports: the Pasta show event is always sent, and the GridStats
	 * show record is sent only when reporClick is false.
	 */
	private static void reportWithSdk(Context context, String adPackage, int sid, int showType, String adId, long ts,
			int entryPos, boolean reporClick, boolean fromDirectFlow) {
		if (context == null) {
			context = GridLibrary.getAppContext();
		}

		// netType ends as 1 on Wi-Fi, 2 on any other available connection, and stays 0 otherwise.
		int netType = 0; //0： 网络连接异常或者未打开网络状态
		if (NetworkUtils.isNetworkAvailable(context)) {
			netType = (NetworkUtils.isWifiConnected(context) ? 1 : 2);
		}
		// The installed state is sent as 1 or 0 and lands in the Pasta payload's k_i field.
		boolean appInstalled = AppInstallUtils.isAppInstalled(context, adPackage);
		// context.getPackageName() supplies the sdkPackage field, which is why context must be
		// non-null after the fallback above.
		PastaReporter.getInstance(context)
				.reportShowItem(adPackage, context.getPackageName(), sid, netType, showType, appInstalled ? 1 : 0, entryPos);

		if (!reporClick) {
			GridStats.reportShow(context, adPackage, sid, adId, ts, entryPos, fromDirectFlow);
		}
	}

	/**
	 * Click counterpart of reportWithSdk with the same netType and installed lookup, but it ends
	 * in g_sdk_click and, unless reporClick is true, a GridStats "tctc" record; showType is passed
	 * through as k_g_t.
	 */
	public static void reportClickWithSdk(Context context, String adPackage, int sid, int showType, String adId, long ts,
			int entryPos, boolean reporClick, boolean fromDirectFlow) {
		if (context == null) {
			context = GridLibrary.getAppContext();
		}

		int netType = 0; //0： 网络连接异常或者未打开网络状态
		if (NetworkUtils.isNetworkAvailable(context)) {
			netType = (NetworkUtils.isWifiConnected(context) ? 1 : 2);
		}
		boolean appInstalled = AppInstallUtils.isAppInstalled(context, adPackage);
		PastaReporter.getInstance(context)
				.reportClickItem(adPackage, context.getPackageName(), sid, netType, showType, appInstalled ? 1 : 0, entryPos);

		if (!reporClick) {
			GridStats.reportTctc(context, adPackage, sid, adId, ts, entryPos, fromDirectFlow);
		}
	}

	/**
	 * Sends GridStats "thi" first, then a g_sdk_install event whose report source is 1 for direct
	 * flow and 2 otherwise; no installed lookup is done, so k_i is left out of that payload.
	 */
	public static void reportHiClick(Context context, String adPackage, int sid, String adId, long ts, int entryPos,
			boolean fromDirectFlow) {
		if (context == null) {
			context = GridLibrary.getAppContext();
		}
		GridStats.reportThi(context, adPackage, sid, adId, ts, entryPos, fromDirectFlow);

		int netType = 0; //0： 网络连接异常或者未打开网络状态
		if (NetworkUtils.isNetworkAvailable(context)) {
			netType = (NetworkUtils.isWifiConnected(context) ? 1 : 2);
		}
		PastaReporter.getInstance(context)
				.reportInstallItem(adPackage, context.getPackageName(), sid, netType, (fromDirectFlow ? 1 : 2), entryPos);
	}

	/**
	 * Same steps as reportHiClick; the only difference is the Pasta event key, g_sdk_r_install
	 * instead of g_sdk_install.
	 */
	public static void reportThiFlow(Context context, String adPackage, int sid, String adId, long ts, int entryPos,
			boolean fromDirectFlow) {
		if (context == null) {
			context = GridLibrary.getAppContext();
		}
		GridStats.reportThi(context, adPackage, sid, adId, ts, entryPos, fromDirectFlow);

		int netType = 0; //0： 网络连接异常或者未打开网络状态
		if (NetworkUtils.isNetworkAvailable(context)) {
			netType = (NetworkUtils.isWifiConnected(context) ? 1 : 2);
		}
		PastaReporter.getInstance(context)
				.reportRInstallItem(adPackage, context.getPackageName(), sid, netType, (fromDirectFlow ? 1 : 2), entryPos);
	}

    /**
     * type is used two ways: type == 1 becomes the GridStats direct-flow flag, and the raw type
     * becomes k_r_p_t in g_sdk_r_show. For example, type 1 goes to the directflow channel with no
     * logid or ids, while type 2 sends logid and ids on the other channel.
     */
    public static void reportShowEvent(Context context, String adPackage, int sid, String adId, long ts, int type,
                               int entryPos) {
        if (context == null) {
            context = GridLibrary.getAppContext();
        }
        GridStats.reportShow(context, adPackage, sid, adId, ts, entryPos, type == 1);

        int netType = 0; //0： 网络连接异常或者未打开网络状态
        if (NetworkUtils.isNetworkAvailable(context)) {
            netType = (NetworkUtils.isWifiConnected(context) ? 1 : 2);
        }
        boolean appInstalled = AppInstallUtils.isAppInstalled(context, adPackage);
        PastaReporter.getInstance(context).reportRShowItem(adPackage, context.getPackageName(), sid, netType, type, appInstalled ? 1 : 0, entryPos);
    }

    /**
     * Click counterpart of reportShowEvent: GridStats "tctc" then g_sdk_r_click, with type used
     * the same two ways.
     */
    public static void reportClickEvent(Context context, String adPackage, int sid, String adId, long ts, int type,
                                int entryPos) {
        if (context == null) {
            context = GridLibrary.getAppContext();
        }
        GridStats.reportTctc(context, adPackage, sid, adId, ts, entryPos, type == 1);

        int netType = 0; //0： 网络连接异常或者未打开网络状态
        if (NetworkUtils.isNetworkAvailable(context)) {
            netType = (NetworkUtils.isWifiConnected(context) ? 1 : 2);
        }
        boolean appInstalled = AppInstallUtils.isAppInstalled(context, adPackage);
        PastaReporter.getInstance(context).reportRClickItem(adPackage, context.getPackageName(), sid, netType, type, appInstalled ? 1 : 0, entryPos);
    }

	/**
	 * sid is fixed at -1001 and the Pasta type at 1; because fromDirectFlow is true, GridStats
	 * drops the "directflow" logId and the -1 id from its JSON and writes only entry2.
	 */
	public static void reportDirectTctClick(Context context, String adPackage, int entryPos) {
		if (context == null) {
			context = GridLibrary.getAppContext();
		}

		int netType = 0; //0： 网络连接异常或者未打开网络状态
		if (NetworkUtils.isNetworkAvailable(context)) {
			netType = (NetworkUtils.isWifiConnected(context) ? 1 : 2);
		}
		boolean appInstalled = AppInstallUtils.isAppInstalled(context, adPackage);
		PastaReporter.getInstance(context)
				.reportClickItem(adPackage, context.getPackageName(), -1001, netType, 1, appInstalled ? 1 : 0,
						entryPos);
		// Here the Pasta event goes out before the GridStats record, the reverse of the order in
		// reportClickEvent.
		GridStats.reportTctc(context, adPackage, -1001, "directflow", -1L,
				entryPos, true);
	}

	/**
	 * Show counterpart of reportDirectTctClick, producing g_sdk_show plus a GridStats "show"
	 * record on the directflow channel.
	 */
	public static void reportDirectShow(Context context, String adPackage, int entryPos) {
		if (context == null) {
			context = GridLibrary.getAppContext();
		}

		int netType = 0; //0： 网络连接异常或者未打开网络状态
		if (NetworkUtils.isNetworkAvailable(context)) {
			netType = (NetworkUtils.isWifiConnected(context) ? 1 : 2);
		}
		boolean appInstalled = AppInstallUtils.isAppInstalled(context, adPackage);
		PastaReporter.getInstance(context)
				.reportShowItem(adPackage, context.getPackageName(), -1001, netType, 1, appInstalled ? 1 : 0,
						entryPos);
		GridStats.reportShow(context, adPackage, -1001, "directflow", -1L,
				entryPos, true);
	}

	/**
	 * Direct-flow form of reportThiFlow, with sid -1001 and report source fixed at 1.
	 */
	public static void reportDirectClick(Context context, String adPackage, int entryPos) {
		if (context == null) {
			context = GridLibrary.getAppContext();
		}
		GridStats.reportThi(context, adPackage, -1001, "directflow", -1L,
				entryPos, true);

		int netType = 0; //0： 网络连接异常或者未打开网络状态
		if (NetworkUtils.isNetworkAvailable(context)) {
			netType = (NetworkUtils.isWifiConnected(context) ? 1 : 2);
		}
		PastaReporter.getInstance(context)
				.reportRInstallItem(adPackage, context.getPackageName(), -1001, netType, 1, entryPos);
	}
}
