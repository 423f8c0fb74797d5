package cn.garrilix.camera.util;

import android.graphics.Point;

/**
 * The open camera's preview size, the preview's distance from the top of the screen and the size
 * the preview was fitted to on screen.
 */
public class CameraConfig {

    private final int previewWidth;
    private final int previewHeight;
    private final int paddingTop;
    private Point fitSize;

    public CameraConfig(int previewWidth, int previewHeight, int paddingTop) {
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
        this.paddingTop = paddingTop;
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    public void setFitSize(Point fitSize) {
        this.fitSize = fitSize;
    }
}
