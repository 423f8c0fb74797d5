/*
 * Acts as the base image layer of the sticker editor: it fits the bitmap into its ImageView, then
 * pans and zooms it while keeping every sticker in step. Matrix changes reach the stickers in two
 * ways. applyTransform applies its delta to each sticker's matrix directly, while postConcatMatrix
 * and commitMatrix hand a delta to host.concatStickerMatrix. Zooming is limited so the bitmap
 * spans between a third of the view and ten times the view, in both width and height. Of the
 * gesture callbacks, only a single tap up does anything: it notifies the host.
 */
package com.zalratec.motionsticker.decoration;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.zalratec.motionsticker.decoration.sticker.DecorationLayer;
import com.zalratec.motionsticker.imageeditor.Vector2;

import java.util.Iterator;

public class MatrixGestureController extends DecorationLayer implements GestureDetector.OnDoubleTapListener,
        GestureDetector.OnGestureListener {

    private GestureDetector gestureDetector = null;
    private DecorationLayer parentController = null;


    public MatrixGestureController(ImageView initializedImageView, Bitmap bitmap, StickerEditor host) {
        super(initializedImageView, bitmap, host);
    }

    protected float maxScaleRatio = 10.0f;
    protected float minScaleRatio = 1.0f / 3.0f;


    /**
     * Runs only after super.fitImage succeeds. Scales by the smaller of the two view/bitmap ratios
     * and centres, post-applied to the current matrix. For example, a 1000x800 view and a
     * 2000x1000 bitmap give ratios 0.5 and 0.8, so scale 0.5, dx 0 and dy (800-500)/2 = 150. The
     * gesture detector is created here, so getGestureDetector returns null before this call.
     */
    @Override
    public boolean fitImage() {
        if (!super.fitImage()) return false;
        double scale1 = (double) viewWidth / bitmapWidth;
        double scale2 = (double) viewHeight / bitmapHeight;
        double scale = scale2 < scale1 ? scale2 : scale1;
        double dx = (viewWidth - scale * bitmapWidth) / 2;
        double dy = (viewHeight - scale * bitmapHeight) / 2;
        matrix.postScale((float) scale, (float) scale);
        matrix.postTranslate((float) dx, (float) dy);
        imageView.setImageMatrix(matrix);
        imageView.invalidate();
        gestureDetector = new GestureDetector(this);
        gestureDetector.setOnDoubleTapListener(this);
        setTranslatable(true);
        setScalable(true);
        setRotatable(false);
        return true;
    }

    /**
     * With commitPending true, the same delta also goes to host.concatStickerMatrix.
     * applyTransform passes false because it moves the stickers itself.
     */
    public void setMatrixAndNotify(Matrix mat, boolean commitPending) {
        super.postConcatMatrix(mat);
        if (commitPending) host.concatStickerMatrix(mat);
    }

    @Override
    public void postConcatMatrix(Matrix mat) {
        setMatrixAndNotify(mat, true);
    }

    /**
     * Computes the change made by clampToBounds as the new matrix times the inverse of the old
     * one. Applying that delta after the old matrix gives the new one, and passing it to the host
     * makes the stickers follow the clamp.
     */
    public void commitMatrix() {
        Matrix matOld = new Matrix(matrix);
        Matrix matOld_inverse = new Matrix();
        matOld.invert(matOld_inverse);
        clampToBounds();
        Matrix matDelta = new Matrix(matOld_inverse);
        matDelta.postConcat(matrix);
        host.concatStickerMatrix(matDelta);
    }

    public void applyTransform(float dx, float dy, float scale, Boolean bScale, Vector2 touchPt, Vector2 vecDiff, Vector2 pivotPoint) {
        Matrix matTrans = new Matrix();
        Matrix mat = new Matrix();
        // Reads the view's current matrix. matOld copies it, so the pivot is computed from the
        // state before this change.
        matrix = imageView.getImageMatrix();
        Matrix matOld = new Matrix(matrix);
        if (scalable) {
            float[] m = new float[9];
            matrix.getValues(m);
            // For uniform scale s at any rotation, m[0] and m[1] are s·cos and -s·sin, so the root
            // of their squares is s.
            double current_scale = Math.sqrt(m[0] * m[0] + m[1] * m[1]);
            float temp_scale = (float) (current_scale * scale);
            // A step that would leave the allowed range becomes scale 1, so the gesture still
            // translates but does not zoom.
            if (!isScaleNotTooSmall(temp_scale) || !isScaleNotTooLarge(temp_scale)) scale = 1;
            Vector2 center = new Vector2();
            center.set(bitmapWidth / 2, bitmapHeight / 2);
            Vector2 coordInScreen = center.transform(matOld);
            // Without a pivot, the zoom centres on the bitmap centre as it currently sits on
            // screen.
            if (pivotPoint == null) {
                mat.postScale(scale, scale, coordInScreen.x, coordInScreen.y);
            } else {
                mat.postScale(scale, scale, pivotPoint.x, pivotPoint.y);
            }
        }
        if (translatable) {
            matTrans.postTranslate(dx, dy);
        }
        // Applies the scale first, then the translation.
        mat.postConcat(matTrans);
        setMatrixAndNotify(mat, false);
        // Apply the same transform to every sticker
        Iterator<DecorationLayer> itr = host.getStickers().iterator();
        while (itr.hasNext()) {
            DecorationLayer sController = (DecorationLayer) itr.next();
            // Each sticker's matrix gets the same delta post-concatenated, which keeps it fixed
            // relative to the image.
            Matrix smat = sController.getImageMatrix();
            smat.postConcat(mat);
            sController.setMatrix(smat);
        }
    }

    /**
     * Example: with a 1000-pixel view and a 500-pixel bitmap, ratio 25 gives 12500, which exceeds
     * 10 x 1000, so the scale is too large.
     */
    public boolean isScaleNotTooLarge(float testScaleRatio) {
        if (this.bitmapWidth * testScaleRatio > (this.maxScaleRatio * this.viewWidth)) {
            return false;
        }
        if (this.bitmapHeight * testScaleRatio > (this.maxScaleRatio * this.viewHeight)) {
            return false;
        }
        return true;
    }

    /**
     * With the same sizes, ratio 0.5 gives 250, which is below 1000/3 ≈ 333, so the scale is too
     * small.
     */
    public boolean isScaleNotTooSmall(float testScaleRatio) {
        if (this.bitmapWidth * testScaleRatio < (this.minScaleRatio * this.viewWidth)) {
            return false;
        }
        if (this.bitmapHeight * testScaleRatio < (this.minScaleRatio * this.viewHeight)) {
            return false;

        }
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent arg0) {
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent arg0) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent arg0) {
        return false;
    }

    @Override
    public boolean onDown(MotionEvent arg0) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent arg0) {
    }

    @Override
    public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent arg0) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        if (host != null) {
            host.markTouchStarted();
        }
        // Returns false so the tap stays unconsumed after the host is told a touch started.
        return false;
    }

    public GestureDetector getGestureDetector() {
        return gestureDetector;
    }

}
