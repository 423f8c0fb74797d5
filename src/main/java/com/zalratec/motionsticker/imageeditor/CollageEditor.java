/*
 * Drives an on-screen collage editor: it lays the user's selected photos into the cells of a
 * template, lets them be moved, rotated, swapped, filtered and replaced, styles the background and
 * the template text, and flattens everything into a saved image. Construction gets a template,
 * either directly or as the first entry of a list loaded from assets on a background task.
 * setupEditor then builds a CollageCellLayout renderer and starts a thread that decodes the
 * photos, lowering scaleRate and retrying when memory runs short, and posts a code-9 message with
 * the result to the supplied handler. onLoadFinished, given that result, hands the bitmaps to the
 * renderer, and rebuildLayout fills contentLayout with background, overlay, image, sticker and
 * text views in stacking order and binds a new StickerTouchHandler. sourceBitmaps, imageViews and
 * the renderer's per-cell arrays share one index per photo, and saveCollage redraws the same
 * layers onto a bitmap whose size shrinks until allocation succeeds.
 */
package com.zalratec.motionsticker.imageeditor;

import static com.zalratec.motionsticker.template.PlayCamResources.borderColorPalette;
import static com.zalratec.motionsticker.template.PlayCamResources.fillColorPalette;
import static com.zalratec.motionsticker.template.PlayCamResources.textColorPalette;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

import bolts.Continuation;
import bolts.Task;

import com.duapps.filterlib.exception.OtherException;
import com.duapps.filterlib.exception.SDCardFullException;
import com.zalratec.livefilters.R;
import com.zalratec.motionsticker.CompatEditorActivity;
import com.zalratec.motionsticker.template.CollageHelper;
import com.zalratec.motionsticker.template.CollageTemplate;
import com.zalratec.motionsticker.template.PlayCamResources;
import com.zalratec.motionsticker.template.layer.BaseLayer;
import com.zalratec.motionsticker.template.layer.TextLayer;
import com.zalratec.motionsticker.template.layer.WatermarkLayer;
import com.zalratec.motionsticker.utils.BitmapLoader;
import com.zalratec.motionsticker.utils.BitmapUtils;
import com.zalratec.motionsticker.utils.BlurUtils;
import com.zalratec.motionsticker.utils.ColorEffect;
import com.zalratec.motionsticker.utils.EditorHelper;
import com.zalratec.motionsticker.utils.LocalImageLoader;
import com.zalratec.motionsticker.utils.ImageSaver;
import com.zalratec.motionsticker.utils.ScreenUtils;
import com.zalratec.motionsticker.utils.image.AlphaPaint;
import com.zalratec.motionsticker.imagepicker.ImageSelectionManager;
import com.zalratec.motionsticker.view.BorderEditText;
import com.zalratec.motionsticker.view.EditorImageView;
import com.zalratec.motionsticker.view.JigsawTextView;
import com.zalratec.motionsticker.view.JointScrollView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Registers itself as the click listener of every JigsawTextView it creates in addTextViews, so
 * tapping template text routes into onBorderEditTextClick and from there to the activity's text
 * editor.
 */
public class CollageEditor implements BorderEditText.OnBorderEditTextClickListener {

	// region Private Field Members
	private final String englishFontKey = "englishFontOnly";
	//scrollView 画布，里面放可以缩放的RelativeLayout contentLayout，上面放一个TouchHandler
	private JointScrollView scrollView;
	//contentLayout 子view: backgroundView，imageViews，overlayViews，stickerViews，textViews，draggingView，overlayImageView
	private RelativeLayout contentLayout;
	/**
	 * Holds per-cell arrays (topLeft, cellWidths, cellHeights, offsetX/Y, centerX/Y, fillScales)
	 * indexed the same way as sourceBitmaps and imageViews. prepareRenderer releases the previous
	 * instance before replacing it.
	 */
	public CollageCellLayout renderer;

	//原图片集合
	private Bitmap[] sourceBitmaps;
	//拼图中有背景色的部分
	private ImageView backgroundView;
	//拼图中有图片的部分
	private EditorImageView[] imageViews;
	//模板中来自assets，和用户输入的文字叠加to the canvas
	private JigsawTextView[] textViews;
	//自由拼接模式下叠加的元素
	private EditorImageView[] overlayViews;
	//模板中的非文字元素
	private EditorImageView[] stickerViews;
	//canvas with background or a border
	private Bitmap backgroundBitmap;
	/**
	 * Index into the shared palettes (borderColorPalette, fillColorPalette, textColorPalette); -1
	 * or any out-of-range value means no palette entry applies, and the palette-filter branches
	 * then skip their work.
	 */
	private int bgColorIndex = -1;
	/**
	 * Color.GREEN is used as a marker value: when it is set, the background shows the blurred copy
	 * of a source photo and image borders are drawn, instead of a flat color.
	 */
	private int mBackgroundColor = Color.WHITE;
	
	private EditorHelper editorHelper;
	
	/**
	 * Set by layoutScrollView to the scroll view's own params object; adjustScrollForText installs
	 * a copy when it shifts the view, so restoreScrollLayout can put these unshifted params back.
	 */
	private RelativeLayout.LayoutParams scrollLayoutParams = null;
	private ImageView overlayImageView = null;
	public Bitmap overlayBitmap = null;
	/**
	 * Index of the photo the blurred background is made from; swapImages moves it along with that
	 * photo. It is separate from the selected flags on the image views that getSelectedIndex
	 * reads.
	 */
	private int selectedIndex = 0;
	private EditorImageView draggingView = null;
	/**
	 * Cell currently highlighted as a drop target while an image is dragged, or -1 when none is.
	 */
	private int mouseOverIndex = -1;
	private int cachedIndex = 0;

	private Handler mHandler;

	/**
	 * Cell whose edit menu is open, or -1; applyFilter, replaceImage and refreshImage all act on
	 * this cell.
	 */
	private int editingIndex = -1;

	private List<CollageTemplate> templates;
	CollageTemplate template;
	CollageTemplate cachedTemplate;
	private ProgressDialog progressDialog = null;
	/**
	 * Multiplier of the canvas size used as the decode target. loadSourceBitmaps lowers it by 0.5
	 * after a failed decode and by 0.25 after a failed memory probe, and gives up once it is at or
	 * below 0.2. Example with failed decodes only: 1.3 to 0.8 to 0.3 to -0.2, after which loading
	 * reports failure.
	 */
	public float scaleRate = 1.3f;
	private int collageIndex;
	
	/**
	 * Rotation gesture state: startRotation fills these four fields and rotateImage reads them,
	 * updating only startAngle as the drag proceeds.
	 */
	private double startAngle;
	private double startDistance;
	private double scaledDiagonal = 0;
	private double baseDiagonal = 0;
	private int sceneIndex = 0;
	private CompatEditorActivity activity;

	private boolean editMode;
	private BorderEditText editingText = null;
    /**
     * Blurred, aspect-cropped background built on first use by getBackgroundBitmap and rebuilt
     * when the canvas ratio or the selected photo changes.
     */
    private Bitmap scaledBackground;

    private boolean freeMode = false;
	/**
	 * Created just before the first setupEditor call; the hit-test, matrix and layout-param
	 * helpers all go through it.
	 */
	private CollageLayout layoutHelper; 
	public boolean isFreeMode() {
		return freeMode;
	}

	/**
	 * Replaced by a new instance on every rebuildLayout, so updateScrollLock can run only after a
	 * layout has been built.
	 */
	private StickerTouchHandler scrollController;
	/**
	 * Cached top offset of the scroll area for adjustScrollForText; -1 makes it recompute, and
	 * layoutScrollView resets it on each rebuild.
	 */
	private int topBarOffset = -1;
	// endregion

	// region Constructors
	public CollageEditor(CompatEditorActivity a, int collageIndex2, Handler h) {
		// A null template makes the three-argument constructor load the template list
		// asynchronously and adopt its first entry.
		this(a, null, collageIndex2, h);	
	}

	public CollageEditor(CompatEditorActivity a, CollageTemplate currentTemplate, Handler h) {
		// Uses collage index 0 for the asset template list.
		this(a, currentTemplate, 0, h);
	}
	
	public CollageEditor(CompatEditorActivity activity2, CollageTemplate currentTemplate,
		int index, Handler handler) {
		// Without an activity the constructor returns early and leaves every field unset, so no
		// other method can be used on such an instance.
		if (activity2 == null) {
			return;
		}
		activity = activity2;
		mHandler = handler;
		collageIndex = index;
		template = currentTemplate;
		freeMode = false;
		editorHelper = new EditorHelper();
		editorHelper.setActivity(activity);

		// A classic template also triggers the list load, so getTemplates can offer alternatives,
		// while setupEditor still runs at once below because a template is already present.
		if (template == null || template.getType().equals("collage_classic")) {
			loadTemplatesAsync();
		}
		if (template != null) {
			layoutHelper = new CollageLayout(activity);
			setupEditor();
		}
	}

