package com.zalratec.motionsticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.zalratec.livefilters.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void theLauncherComesUpFromTheManifestWithItsViews() throws Exception {
        ShellTesting.freshProcess();
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(StartActivity.class.getName(), launch.getComponent().getClassName());

        StartActivity home = Robolectric.buildActivity(StartActivity.class, launch).setup().get();

        for (int id : new int[] {R.id.main_banner, R.id.start_page_sticker_item, R.id.grid_ad_layout, R.id.camera_btn}) {
            assertTrue(home.findViewById(id).isShown());
        }
    }
}
