/*
 * Lays out the photo cells of a collage template on a canvas scaled to fit the given bounds, and
 * hands each cell's drawing, hit testing, overlay and bitmap filtering to an EditorItem built for
 * that cell. initLayout must run first: it sizes every per-cell array inherited from
 * CollageCellLayout and fills itemEffects, which every later method indexes by cell. setBitmapAt
 * reads the cell sizes computed there. buildPaths keeps the stroke settings between calls.
 */
package com.zalratec.motionsticker.imageeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;

import com.zalratec.motionsticker.imagepicker.ImageSelectionManager;
import com.zalratec.motionsticker.template.CollageTemplate;
import com.zalratec.motionsticker.template.layer.PhotoSlot;
import com.zalratec.motionsticker.utils.image.AlphaPaint;
import com.zalratec.motionsticker.view.EditorImageView;

import java.util.ArrayList;

public class ClassicCollageView extends CollageCellLayout {
    private int strokeWidth = 0;
    private int strokeGap = 0;
    private int strokeRadius = 0;

    public ClassicCollageView(Context context, CollageTemplate template) {
        super(context, template);
    }

    @Override
    protected void setupCells(ArrayList<? extends PhotoSlot> imageLayers, int index) {
        // Grows canvasWidth and canvasHeight to the furthest right and bottom cell edges, so the
        // canvas encloses the first index cells; e.g. a cell centred at 600 with width 500 needs a
        // width of at least 850.
        for (int i = 0; i < index; i++) {
            PhotoSlot cell = imageLayers.get(i);
            if (canvasWidth < cell.getCenterX() + cell.getWidth() / 2) {
                canvasWidth = cell.getCenterX() + cell.getWidth() / 2;
            }
            if (canvasHeight < cell.getCenterY() + cell.getHeight() / 2) {
                canvasHeight = cell.getCenterY() + cell.getHeight() / 2;
            }
        }
    }

    @Override
    protected int computeCellLayout(int count) {
        // The count is used unchanged for this layout.
        return count;
    }

    @Override
    public void setBitmapAt(Bitmap[] sources, int index) {
        // These limits replace the 2.0 and 0.3 set in initLayout once a bitmap is given.
        maxScale[index] = 2.0f;
        minScale[index] = 1.0f;
        if (sources != null && sources[index] != null) {
            int width = sources[index].getWidth();
            int height = sources[index].getHeight();

            float xs = (float) cellWidths[index] / (float) width;
            float ys = (float) cellHeights[index] / (float) height;
            // The larger ratio makes the bitmap cover the whole cell: a 1000x500 bitmap in a
            // 270x300 cell gives 0.27 and 0.6, so 0.6 scales it to 600x300, filling the height and
            // overflowing the width.
            fillScales[index] = Math.max(xs, ys);
        }
    }

