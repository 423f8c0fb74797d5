package com.zalratec.motionsticker;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.daldato.lockscreen.ChargingManager;
import com.zalratec.livefilters.R;
import com.zalratec.motionsticker.view.TopBarLayout;

/**
 * Turns the lock screen on or off. Opened from the settings and from the lock-screen guide
 * notification (extra "extra_from" = 1), which the page count tells apart.
 */
public class LockScreenSettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_activity_lock_screen_setting);
        TopBarLayout topBar = (TopBarLayout) findViewById(R.id.app_ls_setting_top_bar);
        topBar.setOnBackClickListener(new TopBarLayout.OnBackClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });
        final ChargingManager manager = ChargingManager.getInstance(getApplicationContext());
        CheckBox lockScreenSwitch = (CheckBox) findViewById(R.id.app_ls_setting_switch);
        lockScreenSwitch.setChecked(manager.rT() || manager.isOpen());
        lockScreenSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                manager.aw(isChecked);
            }
        });
    }

    @Override
    protected String getPageName() {
        return "LockScreenSettingActivity";
    }

    @Override
    protected int getPageType() {
        return getIntent().getIntExtra("extra_from", 0);
    }
}
