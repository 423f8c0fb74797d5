/*
 * Static helpers for picking cameras by facing and for mapping camera area coordinates to view
 * pixels. findCameraIds and findCameraId query every camera's CameraInfo on each call, with -1
 * marking an absent facing. setupMatrix and getDisplayOrientation build the transform FocusHelper
 * inverts to turn view rectangles into focus and metering areas, and clamp and toRect serve that
 * conversion.
 */
package com.zalratec.motionstickerlib.display;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;

import java.util.List;

public class CameraUtil  {
    /**
     * Compares widths only, so among sizes of equal width the earlier one is kept; returns null
     * when camera is null.
     */
    public static Camera.Size getLargestPreviewSize(Camera camera) {
        Camera.Size largestSize = null;
        if (camera != null) {
            Camera.Parameters params = camera.getParameters();
            List<Camera.Size> previewSizes = params.getSupportedPreviewSizes();
            largestSize = previewSizes.get(0);

            for (int i = 1; i < previewSizes.size(); ++i) {
                if (largestSize.width < previewSizes.get(i).width) {
                    largestSize = previewSizes.get(i);
                }
            }
        }

        return largestSize;
    }

    public static boolean hasBothCameras() {
        int[] ids = findCameraIds();
        return ids[0] != -1 && ids[1] != -1;
    }

    public static boolean hasCamera(boolean front) {
        int[] ids = findCameraIds();
        return ids[1] != -1 && front || ids[0] != -1 && !front;
    }

    /**
     * Returns {backId, frontId}, each the lowest id with that facing or -1 when no camera has it.
     */
    private static int[] findCameraIds() {
        int numberOfCameras = Camera.getNumberOfCameras();
        Camera.CameraInfo[] cameraInfos = new Camera.CameraInfo[numberOfCameras];

        int i;
        for(i = 0; i < numberOfCameras; ++i) {
            cameraInfos[i] = new Camera.CameraInfo();
            Camera.getCameraInfo(i, cameraInfos[i]);
        }

        int backId = -1;
        int frontId = -1;

        for(i = 0; i < numberOfCameras; ++i) {
            if (backId == -1 && cameraInfos[i].facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                backId = i;
            } else if (frontId == -1 && cameraInfos[i].facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                frontId = i;
            }
        }

        return new int[]{backId, frontId};
    }

    /**
     * Scans from id 0 and returns the first camera with the requested facing, or -1 if there is
     * none.
     */
    public static int findCameraId(boolean front) {
        int numberOfCameras = Camera.getNumberOfCameras();

        for(int i = 0; i < numberOfCameras; ++i) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && front || info.facing == Camera.CameraInfo.CAMERA_FACING_BACK && !front) {
                return i;
            }
        }

        return -1;
    }

    /**
     * max is tested first, so when max is below min the result is max: clamp(5, 0, -10) gives -10.
     */
    public static int clamp(int x, int min, int max) {
        if (x > max) {
            return max;
        } else {
            return x < min ? min : x;
        }
    }

    /**
     * Rounds each edge on its own; Math.round rounds halves up, so 0.5 becomes 1 and -0.5 becomes
     * 0.
     */
    public static void toRect(RectF rectF, Rect rect) {
        rect.left = Math.round(rectF.left);
        rect.top = Math.round(rectF.top);
        rect.right = Math.round(rectF.right);
        rect.bottom = Math.round(rectF.bottom);
    }

    /**
     * Maps camera area coordinates, which span -1000 to 1000 on each axis, to view pixels by
     * mirroring, rotating, then scaling and shifting: with viewWidth 1280, x = -1000 goes to 0, 0
     * to 640 and 1000 to 1280.
     */
    public static void setupMatrix(Matrix matrix, boolean mirror, int rotation, int viewWidth, int viewHeight) {
        matrix.setScale(mirror ? -1.0F : 1.0F, 1.0F);
        matrix.postRotate((float)rotation);
        matrix.postScale((float)viewWidth / 2000.0F, (float)viewHeight / 2000.0F);
        matrix.postTranslate((float)viewWidth / 2.0F, (float)viewHeight / 2.0F);
    }

    public static int getDisplayOrientation(RenderParams s) {
        // The turn from the sensor to the portrait screen: back cameras keep the sensor
        // orientation; the mirrored front picture turns the other way, so 270 gives 90.
        return s.mirror ? (360 - s.orientation) % 360 : s.orientation;
    }

}
