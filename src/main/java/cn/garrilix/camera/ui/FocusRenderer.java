package cn.garrilix.camera.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.OrientationEventListener;
import android.view.View;

import com.zalratec.motionstickerlib.display.CameraUtil;

import com.zalratec.livefilters.R;
import com.zalratec.motionsticker.utils.DensityUtils;

/**
 * Draws the tap-to-focus indicator. focusActive marks a running cycle; showingFocusing and
 * showingSucceeded select the drawable.
 */
public class FocusRenderer extends View implements OrientationChangeListener,
        FocusIndicator {
    private Drawable mDrawable;
    private Drawable failedDrawable;
    private Drawable succeededDrawable;
    private RectF focusRect;
    private volatile boolean focusActive;
    private boolean showingSucceeded;
    private boolean showingFocusing;
    private int focusWidth;
    private int focusHeight;
    private int mOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;
    private int rotateDirection;
    private int startFromTop = 0;
    private boolean blockFocus = false;

    public FocusRenderer(Context context) {
        super(context);
        focusRect = new RectF();
        initResources();
    }

    public FocusRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
        focusRect = new RectF();
        initResources();
    }

    private void initResources() {
        Resources resources = getResources();
        mDrawable = resources.getDrawable(R.drawable.ic_camera_auto_focus);
        failedDrawable = resources.getDrawable(R.drawable.ic_camera_auto_focus);
        succeededDrawable = resources.getDrawable(R.drawable.ic_camera_auto_focus);
        focusWidth = mDrawable.getIntrinsicWidth();
        focusHeight = mDrawable.getIntrinsicHeight();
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

    public void setStartFromTop(int aStartFromTop) {
        startFromTop = aStartFromTop;
    }

    /**
     * Full screen always forces the top offset to 0.
     */
    public void updateStartFromTop(boolean isFullScreen, int startFromTop) {
        if (isFullScreen) {
            setStartFromTop(0);
        } else {
            setStartFromTop(startFromTop);
        }
    }

    public int getStartTop() {
        return startFromTop;
    }

    /** Center the focus indicator in the canvas on which it paints
     * @param maxWidth the x-axis max of canvas painting
     * @param maxHeight the y-axis max of canvas painting
     */
    public void centerFocusInView(int maxWidth, int maxHeight) {
        // The position is frozen while a focus cycle is shown.
        if (!focusActive) {
            // Example: a 1080x1440 canvas with a 150 px indicator gives left 465, top 645; the
            // clamps keep it inside the canvas.
            int xCenter = maxWidth / 2;
            int yCenter = maxHeight / 2;
            xCenter = xCenter - focusWidth / 2;
            yCenter = yCenter - focusHeight / 2;
            xCenter = CameraUtil.clamp(xCenter, 0, maxWidth - focusWidth);
            yCenter = CameraUtil.clamp(yCenter, 0, maxHeight - focusHeight);
            Rect r = new Rect(xCenter, yCenter, xCenter + focusWidth, yCenter + focusHeight);
            focusRect.set(r);
        }
    }

    public void setFocusAt(float y, float x, int maxWidth, int maxHeight) {
        // The extra 48 dp is added to the vertical position only.
        final int offsetY = DensityUtils.dipToPx(48.0F);
        if (!focusActive) {
            // The arguments arrive swapped: y drives the horizontal position, and x minus
            // startFromTop drives the vertical one.
            float xClamp = x - startFromTop;
            float yClamp = y;
            // Centres the indicator on the touch: y = 500 with focusWidth 150 gives left 425.
            int xCenter = CameraUtil.clamp((int) yClamp - focusWidth / 2, 0, maxWidth - focusWidth);
            int yCenter = CameraUtil.clamp(offsetY + (int) xClamp - focusHeight / 2, 0, maxHeight
                    - focusHeight);
            Rect r = new Rect(xCenter, yCenter, xCenter + focusWidth, yCenter + focusHeight);
            focusRect.set(r);
        }
    }

    /** Show touch focus indicator relative to the canvas size on which it paints
     * @param r the rect of focus indicator
     */
    @Deprecated
    public void setFocus(Rect r) {
        if (!focusActive) {
            focusRect.set(r);
        }
    }

    public void setBlockFocus(boolean mIsIntentFunction) {
        blockFocus = mIsIntentFunction;
        // Blocking also hides any indicator already showing.
        if (mIsIntentFunction) {
            clear();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // While blocked, nothing is drawn, not even super.onDraw.
        if (!blockFocus) {
            if (!focusActive) {
                super.onDraw(canvas);
            } else {
                canvas.save();
                if (showingFocusing) {
                    mDrawable.setBounds((int)focusRect.left, (int)focusRect.top,
                            (int)focusRect.right, (int)focusRect.bottom);
                    mDrawable.draw(canvas);
                } else if (showingSucceeded) {
                    succeededDrawable.setBounds((int)focusRect.left, (int)focusRect.top,
                            (int)focusRect.right, (int)focusRect.bottom);
                    succeededDrawable.draw(canvas);
                    // Success and failure are drawn once and then end the cycle, so the indicator
                    // vanishes on the next redraw and a new onFocusStarted is accepted.
                    focusActive = false;
                } else {
                    failedDrawable.setBounds((int)focusRect.left, (int)focusRect.top,
                            (int)focusRect.right, (int)focusRect.bottom);
                    failedDrawable.draw(canvas);
                    focusActive = false;
                }

                canvas.restore();
                super.onDraw(canvas);
            }
        }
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
        // Ignored while a cycle is already active; it lasts until a result is drawn or clear()
        // runs.
        if (!focusActive) {
            focusActive = true;
            showingFocusing = true;
            showingSucceeded = false;
            postInvalidate();
        }
    }

    @Override
    public void onFocusSucceeded(boolean timeout) {
        // Sets no active flag, so it shows nothing unless onFocusStarted came first.
        showingFocusing = false;
        showingSucceeded = true;
        postInvalidate();
    }

    @Override
    public void onFocusFailed(boolean timeout) {
        showingFocusing = false;
        showingSucceeded = false;
        postInvalidate();
    }

    @Override
    public void clear() {
        focusActive = false;
        showingSucceeded = false;
        postInvalidate();
    }

}
