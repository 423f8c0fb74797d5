/*
 * A sticker that fits itself to the view and can then be moved, pinch-scaled and rotated within
 * scale limits. canTouch centers and shrinks it, sets max and min scales from the view size, and
 * snapshots the base layer's x scale. transformAround builds separate translate, scale and rotate
 * matrices around the sticker's mapped center and concatenates them. The limits are multiplied by
 * how far the base layer has zoomed since the snapshot.
 */
package com.zalratec.motionsticker.decoration.sticker;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.widget.ImageView;

import com.zalratec.motionsticker.decoration.StickerEditor;
import com.zalratec.motionsticker.imageeditor.Vector2;

public class ScalableSticker extends DecorationLayer {
    /**
     * The base layer's x scale when the sticker was fitted. transformAround divides the current
     * base scale by it to get the ratio applied to the limits.
     */
    private float baseScale;
    /**
     * Per instance, so each canTouch call sets only this sticker's limits.
     */
    private float maxScale = 4;
    private float minScale = 0.05f;

    private boolean rotatable2 = true;

    public ScalableSticker(ImageView imageView, Bitmap mBitmap,
                           StickerEditor editor) {
        super(imageView, mBitmap, editor);
    }

    @Override
    public boolean canTouch(float deltaX, float deltaY) {
        // This calls the parent's fitImage directly, because this class's fitImage calls canTouch
        // and would recurse.
        boolean rs = super.fitImage();
        if (!rs) {
            return false;
        }
        matrix.postTranslate(deltaX, deltaY);
        imageView.setImageMatrix(matrix);
        // This shrinks the sticker around the view center in proportion to view height: a height
        // of 1600 gives a scale of 0.8.
        scaleAround(viewHeight / 2000f);
        float yScale = viewHeight / (float) bitmapHeight;
        float xScale = viewWidth / (float) bitmapWidth;
        // For a 1080x1920 view and a 540x480 bitmap, yScale is 4 and xScale is 2, so maxScale is 2
        // and minScale is 0.002.
        maxScale = yScale < xScale ? yScale : xScale;
        minScale = yScale < xScale ? yScale * 0.001f : xScale * 0.001f;
        float[] baseValues = new float[9];
        host.getBaseLayer().getImageMatrix().getValues(baseValues);
        baseScale = baseValues[Matrix.MSCALE_X];
        imageView.invalidate();
        return true;
    }

    @Override
    public boolean fitImage() {
        // Integer offsets that center the raw bitmap in the view before canTouch applies its
        // scaling.
        return canTouch((viewWidth - mBitmap.getWidth()) / 2,
                (viewHeight - mBitmap.getHeight()) / 2);
    }

    private Matrix scaleAround(float scale) {
        Matrix m = new Matrix();
        m.postScale(scale, scale, viewWidth / 2, viewHeight / 2);
        postConcatMatrix(m);
        return m;
    }

    @Override
    public void transformAround(float translateX, float translateY, float k,
                                boolean isTwoFinger, Vector2 p0, Vector2 p1, boolean isColatinal,
                                double angle) {
        Matrix mTranslate = new Matrix();
        Matrix mScale = new Matrix();
        Matrix mRotate = new Matrix();
        Matrix m = this.matrix;
        Vector2 v1 = new Vector2();
        v1.set(bitmapWidth / 2, bitmapHeight / 2);
        v1 = v1.transform(m);

        float[] values = new float[9];
        matrix.getValues(values);

        float currentXScale = (float) Math.sqrt(values[Matrix.MSCALE_X]
                * values[Matrix.MSCALE_X] + values[Matrix.MSKEW_X]
                * values[Matrix.MSKEW_X]);
        float[] baseValues = new float[9];
        host.getBaseLayer().getImageMatrix().getValues(baseValues);
        // Above 1 when the base layer has zoomed in since the fit, which raises both limits by the
        // same factor.
        float ratio = baseValues[Matrix.MSCALE_X] / baseScale;
        boolean twoFingerHandled = false;
        if (rotatable && isTwoFinger) {
            float oldDist = Vector2.distance(v1, p0);
            float newDist = Vector2.distance(v1, p1);
            // The pinch factor compares the distances from the sticker's center to p0 and to p1.
            // When isColatinal is set, k is used instead and reset to 1, so it is not applied
            // again below.
            float fingerScale = (newDist / oldDist);
            if (isColatinal) {
                fingerScale = k;
                k = 1;
            }

            float fingerTargetScale = currentXScale * fingerScale;
            // The limits block only growth past the maximum and shrinking below the minimum, so a
            // sticker outside the range can still move back toward it.
            if ((fingerTargetScale > (maxScale * ratio) && fingerScale > 1)
                    || (fingerTargetScale < (minScale * ratio) && fingerScale < 1)) {
                fingerScale = 1;
            }
            // A target above 3 blocks any change, shrinking included.
            if (fingerTargetScale > 3) {
                fingerScale = 1;
            }
            mScale.postScale(fingerScale, fingerScale, v1.x, v1.y);

            Vector2 mid = Vector2.angleVector(p0, p1, v1);
            // rotatable2 控制是否允许旋转
            if (rotatable2) {
                if (isColatinal) {
                    mRotate.setRotate((float) angle, v1.x, v1.y);
                } else {
                    // setSinCos takes the sine first, then the cosine, so mid holds the rotation
                    // as (sin, cos) about the sticker's center.
                    mRotate.setSinCos(mid.x, mid.y, v1.x, v1.y);
                }
            }
            twoFingerHandled = true;
        }
        // 共线或未走双指分支时才平移
        if ((isColatinal || !twoFingerHandled) && translatable) {
            mTranslate.postTranslate(translateX, translateY);
        }

        float targetScale = k * currentXScale;
        // k gets the same two checks as the pinch factor, both scaled by the base ratio.
        if ((targetScale > (maxScale * ratio) && k > 1)
                || (targetScale < (minScale * ratio) && k < 1)) {
            k = 1;
        }
        if (targetScale > 3) {
            k = 1;
        }
        mScale.postScale(k, k, v1.x, v1.y);
        this.concatMatrices(mTranslate, mScale, mRotate);
    }
}