    /**
     * Configure layout.
     */
    @Override
    public void initLayout(Context context, int maxWidth, int maxHeight) {
        if (context == null) {
            return;
        }

        ArrayList<PhotoSlot> imageLayers = template.getImageLayers();
        cellCount = imageLayers.size();
        if (cellCount == 0) {
            return;
        }

        // The arrays are sized by the selected count, not by the template's layer count, and the
        // loop below reads that many layers.
        cellCount = ImageSelectionManager.getInstance().getSelectedCount();
        topLeft = new Vector2[cellCount];
        bottomRight = new Vector2[cellCount];

        offsetX = new int[cellCount];
        cellWidths = new int[cellCount];
        cellHeights = new int[cellCount];
        offsetY = new int[cellCount];
        scales = new float[cellCount];
        cellRotations = new float[cellCount];
        maxScale = new float[cellCount];
        minScale = new float[cellCount];
        fillScales = new float[cellCount];
        centerX = new int[cellCount];
        centerY = new int[cellCount];
        itemEffects = new EditorItem[cellCount];

        // calculate proportion
        int w = maxWidth;
        int baseHeight = 1920;
        if (template.getType().equals("collage_classic")) {
            setupCells(imageLayers, cellCount);
        } else {
            canvasWidth = template.getConfigWidth(cellCount);
            canvasHeight = template.getConfigHeight(cellCount);
        }

        // the template height used for scaling is capped
        int h = canvasHeight;
        // Only the height used for the fit ratio is capped at 1920; the canvas itself is later
        // scaled from its full height.
        if (canvasHeight > baseHeight) {
            h = baseHeight;
        }

        float ws = (float) w / (float) canvasWidth;
        float hs = (float) maxHeight / (float) h;

        // The smaller ratio wins so the canvas fits both bounds. With maxWidth 1080, maxHeight
        // 1600 and a 2000x2400 canvas, h is capped to 1920, ws is 0.54 and hs is about 0.83, so ws
        // stays 0.54 and the canvas becomes 1080x1296.
        if (hs < ws) {
            ws = hs;
        }

        canvasWidth = (int) (ws * canvasWidth);
        canvasHeight = (int) (ws * canvasHeight);

        int i;
        PhotoSlot cell;
        EditorItem effect;

        for (i = 0; i < cellCount; i++) {
            cell = imageLayers.get(i);

            effect = createItem(cell.getType());
            itemEffects[i] = effect;

            topLeft[i] = new Vector2();
            bottomRight[i] = new Vector2();

            // Sizes are rounded up and corners use integer halves: a 500-wide cell centred at 600
            // with ws 0.54 gets width 270, left 324 - 135 = 189, centre 324 and right 459.
            cellWidths[i] = (int) Math.ceil((cell.getWidth() * ws));
            cellHeights[i] = (int) Math.ceil((cell.getHeight() * ws));

            topLeft[i].x = cell.getCenterX() * ws - cellWidths[i] / 2;
            topLeft[i].y = cell.getCenterY() * ws - cellHeights[i] / 2;

            centerX[i] = (int) (topLeft[i].x + cellWidths[i] / 2);
            centerY[i] = (int) (topLeft[i].y + cellHeights[i] / 2);

            bottomRight[i].x = topLeft[i].x + cellWidths[i];
            bottomRight[i].y = topLeft[i].y + cellHeights[i];

            offsetX[i] = 0;
            offsetY[i] = 0;
            scales[i] = 1.0f;
            maxScale[i] = 2.0f;
            minScale[i] = 0.3f;

            // Every effect is configured with its own cell's top-left corner and index.
            effect.configure(context, cell, topLeft[i], ws, i);
            // Becomes true as soon as any cell's item is rotatable and is never reset here.
            if (!isReady && effect.isRotatable()) {
                isReady = true;
            }
        }
    }

    @Override
    public int hitTest(int[] loopCells, float px, float py) {
        if (itemEffects == null || itemEffects.length == 0) {
            return super.hitTest(loopCells, px, py);
        }

        // Cells are tried in the order given by loopCells; the first item that is null or does not
        // clip to its shape sends the whole test to the superclass, otherwise the first item
        // reporting a hit gives the result and -1 means no hit.
        for (int i = 0; i < itemEffects.length; i++) {
            EditorItem effect = itemEffects[loopCells[i]];
            if (effect == null || !effect.clipsToShape()) {
                return super.hitTest(loopCells, px, py);
            } else if (effect.hitTest(this, loopCells[i], (int) px, (int) py)) {
                return loopCells[i];
            }
        }


        return -1;
    }

    @Override
    protected void drawCell(int index, Canvas canvas, Bitmap source, Rect src, Rect dest, AlphaPaint paint, float combineAlpha) {
        // Nothing is drawn for a cell until initLayout has created its item.
        if (itemEffects != null) {
            EditorItem effect = itemEffects[index];
            if (effect != null) {
                effect.draw(canvas, source, src, dest, paint, combineAlpha);
            }
        }
    }

    @Override
    public EditorImageView createOverlayView(Context context, int index) {
        // Out-of-range indexes and a layout not yet built give null instead of an exception.
        if (itemEffects != null && index >= 0 && index < itemEffects.length) {
            return itemEffects[index].createOverlayView(context);
        }

        return null;
    }

    @Override
    public Bitmap processBitmap(Context context, Bitmap source, int index) {
        if (itemEffects != null && index >= 0 && index < itemEffects.length) {
            return itemEffects[index].filterBitmap(context, source);
        }

        return null;
    }

    @Override
    public boolean canSelect() {
        return false;
    }

    /**
     * A negative argument keeps the value stored by an earlier call. The result lines up with
     * itemEffects: only ShapeItem cells get a path, the rest hold null, and an empty array comes
     * back before initLayout.
     */
    public Path[] buildPaths(int width, int gap, int rounded) {
        if (width > -1) {
            strokeWidth = width;
        }
        if (gap > -1) {
            strokeGap = gap;
        }
        if (rounded > -1) {
            strokeRadius = rounded;
        }
        if (itemEffects == null) {
            return new Path[0];
        }

        Path[] shapes = new Path[itemEffects.length];
        for (int i = 0; i < itemEffects.length; i++) {
            if (itemEffects[i] instanceof ShapeItem) {
                shapes[i] = ((ShapeItem) itemEffects[i]).scaledPath(strokeWidth, strokeGap, strokeRadius);
            } else {
                shapes[i] = null;
            }
        }

        return shapes;
    }

}
