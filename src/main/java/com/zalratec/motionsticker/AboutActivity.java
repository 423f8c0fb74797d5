package com.zalratec.motionsticker;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.zalratec.livefilters.R;
import com.zalratec.motionsticker.view.TopBarLayout;

/**
 * The app's name and version.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_activity_about);
        TopBarLayout topBar = (TopBarLayout) findViewById(R.id.app_about_top_bar);
        topBar.setOnBackClickListener(new TopBarLayout.OnBackClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // shown without a version
        }
        ((TextView) findViewById(R.id.app_about_text)).setText(getString(R.string.app_about_version,
                getString(R.string.app_name), version));
    }

    @Override
    protected String getPageName() {
        return "AboutActivity";
    }
}
