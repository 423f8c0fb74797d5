package cn.garrilix.camera.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.OrientationEventListener;
import android.view.View;

import com.zalratec.motionstickerlib.display.CameraUtil;

import com.zalratec.livefilters.R;

import jp.co.cyberagent.android.gpuimage.CameraLog;

/**
 * Draws the face indicator drawable around each detected face, mapping driver face coordinates
 * into this view.
 */
public class FaceView extends View implements OrientationChangeListener, FocusIndicator {
    private static final int UPDATE_FACE_INTERVAL = 70;
    private static final String TAG = "CAM FaceView";

    private static final int UPDATE = 1;

    private boolean updatePending;
    /**
     * Applies the deferred face list once the UPDATE_FACE_INTERVAL delay has passed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE:
                    updatePending = false;
                    faces = pendingFaces;
                    invalidate();
                    break;
            }
        }
    };

    private boolean paused;
    private Camera.Face[] faces;
    private Camera.Face[] pendingFaces;
    private Matrix mMatrix;
    private RectF faceRect;
    private Drawable mDrawable;
    private int focusWidth;
    private int focusHeight;
    private Paint mPaint;
    private int mColor;
    private int mOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;
    private boolean mirror;
    private int displayOrientation;
    private int rotateDirection;
    private volatile boolean blockDraw;

    public FaceView(Context context) {
        super(context);
        mMatrix = new Matrix();
        faceRect = new RectF();
        updatePending = false;
        initResources();
    }

    public FaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMatrix = new Matrix();
        faceRect = new RectF();
        updatePending = false;
        initResources();
    }

    private void initResources() {
        Resources resources = getResources();
        mDrawable = resources.getDrawable(R.drawable.ic_camera_face_detecter);
        focusWidth = mDrawable.getIntrinsicWidth();
        focusHeight = mDrawable.getIntrinsicHeight();
        mColor = resources.getColor(R.color.blue_deep);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2f);
    }

    /**
     * Updates are ignored while paused. A change between no faces and some faces is held back 70
     * ms; any other update, including one where either list is null, applies at once.
     */
    public void setFaces(Camera.Face[] faces) {
        //if transitioning out, ignore
        if (paused) {
            return;
        }

        //delay the update when faces are first detected or lost, to prevent rapid flickering.
        if (this.faces != null
                && faces != null
                &&
                (faces.length > 0 && this.faces.length == 0 || faces.length == 0
                        && this.faces.length > 0)) {
            pendingFaces = faces;
            // Only one delayed message is kept in flight; later lists overwrite pendingFaces, so
            // the newest one wins when it fires.
            if (!updatePending) {
                updatePending = true;
                mHandler.sendEmptyMessageDelayed(UPDATE, UPDATE_FACE_INTERVAL);
            }
        } else {
            // An immediate update cancels the deferred one so that a stale list cannot overwrite
            // it later.
            if (updatePending) {
                updatePending = false;
                mHandler.removeMessages(UPDATE);
            }
            this.faces = faces;
            invalidate();
        }
    }

    public void setDisplayOrientation(int orientation) {
        displayOrientation = orientation;
        CameraLog.d(TAG, "mDisplayOrientation=" + orientation);
    }

    public void setRotateDirection(int direction) {
        rotateDirection = direction;
        invalidate();
    }

    @Override
    public void onOrientationChanged(int orientation, boolean ignoreLock) {
        int direction = OrientationUtils.getRotateDirection(orientation, mOrientation);
        mOrientation = direction * 90;
        setRotateDirection(direction);
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
        CameraLog.d(TAG, "mMirror=" + mirror);
    }

