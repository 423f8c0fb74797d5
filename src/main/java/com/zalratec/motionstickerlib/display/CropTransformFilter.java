/*
 * Crops and orients the camera's external (OES) texture so it fills the surface without
 * stretching. onUpdate and onSizeChanged queue work through runOnDraw. That work rebuilds the
 * rotated texture coordinates, and applyCropTransform then pulls them inward. onDraw binds the
 * frame to texture unit 1 and uploads the current coordinates, matrix, step offset and params.
 * textureBuffer is state shared by setRotation and applyCropTransform, so a crop lasts only until
 * the next setRotation.
 */
package com.zalratec.motionstickerlib.display;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.baidu.idl.facesdk.FaceInfo;
import com.zalratec.motionstickerlib.MotionStickerResources;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class CropTransformFilter extends BaseFilter {

    private int textureTransformLocation;


    private int singleStepOffsetLocation;

    private int brightnessLocation;

    private int paramsLocation;

    /**
     * Stays zero until applyCropTransform runs. After that it holds the size of two output pixels
     * in texture units and is sent as a vec2 on each draw.
     */
    private float[] singleStepOffset = new float[]{0f, 0f};
    private float[] params = new float[]{0.58f, 0.78999996f, 0.25f, 0.25f};

    /**
     * Full-screen quad in clip space, listed top-left, bottom-left, bottom-right, top-right.
     * updateTextureCoords reads its x values at indices 0 and 4 and its y values at indices 1 and
     * 5.
     */
    private float[] vertexCoords;

    public CropTransformFilter() {
        vertexCoords = new float[] {
                -1.0f, 1.0f,
                -1.0f, -1.0f,
                1.0f,  -1.0f,
                1.0f, 1.0f };

    }

    @Override
    protected void onInit() {
        super.onInit();
        textureBuffer = ByteBuffer.allocateDirect(TextureCoordinates.TEXTURE_COORDINATES.length * 4).order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        textureBuffer.put(TextureCoordinates.TEXTURE_COORDINATES).position(0);

        textureTransformLocation = program.getUniformLocation("textureTransform");

        singleStepOffsetLocation = program.getUniformLocation("singleStepOffset");
        brightnessLocation = program.getUniformLocation("brightness");
        paramsLocation = program.getUniformLocation("params");

        setRotation(Rotation.ROTATION_180, false, false, false);
    }


    @Override
    protected String getVertexShader() {
        return TextFileReader.readRawText(mContext,MotionStickerResources.RawRes.ms_vertex);
    }

    @Override
    protected String getFragmentShader() {
        return TextFileReader.readRawText(mContext, MotionStickerResources.RawRes.ms_fragment_full_screen);
    }

    @Override
    protected float[] getVertexCoords() {
        return vertexCoords;
    }

    @Override
    protected boolean onDraw(int textureId, float[] texMtx, float[] vertexMtx, FaceInfo faceInfo) {
        super.onDraw( textureId,  texMtx, vertexMtx,faceInfo);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);

        GLES20.glEnableVertexAttribArray(textureCoordLocation);
        GLES20.glVertexAttribPointer(textureCoordLocation, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);

        GLES20.glUniformMatrix4fv(textureTransformLocation, 1, false, texMtx, 0);

        GLES20.glUniform2fv(singleStepOffsetLocation, 1, singleStepOffset, 0);
        GLES20.glUniform4fv(paramsLocation, 1, params, 0);
        // Brightness is fixed at zero on every draw.
        GLES20.glUniform1f(brightnessLocation, 0.0f);
        return true;
    }

    @Override
    protected void onDrawEnd() {
        super.onDrawEnd();
    }


    public void setRotation(final Rotation rotation,
                            final boolean flipHorizontal, final boolean flipVertical,boolean mirror) {
        float[] rotatedTex = TextureCoordinates.getRotatedCoordinates(rotation, flipHorizontal, flipVertical,mirror);
        // 32 bytes hold eight floats: four (s, t) pairs, one per quad corner. flip then sets the
        // limit to the floats written and rewinds for glVertexAttribPointer.
        textureBuffer = ByteBuffer.allocateDirect(32).
                order(ByteOrder.nativeOrder()).
                asFloatBuffer();
        textureBuffer.put(rotatedTex);
        textureBuffer.flip();
    }

    @Override
    public void onUpdate(int width, int height,RenderParams renderParams) {
        super.onUpdate(width, height, renderParams);
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // Both flips are the inverse of mirror, so an unmirrored preview is flipped on
                // both axes along with the 180-degree rotation.
                setRotation(Rotation.ROTATION_180, !CropTransformFilter.this.renderParams.mirror,
                        !CropTransformFilter.this.renderParams.mirror, false);
            }
        });
        // applyCropTransform clears and refills whichever textureBuffer is current. onDraw
        // therefore uploads the result of whichever of these two queued tasks ran last.
        updateTextureCoords();
    }

    @Override
    public void onSizeChanged(int width, int height) {
        super.onSizeChanged( width,  height);
        updateTextureCoords();

        runOnDraw(new Runnable() {
            @Override
            public void run() {
                vertexBuffer = ByteBuffer.allocateDirect(vertexCoords.length * 4)
                        .order(ByteOrder.nativeOrder()).asFloatBuffer();
                vertexBuffer.put(vertexCoords);
                vertexBuffer.position(0);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            }
        });
    }


    public void updateTextureCoords() {
        float[] vertices = getVertexCoords();
        // With the full-screen quad both differences are 2, so the offsets equal the surface size.
        // A 1080x1920 surface gives (1080/2)*2 = 1080 and (1920/2)*2 = 1920, which
        // applyCropTransform takes as viewWidth and viewHeight.
        final float offsetX = (surfaceWidth/2) * (vertices[4] - vertices[0]);
        final float offsetY = (surfaceHeight/2) * (vertices[1] - vertices[5]);

        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // The check runs on the draw thread, so a size change before any onUpdate leaves
                // the coordinates uncropped.
                if (renderParams != null) {
                    applyCropTransform(renderParams.orientation, offsetX, offsetY, true, true);
                }
            }
        });
    }

    /**
     * Scales the frame until it covers the view and trims the excess equally from both sides.
     * The frame is the preview as shown, so a 1280x720 preview comes as frameWidth 720 and
     * frameHeight 1280. Example with view 1080x1920: scale = max(1.5, 1.5) = 1.5, newHeight =
     * 1080, newWidth = 1920, offX = (1 - 1080/1080) / 2 = 0, offY = 0.
     */
    protected void applyCropTransform(int orientation, float viewWidth, float viewHeight,
                                      boolean mirrored, boolean flipVertical) {
        // renderParams must already be set here. Its mirror flag sets one flip, and the two
        // arguments set the others.
        float coords[] = TextureCoordinates.getRotatedCoordinates(Rotation.fromInt(orientation), renderParams.mirror, mirrored, flipVertical);

        final float scale = Math.max(viewWidth / frameWidth, viewHeight / frameHeight);
        final int newHeight = Math.round(frameWidth * scale);
        final int newWidth = Math.round(frameHeight * scale);

        // Each offset trims half the overflow from each edge. If newHeight is 1200 against a
        // viewWidth of 1080, offX = (1 - 1080/1200)/2 = 0.05, which keeps the texture range 0.05
        // to 0.95.
        final float offX = (1.0F - 1.0F / (newHeight / viewWidth)) / 2.0F;
        final float offY = (1.0F - 1.0F / (newWidth / viewHeight)) / 2.0F;

        // The first component of each pair takes offY and the second takes offX, matching the
        // swapped newWidth and newHeight above.
        float cropCoords[] = {
                computeCoord(coords[0],offY),
                computeCoord(coords[1],offX),
                computeCoord(coords[2],offY),
                computeCoord(coords[3],offX),
                computeCoord(coords[4],offY),
                computeCoord(coords[5],offX),
                computeCoord(coords[6],offY),
                computeCoord(coords[7],offX),
        };

        textureBuffer.clear();
        textureBuffer.put(cropCoords).position(0);


        // Example: 2 / 1080 for the frame above.
        singleStepOffset[0] = 2.0F / newHeight;
        singleStepOffset[1] = 2.0F / newWidth;
    }

    /**
     * Treats each input coordinate as an edge: any nonzero value moves to 1 - offset and zero
     * moves to offset. With offset 0.05, a 0/1 pair becomes 0.05/0.95.
     */
    private float computeCoord(float c,float offset) {
        return c != 0.0f ? (1.0F - offset) : offset;
    }

    @Override
    protected void release() {
        super.release();
    }
}
