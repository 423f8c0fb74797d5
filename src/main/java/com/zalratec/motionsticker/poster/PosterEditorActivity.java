/*
 * Runs the poster editing screen. It builds a CollageEditor from the template passed in the intent
 * and sizes its render area from the screen and bar dimensions. Taps on the bottom bar open the
 * background, gap and text panels, and each panel forwards the user's choices to that editor. The
 * editor reports back through the callbacks implemented here and through mHandler, whose message
 * codes handle load completion, hiding text editors and the end of an export. Export saves the
 * collage on a worker thread and posts the Uri back to the main thread, then may show a save-ad
 * dialog before opening the result page and finishing.
 */
package com.zalratec.motionsticker.poster;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalratec.livefilters.R;
import com.zalratec.motionsticker.CompatEditorActivity;
import com.zalratec.motionsticker.ad.savead.SaveAdController;
import com.zalratec.motionsticker.ad.savead.SaveAdDialog;
import com.zalratec.motionsticker.imageeditor.CollageEditor;
import com.zalratec.motionsticker.imagepicker.ImagePickerActivity;
import com.zalratec.motionsticker.imagepicker.ImageSelectionManager;
import com.zalratec.motionsticker.resultpage.SingleCardResultActivity;
import com.zalratec.motionsticker.template.CollageTemplate;
import com.zalratec.motionsticker.utils.ColorEffect;
import com.zalratec.motionsticker.utils.EventLogger;
import com.zalratec.motionsticker.utils.FastClickGuard;
import com.zalratec.motionsticker.utils.LocalImageLoader;
import com.zalratec.motionsticker.utils.ScreenUtils;
import com.zalratec.motionsticker.utils.ToastUtils;
import com.zalratec.motionsticker.view.BackgroundEditorWidget;
import com.zalratec.motionsticker.view.ClassicGapEditorWidget;
import com.zalratec.motionsticker.view.JigsawTextView;
import com.zalratec.motionsticker.view.TopBarLayout;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 海报编辑 Activity：模板、背景、间距与文字编辑，并导出结果。
 */