    public boolean isPaused() {
        return paused;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void setBlockDraw(boolean isBlocked) {
        blockDraw = isBlocked;
    }

    /**
     * Returns the first face's rect unmapped, in driver coordinates; null when there are no faces.
     */
    public Rect getLastestFaceRect() {
        if (faces != null && faces.length != 0) {
            return faces[0].rect;
        }
        return null;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (!blockDraw) {
            if (faces != null && faces.length > 0) {
                int previewWidth = getWidth();
                int previewHeight = getHeight();
                // Both branches swap width and height. A 1920x1080 view at 90 becomes 1080x1920,
                // while a 1080x1920 view at 90 stays as it is.
                if (getHeight() <= getWidth()
                        && ((displayOrientation == 0) || (displayOrientation == 180))) {
                    previewWidth = getHeight();
                    previewHeight = getWidth();
                } else if (getWidth() > getHeight()
                        && ((displayOrientation == 90) || (displayOrientation == 270))) {
                    previewWidth = getHeight();
                    previewHeight = getWidth();
                }

                CameraUtil.setupMatrix(mMatrix, mirror, displayOrientation, previewWidth, previewHeight);
                // offsetY comes from widths and is applied to x below; offsetX comes from heights
                // and is applied to y. After the swap above, 1920x1080 gives offsetY = (1920 -
                // 1080) / 2 = 420.
                int offsetY = (getWidth() - previewWidth) / 2;
                int offsetX = (getHeight() - previewHeight) / 2;

                canvas.save();
                for (int i = 0; i < faces.length; i++) {
                    // Faces scoring under 50 are skipped unless the flag is set.
                    if (jp.co.cyberagent.android.gpuimage.DeviceCapabilities.isXiaomiDevice || faces[i].score >= 50) {
                        faceRect.set(faces[i].rect);
                        mMatrix.mapRect(faceRect);
                        mPaint.setColor(mColor);
                        faceRect.offset(offsetY, offsetX);
                        // Shifts the rect up and left, then grows it 26 px on every side, 52 px in
                        // each dimension.
                        faceRect.offset(-13f, -26f);
                        faceRect.inset(-26f, -26f);

                        // Grows the rect to at least the drawable's size plus 26 px per side:
                        // width 100 with focusWidth 150 insets by -51, giving 202.
                        if (faceRect.width() < focusWidth) {
                            faceRect.inset(-(focusWidth - faceRect.width()) / 2f - 26f, 0f);
                        }

                        if (faceRect.height() < focusHeight) {
                            faceRect.inset(0f, -(focusHeight - faceRect.height()) / 2f - 26f);
                        }

                        // Grows the shorter side so the drawable is drawn square.
                        if (faceRect.width() < faceRect.height()) {
                            faceRect.inset(-(faceRect.height() - faceRect.width()) / 2f, 0f);
                        } else if (faceRect.height() < faceRect.width()) {
                            faceRect.inset(0f, -(faceRect.width() - faceRect.height()) / 2f);
                        }

                        
                        //offset the painting rectangle to appropriate location
                        if (faceRect.left < 0f) {
                            faceRect.offset(0f - faceRect.left, 0f);
                        } else if (faceRect.right > (float) getWidth()) {
                            faceRect.offset((float) getWidth() - faceRect.right, 0f);
                        }

                        if (faceRect.top < 0f) {
                            faceRect.offset(0f, 0f - faceRect.top);
                        } else if (faceRect.bottom > (float) getHeight()) {
                            faceRect.offset(0f, (float) getHeight() - faceRect.bottom);
                        }

                        mDrawable.setBounds((int) faceRect.left, (int) faceRect.top,
                                (int) faceRect.right, (int) faceRect.bottom);
                        mDrawable.draw(canvas);
                    }
                }

                canvas.restore();
            }
        }
        super.onDraw(canvas);
    }

    public int getFocusWidth() {
        return focusWidth;
    }

    public int getFocusHeight() {
        return focusHeight;
    }

    //Implementation of FocusIndicator

    @Override
    public void onFocusStarted() {
        // postInvalidate lets these callbacks come from any thread; face drawing ignores the focus
        // state.
        postInvalidate();
    }

    @Override
    public void onFocusSucceeded(boolean timeout) {
        postInvalidate();
    }

    @Override
    public void onFocusFailed(boolean timeout) {
        postInvalidate();
    }

    @Override
    public void clear() {
        // A deferred update already scheduled still restores pendingFaces after this.
        faces = null;
        postInvalidate();
    }

}
