/*
 * Reports a start-page item each time it changes from hidden to visible, so it is reported once
 * per appearance rather than on every check. A caller calls reportExposure repeatedly, for example
 * while the page scrolls. Each call asks the scroll view whether the tracked view is visible and
 * acts only when the answer differs from the last one. When the item becomes visible, types 0 and
 * 1 with a grid presenter send a GridReport record and an "spgr" event, while types 2 and 3 send
 * only the event. onPause clears the remembered state so that a later visible check reports again.
 */
package com.zalratec.motionsticker.materialstore;

import android.text.TextUtils;
import android.view.View;

import com.dl.shell.grid.report.GridReport;
import com.dl.shell.grid.view.GridItemPresenter;
import com.zalratec.motionsticker.PopCollageApplication;
import com.zalratec.motionsticker.utils.EventLogger;
import com.zalratec.motionsticker.view.StartPageHorizontalScrollView;

import org.json.JSONException;
import org.json.JSONObject;

public class MaterialExposureTracker {

    private StartPageHorizontalScrollView scrollView;
    private View view;
    /**
     * 0 and 1 are grid slots that need gridView; 2 and 3 only log an event; any other value
     * reports nothing.
     */
    private int type = -1;
    /**
     * The visibility seen on the last check starts false, so the first call that finds the view
     * visible reports.
     */
    private boolean exposed;
    private int position;
    /**
     * Only the second constructor sets this; with it null, types 0 and 1 fall through every branch
     * and report nothing.
     */
    private GridItemPresenter gridView;

    /**
     * @param scrollView the root
     * @param v the view whose visibility is tracked
     * @param position the position of the item
     * @param type material type
     */
    public MaterialExposureTracker(StartPageHorizontalScrollView scrollView, View v, int position,
            int type) {
        this.scrollView = scrollView;
        this.view = v;
        this.position = position;
        this.type = type;
    }

    /**
     * @param scrollView the root
     * @param gridItemPresenter the gridItemPresenter
     * @param v the view whose visibility is tracked
     * @param position the position of the item
     * @param type material type
     */
    public MaterialExposureTracker(StartPageHorizontalScrollView scrollView,
            GridItemPresenter gridItemPresenter, View v, int position, int type) {
        this.scrollView = scrollView;
        this.gridView = gridItemPresenter;
        this.view = v;
        this.position = position;
        this.type = type;
    }

    public void reportExposure() {
        boolean exposed = scrollView.isViewVisible(view);
        // Acts only on a change; for example, ten calls while the item stays visible produce one
        // report.
        if (this.exposed == exposed) {
            return;
        }
        // Becoming hidden is also recorded, which arms the next hidden-to-visible change to report
        // again.
        this.exposed = exposed;

        if (this.exposed) {
            if ((type == 0 || 1 == type) && gridView != null) {
                PopCollageApplication application = PopCollageApplication.getInstance();
                String pkgName = gridView.getAdData().pkgName;
                int category = gridView.getAdData().slotId;
                String label = gridView.getAdData().logId;
                long id = gridView.getAdData().id;
                int position = this.position;
                // True when the ad data has a non-empty big image URL.
                boolean hasReplace = !TextUtils.isEmpty(gridView.getAdData().bigImageUrl) ? true : false;
                GridReport.reportDownload(application, pkgName, category, label, id, position,
                        hasReplace);
                try {
                    JSONObject output = new JSONObject();
                    // The key tells type 0 from type 1; the value is "s" plus the position, so
                    // position 3 logs "s3".
                    if (type == 0) {
                        output.put("sgridro", "s" + this.position);
                    } else if (1 == type) {
                        output.put("sgridrt", "s" + this.position);
                    }
                    EventLogger.logEvent("spgr", output);
                } catch (JSONException e) {
                }
            } else if (2 == type) {
                JSONObject output = new JSONObject();
                try {
                    output.put("sdrc", "s" + this.position);
                    EventLogger.logEvent("spgr", output);
                } catch (JSONException e) {
                }
            } else if (3 == type) {
                JSONObject output = new JSONObject();
                try {
                    output.put("sregularg", "s" + this.position);
                    EventLogger.logEvent("spgr", output);
                } catch (JSONException e) {
                }
            }
        }
    }

    public void onPause() {
        this.exposed = false; // reset so that the next visible check reports again
    }

}
