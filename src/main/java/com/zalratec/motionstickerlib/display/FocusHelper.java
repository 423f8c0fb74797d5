/*
 * Turns a point on the view into camera focus and metering areas and starts auto focus. updateFrom
 * must run first: it copies the capability flags and preview size from RenderParams and builds
 * mMatrix, the inverse of CameraUtil.setupMatrix, which maps view pixels back to camera area
 * coordinates. focusAt then sizes a rectangle around the point, clamps it inside the surface, maps
 * it through mMatrix and hands it to Camera.Parameters. The area lists are created once and only
 * their rectangles are rewritten on later calls.
 */
package com.zalratec.motionstickerlib.display;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;

import java.util.ArrayList;
import java.util.List;

public class FocusHelper  {

    private List<Camera.Area> focusAreas;
    private List<Camera.Area> meteringAreas;
    public boolean autoFocusEnabled;
    public boolean focusAreaEnabled;
    public boolean meteringEnabled;
    public int previewWidth;
    public int previewHeight;
    private int sensorOrientation;
    private boolean frontFacing;
    /**
     * Identity until updateFrom sees a nonzero preview size; a later update with a zero size keeps
     * the previous inverse.
     */
    private Matrix mMatrix = new Matrix();


    public void updateFrom(RenderParams settings) {
        this.autoFocusEnabled = settings.hasFace;
        this.focusAreaEnabled = settings.hasTexture;
        this.meteringEnabled = settings.hasLandmarks;
        this.previewWidth = settings.viewWidth;
        this.previewHeight = settings.viewHeight;
        this.frontFacing = settings.mirror;
        this.sensorOrientation = CameraUtil.getDisplayOrientation(settings);
        this.updateMatrix();
    }

    private void computeFocusArea(int viewWidth, int viewHeight, int factorX, int factorY, int surfaceWidth, int surfaceHeight) {
        if (this.focusAreas == null) {
            this.focusAreas = new ArrayList();
            this.focusAreas.add(new Camera.Area(new Rect(), 1));
        }

        this.fillArea(viewWidth, viewHeight, 1.0F, factorX, factorY, surfaceWidth, surfaceHeight, this.focusAreas.get(0).rect);
    }

    private void computeMeteringArea(int viewWidth, int viewHeight, int factorX, int factorY, int surfaceWidth, int surfaceHeight) {
        if (this.meteringAreas == null) {
            this.meteringAreas = new ArrayList();
            this.meteringAreas.add(new Camera.Area(new Rect(), 1));
        }

        // The metering area is 1.5 times the focus area in each dimension.
        this.fillArea(viewWidth, viewHeight, 1.5F, factorX, factorY, surfaceWidth, surfaceHeight, this.meteringAreas.get(0).rect);
    }

    /**
     * Worked case with viewWidth 100, factor 1.5, factorX 40 and surfaceWidth 1080: areaWidth is
     * 150 and left is clamp(-35, 0, 930) = 0, so the rectangle spans 0 to 150 before mapping.
     */
    private void fillArea(int viewWidth, int viewHeight, float factor, int factorX, int factorY, int surfaceWidth, int surfaceHeight, Rect bounds) {
        int areaWidth = (int)((float)viewWidth * factor);
        int areaHeight = (int)((float)viewHeight * factor);
        int left = CameraUtil.clamp(factorX - areaWidth / 2, 0, surfaceWidth - areaWidth);
        int top = CameraUtil.clamp(factorY - areaHeight / 2, 0, surfaceHeight - areaHeight);
        RectF rectF = new RectF(left, top, left + areaWidth, top + areaHeight);
        this.mMatrix.mapRect(rectF);
        CameraUtil.toRect(rectF, bounds);
    }

    /**
     * Does nothing unless updateFrom reported auto-focus support; any exception from setParameters
     * or autoFocus is caught and dropped, and the focus result is not used.
     */
    public void focusAt(Camera camera, int viewWidth, int viewHeight, int factorX, int factorY, int surfaceWidth, int surfaceHeight) {
        if (this.autoFocusEnabled && camera != null) {
            Camera.Parameters params = camera.getParameters();
            if (params != null) {
                if (this.focusAreaEnabled) {
                    this.computeFocusArea(viewWidth, viewHeight, factorX, factorY, surfaceWidth, surfaceHeight);
                    params.setFocusAreas(this.focusAreas);
                }

                if (this.meteringEnabled) {
                    this.computeMeteringArea(viewWidth, viewHeight, factorX, factorY, surfaceWidth, surfaceHeight);
                    params.setMeteringAreas(this.meteringAreas);
                }

                try {
                    camera.setParameters(params);
                    camera.autoFocus(new Camera.AutoFocusCallback() {
                        public void onAutoFocus(boolean success, Camera camera) {
                        }
                    });
                } catch (Exception ex) {
                }

            }
        }
    }

    /**
     * Inverting the area-to-view transform gives the view-to-area mapping that fillArea applies.
     */
    private void updateMatrix() {
        if (this.previewWidth != 0 && this.previewHeight != 0) {
            Matrix matrix = new Matrix();
            CameraUtil.setupMatrix(matrix, this.frontFacing, this.sensorOrientation, this.previewWidth, this.previewHeight);
            matrix.invert(this.mMatrix);
        }

    }
}
