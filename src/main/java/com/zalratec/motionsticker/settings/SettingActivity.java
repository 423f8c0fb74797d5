/*
 * Lists the app's settings entries and opens the matching screen when a row is tapped. onCreate
 * fills settingNames with three labels. buildSettingItems turns the labels that apply into adapter
 * rows stored in settingItems. onItemClick reads the tapped row back from that same list and
 * matches its label to open the lock screen settings, the float search settings or the swipe
 * settings. Rows and their actions are tied together only by the label text.
 */
package com.zalratec.motionsticker.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.daldato.lazyswipe.SwipeManager;
import com.duapps.search.internal.settings.SearchSettings;
import com.duapps.search.ui.act.FloatSearchSettingsActivity;
import com.zalratec.livefilters.R;
import com.zalratec.motionsticker.BaseActivity;
import com.zalratec.motionsticker.LockScreenSettingActivity;
import com.zalratec.motionsticker.utils.EventLogger;
import com.zalratec.motionsticker.view.TopBarLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView listView;
    /**
     * Candidate row labels in display order, resolved from resources so they follow the current
     * locale.
     */
    private String[] settingNames;
    /**
     * Backs the adapter and is read again in onItemClick, so a list position indexes the same row
     * in both; rebuilding it without resetting the adapter would break that match.
     */
    private List<HashMap<String, Object>> settingItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        settingNames = new String[]{getString(R.string.lock_screen_switch),
                getString(R.string.float_search_window), getString(R.string.du_swipe_settting_title)};
        listView = (ListView) findViewById(R.id.list_settings);
        // Each row map's setting_name and setting_arrow values go to the tv_name text and the
        // img_arrow image, paired by position in the two arrays.
        SimpleAdapter adapter = new SimpleAdapter(this, buildSettingItems(),
                R.layout.setting_item_layout, new String[]{"setting_name",
                "setting_arrow"}, new int[]{R.id.tv_name,
                R.id.img_arrow});
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        final TopBarLayout top = (TopBarLayout) findViewById(R.id.topMenu_gc);
        top.setOnBackClickListener(new TopBarLayout.OnBackClickListener() {

            @Override
            public void onBackClick() {
                finish();
            }
        });
        // Counts one visit to this screen.
        EventLogger.reportCount("spmk", "spsh", 1);
    }


    /**
     * Builds the adapter rows. The float-search row is dropped when SearchSettings.isSettingEntryVisible returns false, and the
     * swipe row is dropped when isAvailable returns false, so the list can have one to three rows.
     */
    private List<HashMap<String, Object>> buildSettingItems() {
        // Replaces the field rather than appending to it, so calling this again does not duplicate
        // rows.
        settingItems = new ArrayList<>();
        for (String settingName : settingNames) {
            // Rows are matched by their localized label, not by an id, so two settings with the
            // same text would be treated alike.
            if (settingName.equals(getString(R.string.float_search_window)) && !SearchSettings
                .isSettingEntryVisible(SettingActivity.this)) {
                continue;
            }
            if (settingName.equals(getString(R.string.du_swipe_settting_title))
                    && !SwipeManager.getInstance().isAvailable()) {
                continue;
            }
            HashMap<String, Object> item = new HashMap<String, Object>();
            item.put("setting_name", settingName);
            item.put("setting_arrow", R.drawable.setting_arrow);
            settingItems.add(item);
        }
        return settingItems;
    }

    @Override
    protected String getPageName() {
        return "SettingActivity";
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // position comes from the adapter built on settingItems, so this lookup returns the tapped
        // row.
        String name = (String) settingItems.get(position).get("setting_name");

        if (!TextUtils.isEmpty(name)) {
            // Labels are compared with the same resource strings used to build the rows, so each
            // row that was kept maps to exactly one branch.
            if (getString(R.string.lock_screen_switch).equals(name)) {
                Intent intent = new Intent(SettingActivity.this,
                        LockScreenSettingActivity.class);
                startActivity(intent);
            } else if (getString(R.string.float_search_window).equals(name)) {
                Intent intent = new Intent(SettingActivity.this,
                        FloatSearchSettingsActivity.class);
                startActivity(intent);
            } else if (getString(R.string.du_swipe_settting_title).equals(name)) {
                // Swipe settings are opened by SwipeManager itself rather than by an Intent here.
                SwipeManager.getInstance().showSettings(this);
            }
        }
    }
}