public class PosterEditorActivity extends CompatEditorActivity implements View.OnClickListener,
        TextEditorWidget.EditorCallback,
        BackgroundEditorWidget.BackgroundEditorListener,
        ClassicGapEditorWidget.GapEditorCallback {

    // ─── Intent key ─────────

    /** 模板序列化内容字段。 */
    private static final String EXTRA_MATERIAL_MODEL = "material_model";

    // ─── 维度 / 渲染目标尺寸 ─────────────────────────────────

    /** 拼图渲染目标区宽度（px）。 */
    private int renderTargetWidth;
    /** 拼图渲染目标区高度（px）。 */
    private int renderTargetHeight;

    /** 根视图，软键盘监听用根视图可见区域。 */
    private View mRootView;
    /** 软键盘检测基准高度（首次布局高度）。 */
    int baseWindowHeight = 0;
    /** 输入法管理器。 */
    private InputMethodManager inputMethodManager;

    // ─── 渲染状态 ────────────────────────────────────

    /** 上次导出的结果 Uri。 */
    private Uri resultUri;
    /** 已选图数量（从 ImageSelectionManager 取）。 */
    private int supportNum;
    /** 当前模板。 */
    private CollageTemplate template;
    /** 拼图编辑器。 */
    private CollageEditor imageEditor;

    // ─── 拼图编辑控件（按钮 + 布局）─────────────────────────

    private TextView exchangeButton;
    /** 左右交换按钮。 */
    private TextView leftRightButton;
    /** 顺时针按钮。 */
    private TextView clockwiseButton;
    /** 换框编辑容器（带按钮），绝对定位按手指位置移动。 */
    private RelativeLayout jigsawLayout;
    /**
     * One params object is reused for every placement of the floating jigsaw menu, and
     * showEditMenu rewrites both margins before each setLayoutParams call.
     */
    private RelativeLayout.LayoutParams jigsawLayoutParams;
    /**
     * The largest left margin the floating menu may take, computed once in initViews as screen
     * width minus the collage_editwidth dimension. Example: 1080 - 400 = 680.
     */
    private int maxLeftMargin = 0;

    // ─── 编辑面板 ────────────────────────────────────

    ClassicGapEditorWidget gapEditor;
    BackgroundEditorWidget backgroundEditor;
    TextEditorWidget textEditor;

    private final String textGuideKey = "text_guide";
    private final String gapGuideKey = "gap_guide";
    private final String blurArrowGuideKey = "blur_guide_arrow";
    private final String blurDialogGuideKey = "blur_dialog_guide";

    // ─── 子控件 ──────────────────────────────────────────
    private TopBarLayout topBar;

    // ─── 当前编辑状态 ────────────────────────────────────
    /** 当前背景色索引（-1 = 未选）。 */
    private int mColorIndex = -1;
    private ImageView backgroundImageView = null;

    /** 当前背景图案索引（-1 = 未选）。 */
    private int selectedPattern = -1;
    /**
     * Holds the last Uri delivered by the export message. The ad and finish chain receives the
     * same Uri as an argument.
     */
    private Uri pendingUri;

    // ─── 持久化状态 ──────────────────────────────

    /** 是否需要重新生成导出图。 */
    private boolean autoSaveEnabled = true;
    /**
     * Set when an export starts and cleared only in storeResultUri, so export taps between those
     * two points start nothing.
     */
    private volatile boolean isSaving = false;
    /**
     * Created with no explicit Looper, so it binds to the thread that creates the activity, which
     * is the main thread. ExportThread posts to it, and the editor receives it in its constructor
     * and through getHandler. Any exception or OutOfMemoryError thrown while handling a message
     * goes to onBitmapLoadFailed, which shows a toast and finishes the activity.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    // Every code other than 3 and 5 is treated as a load-finished notice, and arg1
                    // is passed straight to the editor.
                    default:
                        imageEditor.onLoadFinished(msg.arg1);
                        break;
                    // Code 3 comes from ExportThread. Here obj is the saved Uri, or null when
                    // nothing was saved.
                    case 3: {
                        pendingUri = (Uri) msg.obj;
                        saveAdThenFinish(pendingUri);
                        break;
                    }
                    // Code 5 hides the in-collage text editors only while the text panel is not
                    // visible, so an edit in progress is not interrupted.
                    case 5:
                        if (textEditor.getVisibility() != View.VISIBLE) {
                            imageEditor.hideAllTextEditors();
                        }
                        break;
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                onBitmapLoadFailed();
            } catch (Exception e) {
                e.printStackTrace();
                onBitmapLoadFailed();
            }
        }
    };

    /** 日志页名。 */
    @Override
    protected String getPageName() {
        return "PosterEditorActivity";
    }

    /**
     * Lets the background panel read the current pattern index. The index is -1 before any
     * selection and after a template change.
     */
    @Override
    public int getSelectedBackgroundIndex() {
        return selectedPattern;
    }

    @Override
    public void refreshMenus() {

    }

    // ─── onCreate ─────────────────────────────

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The root is inflated by hand and kept in mRootView because the keyboard listener in
        // onTextViewSelected measures its visible frame.
        mRootView = inflater.inflate(R.layout.activity_collage_editor, null, true);
        super.setContentView(mRootView);
        // The template arrives serialized under EXTRA_MATERIAL_MODEL, and ensureImageEditor later
        // builds the editor from it.
        template = (CollageTemplate) getIntent().getSerializableExtra(EXTRA_MATERIAL_MODEL);
        initViews();
    }

    private void initViews() {
        // The selected image count is read once here and passed to the template picker as
        // support_num.
        supportNum = ImageSelectionManager.getInstance().getSelectedCount();
        // 顶栏
        topBar = (TopBarLayout) findViewById(R.id.collage_editor_top_bar);
        // Back in the top bar sets the RESULT_OK template result before finishing, which matches
        // the final branch of onBackPressed.
        topBar.setOnBackClickListener(new TopBarLayout.OnBackClickListener() {
            @Override
            public void onBackClick() {
                returnTemplateResult();
                finish();
            }
        });
        topBar.setOnRightClickListener(new TopBarLayout.OnRightClickListener() {
            @Override
            public void onRightClick() {
                exportPoster();
                // After starting the export, logs an analytics event with fixed key and value
                // strings. A JSONException is ignored.
                JSONObject jsobject = new JSONObject();
                try {
                    jsobject.put("pepk", "pesc");
                    EventLogger.logEvent("pepk", jsobject);
                } catch (JSONException e) {
                }
            }
        });

        // 拼图按钮（顺时针 + 左右 + 换图）与容器
        jigsawLayout = (RelativeLayout) findViewById(R.id.jigsaw_edit_model_layout);
        clockwiseButton = (TextView) findViewById(R.id.jigsaw_edit_model_clockwise);
        leftRightButton = (TextView) findViewById(R.id.jigsaw_edit_model_left_right);
        exchangeButton = (TextView) findViewById(R.id.jigsaw_edit_model_exchange);

        clockwiseButton.setOnClickListener(this);
        leftRightButton.setOnClickListener(this);
        exchangeButton.setOnClickListener(this);

        maxLeftMargin = ScreenUtils.getScreenWidth(this) - getResources().getDimensionPixelSize(R.dimen.collage_editwidth);
        jigsawLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // 背景编辑
        backgroundEditor = (BackgroundEditorWidget) findViewById(R.id.background_editor_widget);
        backgroundEditor.setBgEditorCallback(this);

        // 文字编辑
        textEditor = (TextEditorWidget) findViewById(R.id.text_editor_widget);
        textEditor.setOnClickListener(this);
        textEditor.setCallback(this);

        // 底栏：模板 + 背景 + 间距
        findViewById(R.id.collage_edit_template).setOnClickListener(this);
        findViewById(R.id.collage_edit_background).setOnClickListener(this);
        findViewById(R.id.collage_edit_gap).setOnClickListener(this);
        findViewById(R.id.collage_edit_gap).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.collage_master_edit_template_text)).setText(R.string.collage_master_poster_name);
        backgroundImageView = (ImageView) findViewById(R.id.collage_modify_bg_img);
        applyBgImageResource();

        // 渲染目标区尺寸
        computeRenderSizes();

        // The render sizes are computed first, so getRenderAreaWidth/Height already hold values
        // when the editor is built with this activity.
        ensureImageEditor();
    }
    // ─── 底栏控制 ────────────────────────────────────────

    /**
     * 间距编辑面板：首次使用时初始化。
     */
    private void initGapEditor() {
        // Runs only on the first gap-button tap, so gapEditor stays null until then. dismissPopups
        // and onBackPressed check for null for that reason.
        gapEditor = (ClassicGapEditorWidget) findViewById(R.id.gap_editor_widget);
        gapEditor.setCallback(this);
    }

    // ─── BackgroundEditorListener ─────────────────────────

    @Override
    public void setSelectedColorIndex(int colorIndex) {
        // Updates only the panel's highlighted choice. The editor's background is changed in
        // onColorSelected and onPatternSelected.
        if (backgroundEditor != null) backgroundEditor.setColorSelect(colorIndex);
    }

    @Override
    public void setBackgroundSelection(int patternId) {
        if (backgroundEditor != null) backgroundEditor.setPatternSelect(patternId);
    }

    @Override
    public void onLayoutRebuilt() {

    }

    /**
     * 渲染目标区尺寸：宽 = 屏宽 - 2*vmargin - 72；
     * 高 = 屏高 - margin_top - margin_bottom - 顶栏 - 底栏 - 72 - 状态栏高度。
     */
    private void computeRenderSizes() {
        // Example: sw 1080 and vmargin 20 give a width of 1080 - 40 - 72 = 968 px.
        final int vmargin = getResources().getDimensionPixelSize(R.dimen.renderTargetVerticalMargin);
        final int mt = getResources().getDimensionPixelSize(R.dimen.renderTargetTopMargin);
        final int mb = getResources().getDimensionPixelSize(R.dimen.renderTargetBottomMargin);
        int sw = ScreenUtils.getScreenWidth(this);
        int sh = ScreenUtils.getScreenHeight(this);
        renderTargetWidth = sw - 2 * vmargin - 72;
        // Reads the declared LayoutParams heights rather than measured ones, so both bars need
        // fixed heights in the layout. The match/wrap constants are negative and would enlarge the
        // result.
        int topBarH = findViewById(R.id.collage_editor_top_bar).getLayoutParams().height;
        int bottomBarH = findViewById(R.id.collage_editor_bottom_bar).getLayoutParams().height;
        int statusBarH = ScreenUtils.getStatusBarHeight(this);
        // Example: sh 1920, mt 20, mb 20, top bar 120, bottom bar 200 and status bar 60 give 1920
        // - 20 - 20 - 120 - 200 - 72 - 60 = 1428 px.
        renderTargetHeight = sh - mt - mb - topBarH - bottomBarH - 72 - statusBarH;
    }

    private void applyBgImageResource() {
        backgroundImageView.setImageResource(R.drawable.collage_modify_bg_selector);
    }

    /** 懒创建拼图编辑器。 */
    private void ensureImageEditor() {
        // The editor is built only once. Later template changes go through setTemplate on the same
        // instance.
        if (imageEditor == null) {
            imageEditor = new CollageEditor(this, template, mHandler);
        }
    }

    /** 以点击位置为中心显示拼图编辑浮窗，左边距限制在 [0, maxLeftMargin]。 */
    @Override
    public void showEditMenu(int x, int topMargin) {
        // Centres the menu on x and clamps the margin into [0, maxLeftMargin]. Example: x 500 with
        // a 300 px menu gives 350; x 100 gives -50, which clamps to 0.
        int leftMargin = x - jigsawLayout.getWidth() / 2;
        if (leftMargin > maxLeftMargin) {
            leftMargin = maxLeftMargin;
        } else if (leftMargin < 0) {
            leftMargin = 0;
        }
        jigsawLayoutParams.leftMargin = leftMargin;
        jigsawLayoutParams.topMargin = topMargin;
        jigsawLayout.setLayoutParams(jigsawLayoutParams);
        jigsawLayout.setVisibility(View.VISIBLE);
        jigsawLayout.invalidate();
    }

    @Override
    public void hideEditMenu() {
        jigsawLayout.setVisibility(View.GONE);
        if (imageEditor != null) {
            imageEditor.stopEditing();
        }
    }

    // ─── 模板结果构造 / 返回 ─────────────────────────────

    private void returnTemplateResult() {
        // The returned intent carries a new CollageTemplate built from only the product id and
        // type of the current template.
        Intent completeIntent = new Intent(this, PosterEditorActivity.class);
        completeIntent.putExtra(EXTRA_MATERIAL_MODEL, new CollageTemplate(template.getProductId(), template.getType()));
        setResult(RESULT_OK, completeIntent);
    }

    @Override
    public void onClick(View view) {

        // Taps that FastClickGuard reports as too fast are dropped, so a quick double tap cannot
        // open two screens.
        if (!FastClickGuard.isFastClick()) {
            switch (view.getId()) {
                case R.id.collage_edit_template:
                    hideEditMenu();
                    openTemplateSelect();
                    {
                        JSONObject jsobject = new JSONObject();
                        try {
                            jsobject.put("pepk", "petc");
                            EventLogger.logEvent("pepk", jsobject);
                        } catch (JSONException e) {
                        }
                    }
                    break;
                case R.id.collage_edit_background:
                    hideEditMenu();
                    backgroundEditor.setVisibility(View.VISIBLE);

                    {
                        JSONObject jsobject = new JSONObject();
                        try {
                            jsobject.put("pepk", "pebc");
                            EventLogger.logEvent("pepk", jsobject);
                        } catch (JSONException e) {
                        }
                    }

                    break;
                case R.id.collage_edit_gap:
                    hideEditMenu();
                    if (gapEditor == null) {
                        initGapEditor();
                    }
                    gapEditor.setVisibility(View.VISIBLE);

                    break;


                case R.id.jigsaw_edit_model_exchange:
                    openImagePicker();
                    break;
                case R.id.jigsaw_edit_model_clockwise:
                    // Both transform buttons pass a ColorEffect constant to the editor's
                    // applyFilter, and nothing happens while the editor is absent.
                    applyJigsawModel(ColorEffect.CLOCKWISE);
                    break;
                case R.id.jigsaw_edit_model_left_right:
                    applyJigsawModel(ColorEffect.LEFT_RIGHT);
                    break;
                default:
                    break;

            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode：0 更换图片，1 编辑模板
        if (requestCode == 1) {
            // Request 1 is the template picker started by openTemplateSelect.
            if (resultCode == RESULT_OK) {
                CollageTemplate collageTemplate = (CollageTemplate) data.getSerializableExtra(EXTRA_MATERIAL_MODEL);
                // The change event is logged only when the product id differs. Choosing the same
                // template still reloads it below.
                if (template.getProductId() != collageTemplate.getProductId()) {
                    JSONObject jsobject = new JSONObject();
                    try {
                        jsobject.put("pepk", "petcd");
                        EventLogger.logEvent("pepk", jsobject);
                    } catch (JSONException e) {
                    }
                }
                template = collageTemplate;
                // Colour and pattern indexes return to -1, so getSelectedBackgroundIndex reports
                // no pattern for the new template.
                mColorIndex = -1;
                selectedPattern = -1;
                imageEditor.setTemplate(collageTemplate, true);
            }
        } else if (requestCode == 0 && resultCode == RESULT_OK && resultCode == RESULT_OK) {
            // Request 0 is the image picker from openImagePicker. A Uri that LocalImageLoader
            // rejects only shows a toast. Load errors, including OutOfMemoryError, are printed and
            // swallowed, which leaves the current image in place.
            try {
                Uri uri = data.getData();
                if(uri != null) {
                    if(!LocalImageLoader.isImageUri(this,uri)){
                        ToastUtils.showToast(R.string.photo_size_scale_range_error);
                    } else {
                        imageEditor.replaceImage(uri);
                    }
                }
            }catch (OutOfMemoryError err) {
                err.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    // ─── Back ──────────────────────────────────────

    @Override
    public void onBackPressed() {
        // Back closes one open panel per press in this order: background, text, gap. Only when
        // none is visible does it set the template result and leave.
        if (backgroundEditor != null && backgroundEditor.getVisibility() == View.VISIBLE) {
            dismissPanels();
        } else if (textEditor != null && textEditor.getVisibility() == View.VISIBLE) {
            hideTextEditor();
        } else if (gapEditor != null && gapEditor.getVisibility() == View.VISIBLE) {
            dismissPopups();
        } else {
            returnTemplateResult();
            super.onBackPressed();
        }
    }

    @Override
    public void dismissPanels() {
        if (backgroundEditor != null && backgroundEditor.getVisibility() == View.VISIBLE) {
            backgroundEditor.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void dismissPopups() {
        if (gapEditor != null && gapEditor.getVisibility() == View.VISIBLE) {
            gapEditor.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onColorSelected(int colorIndex) {
        // Stores the index and applies the colour preset to the editor immediately.
        mColorIndex = colorIndex;
        imageEditor.setBackgroundPreset(colorIndex);
    }

    @Override
    public void onPatternSelected(Bitmap bitmap, int patternIndex) {
        // The pattern index is kept for getSelectedBackgroundIndex, while the bitmap goes straight
        // to the editor.
        selectedPattern = patternIndex;
        imageEditor.setBackgroundImage(bitmap);
    }

    @Override
    public void onBackgroundCloseClicked() {
        dismissPanels();
    }

    /** 打开模板选择页。 */
    private void openTemplateSelect() {
        Intent intent = new Intent(this, PosterTemplateSelectActivity.class);
        // support_num and type go to the template picker, and request code 1 routes its answer
        // back to onActivityResult.
        intent.putExtra("support_num", supportNum);
        intent.putExtra("type", template.getType());
        intent.putExtra("is_from_edit", true);
        startActivityForResult(intent, 1);
    }

    private void applyJigsawModel(ColorEffect model) {
        if (imageEditor != null) {
            imageEditor.applyFilter(model);
        }
    }

    /** 打开图片选择页以替换当前图片。 */
    private void openImagePicker() {
        Intent intent = new Intent();
        // Asks the picker for pick mode with a direct return, and request code 0 routes the chosen
        // Uri back to onActivityResult.
        intent.putExtra("is_pick_mode", true);
        intent.putExtra("clear_status", false);
        intent.putExtra("ImagePicker.ReturnDirectly", true);
        intent.setClass(this, ImagePickerActivity.class);
        startActivityForResult(intent, 0);
    }

    @Override
    public void setProgressVisible(boolean visible) {
        // Only sets autoSaveEnabled. In this class it becomes true after each text change and
        // false once a result page opens, and that decides whether the next export saves again.
        autoSaveEnabled = visible;
    }

    public boolean shouldSaveInThread() {
        return autoSaveEnabled;
    }

    // ─── 导出链 ─────────────────────────────

    /**
     * 关闭编辑面板后导出：需要重新生成时在 ExportThread 中保存，否则沿用上次结果 Uri。
     */
    private void exportPoster() {
        dismissPanels();
        dismissPopups();
        // Ignored while an export is pending. Only storeResultUri clears isSaving.
        if (!isSaving) {
            isSaving = true;
            if (imageEditor != null) hideEditMenu();
            // When the flag is false, no save runs, and the stored resultUri (null if none) goes
            // through the same ad and result chain.
            if (shouldSaveInThread()) {
                new ExportThread().start();
            } else {
                saveAdThenFinish(resultUri);
            }
        }
    }

    /** 导出完成后：若启用保存广告则先弹窗，关闭后进入结果页并结束。 */
    private void saveAdThenFinish(Uri uri) {
        // With the save dialog enabled, storing the Uri, opening the result page and finishing all
        // wait until the dialog is dismissed.
        if (SaveAdController.getInstance().isSaveDialogEnabled()) {
            SaveAdDialog dialog = new SaveAdDialog(PosterEditorActivity.this);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    storeResultUri(uri);
                    // A null Uri still clears isSaving, and openResultPage shows the error toast,
                    // but the activity stays open so export can be tried again.
                    if (uri != null) {
                        finish();
                    }
                }
            });
            dialog.show();
        } else {
            storeResultUri(uri);
            if (uri != null) {
                finish();
            }
        }
    }

    /** 点击拼图中的文字：打开文字编辑器并弹出软键盘。 */
    @Override
    public void onTextViewSelected(JigsawTextView view) {
        // Seeds the text panel with the tapped view's text, font, colour and size indexes before
        // the keyboard opens.
        if (textEditor != null) {
            textEditor.setVisibility(View.VISIBLE);
            textEditor.setPreStr(view.getText().toString());
            textEditor.setDefaultFontId(view.getCurrentFontId());
            textEditor.setDefaultColorIndex(view.getCurrentColorIndex());
            textEditor.setDefaultSizeIndex(view.getCurrentSizeIndex());
            textEditor.getEditText().requestFocus();
        }
        // The input manager is fetched only here, so setSoftInputVisible needs at least one
        // earlier text selection.
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        }
        // 监测软键盘弹出向上调整
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Measures keyboard height from the change in visible window height. The first pass
            // records baseWindowHeight, and the first pass with a different height removes this
            // listener and gives the difference to the text panel. Example: 1920 before and 1200
            // after gives 720 px. Because baseWindowHeight is a field, later selections compare
            // against the height recorded the first time.
            @Override
            public void onGlobalLayout() {
                Rect visibleFrame = new Rect();
                mRootView.getWindowVisibleDisplayFrame(visibleFrame);
                int visibleFrameHeight = visibleFrame.height();
                if (baseWindowHeight == 0) {
                    baseWindowHeight = visibleFrameHeight;
                } else if (baseWindowHeight != visibleFrameHeight) {
                    mRootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);//移除监听
                    int height = baseWindowHeight - visibleFrameHeight;//获取键盘高度
                    textEditor.setListHeight(height);
                    textEditor.invalidate();
                }
            }
        });
        setSoftInputVisible(true);
    }

    @Override
    public void onTextColorChanged(int colorId) {
        // Each text property change sets the re-save flag, so the next export writes a new image
        // instead of reusing resultUri.
        setProgressVisible(true);

        imageEditor.setTextColorIndex(colorId);
    }

    @Override
    public void onTextSizeChanged(int sizeId) {
        setProgressVisible(true);

        imageEditor.setTextSizeIndex(sizeId);
    }

    @Override
    public void onFontChanged(String fontKey) {
        setProgressVisible(true);

        imageEditor.setTextFont(fontKey);
    }

    @Override
    public void onTextChanged(String s) {
        setProgressVisible(true);

        imageEditor.setTextContent(s);
    }

    @Override
    public int getRenderAreaWidth() {
        return renderTargetWidth;
    }

    @Override
    public int getRenderAreaHeight() {
        return renderTargetHeight;
    }

    @Override
    public void onTextEditorClose() {
        /*
         *  文字编辑器完成/取消
         */
        hideTextEditor();
    }

    public void hideTextEditor() {
        if (textEditor != null) {
            textEditor.setVisibility(View.INVISIBLE);
        }
        // Runs even when textEditor is null, so imageEditor must already exist.
        imageEditor.finishTextEdit(null);
    }


    @Override
    public void setSoftInputVisible(boolean show) {
        if (show) {
            // showSoftInput only shows, so calling it while the keyboard is already up keeps it up.
            inputMethodManager.showSoftInput(textEditor.getEditText(), 0);
        } else {
            inputMethodManager.hideSoftInputFromWindow(textEditor.getEditText().getWindowToken(), 0);
        }

    }

    /** 记录结果 Uri，结束保存状态并进入结果页。 */
    private void storeResultUri(Uri uri) {
        // Runs on the main thread after export or after dismissal of the ad dialog. Clearing
        // isSaving here allows another export whether or not the Uri is null.
        resultUri = uri;
        isSaving = false;
        openResultPage(uri);
    }

    /**
     * uri 非空时进入结果页，否则提示打开失败。
     */
    public void openResultPage(Uri uri) {
        if (uri != null) {
            Intent goResultPage = new Intent(this, SingleCardResultActivity.class);

            Bundle bundle = new Bundle();
            bundle.putString("share_uri", uri.toString());
            bundle.putInt("activity_enter", 2);
            goResultPage.putExtras(bundle);
            goResultPage.setType("image/jpg");
            // The result page receives the Uri string and activity_enter 2 under request code 2,
            // which onActivityResult here does not handle.
            startActivityForResult(goResultPage, 2);
            // Clearing the flag means a later export reuses this Uri unless the text is edited
            // again.
            setProgressVisible(false);
        } else {
            ToastUtils.showToast(R.string.open_error);
        }
    }

    @Override
    public void onGapCloseClicked() {
        dismissPopups();
    }

    @Override
    public void onMarginChanged(int width) {
        // The panel's margin value drives the editor's grid spacing, and its padding value,
        // handled below, drives the grid margin.
        imageEditor.applyGridSpacing(width);
    }

    @Override
    public void onPaddingChanged(int width) {
        imageEditor.applyGridMargin(width);
    }

    @Override
    public void onRoundCornerChanged(int rc) {
        imageEditor.applyGridCorner(rc);
    }

    @Override
    public boolean isSelectMode() {
        // Select mode, as reported to callers, is the editor's free mode.
        return imageEditor.isFreeMode();
    }

    /**
     * 出错时统一提示并关闭页面。
     */
    @Override
    public void onBitmapLoadFailed() {
        // Shared failure path for handler errors. It shows the open-error toast and closes the
        // screen.
        ToastUtils.showToast(R.string.open_error);
        finish();
    }

    @Override
    public Handler getHandler()
    {
        return mHandler;
    }


    /**
     * 后台保存拼图结果，将 Uri 投递给主线程。
     */
    class ExportThread extends Thread {

        @Override
        public void run() {
            // Runs saveCollage off the main thread. uri stays null when there is no editor, and
            // the main thread then shows the error toast.
            Uri uri = null;
            if (imageEditor != null) {
                uri = imageEditor.saveCollage();
            }
            Message msg = new Message();
            // Code 3 matches the handler's export case. sendMessage moves the Uri to the main
            // thread, where the dialog and the activity start run.
            msg.what = 3;
            msg.obj = uri;
            mHandler.sendMessage(msg);
        }
    }
}
