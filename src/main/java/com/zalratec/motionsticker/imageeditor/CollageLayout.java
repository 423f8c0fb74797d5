/*
 * Places and draws collage images for a CompatEditorActivity in one of two modes, chosen by
 * editor.isSelectMode(). In select mode each image is a free layer: it is hit-tested through its
 * own matrix, brought to the front when touched, and drawn with a white border. Otherwise images
 * are panned inside fixed cells: clampPoint keeps each image covering its cell, and hit-testing
 * and drawing go through CollageCellLayout. layerOrder is shared by findTouchedCell, which
 * reorders it, and drawViews, which paints it from back to front.
 */
package com.zalratec.motionsticker.imageeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.View;
import android.widget.RelativeLayout;

import com.zalratec.motionsticker.CompatEditorActivity;
import com.zalratec.motionsticker.imagepicker.ImageSelectionManager;
import com.zalratec.motionsticker.template.CollageTemplate;
import com.zalratec.motionsticker.utils.image.AlphaPaint;
import com.zalratec.motionsticker.view.EditorImageView;

public class CollageLayout {
    /**
     * Image indices from front to back, with entry 0 on top. It is sized from the current
     * selection count, so 3 images start as [2,1,0].
     */
    protected int[] layerOrder;
    CompatEditorActivity editor;

    public CollageLayout(Context context) {
        // The context must be a CompatEditorActivity; any other context makes this cast throw.
        editor = (CompatEditorActivity) context;
        initOrder(context);
    }

    public void initOrder(Context context) {
        layerOrder = new int[ImageSelectionManager.getInstance()
                .getSelectedCount()];
        for (int i = 0; i < layerOrder.length; i++) {
            layerOrder[i] = layerOrder.length - 1 - i;
        }
    }

    public void bindTouchHandler(View v, StickerTouchHandler handler) {
        v.setOnTouchListener(handler);
        v.setOnLongClickListener(handler);
    }

    public RelativeLayout.LayoutParams createLayoutParams(Vector2 xy, int w,
                                                          int h) {
        RelativeLayout.LayoutParams tLayoutParams = new android.widget.RelativeLayout.LayoutParams(
                w, h);
        // Float coordinates are truncated to whole pixels.
        tLayoutParams.leftMargin = (int) xy.x;
        tLayoutParams.topMargin = (int) xy.y;
        return tLayoutParams;
    }

    /**
     * In grid mode the scaled image must cover its cell: p must not be above 0, and p plus the
     * image size must reach the cell size. offsetX and offsetY are rewritten so that centering
     * plus offset gives the clamped p again. For example, cell 300 and image 400 at p.x 50 give
     * p.x 0 and offsetX 50, since (300-400)/2 + 50 = 0. An image smaller than its cell ends at
     * cell size minus image size. In select mode p is left unchanged.
     */
    public Point clampPoint(Point p, CollageCellLayout layout, int index, Rect rect) {
        if (!editor.isSelectMode()) {
            if (p.x > 0) {
                p.x = 0;
                layout.offsetX[index] = -((layout.cellWidths[index] - rect
                        .width()) / 2);
            }

            if (p.x + rect.width() < layout.cellWidths[index]) {
                p.x = layout.cellWidths[index] - rect.width();
                layout.offsetX[index] = (layout.cellWidths[index] - rect
                        .width()) / 2;
            }

            if (p.y > 0) {
                p.y = 0;
                layout.offsetY[index] = -((layout.cellHeights[index] - rect
                        .height()) / 2);
            }

            if (p.y + rect.height() < layout.cellHeights[index]) {
                p.y = layout.cellHeights[index] - rect.height();
                layout.offsetY[index] = (layout.cellHeights[index] - rect
                        .height()) / 2;
            }
        }
        return p;
    }

    public void onImageSelected(EditorImageView pView) {
    }

