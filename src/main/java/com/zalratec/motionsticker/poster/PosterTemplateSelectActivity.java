/*
 * Shows poster collage templates in one grid, grouped by three aspect ratios (16:9, 3:4, 1:1),
 * with a tab icon for each ratio. onCreate reads the launch extras and builds the views. Templates
 * for all three groups are then loaded off the main thread and copied into the lists the adapter
 * was built with. Once loaded, a tab click is simulated for the requested group, falling back to
 * another non-empty group. Tab clicks scroll the grid to a group's start, and user scrolling moves
 * the highlighted tab back to match; tapping a grid item hands its template to the item widget.
 */
package com.zalratec.motionsticker.poster;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import bolts.Continuation;
import bolts.Task;

import com.zalratec.livefilters.R;
import com.zalratec.motionsticker.BaseActivity;
import com.zalratec.motionsticker.posterdown.PosterDownloadConfig;
import com.zalratec.motionsticker.template.CollageTemplate;
import com.zalratec.motionsticker.utils.EditorHelper;
import com.zalratec.motionsticker.utils.EventLogger;
import com.zalratec.motionsticker.utils.ToastUtils;
import com.zalratec.motionsticker.view.TopBarLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class PosterTemplateSelectActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Group key of the ratio to open on first load; it defaults to the 16:9 group and is replaced
     * by the "type" extra when that extra is present.
     */
    private String templateType = "collage_simple";

    /**
     * These three list objects are handed to the adapter constructor and later refilled in place
     * by setTemplates rather than replaced.
     */
    protected List<CollageTemplate> simpleTemplates = new ArrayList<>();
    protected List<CollageTemplate> simple34Templates = new ArrayList<>();
    protected List<CollageTemplate> simple11Templates = new ArrayList<>();

    private TopBarLayout topBar;
    private PosterTemplateAdapter templateAdapter;

    private GridView templateGrid;

    private ImageView ratio16x9View;
    private ImageView ratio34View;
    private ImageView ratio11View;

    protected EditorHelper loader;

    /**
     * Tab icons are indexed 0 = 16:9, 1 = 3:4, 2 = 1:1, and the same indices are used by
     * setSelectedRatio, the onClick cases and the view-type check in onScroll.
     */
    private View[] ratioViews = new View[3];

    /**
     * Index of the highlighted tab; onScroll compares against it, so a tab is re-selected only
     * when the group under the last visible cell differs.
     */
    private int selectedRatioIndex = 0;
    /**
     * Last scroll state reported by the grid; onScroll acts only while this is not idle.
     */
    private int mScrollState;
    private int supportNum;

    protected boolean fromEdit;
    private String fromSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        supportNum = getIntent().getIntExtra("support_num", 0);

        templateType = getIntent().getStringExtra("type");

        if (templateType == null) {
            templateType = "collage_simple";
        }

        // Passed to each template item's useTemplate call when the item is tapped.
        fromEdit = getIntent().getBooleanExtra("is_from_edit", false);
        fromSource = getIntent().getStringExtra("from");

        setContentView(R.layout.poster_template_select);
        initViews();
        // Logs the template-page entry only when launched with the poster sticker download button
        // as the "from" extra, compared ignoring case; a missing extra skips the check.
        if (fromSource != null) {
            if (fromSource.equalsIgnoreCase("from_poster_sticker_down_btn")) {
                EventLogger.logPosterTemplateEntry(2);
            }
        }
    }

    @Override
    protected String getPageName() {
        return "PosterTemplateSelect";
    }

    private void initViews() {
        topBar = (TopBarLayout) findViewById(R.id.collage_template_select_top_bar);
        topBar.setOnBackClickListener(new TopBarLayout.OnBackClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });

        ratio16x9View = (ImageView) findViewById(R.id.iv_16_9);
        ratio34View = (ImageView) findViewById(R.id.iv_3_4);
        ratio11View = (ImageView) findViewById(R.id.iv_1_1);

        ratio16x9View.setOnClickListener(this);
        ratio34View.setOnClickListener(this);
        ratio11View.setOnClickListener(this);

        loader = new EditorHelper();

        ratioViews[0] = ratio16x9View;
        ratioViews[1] = ratio34View;
        ratioViews[2] = ratio11View;

        templateGrid = (GridView) findViewById(R.id.material_element_grid);

        templateGrid.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item widget is read from the cell's tag under the material_item_widget key,
                // and cells without such a tag are ignored.
                View holderTag = (View) view.getTag(R.id.material_item_widget);
                if (holderTag instanceof PosterItemWidget) {
                    PosterItemWidget itemHolder = (PosterItemWidget) holderTag;
                    itemHolder.useTemplate(fromEdit);

                    // products 207 and 208 are appended once to the stored new-tag sequence
                    if (String.valueOf(itemHolder.template.getProductId()).equalsIgnoreCase("207")) {
                        if (!PosterDownloadConfig.getPosterDlNewTagSeq().contains(String.valueOf(1))) {
                            PosterDownloadConfig.setPosterDlNewTagSeq(PosterDownloadConfig.getPosterDlNewTagSeq()
                                    + String.valueOf(1) + ",");
                        }
                    } else if (String.valueOf(itemHolder.template.getProductId()).equalsIgnoreCase("208")) {
                        if (!PosterDownloadConfig.getPosterDlNewTagSeq().contains(String.valueOf(3))) {
                            PosterDownloadConfig.setPosterDlNewTagSeq(PosterDownloadConfig.getPosterDlNewTagSeq()
                                    + String.valueOf(3) + ",");
                        }
                    }
                }
            }
        });

        createTemplateAdapter();

        templateGrid.setAdapter(templateAdapter);

        // Keeps the ratio tabs in step with manual scrolling by reading the adapter's view type
        // for the last visible position, which is used here as the group index.
        templateGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                mScrollState = scrollState;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                if (null != templateAdapter) {
                    // Example: firstVisibleItem 10 with 6 visible items checks position 15; if
                    // that cell's type is 1 while the 16:9 tab is highlighted, the 3:4 tab becomes
                    // selected.
                    int type = templateAdapter.getItemViewType
                            (firstVisibleItem + visibleItemCount - 1);
                    // Updates happen only during a scroll, so a jump made through setSelection
                    // while the grid is idle does not change the highlight.
                    if (type != selectedRatioIndex && mScrollState != SCROLL_STATE_IDLE) {
                        setSelectedRatio(type);
                    }
                }
            }
        });


        // Loading starts only after the adapter and listeners are in place, because the result
        // callback notifies the adapter and clicks a tab view.
        loadTemplates();
    }

    private void createTemplateAdapter() {
        templateAdapter = new PosterTemplateAdapter(this,
                simpleTemplates,
                simple34Templates,
                simple11Templates,
                R.layout.material_collage_grid_item_view
        );
    }

    protected void loadTemplates() {
        // The loading indicator stays up until the continuation runs on the UI thread, which
        // dismisses it whether the load succeeded or failed.
        loader.showLoading(this);

        Task.callInBackground(new Callable<List<List<CollageTemplate>>>() {
            @Override
            public List<List<CollageTemplate>> call() throws Exception {
                // The result order is fixed (index 0 is 16:9, 1 is 3:4, 2 is 1:1) and matches the
                // argument order of setTemplates.
                List<List<CollageTemplate>> templates = new ArrayList<>();

                List<CollageTemplate> loadedSimple = PosterTemplateLoader
                        .loadTemplates("collage_simple", PosterTemplateSelectActivity.this, 0, false);
                List<CollageTemplate> loadedSimple34 = PosterTemplateLoader
                        .loadTemplates("collage_simple34", PosterTemplateSelectActivity.this, 0, false);
                List<CollageTemplate> loadedSimple11 = PosterTemplateLoader
                        .loadTemplates("collage_simple11", PosterTemplateSelectActivity.this, 0, false);

                templates.add(loadedSimple);
                templates.add(loadedSimple34);
                templates.add(loadedSimple11);

                return templates;
            }
        }).continueWith(new Continuation<List<List<CollageTemplate>>, Object>() {
            @Override
            public Object then(Task<List<List<CollageTemplate>>> task) throws Exception {
                loader.dismissLoading();

                // On a failed load the lists stay as they were and no tab is auto-selected.
                if (!task.isFaulted()) {
                    List<List<CollageTemplate>> templates = task.getResult();

                    setTemplates(templates.get(0), templates.get(1), templates.get(2));
                }

                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);

    }

    protected void setTemplates(List<CollageTemplate> simple,
                                List<CollageTemplate> simple34,
                                List<CollageTemplate> simple11) {
        // Each list is cleared and then refilled in place, so calling this again replaces
        // templates rather than appending them.
        simpleTemplates.clear();
        simple34Templates.clear();
        simple11Templates.clear();

        simpleTemplates.addAll(simple);
        simple34Templates.addAll(simple34);
        simple11Templates.addAll(simple11);

        templateAdapter.notifyDataSetChanged();

        // Picks the initial tab by simulating a click, preferring the requested group and falling
        // back when it is empty. Example: type collage_simple34 with an empty 3:4 list but some
        // 16:9 templates clicks the 16:9 tab. With all lists empty, the last fallback click finds
        // no group and shows the empty-template toast. For any other type value no tab is clicked.
        if (templateType.equals("collage_simple")) {
            if (simpleTemplates.size() > 0) {
                ratio16x9View.performClick();
            } else if (simple34Templates.size() > 0) {
                ratio34View.performClick();
            } else {
                ratio11View.performClick();
            }
        } else if (templateType.equals("collage_simple34")) {
            if (simple34Templates.size() > 0) {
                ratio34View.performClick();
            } else if (simpleTemplates.size() > 0) {
                ratio16x9View.performClick();
            } else {
                ratio11View.performClick();
            }

        } else if (templateType.equals("collage_simple11")) {
            if (simple11Templates.size() > 0) {
                ratio11View.performClick();
            } else if (simpleTemplates.size() > 0) {
                ratio16x9View.performClick();
            } else {
                ratio34View.performClick();
            }

        }
    }

    @Override
    public void onClick(View v) {
        // The highlight changes only when the grid found the group; otherwise the empty-template
        // hint is shown and the previous tab stays highlighted.
        boolean scrollSuccess = false;
        switch (v.getId()) {
            case R.id.iv_16_9:
                scrollSuccess = scrollToTemplateType("collage_simple");
                if (scrollSuccess) {
                    setSelectedRatio(0);
                }
                break;

            case R.id.iv_3_4:
                scrollSuccess = scrollToTemplateType("collage_simple34");
                if (scrollSuccess) {
                    setSelectedRatio(1);
                }
                break;

            case R.id.iv_1_1:
                scrollSuccess = scrollToTemplateType("collage_simple11");

                if (scrollSuccess) {
                    setSelectedRatio(2);
                }
                break;

            default:
                break;
        }
        if (!scrollSuccess) {
            ToastUtils.show(R.string.collage_master_empty_template_hint);
        }

    }

    private boolean scrollToTemplateType(String templateType) {
        boolean success = false;

        // The instanceof test is also false while the adapter is still null, so the method then
        // reports failure without touching the grid.
        if (templateAdapter instanceof PosterTemplateAdapter) {
            int position = templateAdapter.findGroupStart(templateType);
            // findGroupStart returns -1 when the adapter has no position for that group key.
            if (position != -1) {
                templateGrid.setSelection(position);
                success = true;
            }
        }

        return success;
    }

    public void setSelectedRatio(int index) {
        selectedRatioIndex = index;
        // Exactly one tab ends up selected for indices 0 to 2; an index outside that range leaves
        // all three deselected.
        for (int i = 0; i < ratioViews.length; i++) {
            if (index == i) {
                ratioViews[i].setSelected(true);
            } else {
                ratioViews[i].setSelected(false);
            }
        }
    }

}
