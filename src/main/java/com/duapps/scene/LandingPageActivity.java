/*
 * Shows a landing page for the scene named in the intent's "extra_data" bundle. onCreate shows a
 * spinner, binds views and reads the scene, while a background thread queries running processes.
 * Back on the UI thread the spinner closes, and prepareSceneData fills the header text and
 * result-page extras and opens the result page. Then either the header with an app list or just
 * the suggestion title is shown. A click on the list's bottom area kills the listed background
 * processes when actionMode is 1, and switches to the suggestion view once the list animation
 * ends. processItems is shared with the kill thread under a lock on the class object, and stay
 * time runs from onResume until a bottom click or onStop reports it.
 */
package com.duapps.scene;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duapps.resultcard.EntranceType;
import com.duapps.resultcard.anim.SimpleAnimationListener;
import com.duapps.resultcard.ui.ResultCardHelper;
import com.duapps.resultcard.ui.ResultPage;
import com.duapps.resultcard.ui.ResultPageHelper;
import com.duapps.scene.appinfo.AppInfoHolder;
import com.duapps.scene.appinfo.ProcessItem;
import com.duapps.scene.appinfo.ProcessQuery;
import com.duapps.stats.LandingPageStats;
import com.duapps.utils.FontUtils;
import com.duapps.utils.MemoryUtils;
import com.duapps.view.landingpage.LandingPageRunAppBackView;
import com.duapps.view.landingpage.SpinnerDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 落地页
 */
public class LandingPageActivity extends FragmentActivity implements View.OnClickListener {
    //顶部插层
    private ViewGroup topPanelContainer;

    private ImageView warnImage;
    private TextView warnText;
    private TextView refreshText;
    private View warnBackground;

    private Animation circleAnim;

    private ViewGroup guideTopContainer;
    private LinearLayout featureContainer;
    private FrameLayout guideContainer;
    private View fadeView;
    //标题
    private TextView titleView;
    // 页面底部的文本以及文本区域
    private View bottomContent;
    private AppInfoHolder appInfo;
    // 插层对应的场景
    private SceneType sceneType;
    // 入口类型
    private EntranceType entranceType;
    /**
     * Selects the bottom-click action in onClick: 1 kills the loaded processes, 2 kills appInfo's
     * package, and any other value shows the suggestion only; initScene sets it to 1.
     */
    private int actionMode;
    private Bundle extraData;
    /**
     * Set on the first back press so the back click is reported at most once per activity
     * instance.
     */
    private boolean backPressed;

    /**
     * Extras handed to the single-entrance result page; prepareSceneData fills them per scene and
     * adds "scene" after the switch.
     */
    protected Bundle resultParams = new Bundle();
    private LandingPageRunAppBackView runAppBackView;
    private SpinnerDialog progressDialog;
    /**
     * Holds the onResume timestamp until a stay time is reported, then 0, which stops onStop and
     * onClick from reporting the same stay twice.
     */
    private long resumeTime;

    /**
     * Written on the UI thread in onProcessItemsLoaded and read by the kill thread, both inside
     * synchronized blocks on LandingPageActivity.class; it stays null when the query returned no
     * items.
     */
    private List<ProcessItem> processItems;

