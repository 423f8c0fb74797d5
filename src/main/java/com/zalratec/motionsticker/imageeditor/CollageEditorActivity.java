/*
 * Runs the collage editing screen. It builds the top bar, a floating per-cell menu and bottom
 * buttons that open the background, gap and template panels, and hands all collage work to a
 * CollageEditor that is given this activity's Handler. Panel callbacks are forwarded to that
 * manager. Saving either starts SaveResultThread, which posts message 3 back to the Handler, or
 * reuses resultUri from an earlier save. Both paths pass through showAdThenSave, which opens the
 * result page and finishes the activity. isSaving blocks a second save until saveResult clears it.
 */
package com.zalratec.motionsticker.imageeditor;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalratec.livefilters.R;
import com.zalratec.motionsticker.CompatEditorActivity;
import com.zalratec.motionsticker.ad.savead.SaveAdController;
import com.zalratec.motionsticker.ad.savead.SaveAdDialog;
import com.zalratec.motionsticker.imagepicker.ImagePickerActivity;
import com.zalratec.motionsticker.imagepicker.ImageSelectionManager;
import com.zalratec.motionsticker.resultpage.SingleCardResultActivity;
import com.zalratec.motionsticker.template.CollageTemplate;
import com.zalratec.motionsticker.utils.ColorEffect;
import com.zalratec.motionsticker.utils.FastClickGuard;
import com.zalratec.motionsticker.utils.ScreenUtils;
import com.zalratec.motionsticker.utils.EventLogger;
import com.zalratec.motionsticker.utils.ToastUtils;
import com.zalratec.motionsticker.utils.LocalImageLoader;
import com.zalratec.motionsticker.view.BackgroundEditorWidget;
import com.zalratec.motionsticker.view.ClassicGapEditorWidget;
import com.zalratec.motionsticker.view.JigsawTextView;
import com.zalratec.motionsticker.view.TemplateEditorWidget;
import com.zalratec.motionsticker.view.TopBarLayout;

/**
 * 拼图编辑器
 */
