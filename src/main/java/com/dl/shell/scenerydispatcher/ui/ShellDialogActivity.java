package com.dl.shell.scenerydispatcher.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.dl.shell.scenerydispatcher.SceneryResources;

/**
 * Shows one guide page as a dialog. The intent names the page by its entry ("UninstallEntry" or
 * "PhoneTempEntry", the default) in "scenery_extra_entry"; the page reads its other extras itself
 * and finishes the activity when its button is clicked.
 */
public class ShellDialogActivity extends FragmentActivity {

    public static final String EXTRA_ENTRY = "scenery_extra_entry";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(SceneryResources.LayoutIds.shell_dialogactivity);
        if (savedInstanceState == null) {
            BaseEntryPage page = "UninstallEntry".equals(getIntent().getStringExtra(EXTRA_ENTRY))
                    ? new UninstallPage() : new PhoneTempPage();
            getSupportFragmentManager().beginTransaction()
                    .replace(SceneryResources.ViewIds.content, page).commit();
        }
    }
}
