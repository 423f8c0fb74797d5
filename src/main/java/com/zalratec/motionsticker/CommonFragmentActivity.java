package com.zalratec.motionsticker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * Shows one fragment, named by its class, as a page of its own: the lock-screen guide that the
 * home screen's exit and the table guide open.
 */
public class CommonFragmentActivity extends FragmentActivity {

    private static final String EXTRA_FRAGMENT = "fragment_class";

    /** Opened by the exit guide of the home screen. */
    public static final int PAGE_STATE_GUIDE = 1;
    /** Opened by the table guide. */
    public static final int PAGE_STATE_TABLE = 2;
    /** The user turned the lock screen on from the page. */
    public static final int PAGE_STATE_ENABLED = 3;

    public static int pageState;

    /**
     * fromTable: opened by the table guide rather than by the exit guide. A context that is not an
     * activity starts the page in a new task.
     */
    public static void start(Context context, String fragmentClass, boolean fromTable) {
        pageState = fromTable ? PAGE_STATE_TABLE : PAGE_STATE_GUIDE;
        Intent intent = new Intent(context, CommonFragmentActivity.class);
        intent.putExtra(EXTRA_FRAGMENT, fragmentClass);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String fragmentClass = getIntent().getStringExtra(EXTRA_FRAGMENT);
        if (fragmentClass == null) {
            finish();
            return;
        }
        if (savedInstanceState == null) {
            Fragment fragment = Fragment.instantiate(this, fragmentClass);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
