/*
 * Checks that after a click goes through ToolClickHandler, the time until the activity comes back
 * is reported once under the "StatsService" log tag as an "ad_resume" event with the ad's id, sid
 * and elapsed milliseconds. The activity is paused and stopped, the thread sleeps, and the
 * activity then returns twice; only the first return may produce a report.
 */
package com.duapps.ad.download.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.duapps.ad.AdTests;
import com.duapps.ad.entity.AdData;
import com.duapps.ad.stats.AdStatsData;
import com.duapps.ad.stats.ToolClickHandler;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivityResumeTrackerTest {

    @Test
    public void reportsTheTimeUntilTheUserComesBackFromAnAdClick() throws Exception {
        AdTests.restartSdk();
        ActivityController<Activity> page = Robolectric.buildActivity(Activity.class).setup();
        AdData ad = new AdData();
        ad.id = 11;
        ad.sid = 22;
        ad.clickUrl = "https://games.test/11";
        new ToolClickHandler(RuntimeEnvironment.getApplication()).handleClick(new AdStatsData(ad));

        page.pause().stop();
        // This 300 ms real sleep is the lower bound the report's "ms" field is checked against.
        Thread.sleep(300);
        page.restart().start().resume();
        // A second leave-and-return cycle must add no report, which is why exactly one is
        // expected.
        page.pause().stop().restart().start().resume();

        List<String> reports = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StatsService")) {
            if (item.msg.contains("ad_resume")) {
                reports.add(item.msg);
            }
        }
        assertEquals(1, reports.size());
        // The log message carries text before the JSON, so parsing starts at its first '{'.
        JSONObject report = new JSONObject(reports.get(0).substring(reports.get(0).indexOf('{')));
        assertEquals("11", report.getString("id"));
        assertEquals(22, report.getInt("sid"));
        assertTrue(report.toString(), report.getLong("ms") >= 300);
    }
}
