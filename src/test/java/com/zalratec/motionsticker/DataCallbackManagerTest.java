package com.zalratec.motionsticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.zalratec.motionsticker.ad.filter.FilterAdConfig;
import com.zalratec.motionsticker.lockscreen.guide.LockScreenGuideManager;
import com.zalratec.motionsticker.settings.SettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DataCallbackManagerTest {

    @Before
    public void setUp() throws Exception {
        ShellTesting.freshProcess();
    }

    @After
    public void tearDown() {
        System.clearProperty("config.dir");
    }

    private static int settingRows() {
        SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
        return ((ListView) activity.findViewById(com.zalratec.livefilters.R.id.list_settings)).getAdapter().getCount();
    }

    @Test
    public void lockScreenConfigOpensTheLockScreenAndSwipeAfterTheirProtectionTime() throws Exception {
        // The exit guide is allowed; without a lock-screen config (and with no caller-ad config,
        // category 22) the start applies what there is.
        ShellTesting.put(StickerConfig.categoryId09,
                "{\"switch\":true,\"interval_time\":0,\"per_day_num\":5,\"total_num\":5}");
        DataCallbackManager.applyCachedConfigs();
        assertTrue(LockScreenGuideManager.canShowGuideNotification(System.currentTimeMillis()));
        assertEquals(1, settingRows());

        // On, but 6 hours away: nothing opens yet.
        ShellTesting.put(StickerConfig.categoryId01, "{\"ls_switch\":true,\"org_ls_switch\":true,\"ptt\":6,"
                + "\"swipe_switch\":true,\"swipe_org_switch\":true,\"swipe_ptt\":6}");
        DataCallbackManager.applyCachedConfigs();
        assertTrue(LockScreenGuideManager.canShowGuideNotification(System.currentTimeMillis()));
        assertEquals(1, settingRows());

        // No protection time: the lock screen is open by default, so the guide stays away, and
        // the swipe row joins the settings.
        ShellTesting.put(StickerConfig.categoryId01, "{\"ls_switch\":true,\"org_ls_switch\":true,\"ptt\":0,"
                + "\"swipe_switch\":true,\"swipe_org_switch\":true,\"swipe_ptt\":0}");
        DataCallbackManager.applyCachedConfigs();
        assertFalse(LockScreenGuideManager.canShowGuideNotification(System.currentTimeMillis()));
        assertEquals(2, settingRows());
    }

    @Test
    public void pushedFilterAdConfigReachesTheFilterAdSwitches() throws Exception {
        DataCallbackManager.registerConfigCallbacks();
        assertFalse(FilterAdConfig.getSwitch(false, "organic"));
        ShellTesting.put(StickerConfig.categoryId27, "{\"organic\":{\"switch\":true},\"notorganic\":{\"switch\":false},"
                + "\"at\":" + System.nanoTime() + "}");
        shadowOf(Looper.getMainLooper()).idleFor(61, TimeUnit.SECONDS);
        assertTrue(FilterAdConfig.getSwitch(false, "organic"));
        assertFalse(FilterAdConfig.getSwitch(true, "notorganic"));
    }
}
