package cn.garrilix.camera.ui;

/**
 * Told the device orientation in degrees, as OrientationEventListener reports it.
 */
public interface OrientationChangeListener {

    void onOrientationChanged(int orientation, boolean ignoreLock);
}
