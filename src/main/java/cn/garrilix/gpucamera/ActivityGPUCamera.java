/*
 * Runs a portrait camera screen whose preview passes through a beauty filter that a GL renderer
 * draws, with tap-to-focus, face boxes, a self-timer and a front/back switch. onResume opens the
 * camera and onPause closes it; openCamera sets up FocusManager, the face view and the filter from
 * the camera's facing and orientation, then starts the preview into the renderer. A shutter tap,
 * or the end of the countdown, calls capture, which hands off to FocusManager; the FocusCallback
 * methods answer it, onStartAutoFocus by running the camera's focus and onShutterDownCaptureEnd by
 * asking the renderer for a photo. The GL thread reads that frame back after drawing it and saves
 * it, and the main thread then ends the screen. cameraDevice is null whenever no camera is open.
 */
package cn.garrilix.gpucamera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.hardware.Camera;
import android.net.Uri;
import android.opengl.GLES20;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.garrilix.camera.ui.CountDownView;
import cn.garrilix.camera.ui.FaceView;
import cn.garrilix.camera.ui.FocusRenderer;
import cn.garrilix.camera.ui.LayoutChangeNotifier;
import cn.garrilix.camera.ui.PreviewFrameLayout;
import cn.garrilix.camera.util.CameraConfig;
import cn.garrilix.camera.util.PreviewSize;
import cn.garrilix.camera.util.StoragePaths;
import cn.garrilix.lib.ImageFileSaver;

import com.zalratec.livefilters.R;
import com.zalratec.motionsticker.template.PlayCamResources;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import jp.co.cyberagent.android.gpuimage.CameraHardwareException;
import jp.co.cyberagent.android.gpuimage.CameraHolder;
import jp.co.cyberagent.android.gpuimage.CameraInputBeautyFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;
import jp.co.cyberagent.android.gpuimage.CameraOpener;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.util.Rotation;

/**
 * The filter camera: the preview through the beauty filter, tap to focus, the camera's face
 * boxes, a self-timer and the switch between back and front camera. The shutter focuses, saves
 * the filtered picture under the PlayCam folder and ends the screen with its Uri as "share_uri".
 */
