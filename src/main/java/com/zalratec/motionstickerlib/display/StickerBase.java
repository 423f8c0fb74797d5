/*
 * Draws one textured quad whose size and position come from a sticker resource. setResourcesInfo
 * computes the quad corners in clip space from the resource size and offset against the surface.
 * updateScale derives aspect-correction scales and per-step sizes from the camera preview size and
 * the surface; onUpdate, onSizeChanged and setResourcesInfo each end by rerunning it so it sees
 * current sizes. Buffer changes are deferred with runOnDraw, and createTexture uploads bitmaps as
 * GL textures.
 */
package com.zalratec.motionstickerlib.display;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import com.baidu.idl.facesdk.FaceInfo;
import com.zalratec.motionstickerlib.MotionStickerResources;
import com.zalratec.motionstickerlib.util.Logger;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class StickerBase extends BaseFilter {

    protected MsResourcesInfo.MsSubResourcesInfo resourcesInfo;
    protected int textureId;
    protected float scaleX;
    protected float scaleY;
    protected float sizeRatio;
    protected float xStep;
    protected float yStep;
    protected int width;
    protected int height;
    protected int minSize;
    protected int maxSize;
    protected float[] vertices;
    protected float referenceHeight;

    protected int textureLocation;

    protected int textureTransformLocation;

    protected float[] projectionMatrix;
    protected float[] viewMatrix;
    protected int mvpMatrixLocation;

    /**
     * Two 16-float matrices that swapMatrices exchanges by reference.
     */
    protected float[] matrixA;
    protected  float[] matrixB;

    @Override
    protected void onInit() {
        super.onInit();
        textureLocation = GLES20.glGetUniformLocation(getProgramId(), "texture");
        this.textureTransformLocation = program.getUniformLocation("textureTransform");
        this.mvpMatrixLocation = program.getUniformLocation("uMVPMatrix");

        // Starts with the 180-degree texture coordinates and no flips; onUpdate replaces them once
        // the camera facing is known.
        updateVertexBuffer(Rotation.ROTATION_180, false, false, false);

        if (viewMatrix == null) {
            viewMatrix = new float[16];
        }

        // Eye just in front of the origin at z 1.000001, looking at the origin with +y up, so the
        // view matrix is close to identity.
        Matrix.setLookAtM(viewMatrix, 0, 0, 0, 1.000001f, 0, 0, 0, 0, 1, 0);

        if (projectionMatrix == null) {
            projectionMatrix = new float[16];
        }

        if(matrixA == null) {
            matrixA = new float[16];
        }
        if(matrixB == null) {
            matrixB = new float[16];
        }
    }

    @Override
    protected String getVertexShader() {
        return TextFileReader.readRawText(mContext, MotionStickerResources.RawRes.ms_front_vertex);
    }

    @Override
    protected String getFragmentShader() {
        return TextFileReader.readRawText(mContext, MotionStickerResources.RawRes.ms_default_fragment);
    }

    @Override
    public void onUpdate(int width, int height, RenderParams settings) {
        super.onUpdate(width, height, settings);

        // Queued to run with the draw; it reads renderParams when it runs and flips both axes only
        // for a camera that is not mirrored.
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                updateVertexBuffer(Rotation.ROTATION_180, !renderParams.mirror, !renderParams.mirror, false);
            }
        });

        this.width = settings.viewWidth;
        this.height = settings.viewHeight;
        // minSize and maxSize make the preview orientation-independent: 1280x720 and 720x1280 both
        // give 720 and 1280.
        this.minSize = Math.min(this.width, this.height);
        this.maxSize = Math.max(this.width, this.height);
        updateScale();
    }

    @Override
    public void onSizeChanged(int surfaceWidth, int surfaceHeight) {
        super.onSizeChanged(surfaceWidth, surfaceHeight);
        updateScale();
    }

    /**
     * Does nothing until a resource is set. Worked case: a 1080x2160 surface gives ratioScreen 0.5
     * and a 1280x720 preview gives ratioCamera 0.5625, so scaleX becomes 1.125 and scaleY 1; a
     * 1080x1920 surface matches 0.5625 and both stay 1.
     */
    protected void updateScale() {
        if (null != resourcesInfo) {
            float ratioScreen = this.surfaceWidth / (float) this.surfaceHeight;
            float ratioCamera = this.minSize / (float) this.maxSize;
            if (Math.abs(ratioScreen - ratioCamera) <= 1e-7f) {
                scaleX = 1.0f;
                scaleY = 1.0f;
            } else {
                if (ratioScreen < ratioCamera) {
                    scaleX = ratioCamera / ratioScreen;
                    scaleY = 1.0f;
                } else {
                    scaleX = 1.0f;
                    scaleY = ratioScreen / ratioCamera;
                    Logger.debug("CommonDisplay", "Screen aspect ratio  less than camera aspect ratio, adjust y axis");
                }
            }

            // For a nonzero mHeight the divisor reduces to resourcesInfo.scale.
            sizeRatio = (FaceTrackingManager.downsampleFactor * 1f * this.surfaceHeight / this.maxSize) /
                    (this.resourcesInfo.mHeight * this.resourcesInfo.scale / this.resourcesInfo.mHeight);
            // One downsample step spans 2 / minSize of clip width and 2 / maxSize of clip height,
            // the clip range being 2 units wide.
            xStep = (FaceTrackingManager.downsampleFactor * 1f / this.minSize) * 2;
            yStep = (FaceTrackingManager.downsampleFactor * 1f / this.maxSize) * 2;
            // A sticker pixel spans 2 / max(surface) of clip space; times maxSize and divided by
            // this it is in tracking pixels, as NeckSticker uses it.
            referenceHeight = FaceTrackingManager.downsampleFactor * 1f * Math.max(this.surfaceWidth, this.surfaceHeight);
        }
    }

    @Override
    public void setResourcesInfo(MsResourcesInfo.MsSubResourcesInfo resourcesInfo) {
        super.setResourcesInfo(resourcesInfo);

        if (vertices == null) {
            this.vertices = new float[8];
        }

        this.resourcesInfo = resourcesInfo;

        // Uses the surface size at call time; onSizeChanged reruns only updateScale, not this
        // corner computation.
        int max = Math.max(surfaceHeight, surfaceWidth);
        float rx = (float) this.resourcesInfo.mWidth / max;
        float ry = (float) this.resourcesInfo.mHeight / max;

        // The larger surface side spans the 2-unit clip range, so the quad is resource size / max
        // * 2 wide and the offset shifts it by 2 * offset / max: with mWidth 200, max 1000 and
        // offsetX 50, rx is 0.2, maxX 0.3 and minX 0.1, so x runs from -0.3 to 0.1.
        float maxX = rx * 2.0f * (this.resourcesInfo.offsetX + this.resourcesInfo.mWidth / 2.0f) / (float) this.resourcesInfo.mWidth;
        float minX = rx * 2.0f - maxX;
        float maxY = ry * 2.0f * (this.resourcesInfo.offsetY + this.resourcesInfo.mHeight / 2.0f) / (float) this.resourcesInfo.mHeight;
        float minY = -ry * 2.0f + maxY;
        // Corners as (x, y) pairs in the order top-left, bottom-left, bottom-right, top-right.
        this.vertices[0] = this.vertices[2] = -maxX;
        this.vertices[1] = this.vertices[7] = maxY;
        this.vertices[6] = this.vertices[4] = minX;
        this.vertices[3] = this.vertices[5] = minY;

        this.runOnDraw(new Runnable() {
            @Override
            public void run() {
                // The direct buffer is allocated once, 4 bytes per float, and refilled on later
                // calls.
                if (vertexBuffer == null) {
                    vertexBuffer = ByteBuffer
                            .allocateDirect(vertices.length * 4)
                            .order(ByteOrder.nativeOrder())
                            .asFloatBuffer();
                }
                vertexBuffer.put(vertices);
                ((Buffer) vertexBuffer).position(0);
            }
        });

        updateScale();
    }

    @Override
    protected float[] getVertexCoords() {
        return vertices;
    }

    @Override
    protected boolean onDraw(int textureId, float[] mvpMatrix, float[] stMatrix, FaceInfo faceInfo) {
        return super.onDraw(textureId, mvpMatrix, stMatrix, faceInfo);
    }

    /**
     * Deletes the texture held in textureId before generating a new one; the new id is only
     * returned, so the caller keeps it in textureId for release and the next call to delete.
     */
    protected int createTexture(Bitmap bitmap) {
        deleteTexture();

        int[] textures = new int[1];
        //创建纹理，参2为存储新纹理内存首地址
        GLES20.glGenTextures(1, textures, 0);
        //绑定纹理
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        //过滤（纹理像素映射到坐标点）：（缩小、放大：GL_LINEAR线性）
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER,
                GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,
                GLES20.GL_LINEAR);
        //设置ST轴纹理边缘为拉伸
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S,
                GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T,
                GLES20.GL_CLAMP_TO_EDGE);
        //根据以上指定的参数，生成一个2D纹理
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        return textures[0];
    }

    /**
     * Builds a new direct buffer on every call rather than refilling the previous one.
     */
    protected void updateVertexBuffer(Rotation rotation, boolean flipHorizontal, boolean flipVertical, boolean flipAllVertical) {
        float[] rotatedTex = TextureCoordinates.getRotatedCoordinates(rotation, flipHorizontal, flipVertical, flipAllVertical);
        // 32 bytes is 8 floats, four 2D texture coordinates; they become the stage's texture
        // coordinates.
        ByteBuffer bb = ByteBuffer.allocateDirect(32);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer vertexBuffer = bb.asFloatBuffer();
        vertexBuffer.put(rotatedTex);
        ((Buffer) vertexBuffer).flip();
        this.textureBuffer = vertexBuffer;
    }

    @Override
    protected void release() {
        deleteTexture();
        textureId = 0;
        super.release();
    }

    /**
     * Ids of 0 or below are skipped; textureId itself is reset by release, not here.
     */
    private void deleteTexture() {
        int[] textures = new int[1];
        if (textureId > 0) {
            textures[0] = textureId;
            GLES20.glDeleteTextures(1, textures, 0);
        }
    }

    @Override
    public String getType() {
        return "common";
    }

    /**
     * Only the references change, so no array contents are copied.
     */
    protected void swapMatrices() {
        float[] temp = matrixA;
        matrixA = matrixB;
        matrixB = temp;
    }
}
