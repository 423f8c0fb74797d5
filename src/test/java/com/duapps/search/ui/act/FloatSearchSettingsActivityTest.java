/*
 * Checks the float-search settings page against the float-search config. setitem decides whether
 * the settings entry is visible and fswitch gives the initial state. A tap on the container
 * toggles SearchSettings.isFloatSearchEnabled and swaps the icon between setting_open and
 * setting_close. The tests also show that the user's choice survives reopening the page and a
 * reapplied config, and that setitem false hides the row. setUp resets the SDK before each test.
 */
package com.duapps.search.ui.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.ImageView;

import com.duapps.search.AppResources;
import com.duapps.search.SearchTests;
import com.duapps.search.SearchSdk;
import com.duapps.search.internal.settings.SearchSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/**
 * The float-search switch, with the config that the app's remote config hands to SearchSdk.setFloatSearchConfig.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class FloatSearchSettingsActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        SearchTests.freshProcess();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Builds the floatsearch config with a fixed nuptime of 12; only setitem and fswitch vary
     * between tests.
     */
    private static String config(boolean setItem, boolean floatSwitch) {
        return "{\"floatsearch\":{\"setitem\":" + setItem + ",\"fswitch\":" + floatSwitch + ",\"nuptime\":12}}";
    }

    private FloatSearchSettingsActivity open() {
        // setup() takes the activity through create, start and resume, so the views and their
        // icons are ready to inspect.
        return Robolectric.buildActivity(FloatSearchSettingsActivity.class).setup().get();
    }

    /**
     * getCreatedFromResId gives the resource id the drawable was loaded from, which lets the test
     * compare it with setting_open or setting_close.
     */
    private static int icon(FloatSearchSettingsActivity activity) {
        ImageView icon = (ImageView) activity.findViewById(AppResources.IdRes.is_open);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theSwitchTurnsFloatSearchOffAndOnAndKeepsTheChoice() {
        // With no config applied yet, the settings entry starts hidden.
        assertFalse(SearchSettings.isSettingEntryVisible(app));
        SearchSdk.setFloatSearchConfig(app, config(true, true));
        assertTrue(SearchSettings.isSettingEntryVisible(app));

        FloatSearchSettingsActivity activity = open();
        assertEquals(AppResources.DrawableRes.setting_open, icon(activity));
        activity.findViewById(AppResources.IdRes.float_search_container).performClick();
        assertFalse(SearchSettings.isFloatSearchEnabled(app));
        assertEquals(AppResources.DrawableRes.setting_close, icon(activity));

        // The user's choice outlives the page and a new config.
        SearchSdk.setFloatSearchConfig(app, config(true, true));
        // Reapplying fswitch true does not turn float search back on: the page opens showing the
        // closed icon.
        activity = open();
        assertEquals(AppResources.DrawableRes.setting_close, icon(activity));
        activity.findViewById(AppResources.IdRes.float_search_container).performClick();
        assertTrue(SearchSettings.isFloatSearchEnabled(app));
    }

    @Test
    public void withoutTheConfigsSettingRowTheSwitchIsHidden() {
        // setitem false hides the entry even with fswitch true, and the page sets the container to
        // GONE.
        SearchSdk.setFloatSearchConfig(app, config(false, true));
        assertFalse(SearchSettings.isSettingEntryVisible(app));
        FloatSearchSettingsActivity activity = open();
        assertEquals(View.GONE, activity.findViewById(AppResources.IdRes.float_search_container).getVisibility());
    }
}
