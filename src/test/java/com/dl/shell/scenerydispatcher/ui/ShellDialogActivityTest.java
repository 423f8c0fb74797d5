/*
 * Opens ShellDialogActivity for two entries and checks their text, image and button. The intent
 * carries an entry name, a promoted package, a phone temperature of 47 and an optional action. The
 * phone-temperature entry's button opens the cooler's store page, finishes the dialog and logs a
 * click under "ReportSender". The uninstall entry's button starts nothing when another package is
 * promoted. With the installed cleaner promoted, it launches the cleaner's launcher activity. The
 * application is the default one Robolectric creates for each test, so no reset is needed between
 * the two tests.
 */
package com.dl.shell.scenerydispatcher.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.dl.shell.scenerydispatcher.SceneryResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ShellDialogActivityTest {

    /**
     * setup() runs the activity through create, start, resume and visible, so its views are laid
     * out before the test measures them. The temperature extra of 47 is what the page's text shows
     * as "47°C".
     */
    private static ShellDialogActivity show(String entry, String pkg, String action) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShellDialogActivity.class)
                .putExtra(ShellDialogActivity.EXTRA_ENTRY, entry)
                .putExtra(BaseEntryPage.EXTRA_PKGNAME, pkg)
                .putExtra("scenery_extra_phonetemperature", 47);
        // A null action puts no extra at all, rather than an extra holding null.
        if (action != null) {
            intent.putExtra(BaseEntryPage.EXTRA_ACTION, action);
        }
        return Robolectric.buildActivity(ShellDialogActivity.class, intent).setup().get();
    }

    private static TextView view(ShellDialogActivity activity, int id) {
        return (TextView) activity.findViewById(id);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void thePhoneTemperaturePageOpensTheCoolersStorePage() {
        Application app = RuntimeEnvironment.getApplication();
        // The cooler's package comes from a string resource, so the test follows whatever that
        // resource holds.
        String cooler = app.getString(SceneryResources.StringIds.shell_dlsdk_pkgname_cooler);
        ShellDialogActivity activity = show("PhoneTempEntry", cooler, null);

        TextView content = view(activity, SceneryResources.ViewIds.dialog_content);
        assertEquals("Your phone is at 47°C. Cool it down to save battery.", content.getText().toString());
        // The dialog is wide enough for all of its lines.
        assertTrue(content.getLayout().getHeight() <= content.getHeight());
        assertNotNull(((ImageView) activity.findViewById(SceneryResources.ViewIds.image_header)).getDrawable());
        TextView button = view(activity, SceneryResources.ViewIds.dialog_btn_text);
        assertEquals("Cool down", button.getText().toString());

        button.performClick();
        // The button's intent is the next started activity. Its Play URL carries the cooler's
        // package and "&referrer=a".
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=" + cooler + "&referrer=a", store.getDataString());
        assertTrue(activity.isFinishing());
        boolean reported = false;
        // Scans every log line under the tag. A line counts only if it equals "click
        // PhoneTempEntry: <cooler>" exactly.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ReportSender")) {
            reported |= item.msg.equals("click PhoneTempEntry: " + cooler);
        }
        assertTrue(reported);
    }

    @Test
    public void theUninstallPageLaunchesTheInstalledCleanerOnlyWhenItIsThePromotedApp() {
        Application app = RuntimeEnvironment.getApplication();
        String cleaner = app.getString(SceneryResources.StringIds.shell_dlsdk_pkgname_cleaner);
        // The cleaner is installed with a launcher activity, <cleaner>.Main, so a launch of the
        // cleaner has an activity to resolve to.
        PackageInfo info = new PackageInfo();
        info.packageName = cleaner;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = cleaner;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(cleaner, cleaner + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);

        // With another package promoted, the button starts nothing (the next started activity is
        // null), yet it still finishes the dialog.
        ShellDialogActivity other = show("UninstallEntry", "other.app", null);
        view(other, SceneryResources.ViewIds.dialog_btn_text).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(other.isFinishing());

        // With the cleaner promoted and the "usedefault" action, the button reads "Clean up" and
        // starts exactly the Main component registered above.
        ShellDialogActivity activity = show("UninstallEntry", cleaner, "usedefault");
        assertEquals("Clean up", view(activity, SceneryResources.ViewIds.dialog_btn_text).getText().toString());
        view(activity, SceneryResources.ViewIds.dialog_btn_text).performClick();
        assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
    }
}
