/*
 * Null-object EditorItem that CollageCellLayout.createItem builds for type 1: bitmaps pass through
 * unchanged, configure and release keep no state, and the item is neither rotatable nor clipped to
 * a shape.
 */
package com.zalratec.motionsticker.imageeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;

import com.zalratec.motionsticker.template.layer.PhotoSlot;
import com.zalratec.motionsticker.utils.image.AlphaPaint;
import com.zalratec.motionsticker.view.EditorImageView;

/**
 * Editor item without a shape or effect; drawing does nothing.
 */
public class BlankEditorItem implements EditorItem {

    public void configure(Context context, PhotoSlot cell, Vector2 xy, float scale, int cellIndex) {
    }

    public Bitmap filterBitmap(Context context, Bitmap input) {
        return input;
    }

    public boolean clipsToShape() {
        return false;
    }

    /**
     * Returning false means this item never reports a touch as landing inside its cell.
     */
    public boolean hitTest(CollageCellLayout layout, int index, int x, int y) {
        return false;
    }

    public void draw(Canvas canvas, Bitmap bitmap, Rect src, Rect dest, AlphaPaint paint, float angle) {
    }

    public EditorImageView createOverlayView(Context context) {
        // The cast picks the Path constructor; a null path gives an overlay with no clipping, in
        // line with clipsToShape returning false.
        return new EditorImageView(context, (Path) null);
    }

    public boolean isRotatable() {
        return false;
    }

    public void release() {
    }
}
