/*
 * Settings screen with one row that switches floating search on or off through SearchSettings and
 * shows the matching open or closed icon. The row is hidden when SearchSettings reports the
 * setting entry as not visible. That is checked on every resume and again right after the user
 * switches the feature off.
 */
package com.duapps.search.ui.act;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.duapps.search.AppResources;
import com.duapps.search.internal.settings.SearchSettings;

/**
 * 设置界面，用户可以打开或者关闭全球搜索
 */
public class FloatSearchSettingsActivity extends Activity {
    private ImageView switchIcon;
    private ImageView backButton;
    private LinearLayout settingContainer;
    /**
     * Static and never assigned in this class. When it is non-zero, it replaces the title bar
     * background.
     */
    private static int backgroundResId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.float_search_window_setting_view);

        switchIcon = (ImageView) findViewById(AppResources.IdRes.is_open);
        settingContainer = (LinearLayout) findViewById(AppResources.IdRes.float_search_container);

        if (backgroundResId != 0) {
            findViewById(AppResources.IdRes.search_settting_bar_container).setBackgroundResource(backgroundResId);
        }

        // 浮窗开启提醒
        if (SearchSettings.isFloatSearchEnabled(FloatSearchSettingsActivity.this)) {
            switchIcon.setImageResource(AppResources.DrawableRes.setting_open);
        } else {
            switchIcon.setImageResource(AppResources.DrawableRes.setting_close);
        }

        settingContainer.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // 修改设置，手动打开或者关闭
                if (!SearchSettings.isFloatSearchEnabled(getApplicationContext())) {
                    switchIcon.setImageResource(AppResources.DrawableRes.setting_open);
                    SearchSettings.setFloatSearchEnabled(getApplicationContext(), true);
                } else {
                    switchIcon.setImageResource(AppResources.DrawableRes.setting_close);
                    SearchSettings.setFloatSearchEnabled(getApplicationContext(), false);

                    // Switching off can also hide the row straight away, without waiting for the
                    // next onResume.
                    if (!SearchSettings.isSettingEntryVisible(getApplicationContext())) {
                        settingContainer.setVisibility(View.GONE);
                    }
                }
            }
        });

        // 返回按钮
        backButton = (ImageView) findViewById(AppResources.IdRes.title_left_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!SearchSettings.isSettingEntryVisible(getApplicationContext())) {
            settingContainer.setVisibility(View.GONE);
        } else {
            settingContainer.setVisibility(View.VISIBLE);
        }
    }
}