    /**
     * scaleRate is the cell's fill scale times the user scale, and it is recorded on the view. The
     * image is centered in the cell, shifted by the stored offset and clamped. For example, a
     * 300x300 cell and a 200x100 bitmap at scale 3 give a 600x300 image at (-150, 0). The bitmap
     * is then rotated about its own center, scaled and moved to that point. The clamp rectangle
     * does not take the rotation into account.
     */
    public Matrix buildMatrix(int w, int h, CollageCellLayout layout, int index,
                              EditorImageView[] mViews) {
        Matrix result = new Matrix();
        float scaleRate = layout.fillScales[index]
                * layout.scales[index];
        mViews[index].setScaleRate(scaleRate);
        Point point = new Point();
        point.x = (int) ((layout.cellWidths[index] - w * scaleRate) / 2)
                + layout.offsetX[index];
        point.y = (int) ((layout.cellHeights[index] - h * scaleRate) / 2)
                + layout.offsetY[index];
        Rect rect = new Rect();
        rect.set(0, 0, (int) (w * scaleRate), (int) (h * scaleRate));
        point = clampPoint(point, layout, index, rect);
        result.postTranslate(-w / 2, -h / 2);
        result.postRotate(layout.cellRotations[index]);
        result.postTranslate(w / 2, h / 2);
        result.postScale(scaleRate, scaleRate);
        result.postTranslate(point.x, point.y);
        return result;
    }

    /**
     * Returns the index of the touched image, or -1 if no image is hit.
     */
    public int findTouchedCell(EditorImageView[] mViews, Vector2 touchedXY,
                               Bitmap[] bitmaps, CollageCellLayout layout) {
        int touchedIndex = -1;
        if (editor.isSelectMode()) {
            if (mViews == null || mViews.length == 0)
                return touchedIndex;
            // depth comes from bitmaps.length, so layerOrder must hold at least that many entries.
            // An entry that is not a valid view index ends the search.
            int depth = bitmaps.length;
            int temp;
            int i;
            for (i = 0; i < depth; i++) {
                int id = layerOrder[i];
                if (id >= mViews.length) {
                    break;
                }
                // The touch is mapped into bitmap pixel coordinates through the inverse of the
                // view's matrix, so rotated and scaled layers are tested by their real shape.
                Vector2 xy = touchedXY.transformInverse(mViews[id]
                        .getImageMatrix());
                if (xy.x <= 0 || xy.x > (float) bitmaps[id].getWidth()
                        || xy.y <= 0
                        || xy.y > (float) bitmaps[id].getHeight()) {
                    touchedIndex = -1;
                } else {
                    touchedIndex = id;
                    // 把选中的图层移到最上层
                    temp = i;
                    while (temp >= 1) {
                        layerOrder[temp] = layerOrder[temp - 1];
                        temp--;
                    }
                    layerOrder[0] = id;
                    break;
                }
            }
        } else {
            // In grid mode the cell layout does the hit test, using the same layer order.
            touchedIndex = layout.hitTest(layerOrder, touchedXY.x, touchedXY.y);
        }
        return touchedIndex;
    }

    public CollageCellLayout createLayout(Context ctx, CollageTemplate template) {
        // A null template gives a null layout and not an exception.
        return template == null ? null : new ClassicCollageView(ctx, template);
    }

    public boolean isMoveEnabled() {
        return !editor.isSelectMode();
    }

