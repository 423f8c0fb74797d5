package com.zalratec.motionsticker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.widget.ImageView;

/**
 * One cell of a collage: the photo, placed by the image matrix, is clipped to the cell's shape
 * (a clip path, or a mask bitmap). The cell draws a frame when it is edited (a masked cell shows
 * its edit pictures then), when a dragged photo is over it, or when borders are shown.
 */
public class EditorImageView extends ImageView {

    /** Size of the shown bitmap in pixels. */
    public int imageWidth;
    public int imageHeight;

    private Path clipPath;
    private Bitmap maskBitmap;
    private float maskRotation;
    private Bitmap overlayBitmap;
    private Bitmap extraBitmap;

    private float scaleRate = 1.0f;
    private boolean colorFilterEnabled = true;
    private boolean editModel = false;
    private boolean imageVisible = true;
    private boolean freeMode = false;
    private boolean showBorder = false;
    private boolean mouseOver = false;

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    /**
     * clip may be null: the photo then fills the view's rectangle.
     */
    public EditorImageView(Context context, Path clip) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        clipPath = clip;
        framePaint.setStyle(Paint.Style.STROKE);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    /**
     * A cell shaped by mask (opaque where the photo shows), rotated by rotation degrees; overlay
     * and extra are drawn over the photo while the cell is edited. Each bitmap may be null.
     */
    public EditorImageView(Context context, Bitmap mask, float rotation, Bitmap overlay, Bitmap extra) {
        this(context, (Path) null);
        maskBitmap = mask;
        maskRotation = rotation;
        overlayBitmap = overlay;
        extraBitmap = extra;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect bounds = new Rect(0, 0, getWidth(), getHeight());
        if (imageVisible) {
            canvas.save();
            if (clipPath != null) {
                canvas.clipPath(clipPath);
            }
            if (maskBitmap != null && !maskBitmap.isRecycled()) {
                int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
                super.onDraw(canvas);
                canvas.rotate(maskRotation, getWidth() / 2f, getHeight() / 2f);
                canvas.drawBitmap(maskBitmap, null, bounds, maskPaint);
                canvas.restoreToCount(layer);
            } else {
                super.onDraw(canvas);
            }
            canvas.restore();
        }
        if (editModel) {
            drawOver(canvas, overlayBitmap, bounds);
            drawOver(canvas, extraBitmap, bounds);
        }

        if (freeMode && getDrawable() != null) {
            // the rotate handle sits on the bitmap's bottom-right corner
            float[] corner = { imageWidth, imageHeight };
            getImageMatrix().mapPoints(corner);
            framePaint.setColor(Color.WHITE);
            framePaint.setStrokeWidth(4);
            canvas.drawCircle(corner[0], corner[1], 20, framePaint);
        }

        int frameColor = 0;
        if (mouseOver) {
            frameColor = 0xFFFFC107;
        } else if (editModel) {
            frameColor = 0xFFFF4081;
        } else if (showBorder) {
            frameColor = Color.WHITE;
        }
        if (frameColor != 0) {
            framePaint.setColor(frameColor);
            framePaint.setStrokeWidth(6);
            if (clipPath != null) {
                canvas.drawPath(clipPath, framePaint);
            } else {
                canvas.drawRect(bounds, framePaint);
            }
        }
    }

    private void drawOver(Canvas canvas, Bitmap bitmap, Rect bounds) {
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, null, bounds, null);
        }
    }

    public void setScaleRate(float scaleRate) {
        this.scaleRate = scaleRate;
    }

    public float getScaleRate() {
        return scaleRate;
    }

    public void setClipPath(Path clipPath) {
        this.clipPath = clipPath;
        invalidate();
    }

    public Path getClipPath() {
        return clipPath;
    }

    /**
     * The mask of a masked cell, which the saved collage traces for the cell's border; null for
     * other cells.
     */
    public Bitmap getBorderEdit() {
        return maskBitmap;
    }

    /**
     * Whether the saved collage draws the cell's border as well.
     */
    public boolean isHighlighted() {
        return showBorder;
    }

    public void setColorFilterEnabled(boolean enabled) {
        colorFilterEnabled = enabled;
    }

    public boolean getColorFilterEnabled() {
        return colorFilterEnabled;
    }

    public void setEditModel(boolean editModel) {
        this.editModel = editModel;
        invalidate();
    }

    /**
     * false hides the photo while a copy of it is dragged; the cell's frame stays.
     */
    public void setImageVisible(boolean visible) {
        imageVisible = visible;
        invalidate();
    }

    public void setIsFreeMode(boolean freeMode) {
        this.freeMode = freeMode;
        invalidate();
    }

    public void setIsShowBorder(boolean show) {
        showBorder = show;
        invalidate();
    }

    public void setMouseOver(boolean mouseOver) {
        this.mouseOver = mouseOver;
        invalidate();
    }

    public boolean getSelected() {
        return isSelected();
    }
}
