package com.zalratec.motionsticker;

import android.support.v4.app.FragmentActivity;

import com.zalratec.motionsticker.utils.EventLogger;

/**
 * Base of the app's screens: each page that names itself is counted in the statistics when it is
 * shown.
 */
public class BaseActivity extends FragmentActivity {

    @Override
    protected void onResume() {
        super.onResume();
        String pageName = getPageName();
        if (pageName != null) {
            EventLogger.reportEvent("page_show", pageName, getPageType());
        }
    }

    /**
     * The name under which the page is counted; null for a page that is not counted.
     */
    protected String getPageName() {
        return null;
    }

    protected int getPageType() {
        return 0;
    }
}