	private void loadTemplatesAsync() {
		// Loads the template list off the UI thread and continues on Task.UI_THREAD_EXECUTOR,
		// because setupEditor looks up and changes views.
		Task.callInBackground(new Callable<List<CollageTemplate>>() {
			@Override
			public List<CollageTemplate> call() throws Exception {
				return loadTemplates();
			}

			public List<CollageTemplate> loadTemplates() throws Exception {
				return loadTemplateList(activity.getApplicationContext(), collageIndex);
			}
		}).continueWith(new Continuation<List<CollageTemplate>, Object>() {
			@Override
			public Object then(Task<List<CollageTemplate>> task) throws Exception {
				if (!task.isFaulted()) {
					// The list is stored even when a template was already given, so getTemplates
					// returns it once this continuation has run and null before that.
					templates = task.getResult();
					// When no template was given, the list must not be empty and its first template
					// becomes the current one. The continuation only acts when the task did not fail.
					if (template == null) {
						template = templates.get(0);
						layoutHelper = new CollageLayout(activity);
						setupEditor();
					}
				}
				return null;
			}
		}, Task.UI_THREAD_EXECUTOR);
	}
	
	// endregion
	
	// region Public Properties
	public List<CollageTemplate> getTemplates() {
		return templates;
	}
	
	/**
	 * Swaps the template and rebuilds the layout with the already decoded sourceBitmaps; no photo
	 * is decoded again.
	 */
	public void setTemplate(CollageTemplate collageTemplate, boolean b) {
		template = collageTemplate;
		freeMode = false;
		reloadLayout(b, true);
	}
	
	// endregion


    // region Private Methods

	private void setupEditor() {


        // Order matters: findViews supplies contentLayout and scrollView, and prepareRenderer must
        // run before loading starts because decodeImage reads renderer.canvasWidth/Height and
        // processBitmap is called on the renderer.
        findViews();
        showMainLayout();
        prepareRenderer();
        startBitmapLoading();
	}

	private void findViews() {

        scrollView = (JointScrollView) activity.findViewById(R.id.render_scroll_view);
        contentLayout = (RelativeLayout) activity.findViewById(R.id.mainLayoutInner);

		// Created fresh on each setup; FIT_XY stretches whatever bitmap it shows to the full
		// canvas size set in addBackgroundView.
		backgroundView = new ImageView(activity);
		backgroundView.setScaleType(ScaleType.FIT_XY);
	}

	private void showMainLayout() {
		activity.findViewById(R.id.mainLayout).setVisibility(View.VISIBLE);

	}

	private void prepareRenderer() {
		final CollageCellLayout old = getRenderer();
		// The old renderer is released before its replacement is created, so its resources are
		// freed even if creation fails.
		if (old!= null) old.release();

		setRenderer(layoutHelper.createLayout(activity, template));

		// Sizes the canvas from the activity's render area; canvasWidth/Height read everywhere
		// else come from this call.
		renderer.initLayout(activity, activity.getRenderAreaWidth(), activity.getRenderAreaHeight());

		backgroundBitmap = renderer.createBackground(activity);

	}

	private void startBitmapLoading() {
		// Decoding runs on a plain thread; its result returns to the UI side only through the
		// message BitmapLoadThread posts to mHandler.
		final BitmapLoadThread thread = new BitmapLoadThread();
		thread.start();
	}

    @Override
	public void onBorderEditTextClick(BorderEditText borderEditText) {

        // Deactivates every template text first, so only the tapped one stays highlighted.
        hideAllTextEditors();

        editingText = borderEditText;

        if (this.editingText instanceof JigsawTextView) {
			showTextEditor((JigsawTextView)editingText);
		}

		// Panels and popups are closed before the scroll view is shifted so they do not overlap
		// the text style panel.
		activity.dismissPanels();
		activity.dismissPopups();


		adjustScrollForText((JigsawTextView)editingText);
	}
	
	/**
	 * Shifts the scroll view up when the tapped text would sit behind the text style panel.
	 * Example: screen height 1920 and panel 600 give limit 1320; text at top 1000 with height 200,
	 * offset 150 and scrollY 0 gives a bottom at 1350, so the top margin drops by 30.
	 */
	private void adjustScrollForText(JigsawTextView textView) {
		// calculate adjusted params for scrolling
		// adjust layout size according to text view
		RelativeLayout.LayoutParams parentParams = (RelativeLayout.LayoutParams) textView.getLayoutParams();
		//top bar height:
		if (topBarOffset <= 0) {
			// Relies on scrollLayoutParams from layoutScrollView, so a layout must have been built
			// before any text can be tapped.
			topBarOffset = activity.findViewById(R.id.collage_editor_top_bar).getLayoutParams().height + scrollLayoutParams.topMargin;
		}
		//TextView高度
		int adjustedBottomMargin = parentParams.height;
		//TextView底部top距离顶部的距离
		int absoluteBottomMargin = parentParams.topMargin + adjustedBottomMargin + topBarOffset - scrollView.getScrollY();
		//absolute bottom of the edit style:
        int limit = ScreenUtils.getScreenHeight(activity) - activity.getResources().getDimensionPixelSize(R.dimen.collage_text_style_height);
		if (absoluteBottomMargin >= limit) {
            // Works on a copy so the stored scrollLayoutParams stay unshifted for
            // restoreScrollLayout.
            RelativeLayout.LayoutParams scrollLayoutParams1 = new RelativeLayout.LayoutParams(scrollLayoutParams.width,
					scrollLayoutParams.height);
			scrollLayoutParams1.leftMargin = scrollLayoutParams.leftMargin;
			scrollLayoutParams1.topMargin = scrollLayoutParams.topMargin;
			scrollLayoutParams1.topMargin -= absoluteBottomMargin - limit;
			scrollView.setLayoutParams(scrollLayoutParams1);

		}
	}
	
	/**
	 * Does nothing before the first layout, when either reference is still null.
	 */
	private void restoreScrollLayout() {
		if (scrollView == null || scrollLayoutParams == null) return;
		scrollView.setLayoutParams(scrollLayoutParams);
	}

	private void showTextEditor(final JigsawTextView textView) {
		activity.onTextViewSelected(textView);
	}
	
	/**
	 * Ends text editing by deactivating the text view and undoing any shift made by
	 * adjustScrollForText.
	 */
	public void finishTextEdit(String newText) {
		if (this.editingText != null) {
			this.editingText.deactivate();
		}
		editingText = null;
		restoreScrollLayout();
	}

	/**
	 * These text setters act on the text chosen in onBorderEditTextClick and do nothing once
	 * finishTextEdit has cleared it.
	 */
	public void setTextContent(String newText) {
		if (this.editingText != null) {
			this.editingText.setText(newText);
		}
	}

	public void setTextFont(String fontId) {
		if (this.editingText != null) {
			((JigsawTextView)this.editingText).setCurrentFontId(fontId);
		}
	}

	public void setTextColorIndex(int index) {
		if (this.editingText != null) {
			// The index is a position in fillColorPalette and must be within its bounds.
			this.editingText.setTextColor(PlayCamResources.fillColorPalette[index]);
		}
	}

	public void setTextSizeIndex(int index) {
		if (this.editingText != null && this.editingText instanceof JigsawTextView) {
			((JigsawTextView)this.editingText).setTextSizeScale(PlayCamResources.textScaleFactors[index]);
		}
	}
	
	/**
	 * Returns -2 when the point lies on the resize handle at the bottom-right corner of the
	 * selected image, otherwise -1. The point is mapped back into bitmap pixels through the
	 * inverse image matrix, and the 90 px handle is divided by the view scale so it keeps a
	 * similar size on screen. Example: scale 2 gives a 45 px square, so a 800x600 bitmap accepts x
	 * in (778, 822] and y in (578, 622].
	 */
	public int hitTestHandle(float x, float y) {
		int index = getSelectedIndex();
		int result = -1;
		if (index != -1) {
			int hotRect = (int)(90 / imageViews[index].getScaleRate());
			Vector2 pt = new Vector2(x,y).transformInverse(buildImageMatrix(index));
			if (pt.x > sourceBitmaps[index].getWidth() - hotRect / 2
					&& pt.x <= sourceBitmaps[index].getWidth() + hotRect / 2
					&& pt.y > sourceBitmaps[index].getHeight() - hotRect / 2
					&& pt.y <= sourceBitmaps[index].getHeight() + hotRect / 2)
			{
				result = -2;
			}
		}

		return result;
	}

