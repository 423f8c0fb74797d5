package com.duapps.filterlib.filters.gpuimage;

/**
 * Whether the filter camera runs the camera's face detection while no touch focus holds the
 * preview.
 */
public class FaceDetectionConfig {
    private static final boolean FACE_DETECTION_ENABLED = true;

    public static boolean isFaceDetectionEnabled() {
        return FACE_DETECTION_ENABLED;
    }
}
