/*
 * Holds one image layer shown in an ImageView through a bitmap-to-view matrix and applies touch
 * gestures to that matrix. The constructor sizes the view to the area between the top bar and the
 * bottom pack list and resets the matrix; transform and transformAround build scale, translate and
 * rotate steps and apply them in one update, while translateBy only edits the matrix until
 * applyMatrix runs. containsPoint and getBoundingBox map between bitmap and view space,
 * clampToBounds pulls the image back to the view edges, and flattenLayers draws other layers into
 * this layer's bitmap.
 */
package com.zalratec.motionsticker.decoration.sticker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalratec.livefilters.R;
import com.zalratec.motionsticker.decoration.StickerEditor;
import com.zalratec.motionsticker.imageeditor.Vector2;
import com.zalratec.motionsticker.utils.ScreenUtils;
import com.zalratec.motionsticker.utils.image.AlphaPaint;
import com.zalratec.motionsticker.utils.image.QuadBounds;

import java.util.List;

public class DecorationLayer {
    public ImageView imageView = null;
    protected Bitmap mBitmap = null;
    /**
     * While true and pressedBitmap is set, getBitmap returns the pressed image.
     */
    private boolean pressed = false;
    protected Bitmap pressedBitmap = null;
    protected Matrix matrix = null; // bitmap-to-view transformation
    /**
     * Read in transformAround: a step whose flag is false stays the identity.
     */
    protected Boolean scalable = true;
    protected Boolean rotatable = true;
    public int bitmapWidth;
    public int bitmapHeight;
    public int viewWidth;
    public int viewHeight;
    protected int offsetX;
    protected int offsetY;
    public float scale = 1.0f;
    /**
     * Alpha from 0 to 255, used as paint alpha when another layer flattens this one.
     */
    private int mAlpha = 255;
    private boolean enabled = true;
    private String mTag = null;
    protected Boolean translatable = true;
    protected StickerEditor host; // editor that owns this layer

    public boolean isPressed() {
        return pressed;
    }

    public DecorationLayer(ImageView imageView, Bitmap bitmap, StickerEditor host) {
        // configure runs first so the view size is known when fitImage sets layout params.
        configure(imageView.getContext(), host);
        this.imageView = imageView;
        this.mBitmap = bitmap;
        this.imageView.setScaleType(ImageView.ScaleType.MATRIX);
        fitImage();
    }

    protected boolean canTouch(float x, float y) {
        return true;
    }

    private void configure(Context context, StickerEditor host) {
        this.host = host;
        Resources resources = context.getResources();
        offsetX = 0;
        offsetY = 0;
        // Height of the visible area: screen height minus the top bar, the bottom list and the
        // status bar.
        viewHeight = ScreenUtils.getScreenHeight() -
                resources.getDimensionPixelOffset(R.dimen.collage_top_bar_height) -
                resources.getDimensionPixelOffset(R.dimen.decoration_bottom_view_list_height) -
                ScreenUtils.getStatusBarHeight(context) - 0;
        viewWidth = ScreenUtils.getScreenWidth() + 0;
    }

