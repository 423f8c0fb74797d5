/*
 * Drives touch and shutter autofocus for a camera preview: it turns a tap point into focus and
 * metering areas, runs a small focus state machine, and updates the focus indicator and face
 * boxes. onSingleTapUp builds the areas, enters STATE_FOCUSING and asks the FocusCallback to start
 * focusing. The owner reports back through onAutoFocus, which may start a one-shot capture thread
 * and then schedules a reset on the Handler's looper. Capture threads post their work to that same
 * Handler, so captures and resets run on that looper. focusRenderer must be set before
 * setPreviewSize, doFocus or a tap, since those read it without a null check.
 */
package cn.garrilix.gpucamera;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera.Area;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.zalratec.motionstickerlib.display.CameraUtil;
import cn.garrilix.camera.ui.FaceView;
import cn.garrilix.camera.ui.FocusIndicator;
import cn.garrilix.camera.ui.FocusRenderer;

import com.duapps.filterlib.filters.gpuimage.FaceDetectionConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.CameraLog;

public class FocusManager {

    // 仅仅用于判断mState状态....根据mState决定触发相应响应
    private static final int STATE_IDLE = 0; // Focus not started.
    private static final int STATE_FOCUSING = 1; // Focus is in progress.
    private static final int STATE_SUCCESS = 3; // Focus finishes and
    // succeeds.
    private static final int STATE_FAIL = 4; // Focus finishes and fails.

    /**
     * STATE_MOVING_TO_LOCKED_FOCUS_POINT covers the span inside onSingleTapUp between building the
     * areas and startAutoFocus, and the capture threads set STATE_CAPTURE; updateFocusUI draws
     * nothing for either state.
     */
    private static final int STATE_MOVING_TO_LOCKED_FOCUS_POINT = 5;
    private static final int STATE_CAPTURE = 2;

    /**
     * These are the codes FocusHandler handles; both capture messages carry a Boolean cancelAF in
     * obj.
     */
    private static final int MSG_RESET_TOUCH_FOCUS = 0;
    private static final int MSG_CAPTURE_CONTINUOUS = 2;
    private static final int MSG_CAPTURE_SHUTTER_DOWN = 3;

    /**
     * The metering box is 1.5 times the focus box, so a 200-pixel focus box gives a 300-pixel
     * metering box.
     */
    private static final float AREA_SCALE = 1.5f;

    private static final String TAG = "CAM_FocusManager";

    private boolean autoFocusSupported;
    private boolean meteringAreaSupported;
    private boolean focusAreaSupported;

    /**
     * Gates UI updates, area clearing, tap focus and deferred shutter capture. initialize,
     * setFocusRenderer and updateMatrix set it, and resetAll clears it.
     */
    private boolean mInitialized;
    /**
     * False from startAutoFocus until onAutoFocus; shouldSetDoSnapAfterShutterDown reads it to
     * tell whether a focus is still running.
     */
    private volatile boolean focusIdle;

    private int mState = STATE_IDLE;
    /**
     * Holds the inverse of the matrix built by CameraUtil.setupMatrix; computeFocusRect maps
     * preview-space boxes through it.
     */
    private Matrix mMatrix;
    private int previewWidth;
    private int previewHeight;
    private int displayOrientation;
    private boolean mirror;

    /**
     * True while a shutter release waits for focus before capturing; further onShutterClick calls
     * are ignored until doShutterDownCapture or onPreviewStopped clears it.
     */
    private volatile boolean shutterDownCapturePending;
    private volatile boolean continuousCapturePending;

    private Handler mHandler;
    private FaceView faceView;
    private FocusRenderer focusRenderer;

    /**
     * Last focus point in preview coordinates plus the renderer's start top. Both zero means no
     * point is stored, and onShutterClick then focuses at the preview center.
     */
    private int focusCenterX;
    private int focusCenterY;

    /**
     * These first instances are never started and report canceled; onAutoFocus replaces them
     * through restart().
     */
    private CaptureRunnable shutterDownCaptureRunnable = new ShutterDownCaptureRunnable();
    private CaptureRunnable continuousCaptureRunnable = new ContinuousCaptureRunnable();

    // 获取相机的参数
    private List<Area> focusAreas;
    private List<Area> meteringAreas;

    private FocusCallback callback;

    // 音频播放器
    private SoundPool soundPool;
    private int focusSoundId;

