package com.duapps.ad.base;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.duapps.ad.download.DownloadListener;
import com.duapps.ad.download.DownloadObserver;
import com.duapps.ad.download.activity.ActivityResumeTracker;
import com.duapps.ad.stats.StatsReportHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The SDK's start. init reads the app's placement config,
 * {"native":[{"pid":P,"fbids":[ID,...],"defPri":"facebook#download"},...]}: each placement gets
 * the channels named in "defPri", in that order, and the Facebook ids in "fbids". A placement
 * that the config doesn't name has no channels, so it never fills.
 */
public class DuAdNetwork {

    private static final String TAG = DuAdNetwork.class.getSimpleName();
    private static DuAdNetwork sInstance;

    private final SparseArray<String[]> mPriorities = new SparseArray<>();
    private final SparseArray<List<String>> mFbIds = new SparseArray<>();

    private DuAdNetwork(String configJson) {
        try {
            JSONArray placements = new JSONObject(configJson).getJSONArray("native");
            for (int i = 0; i < placements.length(); i++) {
                JSONObject placement = placements.getJSONObject(i);
                int pid = placement.getInt("pid");
                String priority = placement.optString("defPri");
                mPriorities.put(pid, TextUtils.isEmpty(priority) ? new String[0] : priority.split("#"));
                List<String> fbIds = new ArrayList<>();
                JSONArray ids = placement.optJSONArray("fbids");
                for (int j = 0; ids != null && j < ids.length(); j++) {
                    if (!ids.isNull(j)) {
                        fbIds.add(ids.getString(j));
                    }
                }
                mFbIds.put(pid, fbIds);
            }
        } catch (JSONException e) {
            LogHelper.e(TAG, "bad placement config: " + e);
        }
    }

    /**
     * May be called again with a new config: the placements are then built anew from it. The
     * first call also starts the download watcher and the return-time tracker.
     */
    public static void init(Context context, String configJson) {
        final Context appContext = context.getApplicationContext();
        boolean first;
        synchronized (DuAdNetwork.class) {
            first = sInstance == null;
            sInstance = new DuAdNetwork(configJson);
        }
        DlManager.clearChannels();
        if (first) {
            DownloadObserver observer = DownloadObserver.getInstance(appContext);
            observer.addListener(new DownloadListener() {
                @Override
                public void onDownloadResult(String packName, String downloadStatus) {
                    StatsReportHelper.reportDownloadResult(appContext, packName, downloadStatus);
                }
            });
            observer.register();
            ActivityResumeTracker.getInstance(appContext).register();
        }
    }

    /**
     * The started SDK, or null before init.
     */
    public static synchronized DuAdNetwork getInstance() {
        return sInstance;
    }

    /**
     * The channel names of a placement, highest priority first.
     */
    public static String[] getPriority(int sid) {
        DuAdNetwork network = getInstance();
        String[] priority = network == null ? null : network.mPriorities.get(sid);
        return priority == null ? new String[0] : priority;
    }

    public static List<String> getFbIds(int sid) {
        DuAdNetwork network = getInstance();
        List<String> ids = network == null ? null : network.mFbIds.get(sid);
        return ids == null ? Collections.<String>emptyList() : ids;
    }
}