	public Bitmap getBackgroundBitmap() {
        // Builds the blurred background on first call and reuses it afterwards until something
        // assigns scaledBackground again.
        return scaledBackground == null ? scaledBackground = createBackgroundBitmap() : scaledBackground;
	}
	
	/**
	 * Centre-crops a blurred copy of sourceBitmaps[selectedIndex] to the canvas aspect ratio,
	 * then trims 3 px from every edge. Example: 1200x800 source on a 1000x1000 canvas gives an
	 * 800-wide crop at x 200, trimmed to 794x794 at (203, 3). The crop must be over 6 px each way
	 * or createBitmap throws.
	 */
	private Bitmap createBackgroundBitmap() {
		// Reads the photo at selectedIndex, so that bitmap must be loaded and not recycled when
		// this runs.
		Bitmap bitmap1 = BlurUtils.blurWithAlpha(sourceBitmaps[selectedIndex], 255, 13);

		int roughCanvasWidth = renderer.canvasWidth;
		int roughCanvasHeight = renderer.canvasHeight;
		int roughSrcWidth = bitmap1.getWidth();
		int roughSrcHeight = bitmap1.getHeight();
		float roughSrcRatio = roughSrcWidth * 1.0f / roughSrcHeight;
		float roughCanvasRatio = roughCanvasWidth * 1.0f / roughCanvasHeight;
		int cropLeft = 0;
		int cropTop = 0;
		int cropWidth = roughSrcWidth;
		int cropHeight = roughSrcHeight;
		if (roughSrcRatio > roughCanvasRatio) {
			roughSrcWidth = (int)(roughSrcHeight * roughCanvasRatio);
			cropLeft = (bitmap1.getWidth() - roughSrcWidth) / 2;
			cropWidth = roughSrcWidth;
			cropHeight = roughSrcHeight;
		} else if (roughSrcRatio < roughCanvasRatio) {
			roughSrcHeight = (int)(roughSrcWidth / roughCanvasRatio);
			cropTop = (bitmap1.getHeight() - roughSrcHeight) / 2;
			cropWidth = roughSrcWidth;
			cropHeight = roughSrcHeight;
		}
		cropWidth -= 6;
		cropHeight -= 6;
		cropLeft += 3;
		cropTop += 3;
		return Bitmap.createBitmap(bitmap1, cropLeft, cropTop, cropWidth, cropHeight);
	}
	
	/**
	 * 7 is the failure code produced by loadSourceBitmaps and by BitmapLoadThread's default; any
	 * other value proceeds to building the layout.
	 */
	public void onLoadFinished(final int result) {
		editorHelper.clearState();
		if (result == 7) {
			activity.onBitmapLoadFailed();
		}
		else {
			applyLoadedBitmaps();
		}
	}