    /**
     * Header text and icon chosen by prepareSceneData and shown by showProcessItems; an iconRes of
     * 0 leaves the layout's own warning image in place.
     */
    private String titleText;
    private String descText;
    private String appTipText;
    private int iconRes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.ds_langding_page_guide_layout);
        // The spinner stays up until the process query thread calls dismissLoading on the UI
        // thread.
        showLoading();

        bindViews();
        // initScene has to run before ResultCardHelper.init, which is passed the entranceType and
        // sceneType that initScene sets.
        initScene();

        ResultCardHelper.init(this,entranceType,sceneType);
    }

    private void initScene() {
        // The intent must carry an "extra_data" bundle with a "scene_type" key, which
        // SceneType.fromKey resolves.
        extraData = getIntent().getBundleExtra("extra_data");
        sceneType = SceneType.fromKey(extraData.getString("scene_type"));
        LandingPageStats.reportShow(this, sceneType);
        actionMode = 1;

        //数据初始化
        loadProcessItems();
        // The query thread started just above returns through runOnUiThread, which posts to the
        // main thread while it is still inside onCreate, so its callback cannot run before
        // entranceType is set below.
        SceneConfigManager.SceneConfig config = SceneConfigManager.getSceneConfig(this,sceneType);
        // A full-page config and a missing or single-page config both give INNER_SINGLE; only a
        // config that is neither full-page nor single-page gives INNER_MULTI.
        if(config != null && config.fullPage){
            entranceType = EntranceType.INNER_SINGLE;
        }else {
            if(config == null || config.singlePage){
                entranceType = EntranceType.INNER_SINGLE;
            }else {
                entranceType = EntranceType.INNER_MULTI;
            }
        }
    }

    /**
     * Called from onProcessItemsLoaded on the UI thread, with or without items. Each case sets the
     * header title, description and icon, and puts result-page extras such as icon, background and
     * a count into resultParams. The process-based cases query processes again, so the count
     * reflects this moment, and BG_MEM_OVERLOAD turns the processes into a memory total via
     * MemoryUtils.
     */
    private void prepareSceneData(){
        switch (sceneType) {
            case BATTERY_SHARPDEC:
                List<ProcessItem> processList = ProcessQuery.queryProcesses(getApplication());
                resultParams.putInt("icon", R.drawable.ds_resultpage_speed_icon);
                resultParams.putInt("bg",R.drawable.new_res_head_bg_cloud);
                resultParams.putInt("apps_count", processList.size());
                titleText = getString(R.string.battery_sharpdec_title_red);
                descText = getString(R.string.landingpage_basharpdec_des);
                iconRes=R.drawable.ds_icon_land_batteryfast;
                break;
            case BG_CPU_OVERLOAD:
                List<ProcessItem> processItems = ProcessQuery.queryProcesses(getApplication());
                resultParams.putInt("apps_count", processItems.size());
                resultParams.putInt("icon", R.drawable.ds_resultpage_speed_icon);
                resultParams.putInt("bg",R.drawable.new_res_head_bg_cloud);
                int extra = extraData.getInt("extra_background_app_num");
                // The title is formatted with the background app count passed in extra_data, not
                // with the size of the query above.
                titleText = getString(R.string.backgroundtask_title, extra);
                descText = getString(R.string.landingpage_apps_des);
                iconRes=R.drawable.ds_icon_land_cpuhigh;
                break;
            case CPU_COOLER:
                List<ProcessItem> coolItems = ProcessQuery.queryProcesses(getApplication());
                resultParams.putInt("icon", R.drawable.ds_resultpage_speed_icon);
                resultParams.putInt("bg", R.drawable.new_res_head_bg_cloud);
                resultParams.putInt("cool_count", coolItems.size());
                titleText = getString(R.string.cpu_cooler_tickertext);
                descText = getString(R.string.cpu_cooler_message);
                iconRes = R.drawable.ds_icon_land_cpuhigh;
                break;
            case BG_MEM_OVERLOAD:
                List<ProcessItem> items = ProcessQuery.queryProcesses(getApplication());
                long mem = MemoryUtils.calcMemoryUsage(this, items);
                resultParams.putInt("icon", R.drawable.ds_resultpage_speed_icon);
                resultParams.putInt("bg",R.drawable.new_res_head_bg_cloud);
                resultParams.putLong("mem_count", mem);
                titleText = getString(R.string.landing_page_mem_high_func);
                descText = getString(R.string.landing_page_mem_high_func_tip);
                iconRes=R.drawable.ds_icon_land_ramhigh;
                break;
            case BATTERY_LOW:
                resultParams.putInt("icon", R.drawable.ds_resultpage_battery_icon);
                resultParams.putInt("bg", R.drawable.new_res_head_bg_wave);
                int extendTime = (int) ResultPageHelper.estimateBatteryTime(getContentResolver());
                resultParams.putInt("extend_time", extendTime);
                // The percent comes from extra_data; a missing key reads as 0, following
                // Bundle.getInt.
                int percent = extraData.getInt("battery_low_percent");
                titleText = getString(R.string.landing_page_low_battery_func, percent);
                descText = getString(R.string.landing_page_low_battery_func_tip);
                iconRes=R.drawable.ds_icon_land_batterylow;
                break;
            case NET_FREQUEN:
                resultParams.putInt("icon", R.drawable.ds_resultpage_screenoff_icon);
                resultParams.putInt("bg", R.drawable.new_res_head_bg_pillar);
                titleText = getString(R.string.netflow_screenoff_title);
                descText = getString(R.string.landing_page_frequent_network_func_tip);
                appTipText = getString(R.string.landing_page_frequent_network_app_tip);
                iconRes=R.drawable.ds_landing_page_warning;
                break;
        }
        // Scene types without a case leave title, description and icon at their earlier values
        // (null and 0 on first use), but still get the "scene" extra and the result page.
        resultParams.putString("scene", sceneType.name());
        showResultPage();
    }
    
    private void showResultPage(){
        // The multi entrance gets only metadata. resultParams goes only to the single-entrance
        // page, whose layout is the full-page container when the scene config enables it.
        if(EntranceType.INNER_MULTI == entranceType){
            ResultPage.with(this).setLayout(R.id.result_page).setMetaData(
                new ResultPage.MetaDataProvider(sceneType.key,EntranceType.INNER_MULTI)).show();
        }else {
            boolean isFullPage = SceneConfigManager.isFullPageEnabled(this,sceneType);
            ResultPage.with(this).setLayout(isFullPage ? R.id.result_page_full : R.id.result_page)
                .setMetaData(new ResultPage.MetaDataProvider(sceneType.key,EntranceType.INNER_SINGLE))
                .setConfig(new ResultPage.Config().setExtras(resultParams).build()).show();
        }
    }

    private void bindViews(){
        titleView = (TextView) findViewById(R.id.title);
        // The page starts with the problem-found title (state 11); later steps switch it to 12 or
        // 13.
        setTitleByState(11);

        circleAnim = AnimationUtils.loadAnimation(this, R.anim.lp_top_panel_circle_anim);

        featureContainer = (LinearLayout) findViewById(R.id.lp_feature_container);
        guideContainer = (FrameLayout) findViewById(R.id.lp_guide_container);
        guideTopContainer = (ViewGroup) findViewById(R.id.lp_guide_top_container);
        topPanelContainer = (ViewGroup) findViewById(R.id.lp_top_panel_container);

        warnImage = (ImageView) findViewById(R.id.lp_top_panel_img_warn);
        warnBackground = findViewById(R.id.lp_top_panel_img_warn_bg);
        warnText = (TextView) findViewById(R.id.lp_top_panel_txt_warn);
        refreshText = (TextView) findViewById(R.id.pull_to_refresh_text);
        refreshText .setTypeface(FontUtils.getTypeface(2));
    }

    /**
     * 在后台线程加载运行中的进程列表
     */
    private void loadProcessItems(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The cast requires queryProcesses to return an ArrayList; the context comes from
                // SceneSdk rather than this activity.
                final List<ProcessItem> processList =
                    (ArrayList<ProcessItem>) ProcessQuery.queryProcesses(SceneSdk.getContext());
                // Dialog and view changes must happen on the main thread, so the spinner is closed
                // and the result handled through runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        onProcessItemsLoaded(processList);

                    }
                });
            }
        }).start();
    }

    /**
     * Hides the app list and dismisses the result page. A full-page scene gets an empty title
     * (state 13); any other scene gets the suggestion title (state 12).
     */
    private void showResultWithoutItems(){
        featureContainer.setVisibility(View.GONE);
        if(SceneConfigManager.isFullPageEnabled(this,sceneType)){
            setTitleByState(13);
        }else {
            setTitleByState(12);
        }
        ResultPage.dismiss(this);

    }

    private void onProcessItemsLoaded(List<ProcessItem> items){
        // With no processes, processItems is not assigned, so a later kill finds nothing to act
        // on. The page goes straight to the suggestion view once scene data and the result page
        // are prepared.
        if(items == null || items.isEmpty()){
            prepareSceneData();
            showSuggestionOnly();
            return;
        }
        // Same lock as the kill thread, so that thread reads either the old list or this one,
        // never mid-assignment.
        synchronized(LandingPageActivity.class) {
            processItems = items;
        }
        // prepareSceneData must run before showProcessItems because it sets the titleText,
        // descText and iconRes passed and read there.
        prepareSceneData();
        showProcessItems(items,titleText,descText);
    }

    /**
     * 显示应用列表
     */
    private void showProcessItems(List<ProcessItem> items, String title, String desc) {
        featureContainer.setVisibility(View.VISIBLE);

        // 显示顶部的提示文案
        if (iconRes > 0) {
            // Skipped for scenes without an icon, whose iconRes stays 0.
            warnImage.setImageResource(iconRes);
        }
        // Title and description are parsed as HTML, so markup in the scene strings renders as
        // formatted text.
        warnText.setText(Html.fromHtml(title));
        refreshText.setText(Html.fromHtml(desc));

        //相当于listView
        runAppBackView = new LandingPageRunAppBackView(getApplicationContext());
        // bottomContent belongs to the newly built list view, and onClick compares against this
        // reference, so it is reassigned each time the list view is recreated.
        bottomContent = runAppBackView.findViewById(R.id.bottom_content);
        bottomContent.setOnClickListener(this);
        guideContainer.removeAllViews();
        guideContainer.addView(runAppBackView);
        runAppBackView.setItems(items);
    }

    /**
     * 仅显示提示文案
     */
    private void showSuggestionOnly() {
        featureContainer.setVisibility(View.GONE);
        showResultWithoutItems();
    }

    /**
     * Skipped while the activity is finishing. The dialog is created lazily and reused as long as
     * the reference is kept.
     */
    private void showLoading() {
        if (!isFinishing()) {
            if (progressDialog == null) {
                progressDialog = new SpinnerDialog(this, R.style.progress_Dialog_Fullscreen);
            }
            progressDialog.show();
        }
    }

    private void dismissLoading() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            // Dropping the reference makes the next showLoading build a new dialog; onDestroy
            // calls this too, so an open dialog is closed with the activity.
            progressDialog = null;
        }
    }

    /**
     * 杀应用并展示杀应用动画,完毕后显示文案
     */
    private void killAppsAndAnimate() {
        // 调用系统API杀应用
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Holds the class lock for the whole loop so processItems cannot be replaced
                // mid-iteration. Each listed package is passed to killBackgroundProcesses, which
                // needs the KILL_BACKGROUND_PROCESSES permission.
                synchronized (LandingPageActivity.class) {
                    ActivityManager am =
                        (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                    if (processItems != null) {
                        for (int i = 0; i < processItems.size(); i++) {
                            am.killBackgroundProcesses(processItems.get(i).pkgName);
                        }
                    }
                }
            }
        }).start();

        // Only reached from a click on bottomContent, which showProcessItems assigns together with
        // runAppBackView, so the list view exists here. When its animation ends the page switches
        // to the suggestion view.
        runAppBackView.setAnimationEndListener(new LandingPageRunAppBackView.AnimationEndListener() {
            @Override
            public void onAnimationEnd() {
                showSuggestionOnly();
            }
        });
    }

    private void slideOutAndFinish() {
        // The listener is attached after startAnimation but before any frame is drawn, because
        // drawing happens later on this thread, so the end callback is not missed.
        Animation noEffect = AnimationUtils.loadAnimation(this, R.anim.slide_left_fade_out);
        fadeView.startAnimation(noEffect);

        noEffect.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                showSuggestionOnly();
            }
        });

    }

    /**
     * Maps 11 to the problem-found title, 12 to the suggestion title and 13 to an empty title; any
     * other value leaves the title unchanged.
     */
    private void setTitleByState(int state) {
        switch (state) {
            case 11:
                titleView.setText(getString(R.string.landing_page_title_problem_found));
                break;
            case 12:
                titleView.setText(getString(R.string.landing_page_title_suggestion));
                break;
            case 13:
                titleView.setText("");
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeTime = System.currentTimeMillis();
    }

    @Override
    public void onBackPressed() {
        // The stat is reported only once, but every back press still finishes the page.
        if (!backPressed) {
            LandingPageStats.reportBackClick(this, sceneType);
            backPressed = true;
        }

        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Reported only when no result page is showing and a timestamp is pending. Example:
        // resumed at 10,000 ms and stopped at 25,000 ms reports 15,000 ms, then resumeTime returns
        // to 0 until the next onResume.
        if (!ResultPage.isShowing(this) && resumeTime != 0) {
            resumeTime = System.currentTimeMillis() - resumeTime;
            LandingPageStats.reportStayTime(this, sceneType, resumeTime);
            resumeTime = 0;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissLoading();
    }

    @Override
    public void onClick(View v) {
        // Only the list's bottom area triggers an action; clicks from any other view are ignored.
        if (v != bottomContent) {
            return;
        }

        switch (actionMode) {
            case 1:
                killAppsAndAnimate();
                break;

            case 2:
                ActivityManager manager =
                    (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                manager.killBackgroundProcesses(appInfo.getPackageName());
                slideOutAndFinish();
                break;

            default:
                showSuggestionOnly();
                break;
        }
        LandingPageStats.reportBottomClick(this, sceneType);
        // Same stay-time report as onStop; zeroing resumeTime keeps onStop from reporting this
        // stay again.
        if (resumeTime != 0) {
            resumeTime = System.currentTimeMillis() - resumeTime;
            LandingPageStats.reportStayTime(this, sceneType, resumeTime);
            resumeTime = 0;
        }
    }

}