public class ActivityGPUCamera extends Activity implements FocusManager.FocusCallback,
        CountDownListener, Camera.AutoFocusCallback, Camera.FaceDetectionListener {

    /**
     * Turns the filter's texture coordinates into those of the frame as GPUImage uploads it: rows
     * and columns change places, so that the landscape camera picture stands upright.
     */
    private static final float[] TEXTURE_TRANSFORM = {
            0f, -1f, 0f, 0f,
            -1f, 0f, 0f, 0f,
            0f, 0f, 1f, 0f,
            1f, 1f, 0f, 1f,
    };

    private PreviewFrameLayout previewFrame;
    private GPUCameraGLSurfaceView surfaceView;
    private FocusRenderer focusRenderer;
    private FaceView faceView;
    private CountDownView countDownView;
    private TextView timerButton;

    private CameraInputBeautyFilter beautyFilter;
    private PhotoRenderer renderer;
    private FocusManager focusManager;
    private CountDownpresenterImpl countDownPresenter;
    private OrientationEventListener orientationListener;

    private int cameraId;
    /**
     * Null while no camera is open; closeCamera sets it back to null after releasing, and the
     * checks against it turn late taps and callbacks into no-ops.
     */
    private CameraOpener.CameraDevice cameraDevice;
    private boolean autoFocusSupported;
    /**
     * True only between a successful startFaceDetection and the next stopFaceDetection, so the
     * camera's face detection is never started twice or stopped without being started.
     */
    private boolean faceDetectionStarted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gpu_camera);
        previewFrame = (PreviewFrameLayout) findViewById(R.id.preview_frame);
        surfaceView = (GPUCameraGLSurfaceView) findViewById(R.id.gpu_surface_view);
        focusRenderer = (FocusRenderer) findViewById(R.id.focus_renderer);
        // Only there when the platform has face detection.
        faceView = (FaceView) findViewById(R.id.face_view);
        countDownView = (CountDownView) findViewById(R.id.count_down_view);
        timerButton = (TextView) findViewById(R.id.timer_btn);

        beautyFilter = new CameraInputBeautyFilter();
        beautyFilter.setTextureTransform(TEXTURE_TRANSFORM);
        renderer = new PhotoRenderer(beautyFilter);
        // The filter and readFrame use GLES20 calls, so the surface needs an OpenGL ES 2 context,
        // set before the renderer.
        surfaceView.setEGLContextClientVersion(2);
        surfaceView.setRenderer(renderer);

        focusManager = new FocusManager(this, false, getMainLooper(), this);
        focusManager.setFocusRenderer(focusRenderer);
        focusManager.setFaceView(faceView);
        previewFrame.setOnLayoutChangeListener(new LayoutChangeNotifier.Listener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b) {
                // Hands FocusManager the frame's pixel size, e.g. l=0, r=1080 gives a width of
                // 1080, so it can map tap points onto the preview.
                focusManager.setPreviewSize(r - l, b - t);
            }
        });
        previewFrame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Only the lifting finger focuses, at its position in the frame's own
                    // coordinates.
                    focusManager.onSingleTapUp((int) event.getX(), (int) event.getY(), false, false);
                }
                // Consuming every event, ACTION_DOWN included, keeps the rest of the gesture
                // coming to this listener, so ACTION_UP arrives.
                return true;
            }
        });

        countDownPresenter = new CountDownpresenterImpl(this);
        // Sets the timer button's label for the starting delay through the CountDownListener
        // methods below.
        countDownPresenter.dispatchDelayState();
        timerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves to the next delay, then relabels the button, in that order, so the label
                // shows the new delay.
                countDownPresenter.advanceDelayState();
                countDownPresenter.dispatchDelayState();
            }
        });
        countDownView.setCountDownFinishedListener(new CountDownView.OnCountDownFinishedListener() {
            @Override
            public void onCountDownFinished() {
                // capture checks cameraDevice again, since the camera may have closed while the
                // countdown ran.
                capture();
            }
        });
        findViewById(R.id.shutter_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps with no open camera or while a countdown is showing, so a running
                // timer is neither restarted nor overtaken by a second capture.
                if (cameraDevice == null || countDownView.getVisibility() == View.VISIBLE) {
                    return;
                }
                if (countDownPresenter.isDelaySet()) {
                    countDownView.start(countDownPresenter.getDelaySeconds());
                } else {
                    capture();
                }
            }
        });

        // The back camera first; the switch shows only where there are both.
        CameraHolder holder = CameraHolder.getInstance();
        // With no back camera (-1) the front one is used.
        cameraId = holder.getBackCameraId() != -1 ? holder.getBackCameraId() : holder.getFrontCameraId();
        View switchButton = findViewById(R.id.switch_camera_btn);
        // With only one camera there is nothing to switch to.
        if (holder.getBackCameraId() == -1 || holder.getFrontCameraId() == -1) {
            switchButton.setVisibility(View.GONE);
        }
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CameraHolder holder = CameraHolder.getInstance();
                // The open camera is released before the other one is opened.
                closeCamera();
                // From the back camera this goes to the front one; from any other id it goes to
                // the back one.
                cameraId = cameraId == holder.getBackCameraId() ? holder.getFrontCameraId() : holder.getBackCameraId();
                openCamera();
            }
        });

        orientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {
                // The raw angle goes to the focus ring, and to the face boxes where the face view
                // exists, so they can turn with the device while the screen stays in portrait.
                focusRenderer.onOrientationChanged(orientation, false);
                if (faceView != null) {
                    faceView.onOrientationChanged(orientation, false);
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The GL surface resumes before openCamera, which starts the camera's preview into its
        // renderer.
        surfaceView.onResume();
        openCamera();
        orientationListener.enable();
    }

    @Override
    protected void onPause() {
        // The reverse of onResume: the camera closes before the GL surface pauses.
        orientationListener.disable();
        closeCamera();
        surfaceView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        focusManager.releaseSound();
        countDownPresenter.releaseListener();
        super.onDestroy();
    }

    /**
     * Opens the chosen camera, fits the preview to the screen and sets the filter, focus and face
     * boxes to its facing and orientation; the screen stays in portrait.
     */
    private void openCamera() {
        try {
            // The id comes from onCreate or the switch button.
            cameraDevice = CameraHolder.getInstance().open(cameraId);
        } catch (CameraHardwareException ex) {
            Toast.makeText(this, R.string.gpucamera_open_failed, Toast.LENGTH_SHORT).show();
            // The screen ends without a camera and returns before any use of the null
            // cameraDevice.
            finish();
            return;
        }
        Camera.CameraInfo info = CameraHolder.getInstance().getCameraInfo()[cameraId];
        boolean front = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        // The front camera's picture is mirrored, which turns it the other way.
        int displayOrientation = front ? (360 - info.orientation) % 360 : info.orientation;
        Camera.Parameters parameters = cameraDevice.getParameters();
        Camera.Size size = parameters.getPreviewSize();
        List<String> focusModes = parameters.getSupportedFocusModes();
        // getSupportedFocusModes may return null, which counts as no auto mode; capture reads this
        // flag.
        autoFocusSupported = focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO);
        // Tells FocusManager whether the camera takes focus and metering areas, which
        // onStartAutoFocus later writes into the parameters.
        focusManager.initialize(parameters.getMaxNumFocusAreas() > 0,
                parameters.getMaxNumMeteringAreas() > 0, autoFocusSupported);
        focusManager.setMirror(front);
        focusManager.setDisplayOrientation(displayOrientation);
        if (faceView != null) {
            faceView.setMirror(front);
            faceView.setDisplayOrientation(displayOrientation);
        }
        // The picture stands upright, so its width is the preview's height.
        beautyFilter.setInputParameters(Rotation.NORMAL, size.height, size.width, front, false,
                front, info.orientation);
        // Sizes the preview frame from the camera's preview size, with no top padding, and returns
        // the size the preview was fitted to on screen.
        Point fit = previewFrame.setPreviewSize(new CameraConfig(size.width, size.height, 0),
                new PreviewSize(size.width, size.height), this);
        // The GL surface takes that fitted size, which also becomes the width and height that
        // readFrame reads back.
        surfaceView.setSurfaceSize(fit.x, fit.y);
        renderer.startPreview(cameraDevice.getCamera());
    }

    private void closeCamera() {
        if (cameraDevice == null) {
            return;
        }
        // Needs the camera, so it runs before cameraDevice is set to null below.
        stopFaceDetection();
        focusManager.resetAll();
        CameraHolder.getInstance().release();
        cameraDevice = null;
    }

    /**
     * Focuses first where the camera can; the photo is taken when FocusManager ends the capture.
     */
    private void capture() {
        if (cameraDevice != null) {
            // Passes true when the camera has no auto focus mode.
            focusManager.onShutterClick(!autoFocusSupported);
        }
    }

    /**
     * Runs on the GL thread. The screen ends with the photo's Uri, or stays after a failure.
     */
    private void savePhoto(Bitmap photo) {
        try {
            // The name comes fresh from StoragePaths for each photo, with JPEG quality 100;
            // ImageFileSaver's failures all land in the catch below.
            final Uri uri = ImageFileSaver.saveBitmap(this, photo,
                    PlayCamResources.getPlayCamPictureDir(), StoragePaths.newPhotoName(), 100);
            // setResult, finish and the Toast belong on the main thread, so both outcomes are
            // posted there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The caller gets the saved file's Uri under "share_uri".
                    setResult(RESULT_OK, new Intent().putExtra("share_uri", uri));
                    finish();
                }
            });
        } catch (Exception ex) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ActivityGPUCamera.this, R.string.gpucamera_save_failed,
                            Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    // FocusManager.FocusCallback

    @Override
    public void cancelAutoFocus() {
        if (cameraDevice != null) {
            cameraDevice.getCamera().cancelAutoFocus();
        }
    }

    @Override
    public void onCaptureRequested() {
    }

    @Override
    public void onAutoFocusDone() {
    }

    @Override
    public void onContinuousCaptureEnd() {
    }

    @Override
    public void onStartAutoFocus() {
        if (cameraDevice == null) {
            return;
        }
        // Areas are set only where FocusManager has them, and the parameters are written back
        // before autoFocus so the camera focuses on them.
        Camera.Parameters parameters = cameraDevice.getParameters();
        if (focusManager.getFocusAreas() != null) {
            parameters.setFocusAreas(focusManager.getFocusAreas());
        }
        if (focusManager.getMeteringAreas() != null) {
            parameters.setMeteringAreas(focusManager.getMeteringAreas());
        }
        cameraDevice.setParameters(parameters);
        // The result comes back in onAutoFocus below.
        cameraDevice.getCamera().autoFocus(this);
    }

    @Override
    public void onShutterDownCaptureEnd() {
        if (cameraDevice != null) {
            // The photo is taken from the next drawn frame, not from the camera.
            renderer.takePhoto();
        }
    }

    @Override
    public void startFaceDetection() {
        // Nothing starts without a face view, without an open camera, or on a camera that detects
        // no faces.
        if (faceDetectionStarted || faceView == null || cameraDevice == null
                || cameraDevice.getParameters().getMaxNumDetectedFaces() == 0) {
            return;
        }
        faceDetectionStarted = true;
        cameraDevice.getCamera().setFaceDetectionListener(this);
        cameraDevice.getCamera().startFaceDetection();
    }

    @Override
    public void stopFaceDetection() {
        if (!faceDetectionStarted) {
            return;
        }
        faceDetectionStarted = false;
        // faceView is not null here, since the flag is set only when it exists.
        cameraDevice.getCamera().setFaceDetectionListener(null);
        cameraDevice.getCamera().stopFaceDetection();
        faceView.clear();
    }

    // Camera.AutoFocusCallback

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        // Hands the camera's focus result to FocusManager.
        focusManager.onAutoFocus(success, false, true);
    }

    // Camera.FaceDetectionListener

    @Override
    public void onFaceDetection(Camera.Face[] faces, Camera camera) {
        // The listener is set only in startFaceDetection, which requires faceView, so it is not
        // null here.
        faceView.setFaces(faces);
    }

    // CountDownListener: the timer button names the delay.

    @Override
    public void onNoDelay() {
        timerButton.setText(R.string.gpucamera_timer_off);
    }

    @Override
    public void onThreeSeconds() {
        // The label shows the delay in seconds through the string's format argument.
        timerButton.setText(getString(R.string.gpucamera_timer, 3));
    }

    @Override
    public void onFiveSeconds() {
        timerButton.setText(getString(R.string.gpucamera_timer, 5));
    }

    @Override
    public void onTenSeconds() {
        timerButton.setText(getString(R.string.gpucamera_timer, 10));
    }

    /**
     * GPUImage's renderer of camera frames through the beauty filter. A frame that a photo waits
     * for is read back after it is drawn and saved.
     */
    private class PhotoRenderer extends GPUImageRenderer {

        /**
         * Set by takePhoto on the main thread and read by onDrawFrame on the GL thread, hence
         * volatile.
         */
        private volatile boolean photoRequested;
        /**
         * The GL surface's size from onSurfaceChanged; readFrame reads this many pixels.
         */
        private int width;
        private int height;

        PhotoRenderer(GPUImageFilter filter) {
            super(filter);
        }

        /**
         * Starts the camera's preview into this renderer on the GL thread, then the camera's face
         * detection, which needs a running preview.
         */
        void startPreview(Camera camera) {
            setUpSurfaceTexture(camera);
            // The task runs on the GL thread at a later draw; posting to previewFrame brings
            // startFaceDetection back to the main thread.
            runOnDraw(new Runnable() {
                @Override
                public void run() {
                    previewFrame.post(new Runnable() {
                        @Override
                        public void run() {
                            startFaceDetection();
                        }
                    });
                }
            });
        }

        void takePhoto() {
            photoRequested = true;
            // Asks for a draw so that onDrawFrame sees the flag.
            surfaceView.requestRender();
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            super.onSurfaceChanged(gl, width, height);
            this.width = width;
            this.height = height;
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            // The frame is drawn first, so the read-back below gets the filtered picture.
            super.onDrawFrame(gl);
            if (photoRequested) {
                // Cleared before saving, so the following frames are not saved again.
                photoRequested = false;
                savePhoto(readFrame());
            }
        }

        private Bitmap readFrame() {
            // Four bytes per RGBA pixel: a 1080 x 1440 surface needs 6,220,800 bytes.
            ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
            // Reads the whole surface from its lower left corner.
            GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
            Bitmap rows = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            rows.copyPixelsFromBuffer(pixels);
            // GL reads the bottom row first.
            Matrix flip = new Matrix();
            // Scaling y by -1 turns the picture upside down, putting the top row first.
            flip.setScale(1, -1);
            Bitmap photo = Bitmap.createBitmap(rows, 0, 0, width, height, flip, false);
            // Only the flipped copy is returned, so the intermediate bitmap is freed at once.
            rows.recycle();
            return photo;
        }
    }
}