    public FocusManager(FocusCallback fcb, boolean mirror,
            Looper looper, Context context) {
        // All reset and capture messages are handled on this looper.
        mHandler = new FocusHandler(looper);
        mMatrix = new Matrix();
        callback = fcb;
        setMirror(mirror);

        // 初始化音频播放器
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        try {
            AssetFileDescriptor fd = context.getResources().getAssets()
                    .openFd("raw/focus_success.ogg");

            // The descriptor is closed right after loading; if opening throws, focusSoundId keeps
            // its default of 0.
            focusSoundId = soundPool.load(fd, 1);
            fd.close();
        } catch (IOException e) {
            // 没有对焦提示音时不播放
        }
    }

    public void setFocusRenderer(FocusRenderer focusRenderer) {
        this.focusRenderer = focusRenderer;
        // The constructor creates mMatrix and never sets it to null, so this always sets
        // mInitialized to true.
        mInitialized = (mMatrix != null);
    }

    /**
     * The face boxes pause while a focus runs and come back when it is reset.
     */
    public void setFaceView(FaceView faceView) {
        this.faceView = faceView;
    }

    public void initialize(boolean focusAreaIsSupported, boolean meteringAreaIsSupported,
            boolean autoFocusIsSupported) {
        focusAreaSupported = focusAreaIsSupported;
        meteringAreaSupported = meteringAreaIsSupported;
        autoFocusSupported = autoFocusIsSupported;
        // Also marks focus as idle, so shouldSetDoSnapAfterShutterDown then depends only on the
        // shutter capture thread.
        mInitialized = true;
        focusIdle = true;
    }

    // 设置预览的尺寸
    public void setPreviewSize(int width, int height) {
        CameraLog.e(TAG, "setPreviewSize[" + width + "," + height + "]");

        // The matrix is rebuilt only when the size changes, but the focus center is reset to the
        // preview center on every call. For 1080x1920 with a start top of 100, the center becomes
        // (540, 1060).
        if (previewWidth != width || previewHeight != height) {
            previewWidth = width;
            previewHeight = height;
            updateMatrix();
        }

        focusCenterX = previewWidth / 2;
        focusCenterY = previewHeight / 2 + focusRenderer.getStartTop();
    }

    /**
     * Recomputes the same center as setPreviewSize without touching the matrix or the stored size.
     */
    public void updateFocusCenter() {
        focusCenterX = previewWidth / 2;
        focusCenterY = previewHeight / 2 + focusRenderer.getStartTop();
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
        updateMatrix();
    }

    public void setDisplayOrientation(int displayOrientation) {
        this.displayOrientation = displayOrientation;
        updateMatrix();
    }

    private void updateMatrix() {
        // A zero size means no preview size has arrived yet; mMatrix is left as it is until one
        // does.
        if (previewWidth == 0 || previewHeight == 0) {
            return;
        }

        Matrix matrix = new Matrix();
        CameraUtil.setupMatrix(matrix, mirror, displayOrientation, previewWidth, previewHeight);

        // mMatrix receives the inverse of the setup matrix; mInitialized then depends only on
        // whether a renderer is set.
        matrix.invert(mMatrix);
        mInitialized = focusRenderer != null;
    }

    /**
     * pressed true captures at once and cancels autofocus. false focuses first and defers the
     * capture to onAutoFocus through the shutter capture thread.
     */
    public void onShutterClick(boolean pressed) {
        if (shutterDownCapturePending) {
            return;
        }

        if (!pressed) {
            CameraLog.d(TAG, "FocusOverlayManager--doSanpAfterShutterClick");
            // Without autofocus support or before initialization, the capture happens at once and
            // focus is not cancelled.
            if (!autoFocusSupported || !mInitialized) {
                doShutterDownCapture(false);
                return;
            }
            shutterDownCapturePending = true;
            // With no stored point (for example after resetAll), doFocus focuses at the preview
            // center with no lock flags. Otherwise the stored point is refocused with both lock
            // flags, which makes onSingleTapUp call onCaptureRequested.
            if (focusCenterX == 0 && focusCenterY == 0) {
                doFocus();
            } else {
                onSingleTapUp(focusCenterX, focusCenterY, true, true);
            }
        } else {
            doShutterDownCapture(true);
        }
    }

    public void doFocus() {
        CameraLog.d(TAG, "FocusOverlayManager--doFocus");
        // Uses the preview center shifted by the renderer's start top; the lock flags are false,
        // so no capture request is sent.
        onSingleTapUp(previewWidth / 2, previewHeight / 2
                + focusRenderer.getStartTop(), false, false);
    }

