/*
 * Per-frame state passed to each filter's onUpdate; CropTransformFilter reads its mirror and
 * orientation fields.
 */
package com.zalratec.motionstickerlib.display;

public class RenderParams {


    public int frameIndex;

    public boolean hasFace;

    public boolean hasLandmarks;

    public boolean hasTexture;

    public int orientation;

    public boolean mirror;

    public int faceCount;

    public int viewWidth;

    public int viewHeight;

}
