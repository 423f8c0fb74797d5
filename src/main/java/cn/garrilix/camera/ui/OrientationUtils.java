package cn.garrilix.camera.ui;

import android.view.OrientationEventListener;

public class OrientationUtils {

    // Degrees past the half-way angle before a turn counts.
    private static final int HYSTERESIS = 5;

    /**
     * The quarter turns (0 to 3) of a device orientation in degrees. Within 50 degrees of the last
     * orientation, the last one's quarter stays; an unknown orientation keeps the last one.
     */
    public static int getRotateDirection(int orientation, int lastOrientation) {
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
            orientation = Math.max(lastOrientation, 0);
        } else if (lastOrientation != OrientationEventListener.ORIENTATION_UNKNOWN) {
            int distance = Math.abs(orientation - lastOrientation);
            if (Math.min(distance, 360 - distance) < 45 + HYSTERESIS) {
                orientation = lastOrientation;
            }
        }
        return (orientation + 45) / 90 % 4;
    }
}
