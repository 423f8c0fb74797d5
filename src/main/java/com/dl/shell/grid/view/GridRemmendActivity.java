/*
 * Hosts the detail page for one grid item. start packs the AdData and grid position into an
 * explicit intent, and onCreate shows the title and places a RecommendFragment built from those
 * same two values.
 */
package com.dl.shell.grid.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.dl.shell.grid.download.AdData;
import com.dl.shell.scenerydispatcher.SceneryResources;

/**
 * 宫格推荐详情页
 */
public class GridRemmendActivity extends FragmentActivity {

    private AdData mAdData;

    public static void start(Context context, AdData adData, int gridPosition) {
        Intent intent = new Intent(context, GridRemmendActivity.class);
        intent.putExtra("addata", adData);
        intent.putExtra("index", gridPosition);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
        // context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Limits intent resolution to this app's own package.
        intent.setPackage(context.getPackageName());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(SceneryResources.LayoutIds.activity_grid_recommed);
        findViewById(SceneryResources.ViewIds.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView textView = (TextView) findViewById(SceneryResources.ViewIds.tv_titl_name);
        mAdData = getIntent().getParcelableExtra("addata");
        textView.setText(mAdData.title);
        // Defaults to -1 when the intent has no "index" extra.
        int mIndex = getIntent().getIntExtra("index", -1);
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        RecommendFragment fragment = RecommendFragment.newInstance(mAdData, mIndex);
        // Runs on every onCreate, including after recreation, replacing whatever fragment the
        // container held. commitAllowingStateLoss lets the commit go through even after state has
        // been saved.
        transaction.replace(SceneryResources.ViewIds.fl_content_contianer, fragment);
        transaction.commitAllowingStateLoss();
    }
}
