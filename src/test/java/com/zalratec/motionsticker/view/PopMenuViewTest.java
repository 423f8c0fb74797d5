/*
 * Walks through the pop-up menu in a TestActivity. It checks the menu's rows, then builds the
 * about page and the settings page as real activities from the intents the rows start. From
 * settings it follows the one entry to the lock screen settings, then presses back. Each step
 * reads the intent that the click before it started, so the clicks must happen in this order.
 * tearDown clears the config.dir system property so it does not carry into later tests.
 */
package com.zalratec.motionsticker.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalratec.livefilters.R;
import com.zalratec.motionsticker.AboutActivity;
import com.zalratec.motionsticker.LockScreenSettingActivity;
import com.zalratec.motionsticker.ShellTesting;
import com.zalratec.motionsticker.TestActivity;
import com.zalratec.motionsticker.settings.SettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PopMenuViewTest {

    @Before
    public void setUp() throws Exception {
        ShellTesting.freshProcess();
    }

    @After
    public void tearDown() {
        System.clearProperty("config.dir");
    }

    @Test
    public void menuOpensTheSettingsAndTheAboutPage() {
        // setupActivity creates, starts and resumes the host, so the menu has a live context.
        Activity host = Robolectric.setupActivity(TestActivity.class);
        PopMenuView menu = new PopMenuView(host);
        LinearLayout rows = (LinearLayout) menu.findViewById(R.id.menu_area);
        // No update is ever available, so the menu has two rows.
        assertEquals(2, rows.getChildCount());
        assertEquals("Settings", ((TextView) rows.getChildAt(0)).getText().toString());

        // Row 1 is the about row, and clicking it hides the menu and starts AboutActivity.
        rows.getChildAt(1).performClick();
        assertEquals(View.GONE, menu.getVisibility());
        Intent about = shadowOf(host).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        // Building from the started intent gives the about page whatever that intent carries.
        AboutActivity aboutPage = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertEquals("Live Filters 1.0", ((TextView) aboutPage.findViewById(R.id.app_about_text)).getText().toString());

        // performClick still works on the hidden menu, and getNextStartedActivity now returns the
        // settings intent because the about intent was already taken.
        rows.getChildAt(0).performClick();
        Intent settings = shadowOf(host).getNextStartedActivity();
        SettingActivity settingPage = Robolectric.buildActivity(SettingActivity.class, settings).setup().get();
        ListView list = (ListView) settingPage.findViewById(R.id.list_settings);
        // The settings list has a single entry, and clicking it starts LockScreenSettingActivity.
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        assertEquals(LockScreenSettingActivity.class.getName(),
                shadowOf(settingPage).getNextStartedActivity().getComponent().getClassName());

        // The top bar's back button finishes the settings page.
        settingPage.findViewById(R.id.app_top_bar_back).performClick();
        assertTrue(settingPage.isFinishing());
    }
}