    protected boolean fitImage() {
        // Each call starts from the identity matrix, dropping earlier transforms; the new matrix
        // is not pushed to the view here.
        matrix = new Matrix();
        boolean success = false;
        try {
            this.imageView.setImageBitmap(mBitmap);
            this.bitmapWidth = mBitmap.getWidth();
            // A null bitmap throws at getWidth; the exception is caught and false is returned.
            this.bitmapHeight = mBitmap.getHeight();
            ViewGroup.LayoutParams params = this.imageView.getLayoutParams();
            // Existing params are resized in place; new ones are made only when the view has none.
            if (params == null) {
                params = new ViewGroup.LayoutParams(viewWidth, viewHeight);
            } else {
                params.height = this.viewHeight;
                params.width = this.viewWidth;
            }
            this.imageView.setLayoutParams(params);
            this.imageView.invalidate();
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    public void refresh() {
        if (this.imageView != null) {
            // postInvalidate, unlike invalidate, may be called from a thread other than the UI
            // thread.
            this.imageView.postInvalidate();
        }
    }

    public void setTranslatable(Boolean translatable) {
        this.translatable = translatable;
    }

    public void setScalable(Boolean scalable) {
        this.scalable = scalable;
    }

    public void setRotatable(Boolean rotatable) {
        this.rotatable = rotatable;
    }

    public Matrix getImageMatrix() {
        return this.matrix;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void setBitmap(Bitmap bitmap) {
        // A null bitmap is ignored; the matrix is kept, so a new bitmap takes the old transform.
        if (bitmap != null) {
            this.mBitmap = bitmap;
            this.bitmapWidth = this.mBitmap.getWidth();
            this.bitmapHeight = this.mBitmap.getHeight();
            imageView.setImageBitmap(mBitmap);
            imageView.invalidate();
        }
    }

    public int getAlpha() {
        return this.mAlpha;
    }

    public Bitmap getBitmap() {
        if (isPressed() && pressedBitmap != null) {
            return pressedBitmap;
        }
        return mBitmap;
    }

    /**
     * Post-concatenates the second, the first and then the third matrix and applies the result
     */
    public void concatMatrices(Matrix sp, Matrix current, Matrix sp1) {
        // Resulting order: current first, then sp, then sp1. transformAround passes scale as
        // current, translation as sp and rotation as sp1.
        this.matrix.postConcat(current);
        this.matrix.postConcat(sp);
        this.matrix.postConcat(sp1);
        imageView.setImageMatrix(this.matrix);
        imageView.invalidate();
    }

    public void setMatrix(Matrix matrix) {
        // Copies the values into this layer's own matrix rather than keeping the caller's object.
        this.matrix.set(matrix);
        imageView.setImageMatrix(this.matrix);
        imageView.invalidate();
    }

    /**
     * Post-concatenates the given matrix and applies the result
     */
    public void postConcatMatrix(Matrix matrix) {
        this.matrix.postConcat(matrix);
        imageView.setImageMatrix(this.matrix);
        imageView.invalidate();
    }

    /**
     * Translate the current position by the specified number of pixels dx, dy
     */
    public void translateBy(float x, float y) {
        if (this.matrix != null) {
            // Does nothing while matrix is null; the view is not updated until applyMatrix runs.
            this.matrix.postTranslate(x, y);
        }
    }

    /**
     * Applies the current matrix to the image view
     */
    public void applyMatrix() {
        this.imageView.setImageMatrix(this.matrix);
        this.imageView.invalidate();
    }

    public void transform(float x, float y, float s, boolean r, Vector2 f, Vector2 t) {
        transformAround(x, y, s, r, f, t, false, 0);
    }

    public void transformAround(float dx, float dy, float s, boolean r, Vector2 f, Vector2 t, boolean rotation,
            double angle) {
        Matrix ms = new Matrix();
        Matrix mr = new Matrix();
        Matrix md = new Matrix();
        if (this.scalable) {
            // The pivot is the bitmap centre mapped to view space by the current matrix, so the
            // layer scales about its on-screen centre. Integer halves: a width of 101 gives 50.
            Vector2 center = new Vector2(bitmapWidth / 2, this.bitmapHeight / 2).transform(this.matrix);
            ms.postScale(s, s, center.x, center.y);
        }
        // Rotation needs both the layer flag and the gesture flag r; sine and cosine come from f
        // and t around the same centre.
        if (this.rotatable && r) {
            Vector2 center = new Vector2(bitmapWidth / 2, this.bitmapHeight / 2).transform(this.matrix);
            Vector2 s2 = Vector2.angleVector(f, t, center);
            mr.setSinCos(s2.x, s2.y, center.x, center.y);
        }
        if (this.translatable) {
            md.postTranslate(dx, dy);
        }
        // Both pivots come from the matrix as it was before this call, and all three steps land in
        // one update.
        concatMatrices(md, ms, mr);
    }

    public Boolean containsPoint(Vector2 point, int offset) {
        // Maps the point back into bitmap pixels and tests the bitmap rectangle, so scaled or
        // rotated layers are tested by their real outline; x equal to bitmapWidth or y equal to
        // bitmapHeight is outside.
        Vector2 invPoint = point.transformInverse(matrix);
        if (invPoint.x >= 0 && invPoint.x < bitmapWidth && invPoint.y >= 0 && invPoint.y < bitmapHeight) {
            return true;
        }
        return false;
    }

    /**
     * This function helps the image to fill the bounds specified by the view
     */
    public void clampToBounds() {
        // Only the scale and translation entries are rewritten; the other entries are written back
        // as read.
        float[] values = new float[9];
        this.matrix.getValues(values);
        double scaleX = values[Matrix.MSCALE_X];
        double scaleY = values[Matrix.MSCALE_Y];
        double transX = values[Matrix.MTRANS_X];
        double transY = values[Matrix.MTRANS_Y];
        // Example with viewWidth 1080: bitmapWidth 500 at scale 2 is 1000 wide; transX 200
        // overflows the right edge, and since 1000 fits, transX becomes 40, which centres it.
        if (transX > 0 && bitmapWidth * scaleX + transX > viewWidth) {
            if (bitmapWidth * scaleX > viewWidth) {
                transX = 0;
            } else {
                transX = (viewWidth - bitmapWidth * scaleX) / 2;
            }
        }
        // Example: width 1500 at transX -500 leaves a gap on the right (1000 < 1080), so transX
        // becomes 1080 - 1500 = -420, aligning the right edges; an image narrower than the view is
        // centred instead.
        if (transX < 0 && bitmapWidth * scaleX + transX < viewWidth) {
            if (bitmapWidth * scaleX > viewWidth) {
                transX = (float)viewWidth - (double)(bitmapWidth * scaleX);
            } else {
                transX = (viewWidth - bitmapWidth * scaleX) / 2;
            }
        }
        // The same two rules applied vertically against viewHeight.
        if (transY > 0 && bitmapHeight * scaleY + transY > viewHeight) {
            if (bitmapHeight * scaleY > viewHeight) {
                transY = 0;
            } else {
                transY = (viewHeight - bitmapHeight * scaleY) / 2;
            }
        }
        if (transY < 0 && bitmapHeight * scaleY + transY < viewHeight) {
            if (bitmapHeight * scaleY > viewHeight) {
                transY = (double)viewHeight - (double)(bitmapHeight * scaleY);
            } else {
                transY = (viewHeight - bitmapHeight * scaleY) / 2;
            }
        }
        double tmpX = transX;
        double tmpY = transY;
        // A positive offset that leaves the image short of the far edge is replaced by the
        // centring offset, whether or not the checks above changed it.
        if (transX > 0 && bitmapWidth * scaleX + transX < viewWidth) {
            tmpX = (viewWidth - bitmapWidth * scaleX) / 2;
        }
        if (transY > 0 && bitmapHeight * scaleY + transY < viewHeight) {
            tmpY = (viewHeight - bitmapHeight * scaleY) / 2;
        }
        values[Matrix.MSCALE_X] = (float)scaleX;
        values[Matrix.MSCALE_Y] = (float)scaleY;
        values[Matrix.MTRANS_X] = (float)tmpX;
        values[Matrix.MTRANS_Y] = (float)tmpY;
        this.matrix.setValues(values);
        this.applyMatrix();
    }

    protected QuadBounds getBoundingBox() {
        // Corners in bitmap pixels, mapped into view space by the current matrix.
        QuadBounds box = new QuadBounds();
        box.topLeft = new Vector2(0, 0);
        box.bottomLeft = new Vector2(0, this.bitmapHeight);
        box.bottomRight = new Vector2(this.bitmapWidth, this.bitmapHeight);
        box.topRight = new Vector2(this.bitmapWidth, 0);
        box = box.transformBy(this.matrix);
        return box;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Draws the other visible layers onto this layer's bitmap if it is mutable
     */
    public Bitmap flattenLayers(List<DecorationLayer> layers) {
        // With nothing to draw, the current bitmap is returned unchanged.
        if (layers == null || layers.isEmpty()) {
            return getBitmap();
        }
        // An immutable bitmap cannot back a Canvas, so it is returned without drawing.
        if (!getBitmap().isMutable()) {
            return getBitmap();
        }
        Canvas canvas = new Canvas(getBitmap());
        AlphaPaint paint = new AlphaPaint();
        Matrix inverse = new Matrix();
        // Maps view space back to this bitmap's pixels. Example: with this layer scaled by 2, a
        // layer translated to view point (100,100) lands at bitmap point (50,50).
        getImageMatrix().invert(inverse);
        for (int ii = 0; ii < layers.size(); ii++) {
            try {
                DecorationLayer drawable = layers.get(ii);
                // Skips this layer itself and any layer whose view is not VISIBLE.
                if (drawable == this || drawable.getImageView().getVisibility() != View.VISIBLE) {
                    continue;
                }
                paint.setAlpha(drawable.getAlpha());
                // A copy: getImageMatrix returns that layer's live matrix. The result maps the
                // other layer's pixels into this bitmap's pixels.
                Matrix other = new Matrix(drawable.getImageMatrix());
                other.postConcat(inverse);
                canvas.drawBitmap(drawable.getBitmap(), other, paint);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return getBitmap();
    }
}