	/*
     * 设置触发捕获的运行标识
	 */
    public void setShutterDownCapturePending(boolean shutterDownCapturePending) {
        this.shutterDownCapturePending = shutterDownCapturePending;
    }

    /*
     * 查询是否应该设置拍摄标识
	 */
    public boolean shouldSetDoSnapAfterShutterDown() {
        // True only while the indicator is visible and either a focus is running or the shutter
        // capture thread has started and not been canceled. An invisible indicator always gives
        // false.
        boolean bResult = false;

        if (focusRenderer.getVisibility() == View.VISIBLE) {
            if (focusIdle) {
                if (shutterDownCaptureRunnable.isCanceled()) {
                    bResult = false;
                } else {
                    bResult = true;
                }
            } else {
                bResult = true;
            }
        }

        CameraLog.e("CAM_FocusManager", "shouldSetDoSnapAfterShutterDown--" + bResult);

        return bResult;
    }

    public void onAutoFocus(boolean focused, boolean shutterButtonPressed, boolean playSound) {
        CameraLog.d(TAG, "onAutoFocus");
        // Only a focus this class started is finished here. In STATE_IDLE the focus is just marked
        // idle, and any other state only reaches the final callback.
        if (mState == STATE_FOCUSING) {
            CameraLog.e(TAG, "onAutoFocus--" + continuousCapturePending + "--" + shutterDownCapturePending);

            boolean restart = true;
            // Shares its lock with the capture threads' mState writes. At most one pending kind
            // starts a fresh capture thread, and continuous capture is checked before
            // shutter-down.
            synchronized (this) {
                if (continuousCapturePending) {
                    continuousCaptureRunnable.cancel();
                    continuousCaptureRunnable.restart();
                } else if (shutterDownCapturePending) {
                    shutterDownCaptureRunnable.cancel();
                    shutterDownCaptureRunnable.restart();
                } else {
                    restart = false;
                }

                focusIdle = true;

                // The new capture thread blocks on this lock, so its STATE_CAPTURE lands after the
                // SUCCESS or FAIL set here, and updateFocusUI draws the result first.
                if (focused) {
                    mState = STATE_SUCCESS;
                } else {
                    mState = STATE_FAIL;
                }

                updateFocusUI("onAutoFocus--STATE_FOCUSING");
            }

            if (focused && playSound) {
                soundPool.play(focusSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
            }

            // A started capture shortens the reset to 300 ms. A plain focus keeps its result on
            // screen for 1500 ms before MSG_RESET_TOUCH_FOCUS clears it.
            if (restart) {
                mHandler.removeMessages(MSG_RESET_TOUCH_FOCUS);
                mHandler.sendEmptyMessageDelayed(MSG_RESET_TOUCH_FOCUS, 300);
            } else {
                mHandler.removeMessages(MSG_RESET_TOUCH_FOCUS);
                mHandler.sendEmptyMessageDelayed(MSG_RESET_TOUCH_FOCUS, 1500);
            }
        } else if (mState == STATE_IDLE) {
            focusIdle = true;
        }

        // Called in every state, after any reset has been scheduled.
        callback.onAutoFocusDone();
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void initializeFocusAreas(int focusWidth, int focusHeight, int focusCenterX,
            int focusCenterY, int previewWidth, int previewHeight, boolean bCreate) {
        // A single Area of weight 1 is created once and reused, and its rect is overwritten in
        // place; clearFocusAreas drops the list, so the next call builds a new one.
        if (focusAreas == null) {
            focusAreas = new ArrayList<Area>();
            focusAreas.add(new Area(new Rect(), 1));
        }

        // Convert the coordinates to driver format.
        computeFocusRect(focusWidth, focusHeight, 1f, focusCenterX, focusCenterY,
                previewWidth, previewHeight, focusAreas.get(0).rect);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void initializeMeteringAreas(int focusWidth, int focusHeight, int focusCenterX,
            int focusCenterY, int previewWidth, int previewHeight, boolean bCreate) {
        // Reused the same way as the focus list, but the box is scaled by AREA_SCALE.
        if (meteringAreas == null) {
            meteringAreas = new ArrayList<Area>();
            meteringAreas.add(new Area(new Rect(), 1));
        }

        // Convert the coordinates to driver format.
        // AE area is bigger because exposure is sensitive and
        // easy to over- or underexposure if area is too small.
        computeFocusRect(focusWidth, focusHeight, AREA_SCALE, focusCenterX, focusCenterY,
                previewWidth, previewHeight, meteringAreas.get(0).rect);
    }

    private void computeFocusRect(int focusWidth, int focusHeight, float scale,
            int focusCenterX, int focusCenterY, int previewWidth, int previewHeight,
            Rect rect) {
        // right and bottom hold the scaled box width and height, not edge positions.
        int right = (int) (focusWidth * scale);
        int bottom = (int) (focusHeight * scale);

        // The bounds passed are 0 and preview size minus box size. For a 1080-wide preview and a
        // 300-pixel box they are 0 and 780, and the value offered is the tap center minus 150.
        int left = CameraUtil.clamp(focusCenterX - right / 2, 0, previewWidth - right);
        int top = CameraUtil.clamp(focusCenterY - bottom / 2, 0, previewHeight - bottom);

        RectF scaledRect = new RectF(left, top, left + right, top + bottom);
        // mapRect replaces the rectangle with the bounds of its mapped corners, so a rotated box
        // stays axis-aligned before it is copied into rect.
        mMatrix.mapRect(scaledRect);
        CameraUtil.toRect(scaledRect, rect);
    }

    public void onSingleTapUp(int focusCenterX, int focusCenterY, boolean aeLock,
            boolean awbLock) {
        // A tap is ignored without autofocus support, before initialization, or while a focus
        // runs, so repeated taps during focusing do nothing.
        if (!autoFocusSupported || !mInitialized || mState == STATE_FOCUSING) {
            return;
        }

        CameraLog.d(TAG, "FocusOverlayManager--onSingleTapUp");

        // Let users be able to cancel previous touch focus.
        if (focusAreas != null && mState == STATE_FOCUSING) {
            return;
        }
        // A finished focus, whether it succeeded or failed, is cleared so the new tap builds fresh
        // areas.
        if (focusAreas != null && (mState == STATE_SUCCESS || mState == STATE_FAIL)) {
            CameraLog.d(TAG, "FocusOverlayManager--onSingleTapUp--resetTouchFocus");
            clearFocusAreas();
        }

        // The moving state blocks re-entry until startAutoFocus switches to STATE_FOCUSING at the
        // end of this block.
        if (mState != STATE_MOVING_TO_LOCKED_FOCUS_POINT) {
            mState = STATE_MOVING_TO_LOCKED_FOCUS_POINT;

            this.focusCenterX = focusCenterX;
            this.focusCenterY = focusCenterY;

            // Both area lists are sized from the renderer's focus box around the tap point.
            int focusWidth = focusRenderer.getFocusWidth();
            int focusHeight = focusRenderer.getFocusHeight();

            int previewWidth = this.previewWidth;
            int previewHeight = this.previewHeight;

            if (focusAreaSupported) {
                CameraLog.d(TAG, "FocusOverlayManager--onSingleTapUp--initializeFocusAreas");
                initializeFocusAreas(focusWidth, focusHeight, focusCenterX, focusCenterY,
                        previewWidth, previewHeight, aeLock);
            }

            if (meteringAreaSupported) {
                CameraLog.d(TAG, "FocusOverlayManager--onSingleTapUp--initializeMeteringAreas");
                initializeMeteringAreas(focusWidth, focusHeight, focusCenterX, focusCenterY,
                        previewWidth, previewHeight, awbLock);
            }

            // Use margin to set the focus indication to the touched area.
            if (!focusAreaSupported) {
                focusRenderer.centerFocusInView(previewWidth, previewHeight);
            } else {
                focusRenderer.setFocusAt(focusCenterX, focusCenterY, previewWidth, previewHeight);
            }

            // Face detection and the face boxes stop before focusing; MSG_RESET_TOUCH_FOCUS
            // restarts detection when enabled.
            if (FaceDetectionConfig.isFaceDetectionEnabled()) {
                callback.stopFaceDetection();
            }

            hideFocusUi();

            // The capture request goes out before focusing starts, while the new areas are already
            // set.
            if (aeLock || awbLock) {
                callback.onCaptureRequested();
            }

            CameraLog.d(TAG, "FocusOverlayManager--onSingleTapUp--autoFocus");
            // 触发自动聚焦
            startAutoFocus();
        }
    }

    /**
     * Changes only the state; the areas, the UI and the pending flags stay as they are.
     */
    public void resetState() {
        mState = STATE_IDLE;
    }

    public void onPreviewStopped() {
        shutterDownCapturePending = false;
        mState = STATE_IDLE;
        clearFocusAreas();
        updateFocusUI("onPreviewStopped");
    }

    /**
     * Zeroing the center makes the next shutter release focus at the preview center. Clearing
     * mInitialized turns taps into no-ops and shutter releases into immediate captures until
     * initialize, setFocusRenderer or updateMatrix sets it again.
     */
    public void resetAll() {
        onPreviewStopped();
        focusCenterY = 0;
        focusCenterX = 0;
        mInitialized = false;
    }

    public void releaseSound() {
        if (soundPool != null) {
            soundPool.release();
        }
    }

    private void startAutoFocus() {
        // 自动聚焦
        focusIdle = false;

        // Until onAutoFocus is called, the state stays STATE_FOCUSING and taps are ignored.
        mState = STATE_FOCUSING;
        if (faceView != null) {
            faceView.pause();
        }

        // Drops any reset still queued so that it cannot cancel this new focus.
        removeFocusMessages("autoFocus");
        updateFocusUI("autoFocus");

        CameraLog.v(TAG, "Start autofocus.");

        callback.onStartAutoFocus();
    }

	/*
     * 取消聚焦并更新界面
	 */
    private void cancelAutoFocusWithUi() {
        CameraLog.v(TAG, "Cancel autofocus with updating ui.");

        clearFocusAreas();

        // Only a focus still running is cancelled through the callback; a finished one just
        // returns to idle.
        if (mState == STATE_FOCUSING) {
            // Call cancelAutoFocus to resume continuous focusing.
            callback.cancelAutoFocus();
        }
        if (faceView != null) {
            faceView.resume();
        }

        mState = STATE_IDLE;

        updateFocusUI("cancelAutoFocus");

        removeFocusMessages("cancelAutoFocus");
    }

	/*
	 * 连拍完成的时候，将当前的状态置位idle
	 * 并且根据cancelAF决定是否取消聚焦
	 */
    private void doContinuousCapture(boolean cancelAF) {
        clearFocusAreas();

        if (cancelAF) {
            removeFocusMessages("continuousCapture");
            callback.cancelAutoFocus();
        }

        callback.onContinuousCaptureEnd();

        mState = STATE_IDLE;
        continuousCapturePending = false;
        continuousCaptureRunnable.cancel();
    }

    /**
     * cancelAF is true on a shutter press, which also drops the queued reset and cancels
     * autofocus. From the capture thread it is false, so the scheduled reset still runs. Both
     * paths end idle, with the pending flag cleared and the runnable canceled.
     */
    private void doShutterDownCapture(boolean cancelAF) {
        clearFocusAreas();

        if (cancelAF) {
            removeFocusMessages("shutterDownCapture");
            callback.cancelAutoFocus();
        }

        callback.onShutterDownCaptureEnd();

        mState = STATE_IDLE;
        shutterDownCapturePending = false;
        shutterDownCaptureRunnable.cancel();
    }

    private void hideFocusUi() {
        // Clears and pauses the face view only while it is running; a face view that is already
        // paused is left alone.
        if (faceView != null && !faceView.isPaused()) {
            faceView.clear();
            faceView.pause();
        }
    }

    private void showFocusUi() {
        if (faceView != null && !faceView.isPaused()) {
            faceView.resume();
        }
    }

    /**
     * Returns the field itself, or null after clearFocusAreas; its rect is rewritten on the next
     * tap.
     */
    public List<Area> getFocusAreas() {
        return focusAreas;
    }

    public List<Area> getMeteringAreas() {
        return meteringAreas;
    }

    /*
     * 单纯的更新控件状态，不修改Camera的参数
	 */
    public void updateFocusUI(String reason) {
        CameraLog.d(TAG, "FocusOverlayManager--updateFocusUI-->" + reason);

        if (!mInitialized) {
            return;
        }

        // Only idle, focusing, success and fail reach the renderer. Idle with areas still set
        // redraws nothing.
        FocusIndicator renderer = focusRenderer;
        CameraLog.v(TAG, "updateFocusUI.mState=" + mState);

        if (mState == STATE_IDLE) {
            if (focusAreas == null) {
                CameraLog.d(TAG, "updateFocusUI--clear");
                renderer.clear();
            } else {
                CameraLog.d(TAG, "updateFocusUI--showStart");
            }
        } else if (mState == STATE_FOCUSING) {
            CameraLog.d(TAG, "updateFocusUI--showStart");
            // Users are doing touch focus. Show the focus indication in fixed
            // size.
            renderer.onFocusStarted();
        } else if (mState == STATE_SUCCESS) {
            CameraLog.d(TAG, "updateFocusUI--STATE_SUCCESS");
            // Users are doing touch focus. Show the indication.
            renderer.onFocusSucceeded(false);
        } else if (mState == STATE_FAIL) {
            CameraLog.d(TAG, "updateFocusUI--STATE_FAIL");
            renderer.onFocusFailed(false);
        }

    }

    public void clearFocusAreas() {
        if (!mInitialized) {
            return;
        }

        // Both lists become null, so the getters return null until the next tap builds new ones.
        focusRenderer.clear();
        focusAreas = null;
        meteringAreas = null;
    }

    public void removeFocusMessages(String reason) {
        CameraLog.e(TAG, "removeMessages by " + reason);
        // Only the reset message is removed; queued capture messages still run.
        mHandler.removeMessages(MSG_RESET_TOUCH_FOCUS);
        CameraLog.w(TAG, "removeMessages--close");
    }

    private class FocusHandler extends Handler {
        public FocusHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // The reset cancels a running focus, returns to idle, restarts face detection when it
            // is enabled, and resumes the face view.
            case MSG_RESET_TOUCH_FOCUS: {
                CameraLog.w(TAG, "RESET_TOUCH_FOCUS--open");
                cancelAutoFocusWithUi();
                if (FaceDetectionConfig.isFaceDetectionEnabled()) {
                    callback.startFaceDetection();
                }
                showFocusUi();
                break;
            }

            case MSG_CAPTURE_CONTINUOUS: {
                CameraLog.e(TAG, "CAPTURE_CONTINUOUS");
                // obj carries cancelAF, which the capture threads always send as false.
                doContinuousCapture((Boolean) msg.obj);
                break;
            }

            case MSG_CAPTURE_SHUTTER_DOWN: {
                CameraLog.e(TAG, "CAPTURE_SHUTTER_DOWN");
                doShutterDownCapture((Boolean) msg.obj);
                break;
            }
            }
        }
    }

    public interface FocusCallback {
        void cancelAutoFocus();

        void onCaptureRequested();

        void onAutoFocusDone();

        void onContinuousCaptureEnd();

        void onStartAutoFocus();

        void onShutterDownCaptureEnd();

        void startFaceDetection();

        void stopFaceDetection();
    }

    /**
     * One-shot thread: a Thread can be started only once, so restart() builds and starts a new
     * instance. canceled starts true so an unstarted instance reads as canceled, and start()
     * clears it. cancel() makes a run that has not yet checked the flag skip its capture.
     */
    private abstract class CaptureRunnable extends Thread {

        private boolean canceled = true;

        public boolean isCanceled() {
            return canceled;
        }

        public void cancel() {
            canceled = true;
            CameraLog.e(TAG, "CaptureRunnable--cancel");
        }

        @Override
        public synchronized void start() {
            canceled = false;
            super.start();
        }

        public abstract void restart();
    }

    private final class ShutterDownCaptureRunnable extends CaptureRunnable {
        @Override
        public void run() {
            CameraLog.i(TAG, "ShutterDownCaptureRunnable--run");
            // After cancel the capture is skipped. Otherwise the state becomes STATE_CAPTURE under
            // the shared lock, and the capture is posted to the handler with cancelAF false.
            if (!isCanceled()) {
                CameraLog.i(TAG, "ShutterDownCaptureRunnable--open");
                synchronized (FocusManager.this) {
                    mState = STATE_CAPTURE;
                }
                mHandler.obtainMessage(MSG_CAPTURE_SHUTTER_DOWN, Boolean.valueOf(false)).sendToTarget();
            }
        }

        @Override
        public void restart() {
            // Replaces the outer field, so later cancel and isCanceled calls reach the new thread
            // rather than this one.
            shutterDownCaptureRunnable = new ShutterDownCaptureRunnable();
            shutterDownCaptureRunnable.start();
        }
    }

    private final class ContinuousCaptureRunnable extends CaptureRunnable {
        @Override
        public void run() {
            CameraLog.i(TAG, "ContinuousCaptureRunnable--run");
            if (!isCanceled()) {
                CameraLog.i(TAG, "ContinuousCaptureRunnable--open");
                synchronized (FocusManager.this) {
                    mState = STATE_CAPTURE;
                }
                mHandler.obtainMessage(MSG_CAPTURE_CONTINUOUS, Boolean.valueOf(false)).sendToTarget();
            }
        }

        @Override
        public void restart() {
            continuousCaptureRunnable = new ContinuousCaptureRunnable();
            continuousCaptureRunnable.start();
        }
    }
}