public class CollageEditorActivity extends CompatEditorActivity implements View.OnClickListener,
        BackgroundEditorWidget.BackgroundEditorListener,
        ClassicGapEditorWidget.GapEditorCallback,
        TemplateEditorWidget.EditorCallback {
    //拼图编辑器管理类
    private CollageEditor collageManager;
    // view
    private View rootView = null;
    private TopBarLayout topBar = null;
    private BackgroundEditorWidget backgroundWidget;
    private ClassicGapEditorWidget gapWidget;   //拼图间距设置界面
    private TemplateEditorWidget templateWidget;    //拼图模板选择界面

    private TextView clockwiseText;// 顺时针旋转
    private TextView leftRightText;// 左右旋转
    private TextView exchangeText;// 重新选择
    /**
     * Floating menu with the rotate, flip and replace buttons; showEditMenu positions it over the
     * touched cell and hideEditMenu hides it.
     */
    private RelativeLayout jigsawLayout;

    // 自动保存新拼图的uri
    private Uri resultUri;
    // 拼图编辑按钮布局的最大左边距
    private int maxLeftMargin = 0;
    // 判断是否需要重新生成拼图文件
    private boolean shouldGenerate = true;

    /**
     * Read once in onCreate and passed to the CollageEditor constructor, so it must be set before
     * ensureManager runs.
     */
    private int imageCount;// 用户选择图片的数量

    // 配合jigsawLayout的layoutparams，根据jigsawLayout当前位置移动jigsawLayout
    private RelativeLayout.LayoutParams jigsawLayoutParams;

    /**
     * Set in startSave and cleared only in saveResult, so a save that never reaches saveResult
     * leaves further saves blocked.
     */
    private volatile boolean isSaving = false;
    // 处理消息的Handler
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    // 保存结果
                    case 3:
                        // obj is null when the manager was missing or saveCollage returned null;
                        // openResultPage then shows an error toast instead of opening the result
                        // page.
                        outputUri = (Uri) (msg.obj);
                        showAdThenSave(outputUri);
                        break;

                    default:
                        // Every message other than 3 is treated as a load-finished notice, and
                        // arg1 is passed through unchanged.
                        collageManager.onLoadFinished(msg.arg1);
                        break;
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                //打开异常 关闭界面
                CollageEditorActivity.this.onBitmapLoadFailed();
            } catch (Exception e) {
                e.printStackTrace();
                CollageEditorActivity.this.onBitmapLoadFailed();
            }
        }
    };
    /**
     * Render-area bounds from computeSizes, handed out through getRenderAreaWidth and
     * getRenderAreaHeight.
     */
    private int maxWidth;
    private int maxHeight;

    private int pendingIndex = 0;
    /**
     * Last color index from onColorSelected.
     */
    private int mColorIndex = -1;

    // 当前选择的背景图片的索引
    private int selectedBitmapIndex = -1;
    private ImageView modifyBgImage = null;
    private Uri outputUri;

    /**
     * setContentView must come before computeSizes, because computeSizes reads the layout params
     * of the inflated top and bottom bars.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置窗体格式，提高图的质量
        getWindow().setFormat(PixelFormat.RGBA_8888);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);//获取LayoutInflater
        // With a null root the attach flag has no effect, so the view is returned unattached and
        // then set as the content view.
        rootView = inflater.inflate(R.layout.activity_collage_editor, null, true);
        setContentView(rootView);
        imageCount = ImageSelectionManager.getInstance().getSelectedCount();
        //调主界面配置
        initTopBar();
        //拼图重新选择界面配置
        initJigsawButtons();
        //底部按钮配置
        initBackgroundWidget();
        initBottomBar();
        //计算界面的大小
        computeSizes();
        //加载拼图图片
        ensureManager();
        //模板界面设置
        initTemplateWidget();
    }

    //标题按钮设置
    private void initTopBar() {
        topBar = (TopBarLayout) findViewById(R.id.collage_editor_top_bar);
        topBar.setOnBackClickListener(new TopBarLayout.OnBackClickListener() {
            @Override
            public void onBackClick() {
                releaseResources();
                CollageEditorActivity.this.finish();
            }
        });
        topBar.setOnRightClickListener(new TopBarLayout.OnRightClickListener() {
            @Override
            public void onRightClick() {
                EventLogger.logEvent("cek", "cesc", 1);
                startSave();
            }
        });
    }

    //拼图重新选择界面配置
    private void initJigsawButtons() {
        jigsawLayout = (RelativeLayout) findViewById(R.id.jigsaw_edit_model_layout);

        clockwiseText = (TextView) findViewById(R.id.jigsaw_edit_model_clockwise);
        leftRightText = (TextView) findViewById(R.id.jigsaw_edit_model_left_right);
        exchangeText = (TextView) findViewById(R.id.jigsaw_edit_model_exchange);

        clockwiseText.setOnClickListener(this);
        leftRightText.setOnClickListener(this);
        exchangeText.setOnClickListener(this);

        // Widest left margin that keeps the floating menu on screen. For example, a 1080 px screen
        // and a 600 px menu width give 480.
        maxLeftMargin = ScreenUtils.getScreenWidth(this) - getResources().getDimensionPixelSize(R.dimen.collage_editwidth);

        // A single params object is reused; each showEditMenu call changes its margins and applies
        // it again.
        jigsawLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
    }

    //背景编辑界面配置
    private void initBackgroundWidget() {
        backgroundWidget = (BackgroundEditorWidget) findViewById(R.id.background_editor_widget);
        backgroundWidget.setBgEditorCallback(this);
    }

    private void initBottomBar() {
        findViewById(R.id.collage_edit_template).setOnClickListener(this);
        findViewById(R.id.collage_edit_background).setOnClickListener(this);
        findViewById(R.id.collage_edit_gap).setOnClickListener(this);
        findViewById(R.id.collage_edit_gap).setVisibility(View.VISIBLE);
        ((TextView) (findViewById(R.id.collage_master_edit_template_text))).setText(R.string.collage_editor_template);
        modifyBgImage = (ImageView) findViewById(R.id.collage_modify_bg_img);
        modifyBgImage.setImageResource(R.drawable.collage_modify_bg_selector);
    }

    //计算界面的大小
    private void computeSizes() {
        int renderTargetViewHorizontalMargin = getResources().getDimensionPixelSize(R.dimen.renderTargetVerticalMargin);
        int renderTargetViewTopMargin = getResources().getDimensionPixelSize(R.dimen.renderTargetTopMargin);
        int renderTargetViewBottomMargin = getResources().getDimensionPixelSize(R.dimen.renderTargetBottomMargin);
        // Screen width minus the side margin on both sides minus a fixed 72 px. For example, 1080
        // - 2*24 - 72 = 960. The dimension named renderTargetVerticalMargin is used as the side
        // margin.
        maxWidth = ScreenUtils.getScreenWidth(this) - renderTargetViewHorizontalMargin * 2 - 72;
        // Bar heights come from layout params, so they are only real pixel sizes when both bars
        // declare fixed heights. The status bar height is also subtracted.
        maxHeight = ScreenUtils.getScreenHeight(this) - renderTargetViewTopMargin - renderTargetViewBottomMargin - findViewById(R.id.collage_editor_top_bar).getLayoutParams().height
                - findViewById(R.id.collage_editor_bottom_bar).getLayoutParams().height - 72 - ScreenUtils.getStatusBarHeight(this);
    }

    //加载拼图图片 创建manager
    private void ensureManager() {
        // Only the first call creates the manager; later calls keep the existing one and its
        // state.
        if (collageManager == null) {
            collageManager = new CollageEditor(this, imageCount, mHandler);
        }
    }

    private void initTemplateWidget() {
        templateWidget = (TemplateEditorWidget) findViewById(R.id.template_editor_widget);
        templateWidget.setTemplateEditorCallBack(this);
    }

    /**
     * Called lazily, from the gap button and from onLayoutRebuilt.
     */
    private void initGapWidget() {
        gapWidget = (ClassicGapEditorWidget) findViewById(R.id.gap_editor_widget);
        gapWidget.setCallback(this);
    }

    @Override
    public void setSelectedColorIndex(int colorId) {
        if (backgroundWidget != null) {
            backgroundWidget.setColorSelect(colorId);
        }
    }

    @Override
    public void setBackgroundSelection(int pattern) {
        if (backgroundWidget != null) {
            backgroundWidget.setPatternSelect(pattern);
        }
    }

    /**
     * position is the x coordinate the menu is centered on. For example, position 500 with a 300
     * px menu gives px 350. Position 100 gives -50, which is clamped to 0. Before the menu is
     * first laid out its width is 0, so px equals position.
     */
    @Override
    public void showEditMenu(int position, int py) {
        // 将编辑器放到当前点击按钮的中心位置
        int px = position - jigsawLayout.getWidth() / 2;
        if (px > maxLeftMargin) {
            px = maxLeftMargin;
        } else if (px < 0) {
            px = 0;
        }

        jigsawLayoutParams.leftMargin = px;
        jigsawLayoutParams.topMargin = py;
        jigsawLayout.setLayoutParams(jigsawLayoutParams);
        jigsawLayout.setVisibility(View.VISIBLE);
        jigsawLayout.invalidate();
    }

    @Override
    public void onTextViewSelected(JigsawTextView v) {
    }

    @Override
    public void hideEditMenu() {
        jigsawLayout.setVisibility(View.GONE);
        if (collageManager != null) {
            collageManager.stopEditing();
        }
    }

    @Override
    public int getSelectedBackgroundIndex() {
        return selectedBitmapIndex;
    }

    private void releaseResources() {
    }

    /**
     * FastClickGuard drops rapid repeated taps before any button is handled.
     */
    @Override
    public void onClick(View v) {
        if (FastClickGuard.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            //重新选择素材
            case R.id.jigsaw_edit_model_exchange:
                pickNewImage();
                break;
            //顺时针旋转
            case R.id.jigsaw_edit_model_clockwise:
                applyJigsawMode(ColorEffect.ROTATE_CLOCKWISE);
                break;
            //左右翻转
            case R.id.jigsaw_edit_model_left_right:
                applyJigsawMode(ColorEffect.FLIP_HORIZONTAL);
                break;
            case R.id.collage_edit_background:
                hideEditMenu();
                backgroundWidget.setVisibility(View.VISIBLE);
                EventLogger.logEvent("cek", "ceb", 1);
                break;
            case R.id.collage_edit_gap:
                hideEditMenu();
                // The gap panel is created on first use only. onLayoutRebuilt creates it the same way.
                if (gapWidget == null) {
                    initGapWidget();
                }
                gapWidget.setVisibility(View.VISIBLE);
                EventLogger.logEvent("cek", "ceg", 1);
                break;
            case R.id.collage_edit_template:
                hideEditMenu();
                // Templates are fetched from the manager only on the first open; after that the
                // widget keeps its list.
                if (!templateWidget.hasTemplates()) {
                    templateWidget.setTemplates(collageManager.getTemplates());
                }
                templateWidget.setVisibility(View.VISIBLE);
                EventLogger.logEvent("cek", "cet", 1);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (backgroundWidget != null && backgroundWidget.getVisibility() == View.VISIBLE) {
            dismissPanels();
        } else if (gapWidget != null && gapWidget.getVisibility() == View.VISIBLE) {
            dismissPopups();
        } else if (templateWidget != null && templateWidget.getVisibility() == View.VISIBLE) {
            templateWidget.setVisibility(View.INVISIBLE);
        } else {
            releaseResources();
            super.onBackPressed();
        }
    }

    @Override
    public void dismissPanels() {
        if (backgroundWidget != null && backgroundWidget.getVisibility() == View.VISIBLE) {
            backgroundWidget.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void dismissPopups() {
        if (gapWidget != null && gapWidget.getVisibility() == View.VISIBLE) {
            gapWidget.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void refreshMenus() {
    }

    @Override
    public void onColorSelected(int colorIndex) {
        mColorIndex = colorIndex;
        collageManager.setBackgroundPreset(colorIndex);
    }

    @Override
    public void onPatternSelected(Bitmap bitmap, int id) {
        selectedBitmapIndex = id;
        collageManager.setBackgroundImage(bitmap);
    }

    @Override
    public void onBackgroundCloseClicked() {
        dismissPanels();
    }

    /**
     * jigsaw按钮事件，顺时针旋转、左右翻转
     */
    private void applyJigsawMode(ColorEffect mode) {
        if (collageManager != null) {
            collageManager.applyFilter(mode);
        }
    }

    private void pickNewImage() {
        Intent tempIntent = new Intent();
        tempIntent.putExtra("is_pick_mode", true);
        tempIntent.putExtra("clear_status", false);
        tempIntent.putExtra("ImagePicker.ReturnDirectly", true);
        tempIntent.putExtra("is_from", "EditRePicker");
        tempIntent.setClass(this, ImagePickerActivity.class);
        startActivityForResult(tempIntent, 0);
    }

    @Override
    public void setProgressVisible(boolean shouldGenerate) {
        this.shouldGenerate = shouldGenerate;
    }

    public boolean getShouldGenerate() {
        return shouldGenerate;
    }

    /**
     * When shouldGenerate is true a new file is rendered on a worker thread. Otherwise resultUri
     * from the previous save is reused. openResultPage sets shouldGenerate to false, and it stays
     * false until setProgressVisible(true) is called.
     */
    private void startSave() {
        dismissPanels();
        dismissPopups();
        refreshMenus();
        if (!isSaving) {
            isSaving = true;
            if (collageManager != null) {
                hideEditMenu();
            }
            if (getShouldGenerate()) {
                new SaveResultThread().start();
            } else {
                showAdThenSave(resultUri);
            }
        }
    }

    /**
     * When the save dialog is enabled, saving and finishing wait until the dialog is dismissed,
     * whichever way it closes.
     */
    private void showAdThenSave(final Uri uri) {
        if (SaveAdController.getInstance().isSaveDialogEnabled()) {
            final SaveAdDialog dialog = new SaveAdDialog(this);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    saveResult(uri);
                    finish();
                }
            });
            dialog.show();
        } else {
            saveResult(uri);
            finish();
        }
    }

    @Override
    public int getRenderAreaWidth() {
        return maxWidth;
    }

    @Override
    public int getRenderAreaHeight() {
        return maxHeight;
    }

    /**
     * The three gap callbacks pass the raw slider progress to the manager as spacing, margin and
     * corner values.
     */
    @Override
    public void onMarginChanged(int progress) {
        collageManager.applyGridSpacing(progress);
    }

    @Override
    public void onPaddingChanged(int progress) {
        collageManager.applyGridMargin(progress);
    }

    @Override
    public void onRoundCornerChanged(int progress) {
        collageManager.applyGridCorner(progress);
    }

    @Override
    public void onGapCloseClicked() {
        dismissPopups();
    }

    /**
     * Makes sure the gap panel exists, then resets it, so its sliders match the newly built
     * layout.
     */
    @Override
    public void onLayoutRebuilt() {
        if (gapWidget == null) {
            initGapWidget();
        }
        if (gapWidget != null) {
            gapWidget.reset();
        }

    }

    @Override
    public boolean isSelectMode() {
        return collageManager.isFreeMode();
    }

    @Override
    public void onTemplateSelected(CollageTemplate template) {
        // The chosen template is handed to the manager with true as the second argument, and the
        // floating cell menu is then closed.
        collageManager.setTemplate(template, true);
        hideEditMenu();
    }

    @Override
    public void onCloseClicked() {
        templateWidget.setVisibility(View.INVISIBLE);
    }

    @Override
    protected String getPageName() {
        return "CollageEditor";
    }

    /**
     * Stores the uri so a later save without changes can reuse it, then clears isSaving so saving
     * is allowed again.
     */
    private void saveResult(Uri uri) {
        this.resultUri = uri;
        isSaving = false;
        openResultPage(resultUri);
    }

    /**
     * Request code 2 and the activity_enter value 2 identify this editor to the result page.
     * setProgressVisible(false) marks the current output as already generated.
     */
    private void openResultPage(Uri shareUri) {
        if (shareUri != null) {
            Intent tempIntent = new Intent(this,
                    SingleCardResultActivity.class);
            Bundle ex_bundle = new Bundle();
            ex_bundle.putString("share_uri",
                    shareUri.toString());
            ex_bundle.putInt("activity_enter", 2);

            tempIntent.putExtras(ex_bundle);
            tempIntent.setType("image/jpg");
            startActivityForResult(tempIntent,
                    2);
            setProgressVisible(false);
        } else {
            ToastUtils.showToast(R.string.open_error);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the picker started by pickNewImage. A null data intent throws inside
        // the try block and is only logged.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            try {
                Uri selectUri = data.getData();
                if (selectUri != null) {
                    // A uri that does not point to an image is rejected with a toast, and the
                    // collage is left as it was.
                    if (!LocalImageLoader.isImageUri(this, selectUri)) {
                        ToastUtils.showToast(R.string.photo_size_scale_range_error);
                    } else {
                        collageManager.replaceImage(selectUri);
                    }
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBitmapLoadFailed() {
        ToastUtils.showToast(R.string.open_error);
        finish();
    }

    @Override
    public Handler getHandler() {
        return mHandler;
    }

    /**
     * Runs saveCollage off the main thread and posts the uri back as message 3, so the Handler
     * finishes the save on its own thread.
     */
    class SaveResultThread extends Thread {
        @Override
        public void run() {
            Uri fileUri = null;
            // 先获取结果图的Uri
            if (collageManager != null) {
                fileUri = collageManager.saveCollage();
            }
            Message msg = new Message();
            msg.what = 3;
            msg.obj = fileUri;
            mHandler.sendMessage(msg);
        }
    }
}