    /**
     * Runs on BitmapLoadThread and returns 6 on success or 7 on failure. It recycles any earlier
     * photos, then decodes each selected image at the current scaleRate. After the last one it
     * probes whether an output-sized bitmap fits in memory; on a failed decode or a failed probe
     * it lowers scaleRate, recycles everything decoded so far and restarts from the first image.
     */
    private int loadSourceBitmaps() {
        // The gc calls and 100 ms pauses give the runtime a chance to free memory before each
        // large allocation.
        System.gc();
        int image_count = ImageSelectionManager.getInstance().getSelectedCount();
        if (sourceBitmaps != null && sourceBitmaps.length > 0) {
            for (Bitmap bitmap : sourceBitmaps) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
        sourceBitmaps = null;
        sourceBitmaps = new Bitmap[image_count];
        boolean done = false;
        while (!done) {
            boolean memoryFailure = false;
            for (int i = 0; i < image_count; i++) {
                System.gc();
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Stops retrying once repeated reductions have brought the decode scale to 0.2 or
                // below.
                if (getScaleRate() <= 0.2f) {
                    return 7;
                }
                Uri uri = ImageSelectionManager.getInstance().getSelectedUri(activity, i);
                if (uri == null) {
                    return 7;
                }
                sourceBitmaps[i] = decodeImage(uri);
                // processBitmap receives the cell index, so each photo is prepared for the cell it
                // will occupy.
                sourceBitmaps[i] = getRenderer().processBitmap(activity, sourceBitmaps[i], i);
                if (i == image_count - 1) {
                    if (sourceBitmaps[i] != null) {
                        // probe whether a full-size output bitmap still fits in memory
                        Bitmap test = null;
                        try {
                            // Probes a bitmap 1.5 times the decode size; example: a 1000x1000
                            // canvas at 1.3 asks for 1950x1950 ARGB_8888, about 15 MB, and
                            // discards it at once.
                            test = Bitmap.createBitmap(((int) (renderer.canvasWidth * getScaleRate() * 1.5)), ((int) (renderer.canvasHeight * getScaleRate() * 1.5)),
                                    Bitmap.Config.ARGB_8888);
                        } catch (OutOfMemoryError e) {
                            memoryFailure = true;
                            e.printStackTrace();
                        }
                        if (test != null) {
                            test.recycle();
                        }
                        // Set even when the probe failed; the check below then clears it again and
                        // forces another pass.
                        done = true;
                    }
                }
                if ((sourceBitmaps[i] == null) || memoryFailure) {
                    if (sourceBitmaps[i] == null) {
                        // A failed decode cuts the scale harder (0.5) than a failed probe (0.25).
                        scaleRate -= 0.5f;
                    }
                    else {
                        scaleRate -= 0.25f;
                    }
                    // Every bitmap up to the failing index is recycled because the next pass
                    // decodes all of them again at the new scale.
                    for (int j = 0; j <= i; j++) {
                        if (sourceBitmaps[j] != null) sourceBitmaps[j].recycle();
                        sourceBitmaps[j] = null;
                    }
                    done = false;
                    break;
                }
            }
        }
        return 6;
    }


    /**
     * Result defaults to 7, so any exception or OutOfMemoryError during loading is reported as
     * failure. The outcome goes to mHandler as a message with what 9 and the code in arg1.
     */
    class BitmapLoadThread extends Thread {
        @Override
        public void run() {
            int result = 7;
            try {
                result = loadSourceBitmaps();
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            Message msg = new Message();
            msg.what = 9;
            msg.arg1 = result;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Passes the decoded photos to the renderer and builds the views; an OutOfMemoryError here is
     * reported the same way as a failed load.
     */
    private void applyLoadedBitmaps()
	{
		try {
			getRenderer().setBitmaps(sourceBitmaps);
			rebuildLayout();
		}
		catch (OutOfMemoryError e) {
			e.printStackTrace();
			activity.onBitmapLoadFailed();
		}
	}

	private float getScaleRate() {
		return scaleRate;
	}

    /**
     * Gives input to one of two places: outside edit mode the touch handler may move images and
     * the scroll view is stopped, while in edit mode moving is disabled and scrolling resumes.
     */
    private void updateScrollLock() {
		if (!editMode) {
			scrollController.setMoveEnabled(true);
			scrollView.stopScroll();
		}
		else {
			scrollController.setMoveEnabled(false);
			scrollView.resumeScroll();
		}


    }

    /**
     * Rebuilds the renderer for the current template and reuses the existing sourceBitmaps without
     * decoding them again.
     */
    private void reloadLayout(boolean b, boolean b1) {

        setProgressVisible(true);
        prepareRenderer();
        getRenderer().setBitmaps(sourceBitmaps);
        rebuildLayout();

    }


    /**
     * Rebuilds the whole view tree inside contentLayout. Views are added bottom to top:
     * background, free-mode overlay, photos, template stickers, texts, and finally the overlay
     * image, and saveCollage draws the layers in this same order.
     */
    private void rebuildLayout() {

        setProgressVisible(true);
        contentLayout.removeAllViews();
        // The overlay bitmap is recycled here because its view was just removed; addOverlayImage
        // loads it again at the end.
        if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
            overlayBitmap.recycle();
            overlayBitmap = null;
        }
        layoutScrollView();

        addBackgroundView();

        if (isFreeMode()) {
            addOverlayView();
            hideOverlayViews();
        } else {
            clearOverlayViews();
        }

        addImageViews();
        addStickerViews();
        addTextViews();

        // With the blurred background, the cached bitmap is rebuilt when its aspect ratio differs
        // from the canvas by more than 0.1. Example: a cache made for a 0.75 canvas shown on a 1.0
        // canvas is rebuilt.
        if (mBackgroundColor == Color.GREEN) {
            float mask_ratio = (float) renderer.canvasWidth / renderer.canvasHeight;
            float src_ratio = (float) getBackgroundBitmap().getWidth() / getBackgroundBitmap().getHeight();
            if (Math.abs(mask_ratio - src_ratio) > 0.1f) {
                scaledBackground = createBackgroundBitmap();
            }
            backgroundView.setImageBitmap(getBackgroundBitmap());
            applyColorFilters();
            activity.setBackgroundSelection(0);
        } else {
            setBackgroundColor(renderer.getBackgroundColor(activity));
        }
        // A new touch handler is bound on each rebuild so it sees the freshly created views.
        scrollController = new StickerTouchHandler(this);
        updateScrollLock();
        layoutHelper.bindTouchHandler(contentLayout, scrollController);
        addOverlayImage();
        activity.onLayoutRebuilt();

    }

    /**
     * Creates the single free-mode overlay from a WatermarkLayer, scaled from template to canvas
     * coordinates. Example: rect (100,200,300,400) at scale 0.5 becomes (50,100,150,200), a
     * 100x100 view.
     */
    private void addOverlayView() {
        clearOverlayViews();
        overlayViews = new EditorImageView[1];
        {
            BaseLayer layer;
            float templateScale = getRenderer().computeScale(activity.getRenderAreaWidth(),
                    activity.getRenderAreaHeight());
            layer = new WatermarkLayer();
            Bitmap elementBitmap = layer.loadBitmap(activity, 1.0f);
            Rect templateRect = layer.getRect();
            Rect scaledTemplateRect = new Rect((int)(templateRect.left * templateScale),
                    (int)(templateRect.top * templateScale),
                    (int)(templateRect.right * templateScale),
                    (int)(templateRect.bottom * templateScale));

            EditorImageView element = new EditorImageView(activity, null);
            element.setImageBitmap(elementBitmap);
            element.imageWidth = scaledTemplateRect.width();
            element.imageHeight = scaledTemplateRect.height();
            element.setScaleType(ScaleType.FIT_XY);
            element.setColorFilterEnabled(layer.isColorFilterEnabled());

            RelativeLayout.LayoutParams collageElementParams = layoutHelper
                    .createLayoutParams(new Vector2(
                                    scaledTemplateRect.left,
                                    scaledTemplateRect.top),
                            scaledTemplateRect.width(),
                            scaledTemplateRect.height());
            contentLayout.addView(element, collageElementParams);
            overlayViews[0] = element;
        }
    }

    /**
     * Acts only in free mode and creates the overlay first when it does not exist yet.
     */
    private void showOverlayViews() {
        if (isFreeMode()) {
            if ((overlayViews == null) || (overlayViews.length <= 0)) {
                addOverlayView();
            }
            for (EditorImageView view : overlayViews) {
                if (view != null) {
                    view.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Hides rather than removes the overlay, so showOverlayViews can bring it back without
     * reloading its bitmap.
     */
    private void hideOverlayViews() {
        if ((overlayViews != null) && (overlayViews.length > 0)) {
            for (EditorImageView view : overlayViews) {
                if (view != null) {
                    view.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Drops the references only; the views stay children of contentLayout until the next
     * removeAllViews in rebuildLayout.
     */
    private void clearOverlayViews() {
        if ((overlayViews != null) && (overlayViews.length > 0)) {
            for (int i=0; i<overlayViews.length; i++) {
                overlayViews[i] = null;
            }
        }
        overlayViews = null;
    }

    /**
     * Sizes the scroll view to the canvas plus a 72 px frame for the shadow and centres it in the
     * render area. Example: canvas 1000x1000 in a 1080x1200 area gives 1072x1072, left 4 and top
     * 64, before the dimension margins and the 36 px inset are added. A render area shorter than
     * the canvas caps the height.
     */
    private void layoutScrollView() {
        // Forces adjustScrollForText to recompute the top offset against the new margins.
        topBarOffset = -1;
        int left;
        int width;
        int height;
        int top;

        final int renderTargetVerticalMargin = activity.getResources().getDimensionPixelSize(R.dimen.renderTargetVerticalMargin);
        final int renderTargetTopMargin = activity.getResources().getDimensionPixelSize(R.dimen.renderTargetTopMargin);
        final Point sceneSize = new Point(renderer.canvasWidth, renderer.canvasHeight);

        final int offset = 72;
        width = sceneSize.x + offset;
        height = sceneSize.y + offset;

        if (activity.getRenderAreaHeight() < sceneSize.y) {
            height = activity.getRenderAreaHeight() + offset;
        }

        left = (activity.getRenderAreaWidth() - width) / 2;
        top = (activity.getRenderAreaHeight() - height) / 2;

        final int inset = offset / 2;
        // Edits the scroll view's own params object in place and keeps it as the reference
        // restoreScrollLayout returns to.
        scrollLayoutParams = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
        scrollLayoutParams.width = width;
        scrollLayoutParams.height = height;

        scrollLayoutParams.leftMargin = left + renderTargetVerticalMargin + inset;

        // Classic templates use a fixed top margin from resources instead of the centred value.
        if ("collage_classic".equals(template.getType())) {
            scrollLayoutParams.topMargin = activity.getResources().getDimensionPixelSize(R.dimen.collage_layout_controller_margin_top);
        } else {
            scrollLayoutParams.topMargin = top + renderTargetTopMargin + inset;
        }

        scrollView.setLayoutParams(scrollLayoutParams);
        scrollView.setBackgroundResource(R.drawable.collage_shadow);

        // The content layout is exactly canvas-sized, so child coordinates are canvas pixels; the
        // 72 px extra belongs only to the scroll view frame.
        FrameLayout.LayoutParams contentParams = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
        contentParams.width = renderer.canvasWidth;
        contentParams.height = renderer.canvasHeight;
        contentLayout.setLayoutParams(contentParams);

    }


    /**
     * The background view is added first so it sits under all other children and covers the full
     * canvas.
     */
    private void addBackgroundView() {
        backgroundView.setImageBitmap(backgroundBitmap);
        RelativeLayout.LayoutParams backgroundParams = new RelativeLayout.LayoutParams(renderer.canvasWidth, renderer.canvasHeight);
        contentLayout.addView(backgroundView, backgroundParams);

    }

    /**
     * Creates one image view per selected photo and places it in its renderer cell. The count
     * comes from ImageSelectionManager and must match sourceBitmaps; a null photo leaves a null
     * slot in imageViews at that index.
     */
    private void addImageViews() {
        int count = ImageSelectionManager.getInstance().getSelectedCount();
        clearImageViews();
        imageViews = new EditorImageView[count];
        for(int i=0; i<count; i++) {
            if (sourceBitmaps[i] == null) {
                continue;
            }
            imageViews[i] = getRenderer().createOverlayView(activity, i);

            imageViews[i].setImageBitmap(sourceBitmaps[i]);
            if (mBackgroundColor == Color.GREEN ) {
                imageViews[i].setIsShowBorder(true);
            }
            layoutHelper.onImageSelected(imageViews[i]);

            // The matrix is built after imageViews[i] is stored, because buildImageMatrix passes
            // the imageViews array on to layoutHelper.buildMatrix.
            imageViews[i].setImageMatrix(buildImageMatrix(i));
            imageViews[i].imageWidth = sourceBitmaps[i].getWidth();
            imageViews[i].imageHeight = sourceBitmaps[i].getHeight();
            imageViews[i].setIsFreeMode(isFreeMode());
            contentLayout.addView(imageViews[i], layoutHelper.createLayoutParams(getRenderer().topLeft[i],
                    getRenderer().cellWidths[i],
                    getRenderer().cellHeights[i]));
        }
        contentLayout.invalidate();
    }

    /**
     * Creates one view per non-text template element, scaling each element's template rect to
     * canvas pixels with computeScale, in the same way as addOverlayView.
     */
    private void addStickerViews() {
        clearStickerViews();
        ArrayList<? extends BaseLayer> templateElements = getRenderer().getTemplateElements();
        if (templateElements != null) {
            int count = templateElements.size();
            if (count != 0) {
                stickerViews = new EditorImageView[count];
                float templateScale = getRenderer().computeScale(activity.getRenderAreaWidth(),
                        activity.getRenderAreaHeight());
                for (int i = 0; i < count; i++) {

                    BaseLayer layer = templateElements.get(i);
                    Bitmap elementBitmap = layer.loadBitmap(activity, 1.0f);
                    Rect templateRect = layer.getRect();
                    Rect scaledTemplateRect = new Rect((int)(templateRect.left * templateScale),
                            (int)(templateRect.top * templateScale),
                            (int)(templateRect.right * templateScale),
                            (int)(templateRect.bottom * templateScale));

                    EditorImageView element = new EditorImageView(activity, null);
                    element.setImageBitmap(elementBitmap);
                    element.imageWidth = scaledTemplateRect.width();
                    element.imageHeight = scaledTemplateRect.height();
                    element.setScaleType(ScaleType.FIT_XY);
                    element.setColorFilterEnabled(layer.isColorFilterEnabled());

                    RelativeLayout.LayoutParams collageElementParams = layoutHelper
                            .createLayoutParams(new Vector2(
                                            scaledTemplateRect.left,
                                            scaledTemplateRect.top),
                                            scaledTemplateRect.width(),
                                            scaledTemplateRect.height());
                    contentLayout.addView(element, collageElementParams);
                    stickerViews[i] = element;
                }
            }
        }
    }

    /**
     * Draws each visible view's drawing cache into its frame multiplied by the output scale.
     * Example: a view spanning 100 to 300 at scale 0.75 lands at 75 to 225. The cache is switched
     * on only for the draw.
     */
    private void drawViews(Canvas c, float templateScale, EditorImageView[] views) {
        if (views != null) {
            for (EditorImageView view : views) {
                if (view.getVisibility() == View.VISIBLE) {
                    view.setDrawingCacheEnabled(true);
                    c.drawBitmap(view.getDrawingCache(), null,
                            new Rect(
                                    (int)(view.getLeft() * templateScale),
                                    (int)(view.getTop() * templateScale),
                                    (int)(view.getRight() * templateScale),
                                    (int)(view.getBottom() * templateScale)),
                                    null);
                    view.setDrawingCacheEnabled(false);
                }
            }
        }
    }

    /**
     * Unlike drawViews this does not check visibility, so every sticker view is drawn into the
     * output.
     */
    private void drawStickerViews(Canvas c, float templateScale) {
        if (stickerViews != null) {
            int elementCount = stickerViews.length;
            for (int i = 0; i < elementCount; i++) {
                EditorImageView element = stickerViews[i];
                element.setDrawingCacheEnabled(true);
                c.drawBitmap(element.getDrawingCache(), null,
                        new Rect(
                                (int)(element.getLeft() * templateScale),
                                (int)(element.getTop() * templateScale),
                                (int)(element.getRight() * templateScale),
                                (int)(element.getBottom() * templateScale)),
                        null);
                element.setDrawingCacheEnabled(false);
            }
        }
    }

    /**
     * Builds one editable text view per template text layer, with a highlight animation and this
     * editor as click listener, and starts it active. After adding them it posts a delayed message
     * to the activity handler.
     */
    private void addTextViews() {
        clearTextViews();
        ArrayList<? extends TextLayer> templateTextLayers = getRenderer().getTemplateFrames();
        if (templateTextLayers != null) {
            int count = templateTextLayers.size();
            if (count != 0) {
                textViews = new JigsawTextView[count];
                float templateScale = getRenderer().computeScale(activity.getRenderAreaWidth(),
                        activity.getRenderAreaHeight());

                for (int i = 0; i < count; i++) {
                    TextLayer layer = templateTextLayers.get(i);
                    Rect templateRect = layer.getRect();

                    Rect scaledTemplateRect = new Rect(
                            (int)(templateRect.left * templateScale),
                            (int)(templateRect.top * templateScale),
                            (int)(templateRect.right * templateScale),
                            (int)(templateRect.bottom * templateScale));

                    // The text view receives the template scale so it can size its content for the
                    // canvas.
                    JigsawTextView textView = new JigsawTextView(activity, layer,
                            templateScale);
                    AnimationDrawable drawable = (AnimationDrawable)(activity.getResources()
                            .getDrawable(R.drawable.collage_textview_highlight_animlist));
                    textView.setmBackgroundDrawable(drawable);
                    textView.setOnBorderEditTextClickListener(this);
                    textView.activate();

                    textView.setColorFilterEnabled(layer.isColorFilterEnabled());
                    RelativeLayout.LayoutParams collageElementParams = layoutHelper
                            .createLayoutParams(new Vector2(
                                            scaledTemplateRect.left,
                                            scaledTemplateRect.top),
                                            scaledTemplateRect.width(),
                                            scaledTemplateRect.height());
                    contentLayout.addView(textView, collageElementParams);
                    textViews[i] = textView;
                }

                postDelayedUpdate();
            }
        }
    }

    /**
     * Posts message 5 to the activity's handler after 2000 ms.
     */
    private void postDelayedUpdate() {
        Handler handler = activity.getHandler();

        Message message = handler.obtainMessage(5);
        handler.sendMessageDelayed(message, 2000);
        return;
    }

    // Deactivates every text view of the template.
    public void hideAllTextEditors() {
        if ((textViews != null) && (textViews.length > 0)) {
            for (JigsawTextView view : textViews) {
                view.deactivate();
            }
        }
    }
    //输出图片时，添加textView的内容to the canvas,
    private void drawTextViews(Canvas c, float templateScale) {
        // Views whose drawing cache is null are skipped, and each cache is recycled once it has
        // been drawn into the output.
        if ((textViews != null) && (textViews.length != 0)) {
            int textViewCount = textViews.length;
            for (int i = 0; i < textViewCount; i++) {
                JigsawTextView textView = textViews[i];
                textView.setDrawingCacheEnabled(true);
                Bitmap cache = textView.getDrawingCache();
                if (cache != null) {
                    c.drawBitmap(cache, null,
                            new Rect((int)(textView.getLeft() * templateScale),
                                (int)(textView.getTop() * templateScale),
                                (int)(textView.getRight() * templateScale),
                                (int)(textView.getBottom() * templateScale)),
                            null);
                    cache.recycle();
                }
                textView.setDrawingCacheEnabled(false);
            }
        }
    }

    /**
     * Shows the renderer's overlay image on top of everything when sourceName is set, otherwise
     * removes the view and frees the bitmap. The view is added last in rebuildLayout, so it covers
     * the whole canvas above all other layers.
     */
    private void addOverlayImage() {
        if ((getRenderer().sourceName == null) || (getRenderer().sourceName.length() == 0)) {
            if (overlayImageView != null) {
                overlayImageView.setImageBitmap(null);
                contentLayout.removeView(overlayImageView);
            }
            if (overlayBitmap != null) {
                overlayBitmap.recycle();
                overlayBitmap = null;
            }
        } else {
            if (overlayImageView == null) {
                overlayImageView = new ImageView(activity);
                overlayImageView.setScaleType(ScaleType.FIT_XY);
            }
            // Any previous bitmap is recycled before the new one is loaded from sourceName.
            if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
                overlayBitmap.recycle();
                overlayBitmap = null;
            }
            RelativeLayout.LayoutParams overlayParams = new RelativeLayout.LayoutParams(renderer.canvasWidth, renderer.canvasHeight);
            contentLayout.addView(overlayImageView, overlayParams);

            overlayBitmap = BitmapLoader.loadFromPath(activity,
                    getRenderer().sourceName);
            overlayImageView.setImageBitmap(overlayBitmap);
        }
    }



    private Matrix buildImageMatrix(int imageIndex) {
    	// Falls back to an identity matrix before the layout helper exists or for an empty cell.
    	if (layoutHelper == null || sourceBitmaps[imageIndex] == null) {
    		return new Matrix();
    	}
        return layoutHelper.buildMatrix(sourceBitmaps[imageIndex].getWidth(),
                sourceBitmaps[imageIndex].getHeight(), renderer, imageIndex, imageViews);
    }
    
    /**
     * Shifts a cell's image by the given delta, moving its offset and its centre together so that
     * rotation keeps pivoting on the image. The matrix is rebuilt from the renderer state, and the
     * cell becomes the selected one. rotateImage calls it with (0,0) just to refresh.
     */
    public void moveImage(int imageIndex, int tx, int ty) {
        if (imageIndex != -1) {
            try {
                final CollageCellLayout layout = getRenderer();
                layout.offsetX[imageIndex] = layout.offsetX[imageIndex] + tx;
                layout.offsetY[imageIndex] = layout.offsetY[imageIndex] + ty;
                layout.centerX[imageIndex] = layout.centerX[imageIndex] + tx;
                layout.centerY[imageIndex] = layout.centerY[imageIndex] + ty;
                
                imageViews[imageIndex].setImageMatrix(buildImageMatrix(imageIndex));
                setSelectedImage(imageIndex);
                imageViews[imageIndex].invalidate();
            } catch (Exception err) {
                err.printStackTrace();
            }
        }
    }

    /**
     * Records the touch angle and distance from the selected cell's centre, the bitmap's diagonal,
     * and that diagonal at the current view scale; rotateImage measures the gesture against these
     * values.
     */
    public void startRotation(int id, int x, int y) {
        final int imageIndex = getSelectedIndex();
        if (imageIndex != -1) {
            startAngle = GeometryUtils.angleOf(x, y, renderer.centerX[imageIndex], renderer.centerY[imageIndex]);
            startDistance = GeometryUtils.pointDistance(x, y, renderer.centerX[imageIndex], renderer.centerY[imageIndex]);
            baseDiagonal = GeometryUtils.pointDistance(0,0, sourceBitmaps[imageIndex].getWidth(), sourceBitmaps[imageIndex].getHeight());
            scaledDiagonal = baseDiagonal * imageViews[imageIndex].getScaleRate();
        }
    }


    public void rotateImage(int id, int x, int y) {
        final int imageIndex = getSelectedIndex();
        if (imageIndex != -1) {
            final double currentDistance = GeometryUtils.pointDistance(x, y, renderer.centerX[imageIndex], renderer.centerY[imageIndex]);
            final double currentAngle = GeometryUtils.angleOf(x, y, renderer.centerX[imageIndex], renderer.centerY[imageIndex]);
            // setRotation receives only the change since the previous event, and startAngle is
            // then updated so each event adds its own step, while the scale is computed against
            // the fixed start distance.
            renderer.setRotation(imageIndex, currentAngle - startAngle);
            startAngle = currentAngle;
            final float fillScale = renderer.fillScales[imageIndex];
            final double distanceDelta = currentDistance - startDistance;
            // The diagonal grows by twice the radial drag because the touch point moves one
            // corner, and that corner is half a diagonal from the centre. Example: base diagonal
            // 1000 at scale 1.0, touch 50 px farther out than at the start gives 1100, so the
            // scale is 1.1 before dividing by fillScales for the cell.
            final double currentDiagonal = scaledDiagonal + 2 * distanceDelta;
            renderer.setScale(imageIndex, (float) (currentDiagonal / baseDiagonal) / fillScale);
            moveImage(imageIndex, 0, 0);
        }
    }

    /**
     * Moves a floating copy of the dragged image by the given delta and highlights the cell under
     * it. The first call creates the copy with the same matrix and cell rect and hides the
     * original; later calls add tx and ty to its margins, so deltas must be relative to the
     * previous event.
     */
    public void moveDraggedImage(int curImageIndex, int dropTargetIndex,
            int tx, int ty) {
        if (curImageIndex != -1) {

            activity.hideEditMenu();
            updateScrollLock();

            if (draggingView == null) {
                draggingView = getRenderer().createOverlayView(activity, curImageIndex);
                draggingView.setImageBitmap(sourceBitmaps[curImageIndex]);
                draggingView.setImageMatrix(imageViews[curImageIndex].getImageMatrix());
                contentLayout.addView(draggingView, layoutHelper.createLayoutParams(getRenderer().topLeft[curImageIndex],
                        getRenderer().cellWidths[curImageIndex],
                        getRenderer().cellHeights[curImageIndex]));
                imageViews[curImageIndex].setImageVisible(false);
            }
            
            // A target of -1 clears the old highlight; mouseOverIndex is updated to the new target
            // after these branches.
            if (dropTargetIndex == -1) {
                if (mouseOverIndex != -1) {
                    imageViews[mouseOverIndex].setMouseOver(false);
                }
            }
            else {
                if (dropTargetIndex == curImageIndex) {
                    // is over current image
                    if (mouseOverIndex != -1) {
                        imageViews[mouseOverIndex].setMouseOver(false);
                    }
                    imageViews[dropTargetIndex].setMouseOver(true);
                }
                else if (dropTargetIndex != mouseOverIndex) {

                    if (mouseOverIndex != -1) {
                        imageViews[mouseOverIndex].setMouseOver(false);
                    }
                    imageViews[dropTargetIndex].setMouseOver(true);
                    if (getRenderer().canSelect()) {
                        imageViews[curImageIndex].bringToFront();
                    }
                }
            }
            mouseOverIndex = dropTargetIndex;
            if (getRenderer().canSelect()) {
                imageViews[curImageIndex].bringToFront();
            }
            // Makes the floating copy partly transparent so the cell below stays visible.
            draggingView.setAlpha(180);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)draggingView
                    .getLayoutParams();
            params.leftMargin += tx;
            params.topMargin += ty;
            draggingView.setLayoutParams(params);
            contentLayout.invalidate();
        }
    }

    /**
     * Ends a drag by showing the original image again, removing the floating copy and swapping the
     * start and end cells; swapImages does nothing when they are equal or either is -1.
     */
    public void finishDrag(int startImageIndex, int endImageIndex) {
        activity.hideEditMenu();
        editMode = false;

        if (mouseOverIndex != -1) {
            imageViews[mouseOverIndex].setMouseOver(false);
        }
        if (startImageIndex != -1) {
            imageViews[startImageIndex].setImageVisible(true);

            if (draggingView != null) {
                contentLayout.removeView(draggingView);
                draggingView = null;
            }
            swapImages(startImageIndex, endImageIndex);
        }
        contentLayout.invalidate();
        mouseOverIndex = -1;
        updateScrollLock();
    }

    /**
     * Exchanges two cells' photos. Both cells are reset first so neither keeps the other's offset,
     * rotation or scale. selectedIndex follows the moved photo, so the blurred background still
     * comes from the same image: swapping 0 and 2 with selectedIndex 0 makes it 2.
     */
    private void swapImages(int index1, int index2) {
        if (index1 != -1 && index2 != -1 && index2 != index1) {
            getRenderer().resetCell(index1);
            getRenderer().resetCell(index2);

            Bitmap swapBitmap = sourceBitmaps[index1];
            sourceBitmaps[index1] = sourceBitmaps[index2];
            sourceBitmaps[index2] = swapBitmap;
            imageViews[index1].setImageBitmap(sourceBitmaps[index1]);
            imageViews[index2].setImageBitmap(sourceBitmaps[index2]);

            getRenderer().setBitmapAt(sourceBitmaps, index1);
            getRenderer().setBitmapAt(sourceBitmaps, index2);

            imageViews[index1].setImageMatrix(buildImageMatrix(index1));
            imageViews[index2].setImageMatrix(buildImageMatrix(index2));
            if (index1 == selectedIndex) {
                selectedIndex = index2;
            } else if (index2 == selectedIndex) {
                selectedIndex = index1;
            }
        }
    }

    private void setRenderer(CollageCellLayout renderer) {
        this.renderer = renderer;

    }

    public CollageCellLayout getRenderer() {
        return this.renderer;
    }

    /**
     * Sets a user background image fitted to the canvas, or only reapplies palette filters when
     * the bitmap is null. Any previous background bitmap is detached from the view and recycled
     * first. The height passed to fitToCanvas depends on the template type.
     */
    public void setBackgroundImage(Bitmap bitmap) {

        setProgressVisible(true);
        cachedTemplate = null;
        showOverlayViews();


        if (backgroundBitmap != null) {
            backgroundView.setImageBitmap(null);
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
        if (bitmap == null) {
            if (bgColorIndex >= 0 && bgColorIndex < borderColorPalette.length) {
                applyColorFilters();
            }
        } else {
            int renderHeight = 1080;
            if ("collage_classic".equals(template.getType())){
                renderHeight = 1020;
            }else if ("collage_simple34".equals(template.getType())){
                renderHeight = 1440;
            }
            backgroundBitmap = BitmapUtils.fitToCanvas(renderer.canvasWidth,
                    renderer.canvasHeight, bitmap,renderHeight);
            if (backgroundBitmap != null) {
                backgroundView.setImageBitmap(backgroundBitmap);
                if (bgColorIndex >= 0 && bgColorIndex < borderColorPalette.length) {
                    applyColorFilters();
                } else {
                    // Without a valid palette index, the tint comes from the palette entry nearest
                    // to the current background color.
                    int index = CollageHelper.nearestPaletteIndex(mBackgroundColor);
                    applyBackgroundFilter(index);
                }
            }
        }
    }

    /**
     * Applies palette entry index: the color comes from textColorPalette, GREEN switches to the
     * blurred photo background with borders, and other colors fill the view behind the current
     * background bitmap. The index is stored before the range check, so an out-of-range value
     * still replaces bgColorIndex.
     */
    public void setBackgroundPreset(int index) {
        setProgressVisible(true);
        bgColorIndex = index;
        if (bgColorIndex < 0 || bgColorIndex >= borderColorPalette.length) {
            return;
        }

        //老的mBackgroundColor
        boolean oldShowed = mBackgroundColor == Color.GREEN ? true : false;
        //文本以及拼图背景颜色
        mBackgroundColor = textColorPalette[bgColorIndex];

        if (backgroundView != null) {
            cachedTemplate = null;
            showOverlayViews();

            if (mBackgroundColor == Color.GREEN) {
                backgroundView.setImageBitmap(getBackgroundBitmap());
            } else {
                backgroundView.setBackgroundColor(mBackgroundColor);
                // When leaving the blurred background, the view still shows the blurred bitmap, so
                // the earlier backgroundBitmap is put back.
                if (oldShowed && (backgroundBitmap != null)) {
                    backgroundView.setImageBitmap(backgroundBitmap);
                }
            }
            setBorderVisible(mBackgroundColor == Color.GREEN);
            applyColorFilters();
        }
    }

    //设置图片边框是否显示
    private void setBorderVisible(boolean show) {
        if (imageViews != null) {
            for (EditorImageView view : imageViews) {
                view.setIsShowBorder(show);
                view.invalidate();
            }
        }
    }

    /**
     * Tints the background bitmap with the border palette entry, or clears the bitmap when the
     * activity has no background selected or no bitmap exists.
     */
    private void applyBackgroundFilter(int index) {
        if ((index >= 0) && (index < borderColorPalette.length)) {
            if (backgroundView != null) {
                if ((activity.getSelectedBackgroundIndex() < 0) || (backgroundBitmap == null)) {
                    backgroundView.setImageBitmap(null);
                    backgroundBitmap = null;
                } else {
                    backgroundView.setColorFilter(borderColorPalette[index]);
                }
            }
        }
    }

    /**
     * Clears the background tint in blurred mode, otherwise tints it. With a valid palette index
     * it also tints the stickers and overlays whose color filter is enabled and recolors texts
     * that allow it, all from fillColorPalette.
     */
    private void applyColorFilters() {
        if (mBackgroundColor == Color.GREEN) {
            backgroundView.clearColorFilter();
        } else {
            applyBackgroundFilter(bgColorIndex);
        }
        if ((bgColorIndex >= 0) && (bgColorIndex < borderColorPalette.length)) {
            if (stickerViews != null) {
                for (EditorImageView view : stickerViews) {
                    if (view.getColorFilterEnabled()) {
                        view.setColorFilter(fillColorPalette[bgColorIndex]);
                    }
                }
            }
            if (overlayViews != null) {
                for (EditorImageView view : overlayViews) {
                    if (view.getColorFilterEnabled()) {
                        view.setColorFilter(fillColorPalette[bgColorIndex]);
                    }
                }
            }
            if (textViews != null) {
                for (JigsawTextView view : textViews) {
                    if (view.getColorFilterEnabled()) {
                        view.setTextColor(fillColorPalette[bgColorIndex]);
                    }
                }
            }
        }
    }

    /**
     * Sets a flat background color and removes any tint, then looks the color up in
     * textColorPalette: the first match becomes bgColorIndex and is reported to the activity, and
     * no match reports -1.
     */
    public void setBackgroundColor(int color) {

        if (backgroundView == null) return;
        backgroundView.setBackgroundColor(color);
        backgroundView.setColorFilter(null);

        activity.setBackgroundSelection(0);
        mBackgroundColor = color;
        for (int i = 0; i < textColorPalette.length; i++) {
            if (color == textColorPalette[i]) {
                bgColorIndex = i;
                activity.setSelectedColorIndex(bgColorIndex);
                return;
            }
        }
        bgColorIndex = -1;
        activity.setSelectedColorIndex(bgColorIndex);


    }

    /**
     * The cell lookup is delegated to layoutHelper, which receives the views, photos and renderer.
     */
    public int hitTestImage(float x, float y) {
        return layoutHelper.findTouchedCell(imageViews, new Vector2(x, y), sourceBitmaps, renderer);
    }

    /**
     * -2 is the handle result of hitTestHandle and keeps the current selection; -1 falls through
     * and deselects every image.
     */
    public void selectImage(int imageIndex) {
        if (imageIndex != -2) {
            if (imageIndex != -1) {
                if (getRenderer().canSelect()) {
                    imageViews[imageIndex].bringToFront();
                }
            }
            setSelectedImage(imageIndex);
        }
    }

    /**
     * Closes panels and popups and asks the activity to refresh its menus; it does nothing without
     * an activity.
     */
    public void refreshEditorUi() {
        if (activity != null) {
            activity.dismissPanels();
            activity.dismissPopups();
            activity.refreshMenus();
        }
    }

    /**
     * Clears every selection flag first, so at most one image is selected; an out-of-range index
     * leaves none selected.
     */
    private void setSelectedImage(int index) {
        for (EditorImageView buf : this.imageViews) {
            buf.setSelected(false);
        }
        if ((index >= 0) && (index < this.imageViews.length)) {
            this.imageViews[index].setSelected(true);
        }
    }

    /**
     * Returns the first image view flagged selected, or -1 when none is.
     */
    private int getSelectedIndex() {
        int result = -1;
        int i = 0;
        for (int count = imageViews.length; i < count; i++) {
            if (imageViews[i].getSelected())
            {
                result = i;
                break;
            }
        }
        return result;
    }

    /**
     * Enters edit mode for a touched cell and shows the edit menu at (tx, ty). A touch outside the
     * images, a layout that disallows moving, or a second touch on the cell already being edited
     * closes the menu instead, and in that last case editingIndex is kept.
     */
    public void startEditing(int touchedIndex, int tx, int ty) {
        //首先判断是否可以进Edit模式
        if ((touchedIndex == -1) || !layoutHelper.isMoveEnabled() || (touchedIndex == editingIndex)) {
            activity.hideEditMenu();
            editMode = false;
        } else {
            if (editingIndex != -1 && editingIndex < imageViews.length) {
                imageViews[editingIndex].setEditModel(false);
            }
            activity.showEditMenu(tx, ty);
            editMode = true;
            // editingIndex changes only when both indices are below the view count.
            if (editingIndex < imageViews.length && touchedIndex < imageViews.length) {
                editingIndex = touchedIndex;
                imageViews[editingIndex].setEditModel(true);
            }
            contentLayout.invalidate();
        }
        updateScrollLock();
    }

    /**
     * Leaves image edit mode and deactivates all template texts.
     */
    public void stopEditing() {
        if ((editingIndex != -1) && (editingIndex < imageViews.length)) {
            imageViews[editingIndex].setEditModel(false);
            editingIndex = -1;
        }

        hideAllTextEditors();

    }

    /**
     * Removes each image view with removeViewInLayout, which skips the layout request removeView
     * would make, and detaches its bitmap.
     */
    private void clearImageViews() {
        if (imageViews != null) {
            for (EditorImageView view : imageViews) {
                if (view != null) {
                    view.setImageBitmap(null);
                    contentLayout.removeViewInLayout(view);
                }
            }
        }
    }

    /**
     * Drops the references only; the views are removed from contentLayout by removeAllViews.
     */
    private void clearStickerViews() {

        if (stickerViews != null && stickerViews.length > 0) {
            for (int i=0; i<stickerViews.length; i++) {
                stickerViews[i] = null;
            }
        }
        stickerViews = null;
    }

    private void clearTextViews() {

        if (textViews != null && textViews.length > 0) {
            for (int i=0; i<textViews.length; i++) {
                textViews[i] = null;
            }
        }
        textViews = null;
    }

    /**
     * Renders the collage into a new bitmap and saves it, returning its Uri or null. The output
     * starts at canvas size and shrinks by 0.25 after each failed allocation: 1.0, 0.75, 0.5,
     * 0.25, then 0.0 stops with null. Example: a 1000x1400 canvas at 0.75 gives 750x1050.
     */
    public Uri saveCollage() {
        Bitmap target;
        Uri result = null;
        float resultSize = 1.0f;
        boolean done = false;
        target = null;

        try {
            // shrink the output size until the bitmap can be allocated
            while (!done) {
                System.gc();
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (resultSize <= 0.2f) {
                    result = null;
                    return result;
                }

                int resultWidth = (int)(renderer.canvasWidth * resultSize);
                int resultHeight = (int)(renderer.canvasHeight * resultSize);

                try {
                    target = Bitmap.createBitmap(resultWidth, resultHeight,
                            Bitmap.Config.ARGB_8888);
                    done = true;
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    done = false;
                }

                if (!done) {
                    resultSize -= 0.25f;
                }
            }

                Canvas canvas = new Canvas(target);
                AlphaPaint mShaderPaint = new AlphaPaint();

                //背景色及文字拼图的底色，非同时存在
                if (mBackgroundColor != Color.GREEN) {
                    canvas.drawColor(mBackgroundColor);
                    if (backgroundBitmap != null) {
                        
                        // drawBitmap receives the bitmap's full bounds as the source and this
                        // output-sized rect as the target, so the background is stretched over the
                        // whole result.
                        Rect source = new Rect(0, 0, (int)(renderer.canvasWidth*resultSize), (int)(renderer.canvasHeight*resultSize));
                        Rect destination = new Rect(0, 0, backgroundBitmap.getWidth(),
                                backgroundBitmap.getHeight());

                        if ((bgColorIndex >= 0) && (bgColorIndex < fillColorPalette.length)) {
                            if (activity.getSelectedBackgroundIndex() >= 0) {
                                // With a palette index and a selected background, SRC_IN repaints
                                // backgroundBitmap itself in the fill color wherever it has alpha,
                                // before it is drawn.
                                Canvas bufferCanvas = new Canvas(backgroundBitmap);
                                bufferCanvas.drawColor(fillColorPalette[bgColorIndex],
                                        PorterDuff.Mode.SRC_IN);

                            }
                        }
                        canvas.drawBitmap(backgroundBitmap, destination, source, mShaderPaint);
                    }
                }
                else {
                    if (scaledBackground != null) {
                        Rect source = new Rect(0, 0, (int)(renderer.canvasWidth*resultSize), (int)(renderer.canvasHeight*resultSize));
                        Rect destination = new Rect(0, 0, scaledBackground.getWidth(),
                                scaledBackground.getHeight());
                        canvas.drawBitmap(scaledBackground, destination, source, mShaderPaint);
                    }
                }

                // Layers follow the on-screen order: overlays, photos drawn by layoutHelper,
                // stickers, texts, then the overlay image on top.
                drawViews(canvas, resultSize, overlayViews);

                layoutHelper.drawViews(resultSize, imageViews, sourceBitmaps, renderer, canvas);

                drawStickerViews(canvas, resultSize);

                drawTextViews(canvas, resultSize);


                if ((overlayBitmap != null) && (overlayBitmap.isRecycled() == false)) {
                    Rect destination = new Rect(0, 0, overlayBitmap.getWidth(),
                            overlayBitmap.getHeight());
                    Rect source = new Rect(0, 0, (int)(renderer.canvasWidth*resultSize),
                            (int)(renderer.canvasHeight*resultSize));
                    canvas.drawBitmap(overlayBitmap, destination, source, mShaderPaint);
                }

                
                try {
                    // A save failure from either exception yields null, and the bitmap is still
                    // recycled below.
                    result = ImageSaver.saveBitmap(activity, target);
                } catch (OtherException e) {
                    e.printStackTrace();
                    result = null;
                } catch (SDCardFullException e) {
                    e.printStackTrace();
                    result = null;
                }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return result;
        } catch (Exception err) {
            result = null;
            err.printStackTrace();
            return result;
        }

        try {
            // Reached only when no exception left the block above.
            target.recycle();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Replaces the photo being edited with the effect's result and refreshes its cell; without an
     * editing cell nothing changes.
     */
    public void applyFilter(ColorEffect effect) {
        if (sourceBitmaps != null) {
            if ((editingIndex >= 0) && (editingIndex < sourceBitmaps.length)) {
                sourceBitmaps[editingIndex] = BitmapUtils.applyColorEffect(effect, sourceBitmaps[editingIndex],
                    true);
                refreshImage(editingIndex);
            }
        }
    }

    /**
     * Replaces the photo of the cell being edited: the selection list gets the new Uri, the old
     * bitmap is recycled and the new one is decoded at the current scaleRate and processed for
     * that cell. When this photo feeds the blurred background, that background is rebuilt only if
     * it already existed, and it is shown in blurred mode.
     */
    public void replaceImage(Uri paramUri) {
        ImageSelectionManager.getInstance().getSelectedUris().set(editingIndex, paramUri);

        sourceBitmaps[editingIndex].recycle();
        sourceBitmaps[editingIndex] = null;
        sourceBitmaps[editingIndex] = decodeImage(paramUri);
        sourceBitmaps[editingIndex] = getRenderer().processBitmap(activity, sourceBitmaps[editingIndex], editingIndex);

        refreshImage(editingIndex);
        if (editingIndex == selectedIndex) {
            if (scaledBackground != null) {
                scaledBackground = createBackgroundBitmap();
            }
            if (mBackgroundColor == Color.GREEN) {
                backgroundView.setImageBitmap(scaledBackground);
            }
        }
    }

    /**
     * Decodes at the canvas size times scaleRate; example: a 1000x1000 canvas at 1.3 asks for
     * 1300x1300. Any caught error gives null, which loadSourceBitmaps treats as a reason to lower
     * the scale.
     */
    private Bitmap decodeImage(Uri paramUri) {
        Bitmap result = null;
        int canvasWidth = renderer.canvasWidth;
        int canvasHeight = renderer.canvasHeight;

        final float scaleRate = getScaleRate();
        try {
            result = LocalImageLoader.loadScaledBitmap(activity, paramUri,
                    (int) (canvasWidth * scaleRate),
                    (int) (canvasHeight * scaleRate));
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (OtherException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Callers pass editingIndex, so resetCell and the other steps address the same cell; the
     * matrix is rebuilt after the reset so it reflects the cleared transform.
     */
    private void refreshImage(int index) {
        this.renderer.setBitmapAt(sourceBitmaps, editingIndex);
        this.renderer.resetCell(index);
        this.imageViews[editingIndex].setImageBitmap(sourceBitmaps[editingIndex]);
        this.imageViews[editingIndex].setImageMatrix(buildImageMatrix(editingIndex));
        this.imageViews[editingIndex].invalidate();
    }

    public void setProgressVisible(boolean visible) {

        activity.setProgressVisible(visible);
    }

    /**
     * Classic layouts only. Each of the three grid methods passes one value to buildPaths with -1
     * in the other two slots and clips each image with its path. Spacing also shrinks the cells
     * about the top-left and shifts them: a margin of 30 gives a scale of 960/1020, about 0.941,
     * and on a 1020 px wide layout an offset of 30 px.
     */
    public void applyGridSpacing(int margin) {
        setProgressVisible(true);
        if (renderer instanceof ClassicCollageView) {
            Path[] paths = ((ClassicCollageView)renderer).buildPaths(margin, -1, -1);
            for (int i=0; i<paths.length; i++) {
                imageViews[i].setClipPath(paths[i]);
            }
            float scaledCanvas = (1020 - margin * 2 * 1.0f) / 1020;
            Matrix matrix = new Matrix();
            matrix.reset();
            int leftOffset = (int)(contentLayout.getLayoutParams().width * 1.0f * margin / 1020.0f);
            matrix.postScale(scaledCanvas, scaledCanvas);
            matrix.postTranslate(leftOffset, leftOffset);
            for (int i = 0; i < imageViews.length; i++) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)imageViews[i].getLayoutParams();

                // Cell origins are mapped through the scale-then-translate matrix so all cells
                // shrink toward the same inset corner.
                Point pt = Vector2.transformPoint(new Point((int)getRenderer().topLeft[i].x, (int)getRenderer().topLeft[i].y), matrix);
                params.leftMargin = pt.x;
                params.topMargin = pt.y;

                params.width  = (int)(getRenderer().cellWidths[i] * scaledCanvas);
                params.height = (int)(getRenderer().cellHeights[i] * scaledCanvas);
                imageViews[i].setLayoutParams(params);
            }
            contentLayout.invalidate();
        }
    }

    public void applyGridMargin(final int v) {
        setProgressVisible(true);
        if (renderer instanceof ClassicCollageView) {
            Path[] paths = ((ClassicCollageView)renderer).buildPaths(-1, v, -1);
            for (int i=0; i<paths.length; i++) {
                imageViews[i].setClipPath(paths[i]);
            }
        }
    }

    public void applyGridCorner(final int v) {
        setProgressVisible(true);
        if (renderer instanceof ClassicCollageView) {
            Path[] paths = ((ClassicCollageView)renderer).buildPaths(-1, -1, v);
            for (int i=0; i<paths.length; i++) {
                imageViews[i].setClipPath(paths[i]);
            }
        }
    }


    // endregion

    public static List<CollageTemplate> loadTemplateList(Context appContext, int index)
	{
		ArrayList<CollageTemplate> templates = new ArrayList<CollageTemplate>();
		String[] collageNames = null;
		AssetManager mgr = appContext.getAssets();
		try {
			collageNames = mgr.list("collage/collage_classic_img");
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		if (collageNames != null && collageNames.length > 0) {
			for (String name : collageNames) {
				if (!TextUtils.isEmpty(name))
				{
					CollageTemplate buf = new CollageTemplate(Integer.valueOf(name).intValue());
					if (buf.hasProductConfig(appContext, index)) {
						buf.setThumbnailId(index);
						templates.add(buf);
					}
					
				}
			}
		}
		
		return templates;
	}
}
