/*
 * Shows the test page layout and closes the activity when the back control in the top bar is
 * tapped.
 */
package com.zalratec.motionsticker;

import android.os.Bundle;

import com.zalratec.livefilters.R;
import com.zalratec.motionsticker.view.TopBarLayout;

/**
 * The test page of the menu's test item.
 */
public class TestActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById, which otherwise finds no top bar.
        setContentView(R.layout.app_activity_test);
        TopBarLayout topBar = (TopBarLayout) findViewById(R.id.app_test_top_bar);
        topBar.setOnBackClickListener(new TopBarLayout.OnBackClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });
    }
}
