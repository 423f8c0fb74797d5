package cn.garrilix.camera.util;

import android.annotation.TargetApi;
import android.graphics.Matrix;
import android.os.Build;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;

/**
 * Maps every pointer of a touch event through a matrix into a new event; the source event is left
 * unchanged and the caller owns the returned one.
 */
public final class MotionEventTransforms {

    public static MotionEvent transform(MotionEvent ev, Matrix matrix) {
        // Both branches return a newly obtained event, never ev itself.
        return jp.co.cyberagent.android.gpuimage.DeviceCapabilities.hasMotionEventTransform ?
                transformApi11(ev, matrix) :
                transformLegacy(ev, matrix);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static MotionEvent transformApi11(MotionEvent ev, Matrix matrix) {
        MotionEvent dst = MotionEvent.obtain(ev);
        dst.transform(matrix);
        return dst;
    }

    /**
     * Copies every field of the source event, maps the coordinates and orientations, then obtains
     * a fresh event from the copies.
     */
    private static MotionEvent transformLegacy(MotionEvent ev, Matrix matrix) {
            // Copy elements from source motion event
            final long downTime = ev.getDownTime();
            final long eventTime = ev.getEventTime();
            final int action = ev.getAction();
            final int pointerCount = ev.getPointerCount();
            final int[] pointerIds = getPointerIds(ev);
            final PointerCoords[] pointerCoords = getPointerCoords(ev);
            final int metaState = ev.getMetaState();
            final float precisionX = ev.getXPrecision();
            final float precisionY = ev.getYPrecision();
            final int deviceId = ev.getDeviceId();
            final int edgeFlags = ev.getEdgeFlags();
            final int source = ev.getSource();
            final int flags = ev.getFlags();

            // Apply the given matrix to the pointer coordinates
            final float[] points = new float[2 * pointerCoords.length];
            for (int i = 0; i < pointerCount; ++i) {
                    points[i * 2] = pointerCoords[i].x;
                    points[i * 2 + 1] = pointerCoords[i].y;
            }
            // mapPoints applies the full matrix, translation included, in place.
            matrix.mapPoints(points);
            for (int i = 0; i < pointerCount; ++i) {
                    pointerCoords[i].x = points[i * 2];
                    pointerCoords[i].y = points[i * 2 + 1];
                    pointerCoords[i].orientation =
                            rotateOrientation(matrix, pointerCoords[i].orientation);
            }

            return MotionEvent.obtain(downTime, eventTime, action, pointerCount,
                pointerIds, pointerCoords, metaState, precisionX, precisionY, deviceId, edgeFlags,
                source, flags);
    }

    private static int[] getPointerIds(MotionEvent src) {
            final int pointerCount = src.getPointerCount();
            int[] pointerIds = new int[pointerCount];
            for (int i = 0; i < pointerCount; ++i) {
                    pointerIds[i] = src.getPointerId(i);
            }
            return pointerIds;
    }

    private static PointerCoords[] getPointerCoords(MotionEvent src) {
            final int pointerCount = src.getPointerCount();
            PointerCoords[] out = new PointerCoords[pointerCount];
            for (int i = 0; i < pointerCount; ++i) {
                    out[i] = new PointerCoords();
                    src.getPointerCoords(i, out[i]);
            }
            return out;
    }

    /**
     * The angle is in radians. It becomes the vector (sin, -cos), which mapVectors rotates and
     * scales without translation, and is then read back with atan2(x, -y). For example, 0 gives
     * (0, -1) and atan2 returns 0.
     */
    private static float rotateOrientation(Matrix matrix, float angle) {
            final float angleRadius = angle;
            final float[] orientationVector = {(float) Math.sin(angleRadius),
                    (float) -Math.cos(angleRadius)};
            matrix.mapVectors(orientationVector);
            float newAngle = (float) Math.atan2(orientationVector[0], -orientationVector[1]);
            // Keeps the result in -π/2..π/2; a half turn describes the same axis.
            if (newAngle < -Math.PI / 2) {
                    newAngle += Math.PI;
            } else if (newAngle > Math.PI / 2) {
                    newAngle -= Math.PI;
            }
            return newAngle;
    }
}
