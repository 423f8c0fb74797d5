/*
 * Tests each way the app turns on the lock screen and the limits on its offers. Each test starts
 * from a fresh process; guide configs are JSON with the switch on, zero protection and interval
 * times and small daily and total caps. lockScreenOn reads the ChargingManager singleton, so a
 * test can check the lock screen's state right after a page, dialog or switch acts. The routes
 * covered are the guide page started from the application, the exit dialog's check box, the guide
 * notification with id 105 that opens the settings page, and the unlock broadcast that offers the
 * page first and the notification after.
 */
package com.zalratec.motionsticker.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import com.daldato.lockscreen.ChargingManager;
import com.zalratec.livefilters.R;
import com.zalratec.motionsticker.AboutActivity;
import com.zalratec.motionsticker.CommonFragmentActivity;
import com.zalratec.motionsticker.LockScreenSettingActivity;
import com.zalratec.motionsticker.ShellTesting;
import com.zalratec.motionsticker.StickerConfig;
import com.zalratec.motionsticker.lockscreen.exit.ExitDialogManager;
import com.zalratec.motionsticker.lockscreen.guide.LockScreenGuideManager;
import com.zalratec.motionsticker.lockscreen.guide.LockScreenGuidePrefs;
import com.zalratec.motionsticker.utils.AppPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LockScreenGuideTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        ShellTesting.freshProcess();
        app = RuntimeEnvironment.getApplication();
        // The guides wait for their protection time after the install, here 0 hours.
        Thread.sleep(5);
    }

    @After
    public void tearDown() {
        // Clears config.dir so the property cannot carry into another test in the same JVM.
        System.clearProperty("config.dir");
    }

    private boolean lockScreenOn() {
        ChargingManager manager = ChargingManager.getInstance(app);
        // Either rT() or isOpen() returning true counts as on.
        return manager.rT() || manager.isOpen();
    }

    @Test
    public void tableGuideTurnsTheLockScreenOn() {
        // Zero protection and interval times let the guide show at once; up to 3 a day and 3 in
        // total.
        LockScreenGuidePrefs.applyTableConfig(
                "{\"switch\":true,\"protect_time\":0,\"interval_time\":0,\"per_day_num\":3,\"total_num\":3}");
        LockScreenGuideManager.showGuideActivityIfAllowed(app);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(CommonFragmentActivity.class.getName(), started.getComponent().getClassName());
        // The page is started from the application context, which needs FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        ActivityController<CommonFragmentActivity> page =
                Robolectric.buildActivity(CommonFragmentActivity.class, started).setup();
        // pageState is static, so it shows which page the shared fragment activity opened.
        assertEquals(CommonFragmentActivity.PAGE_STATE_TABLE, CommonFragmentActivity.pageState);
        page.get().findViewById(R.id.lockscreen_enable_bn).performClick();
        // Lets the work posted by the enable button run before the state, toast and finish are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lockScreenOn());
        assertEquals(app.getString(R.string.collage_master_lock_screen_started), ShadowToast.getTextOfLatestToast());
        assertTrue(page.get().isFinishing());

        // Once on, the guide is not offered again.
        LockScreenGuideManager.showGuideActivityIfAllowed(app);
        // Two of the three allowed showings remain, yet nothing starts, because the lock screen is
        // already on.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void exitDialogTurnsTheLockScreenOnOnlyWithItsBoxChecked() {
        // Any activity serves as the dialog's host; only whether it finishes matters.
        Activity host = Robolectric.setupActivity(AboutActivity.class);
        ExitDialogManager.showExitDialog(host);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The box starts checked; unchecked, "yes" exits without the lock screen.
        dialog.findViewById(R.id.exit_checkbox_ck).performClick();
        dialog.findViewById(R.id.exit_checkbox_yes).performClick();
        assertFalse(lockScreenOn());
        assertTrue(host.isFinishing());
        // Dismisses the shown dialog before a second one is opened for the next host.
        ExitDialogManager.dismiss();

        host = Robolectric.setupActivity(AboutActivity.class);
        ExitDialogManager.showExitDialog(host);
        // With the box left checked, yes turns the lock screen on and still closes the host.
        ShadowDialog.getLatestDialog().findViewById(R.id.exit_checkbox_yes).performClick();
        assertTrue(lockScreenOn());
        assertTrue(host.isFinishing());
    }

    @Test
    public void guideNotificationOpensTheLockScreenSetting() {
        // Allows one notification a day and one in total.
        LockScreenGuidePrefs.applyNotifyConfig(
                "{\"switch\":true,\"protect_time\":0,\"interval_time\":0,\"per_day_num\":1,\"total_num\":1}");
        LockScreenGuideManager.showGuideNotificationIfAllowed();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getNotification(105);
        assertNotNull(notification);
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(LockScreenSettingActivity.class.getName(), intent.getComponent().getClassName());
        // extra_from 1 tells the settings page it was opened from the notification.
        assertEquals(1, intent.getIntExtra("extra_from", 0));

        // One a day: the next call posts nothing new.
        nm.cancel(105);
        // The single allowed showing is used up, so after the cancel nothing is posted again.
        LockScreenGuideManager.showGuideNotificationIfAllowed();
        assertNull(shadowOf(nm).getNotification(105));

        LockScreenSettingActivity page = Robolectric.buildActivity(LockScreenSettingActivity.class, intent).setup().get();
        CheckBox lockScreenSwitch = (CheckBox) page.findViewById(R.id.app_ls_setting_switch);
        // Opening the page alone does not turn the lock screen on; the switch must be tapped.
        assertFalse(lockScreenSwitch.isChecked());
        lockScreenSwitch.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lockScreenOn());
        // Once the lock screen is on, the notification is no longer allowed.
        assertFalse(LockScreenGuideManager.canShowGuideNotification(System.currentTimeMillis()));
    }

    @Test
    public void unlockingThePhoneOffersTheGuidePageElseTheGuideNotification() throws Exception {
        String guide = "{\"switch\":true,\"protect_time\":0,\"interval_time\":0,\"per_day_num\":1,\"total_num\":1}";
        // Both config categories get the same one-a-day guide before the configs are applied.
        ShellTesting.put(StickerConfig.categoryId08, guide);
        ShellTesting.put(StickerConfig.categoryId10, guide);
        ShellTesting.applyConfigs();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // The unlock broadcast is delivered on the main looper, so idling runs its receiver.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(CommonFragmentActivity.class.getName(), page.getComponent().getClassName());
        // The page is offered first, and on that unlock no notification is posted.
        assertNull(shadowOf(nm).getNotification(105));

        // Half an hour later the page has had its day: the notification comes instead.
        AppPrefs.setLsTableLastShowTime(System.currentTimeMillis() - 31 * 60 * 1000L);
        // The page's single daily showing is used, so this unlock starts nothing and posts
        // notification 105 instead.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNotNull(shadowOf(nm).getNotification(105));
    }
}