    /**
     * scale maps view coordinates onto the output canvas. Both branches paint layerOrder from the
     * last entry to the first, so entry 0 is drawn last and appears on top.
     */
    public void drawViews(float scale, EditorImageView[] mViews,
                          Bitmap[] bitmaps, CollageCellLayout layout, Canvas canvas) {
        if (editor.isSelectMode()) {
            AlphaPaint paint = new AlphaPaint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(0xffffffff);
            int depth = bitmaps.length;
            int temp = depth - 1;
            int i;
            for (i = temp; i >= 0; i--) {
                int id = layerOrder[i];
                float[] values = new float[9];
                Matrix m = new Matrix();
                mViews[id].getImageMatrix().getValues(values);
                m.setValues(values);
                m.postScale(scale, scale);
                canvas.drawBitmap(bitmaps[id], m, paint);
                // Dividing by the view's scale rate cancels that scale in m, so the border ends up
                // about 6*scale px wide on the output.
                paint.setStrokeWidth(6.0f
                        / mViews[id].getScaleRate());
                canvas.save();
                // setMatrix replaces the canvas matrix instead of adding to it; save and restore
                // return the canvas to its previous state for the next layer.
                canvas.setMatrix(m);
                int x = bitmaps[id].getWidth();
                int y = bitmaps[id].getHeight();
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeMiter(90);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setShadowLayer(5, 0, 5, 0xFF888888);
                // Each edge is drawn with its own shadow offset, and the final rectangle with a
                // zero-radius shadow, which turns the shadow layer off.
                canvas.drawLine(x, y, 0, y, paint);
                paint.setShadowLayer(2, 2, 0, 0xFF888888);
                canvas.drawLine(x, 0, x, y, paint);
                paint.setShadowLayer(2, -2, 0, 0xFF888888);
                canvas.drawLine(0, y, 0, 0, paint);
                paint.setShadowLayer(1, 0, -1, 0xFF0000);
                canvas.drawLine(0, 0, x, 0, paint);
                paint.setShadowLayer(0, 0, 0, 0xFF0000);
                canvas.drawRect(0, 0, x, y, paint);
                canvas.restore();
            }
        } else {
            AlphaPaint paint = new AlphaPaint();
            int depth = bitmaps.length;
            int temp = depth - 1;
            int i;
            for (i = temp; i >= 0; i--) {
                int id = layerOrder[i];
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mViews[id]
                        .getLayoutParams();
                int w = lp.width;
                int h = lp.height;
                int dLeft = lp.leftMargin;
                int dTop = lp.topMargin;
                Rect bb = new Rect();
                float[] values = new float[9];
                mViews[id].getImageMatrix().getValues(values);
                int bbWidth = bitmaps[id].getWidth();
                int bbHeight = bitmaps[id].getHeight();
                // Works out which part of the bitmap is visible in the cell: left equals -transX
                // divided by the scale. For example, transX -150 at scale 3 gives left 50, and
                // right is left plus cell width divided by 3. MSCALE_X is used for both axes.
                bb.left = (int) (-values[Matrix.MTRANS_X]
                        / (bbWidth * values[Matrix.MSCALE_X]) * bbWidth);
                bb.top = (int) (-values[Matrix.MTRANS_Y]
                        / (bbHeight * values[Matrix.MSCALE_X]) * bbHeight);
                bb.right = (int) (bb.left + w / values[Matrix.MSCALE_X]);
                bb.bottom = (int) (bb.top + h / values[Matrix.MSCALE_X]);
                // The visible rectangle is clipped to the bitmap's bounds.
                if (bb.left < 0) {
                    bb.left = 0;
                }
                if (bb.top < 0) {
                    bb.top = 0;
                }
                if (bb.bottom > bbHeight) {
                    bb.bottom = bbHeight;
                }
                if (bb.right > bbWidth) {
                    bb.right = bbWidth;
                }
                Rect cellRect = new Rect();
                // The cell rectangle is the view's margins and size multiplied by the output
                // scale.
                cellRect.left = (int) (dLeft * scale);
                cellRect.top = (int) (dTop * scale);
                cellRect.right = cellRect.left + (int) (w * scale);
                cellRect.bottom = cellRect.top + (int) (h * scale);
                layout.drawCell(id, canvas, bitmaps[id], bb, cellRect, paint,
                        scale);
                // A highlighted cell gets a white outline 15*scale px wide. The shape comes from
                // the clip path if there is one, otherwise from the border bitmap, otherwise from
                // the plain cell rectangle.
                if (mViews[id].isHighlighted()) {
                    paint.setStrokeWidth(15.0f * scale);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setColor(0xffffffff);
                    if (mViews[id].getClipPath() != null) {
                        canvas.translate(cellRect.left, cellRect.top);
                        canvas.drawPath(mViews[id].getClipPath(), paint);
                        canvas.translate(-cellRect.left, -cellRect.top);
                    } else if (mViews[id].getBorderEdit() != null) {
                        Bitmap borderycolor = mViews[id].getBorderEdit()
                                .copy(Bitmap.Config.ARGB_8888, true);
                        // SRC_IN keeps the border bitmap's alpha and replaces its color with
                        // white, so only the border shape is outlined.
                        new Canvas(borderycolor).drawColor(Color.WHITE,
                                PorterDuff.Mode.SRC_IN);
                        Bitmap b = Bitmap.createScaledBitmap(borderycolor,
                                (int) (borderycolor.getWidth() * scale),
                                (int) (borderycolor.getHeight() * scale), false);
                        canvas.drawBitmap(b,
                                new Rect(0, 0, b.getWidth(), b.getHeight()),
                                cellRect, paint);
                    } else {
                        canvas.drawRect(cellRect, paint);
                    }
                }
            }
        }
    }
}
