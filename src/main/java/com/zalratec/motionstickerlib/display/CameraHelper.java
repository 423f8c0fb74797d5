/*
 * Keeps one process-wide android.hardware.Camera in static fields and wraps its lifecycle.
 * openDefaultCamera or openCamera opens it and applies focus mode, preview size, picture rotation
 * and frame rate. bindPreviewTexture or bindPreviewCallback then starts the preview, and
 * closeCamera releases it. switchCamera closes the open camera and reopens the one facing the
 * other way. getCameraSettings reads preview size, facing, orientation and focus and metering
 * support of the open camera into a RenderParams, which isFrontCamera and FocusHelper consume.
 */
package com.zalratec.motionstickerlib.display;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;

import com.zalratec.motionstickerlib.MotionStickerManager;
import com.zalratec.motionstickerlib.util.DeviceUtils;
import com.zalratec.motionstickerlib.util.MsPreferences;

import java.io.IOException;
import java.util.List;

public class CameraHelper {

    /**
     * The single open camera, or null when none is open; both open methods return false without
     * opening anything while this is set.
     */
    private static Camera camera = null;
    /**
     * Id of the camera last chosen or opened; it outlives closeCamera, so openDefaultCamera after
     * the first open reopens the same camera.
     */
    private static int cameraId = 0;
    private static boolean firstOpen = true;
    /**
     * Read column-major, as android.opengl.Matrix stores matrices, this maps (s, t) to (1 - s, 1 -
     * t), flipping both axes of a 0..1 coordinate.
     */
    public static final float FLIP_MATRIX_A[] = {
            -1.0f, 0.0f, 0.0f, 0.0f,
            0.0f, -1.0f, 0.0f, 0.0f,
            0.0f, 0.0f, 1.0f, 0.0f,
            1.0f, 1.0f, 0.0f, 1.0f
    };
    /**
     * Read the same way, this maps (s, t) to (s, 1 - t), flipping only the vertical axis.
     */
    public static final float FLIP_MATRIX_B[] = {
            1.0f, 0.0f, 0.0f, 0.0f,
            0.0f, -1.0f, 0.0f, 0.0f,
            0.0f, 0.0f, 1.0f, 0.0f,
            0.0f, 1.0f, 0.0f, 1.0f
    };

    public static Camera getCamera() {
        return camera;
    }

    /**
     * With a camera open the answer comes from its CameraInfo facing; with none open
     * getCameraSettings throws NullPointerException and the id is compared with 1 instead.
     */
    public static boolean isFrontCamera() {
        try {
            return getCameraSettings().mirror;
        } catch (NullPointerException ex) {
            return cameraId == 1;
        }
    }

    /**
     * Returns false when a camera is already open or when opening or configuring throws a
     * RuntimeException, which Camera.open does when the camera cannot be connected.
     */
    public static boolean openDefaultCamera() {
        if (camera == null) {
            try {
                // only the first open prefers the front camera
                if (firstOpen && CameraUtil.hasCamera(true)) {
                    cameraId = CameraUtil.findCameraId(true);
                }

                camera = Camera.open(cameraId);
                applyParameters();
                // Cleared only after a successful open, so a failed first attempt still prefers
                // the front camera next time.
                firstOpen = false;
                return true;
            } catch (RuntimeException ex) {
                return false;
            }
        } else {
            return false;
        }
    }

    public static boolean openCamera(int id) {
        if (camera == null) {
            try {
                camera = Camera.open(id);
                // cameraId changes only after Camera.open succeeds, so a failed open keeps the
                // previous id.
                cameraId = id;
                applyParameters();
                return true;
            } catch (RuntimeException ex) {
                return false;
            }
        } else {
            return false;
        }
    }

    public static boolean isCameraOpen() {
        return camera != null;
    }

