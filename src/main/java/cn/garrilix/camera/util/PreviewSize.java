package cn.garrilix.camera.util;

/**
 * A camera preview size in pixels, landscape as the camera gives it.
 */
public class PreviewSize {

    public final int width;
    public final int height;

    public PreviewSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
