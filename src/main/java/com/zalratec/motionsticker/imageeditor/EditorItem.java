package com.zalratec.motionsticker.imageeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.zalratec.motionsticker.template.layer.PhotoSlot;
import com.zalratec.motionsticker.utils.image.AlphaPaint;
import com.zalratec.motionsticker.view.EditorImageView;

/**
 * Describes how a cell's picture is shaped, hit-tested and drawn in the
 * editor.
 */
public interface EditorItem {
    /**
     * Configures the item for the given cell.
     *
     * @param context   The application context
     * @param cell      The cell of the template
     * @param xy        The cell position
     * @param scale     The scale of the layout
     * @param cellIndex The index number of the cell
     */
    void configure(Context context, PhotoSlot cell, Vector2 xy, float scale, int cellIndex);

    /**
     * Processes a Bitmap before it is shown in the cell.
     *
     * @param context The application context
     * @param input   The processed photo.
     *                {@link CollageCellLayout#processBitmap(Context, Bitmap, int)
     *                CollageCellLayout} has already been called.
     * @return The modified Bitmap.
     */
    Bitmap filterBitmap(Context context, Bitmap input);

    /**
     * This method tests if the given (x,y) is inside the touch area.
     *
     * @param layout
     * @param cellIndex the index number of the cell
     * @param x         X coordinate of the touch point
     * @param y         Y coordinate of the touch point
     * @return True if (x,y) is inside the shape.
     */
    boolean hitTest(CollageCellLayout layout, int cellIndex, int x, int y);

    /**
     * Draws the given Bitmap into the cell.
     *
     * @param canvas The canvas that the image should be drawn on
     * @param bitmap The Bitmap to be drawn inside the cell
     * @param src    The source rectangle. If not null, it specifies the subset
     *               of the bitmap to draw.
     * @param dst    The destination rectangle of the target canvas to draw into
     * @param paint  The paint to apply during the drawing (may be null)
     * @param angle  The scale applied to the clip shape
     */
    void draw(Canvas canvas, Bitmap bitmap, Rect src, Rect dst, AlphaPaint paint, float angle);

    /**
     * Creates the view that appears on top of the editor image.
     *
     * @param context The application context
     * @return A EditorImageView meant to be displayed on top of the editor
     * image
     */
    EditorImageView createOverlayView(Context context);

    /**
     * True when draw clips the picture to the item's shape: ShapeItem returns true,
     * BlankEditorItem false.
     */
    boolean clipsToShape();

    /**
     * Both items here return false.
     */
    boolean isRotatable();

    /**
     * CollageCellLayout.release calls this for each non-null item before dropping the array.
     */
    void release();

}