    public static void closeCamera() {
        if (camera != null) {
            // The callback is removed first so frames stop reaching it before the camera is
            // stopped and released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }

    }

    public static void switchCamera() {
        if (CameraUtil.hasBothCameras() && isCameraOpen()) {
            // The facing is read while the camera is still open, because isFrontCamera needs its
            // parameters for the main path.
            boolean origin = isFrontCamera();
            closeCamera();
            cameraId = CameraUtil.findCameraId(!origin);
            openCamera(cameraId);
        }
    }

    public static void bindPreviewTexture(SurfaceTexture surfaceTexture) {
        if (camera != null) {
            // An IOException is logged and preview is then not started.
            try {
                camera.setPreviewTexture(surfaceTexture);
                camera.startPreview();
            } catch (IOException e) {
                Log.e("CameraHelper", "setPreviewTexture failed", e);
            }
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(0, info);
    }

    public static void bindPreviewCallback(Camera.PreviewCallback callback) {
        if (camera != null) {
            camera.setPreviewCallback(callback);
            camera.startPreview();
        }
    }

    /**
     * Called right after Camera.open. Preview size precedence: a size stored in MsPreferences
     * wins; otherwise 1280x720 on devices DeviceUtils rates high end and 640x480 on others, and
     * that choice is stored so later opens reuse it without the device check.
     */
    private static void applyParameters() {
        Camera.Parameters parameters = camera.getParameters();
        if (parameters.getSupportedFocusModes().contains("auto")) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }

        CameraUtil.getLargestPreviewSize(camera);
        int width = MsPreferences.getInstance().getPreviewWidth();
        int height = MsPreferences.getInstance().getPreviewHeight();
        if (height != 0 && width != 0) {
            parameters.setPreviewSize(width, height);
        } else if (DeviceUtils.isHighEndDevice(MotionStickerManager.getInstance().getContext())) {
            parameters.setPreviewSize(1280, 720);
            MsPreferences.getInstance().setPreviewWidth(1280);
            MsPreferences.getInstance().setPreviewHeight(720);
        } else {
            parameters.setPreviewSize(640, 480);
            MsPreferences.getInstance().setPreviewWidth(640);
            MsPreferences.getInstance().setPreviewHeight(480);
        }

        // Camera.Parameters.setRotation sets the rotation recorded for taken pictures, not the
        // preview.
        parameters.setRotation(90);
        // Keeps the highest supported rate, so 15, 24 and 30 give 30; an empty list leaves 0.
        int maxFps = 0;

        for (Integer fps : parameters.getSupportedPreviewFrameRates()) {
            maxFps = maxFps < fps ? fps : maxFps;
        }

        parameters.setPreviewFrameRate(maxFps);
        camera.setParameters(parameters);
    }

    /**
     * Collects preview, picture and capability info of the open camera.
     *
     * @return RenderParams
     * @throws NullPointerException when no camera is open
     */
    public static RenderParams getCameraSettings() throws NullPointerException {
        RenderParams s = new RenderParams();
        Camera.Size previewSize = getPreviewSize();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        // Facing and orientation come from the static cameraId, which matches the open camera
        // because each open path opens exactly that id.
        Camera.getCameraInfo(cameraId, cameraInfo);
        s.viewWidth = previewSize.width;
        s.viewHeight = previewSize.height;
        s.orientation = cameraInfo.orientation;
        s.mirror = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        Camera.Size size = getPictureSize();
        s.faceCount = size.width;
        s.frameIndex = size.height;
        Camera.Parameters params = getCamera().getParameters();
        // hasFace, hasTexture and hasLandmarks carry auto-focus, focus-area and metering-area
        // support; FocusHelper.updateFrom reads them back as its three enable flags.
        if (params != null) {
            s.hasFace = supportsAutoFocus(params);
            s.hasTexture = supportsAutoFocusArea(params);
            s.hasLandmarks = supportsMetering(params);
        }

        return s;
    }

    private static Camera.Size getPreviewSize() {
        return Camera.Size.class.cast(camera.getParameters().getPreviewSize());
    }

    private static Camera.Size getPictureSize() {
        return Camera.Size.class.cast(camera.getParameters().getPictureSize());
    }

    /**
     * Focus areas count only when the driver accepts at least one area and offers the auto focus
     * mode.
     */
    public static boolean supportsAutoFocusArea(Camera.Parameters parameters) {
        return parameters != null && parameters.getMaxNumFocusAreas() > 0 && containsValue("auto", parameters.getSupportedFocusModes());
    }

    /**
     * A null list counts as unsupported.
     */
    public static boolean containsValue(String value, List<String> supportedValues) {
        return supportedValues != null && supportedValues.indexOf(value) >= 0;
    }

    public static boolean supportsMetering(Camera.Parameters parameters) {
        return parameters != null && parameters.getMaxNumMeteringAreas() > 0;
    }

    public static boolean supportsAutoFocus(Camera.Parameters parameters) {
        List<String> modes = parameters.getSupportedFocusModes();
        return modes != null && modes.contains("auto");
    }

    /**
     * Makes the next openDefaultCamera prefer the front camera again.
     */
    public static void resetFirstOpen() {
        firstOpen = true;
    }

}
