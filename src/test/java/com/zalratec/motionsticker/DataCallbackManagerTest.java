/*
 * Checks that the remote config of each category, written as JSON files into the config.dir
 * folder, reaches the code that reads it when DataCallbackManager.applyCachedConfigs runs, at
 * application start and after a live change. Each test starts from ShellTesting.freshProcess(),
 * which provides an empty config folder and reset singletons and preferences. The second test
 * lists categories, configs and readers in three parallel lists. It writes every category's start
 * config or every category's live config, then compares the readers' joined output with one
 * expected string in registration order.
 */
package com.zalratec.motionsticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.Signature;
import android.os.Looper;
import android.widget.ListView;

import com.daldato.outerads.d;
import com.duapps.search.internal.settings.SearchSettings;
import com.duapps.search.ui.act.FloatSearchSettingsActivity;
import com.renrelix.fsdk.callmonitor.helper.AdPrefs;
import com.zalratec.motionsticker.ad.filter.FilterAdConfig;
import com.zalratec.motionsticker.ad.savead.SaveAdConfig;
import com.zalratec.motionsticker.ad.transfer.AdTransfer;
import com.zalratec.motionsticker.lockscreen.guide.LockScreenGuideManager;
import com.zalratec.motionsticker.lockscreen.guide.LockScreenGuidePrefs;
import com.zalratec.motionsticker.posterdown.PosterDownloadConfig;
import com.zalratec.motionsticker.settings.SettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DataCallbackManagerTest {

    @Before
    public void setUp() throws Exception {
        // Each test gets its own empty temporary config folder and reset singletons, so configs
        // and counters from an earlier test do not leak in.
        ShellTesting.freshProcess();
    }

    @After
    public void tearDown() {
        // Drops the folder setting that freshProcess made, so nothing after this test reads this
        // test's configs.
        System.clearProperty("config.dir");
    }

    private static int settingRows() {
        // A new activity is built on each call, so the count shows the configs applied at that
        // moment and not those at an earlier build.
        SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
        return ((ListView) activity.findViewById(com.zalratec.livefilters.R.id.list_settings)).getAdapter().getCount();
    }

    @Test
    public void lockScreenConfigOpensTheLockScreenAndSwipeAfterTheirProtectionTime() throws Exception {
        // The exit guide is allowed; without a lock-screen config (and with no caller-ad config,
        // category 22) the start applies what there is.
        ShellTesting.put(StickerConfig.categoryId09,
                "{\"switch\":true,\"interval_time\":0,\"per_day_num\":5,\"total_num\":5}");
        // Only category 09 is present here: switch on, no interval, five a day and five in total,
        // so the guide may show now and the settings have one row.
        DataCallbackManager.applyCachedConfigs();
        assertTrue(LockScreenGuideManager.canShowGuideNotification(System.currentTimeMillis()));
        assertEquals(1, settingRows());

        // On, but 6 hours away: nothing opens yet.
        ShellTesting.put(StickerConfig.categoryId01, "{\"ls_switch\":true,\"org_ls_switch\":true,\"ptt\":6,"
                + "\"swipe_switch\":true,\"swipe_org_switch\":true,\"swipe_ptt\":6}");
        // A protection time of 6 holds both the lock screen and swipe back, so the guide state and
        // the single settings row stay the same.
        DataCallbackManager.applyCachedConfigs();
        assertTrue(LockScreenGuideManager.canShowGuideNotification(System.currentTimeMillis()));
        assertEquals(1, settingRows());

        // No protection time: the lock screen is open by default, so the guide stays away, and
        // the swipe row joins the settings.
        ShellTesting.put(StickerConfig.categoryId01, "{\"ls_switch\":true,\"org_ls_switch\":true,\"ptt\":0,"
                + "\"swipe_switch\":true,\"swipe_org_switch\":true,\"swipe_ptt\":0}");
        // With ptt 0 the lock screen opens at once, which blocks the guide notification and adds
        // the swipe row, for two rows.
        DataCallbackManager.applyCachedConfigs();
        assertFalse(LockScreenGuideManager.canShowGuideNotification(System.currentTimeMillis()));
        assertEquals(2, settingRows());
    }

    /**
     * The three lists are parallel: index i in each belongs to the same category, in registration
     * order.
     */
    private final List<String> categories = new ArrayList<>();
    private final List<String[]> configs = new ArrayList<>();
    private final List<Callable<Object>> readers = new ArrayList<>();

    /** A category, its config at the start and after a live change, and what reads it. */
    private void category(String category, String atStart, String live, Callable<Object> reader) {
        categories.add(category);
        // Single quotes become double quotes so the JSON can be written inline without escapes;
        // "{'o':1}" is stored as {"o":1}.
        configs.add(new String[] {atStart.replace('\'', '"'), live.replace('\'', '"')});
        readers.add(reader);
    }

    private String read() throws Exception {
        StringBuilder values = new StringBuilder();
        // Each reader is called in registration order, and the results are joined with ", " and no
        // leading separator.
        for (int i = 0; i < readers.size(); i++) {
            values.append(i == 0 ? "" : ", ").append(readers.get(i).call());
        }
        return values.toString();
    }

    private void write(int which) throws Exception {
        // which is 0 for the start configs and 1 for the live ones; every category is rewritten
        // each time.
        for (int i = 0; i < categories.size(); i++) {
            ShellTesting.put(categories.get(i), configs.get(i)[which]);
        }
    }

    @Test
    public void everyCategoryReachesItsReaderAtTheStartAndOnALiveChange() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // Gives the app's package info a signing signature before the application is restarted and
        // reads it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("0a0b")};
        // This is the same preferences file that freshProcess hands to DataCallbackManager, so the
        // readers of categories 15, 19 and 24 see what the manager stores.
        final SharedPreferences prefs = app.getSharedPreferences("data_callback", 0);
        category(StickerConfig.categoryId01, "{'ls_switch':true,'org_ls_switch':true,'ptt':5}", "{'ptt':7}",
                () -> DataCallbackManager.getLsProtectedTime());
        category(StickerConfig.categoryId02, "{'en_org_show_limit':3}", "{'en_org_show_limit':4}",
                () -> DataCallbackManager.getEnterAdShowLimit(true));
        category(StickerConfig.categoryId04, "{'o':1}", "{'o':2}", () -> {
            // The reader takes the private field config by reflection from the object that d.tw()
            // returns.
            Field config = d.class.getDeclaredField("config");
            config.setAccessible(true);
            return config.get(d.tw());
        });
        // Both configs name this app's package and codeId18 as sid; only fbid changes, from the A
        // value to the B value.
        category(StickerConfig.categoryId05, "{'fa':{'pkg':'" + app.getPackageName() + "'},'facebook':[{'sid':"
                + StickerConfig.codeId18 + ",'fbid':'YOUR_FACEBOOK_APP_ID_A'}]}", "{'fa':{'pkg':'" + app.getPackageName()
                + "'},'facebook':[{'sid':" + StickerConfig.codeId18 + ",'fbid':'YOUR_FACEBOOK_APP_ID_B'}]}",
                () -> AdTransfer.getInstance().getFbId(StickerConfig.codeId18));
        category(StickerConfig.categoryId07, "{'rc_max_show':5}", "{'rc_max_show':6}", () -> DataCallbackManager.getRcMaxShow());
        // In the shared guide template only per_day_num varies, 1 at start and 2 live, for
        // categories 08, 09 and 10.
        String guide = "{'switch':true,'protect_time':0,'interval_time':0,'per_day_num':%d,'total_num':9}";
        category(StickerConfig.categoryId08, String.format(guide, 1), String.format(guide, 2),
                () -> LockScreenGuidePrefs.getNotifyDayNum());
        category(StickerConfig.categoryId09, String.format(guide, 1), String.format(guide, 2),
                () -> LockScreenGuidePrefs.getExitDayNum());
        category(StickerConfig.categoryId10, String.format(guide, 1), String.format(guide, 2),
                () -> LockScreenGuidePrefs.getTableDayNum());
        category(StickerConfig.categoryId12, "{'f':1}", "{'f':2}",
                () -> app.getSharedPreferences("float_notify", 0).getString("config", null));
        category(StickerConfig.categoryId13, "{'alarm_count':3}", "{'alarm_count':4}", () -> DataCallbackManager.getAlarmCount());
        category(StickerConfig.categoryId14, "{'mb_sw':false,'mb_orgn_sw':false}", "{'mb_sw':true,'mb_orgn_sw':true}",
                () -> DataCallbackManager.isMainBannerOrgEnabled());
        category(StickerConfig.categoryId15, "{'trigger_max_show_num_per_day':2}", "{'trigger_max_show_num_per_day':3}",
                () -> prefs.getInt("trigger_max_show_num_per_day", 0));
        // The live config holds only nuptime and no setitem keys, so the entry reads false
        // afterwards and the settings lose the float-search row.
        category(StickerConfig.categoryId16, "{'org_setitem':true,'setitem':true}", "{'nuptime':5}",
                () -> SearchSettings.isSettingEntryVisible(app));
        category(StickerConfig.categoryId17, "{'records':7}", "{'records':8}", () -> SearchSettings.getMaxRecordCount(app));
        category(StickerConfig.categoryId18, "{'ad_org_switch':false}", "{'ad_org_switch':true}",
                () -> PosterDownloadConfig.getAdSwitch(true));
        category(StickerConfig.categoryId19, "{'cs_interval':2}", "{'cs_interval':3}", () -> prefs.getInt("cs_interval", 0));
        // The reader joins adShow_condition and adTotal: switch on with limit 4 gives "1/4", and
        // switch off with limit 5 gives "2/5".
        category(StickerConfig.categoryId22, "{'organic':{'switch':true,'limit_times':4}}",
                "{'organic':{'switch':false,'limit_times':5}}",
                () -> AdPrefs.getInstance().getInt("adShow_condition", 0) + "/" + AdPrefs.getInstance().getInt("adTotal", 0));
        category(StickerConfig.categoryId23, "{'bl_org_switch':false,'bl_pic_url':[]}", "{'bl_org_switch':true}",
                () -> DataCallbackManager.isBlurredEnabled(true));
        category(StickerConfig.categoryId24, "{'ip_ad_org_switch':false}", "{'ip_ad_org_switch':true}",
                () -> prefs.getBoolean("ip_ad_org_switch", false));
        category(StickerConfig.categoryId26, "{'save_org_switch':true}", "{'save_org_switch':false}",
                () -> SaveAdConfig.isSaveAdEnabled(true));
        category(StickerConfig.categoryId27, "{'organic':{'switch':true}}", "{'organic':{'switch':false}}",
                () -> FilterAdConfig.getSwitch(false, "organic"));

        // The start: what the config client holds (category 05 is read on the config's thread).
        write(0);
        // The application's onCreate runs again in a reset state, and the start applies whatever
        // the config folder now holds.
        ShellTesting.restartApplication();
        shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);
        // Idling the looper does not wait for category 05, which is read on another thread, so the
        // looper is polled for up to ten seconds until the A id appears.
        ShellTesting.idleUntil(() -> "YOUR_FACEBOOK_APP_ID_A".equals(AdTransfer.getInstance().getFbId(StickerConfig.codeId18)));
        // There are 21 values, one per category in registration order: 01 gives 5, 02 gives 3, 04
        // gives {"o":1}, and so on to 27's true.
        assertEquals("5, 3, {\"o\":1}, YOUR_FACEBOOK_APP_ID_A, 5, 1, 1, 1, {\"f\":1}, 3, false, 2, true, 7, false, 2, 1/4, "
                + "false, false, true, true", read());
        // The search SDK lets the float-search row into the settings.
        SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
        ListView list = (ListView) settings.findViewById(com.zalratec.livefilters.R.id.list_settings);
        // Two rows: the base row and the float-search row that category 16's setitem switches let
        // in.
        assertEquals(2, list.getAdapter().getCount());
        // A click on position 1, the second row, must start the float-search settings screen.
        shadowOf(list).performItemClick(1);
        assertEquals(FloatSearchSettingsActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        // A live change reaches them within the client's minute.
        write(1);
        // Sixty-five seconds covers the client's one-minute refresh with margin, so the live files
        // are read and applied during this idle.
        shadowOf(Looper.getMainLooper()).idleFor(65, TimeUnit.SECONDS);
        assertEquals("7, 4, {\"o\":2}, YOUR_FACEBOOK_APP_ID_B, 6, 2, 2, 2, {\"f\":2}, 4, true, 3, false, 8, true, 3, 2/5, "
                + "true, true, false, false", read());
        // The live config of category 16 hid the search entry, so a fresh settings screen is back
        // to one row.
        assertEquals(1, settingRows());
    }
}
