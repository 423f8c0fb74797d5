/*
 * Sticker filter for foreground stickers. setResourcesInfo turns the sticker's pixel size and
 * position into a quad in normalized device coordinates relative to the surface, and queues the
 * vertex upload with runOnDraw. onDraw takes the current animation frame from FaceTrackingManager
 * and skips landscape rotations. For other rotations it uploads the bitmap to texture unit 2,
 * builds the MVP from the face matrix, view matrix and a z rotation, and sets the attributes and
 * blending. It returns true only when all that state was set.
 */
package com.zalratec.motionstickerlib.display;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.baidu.idl.facesdk.FaceInfo;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 贴纸滤镜；前景类贴图类型，贴图与人脸位置进行关联。
 */
public class StickerFilter extends StickerBase {

    /**
     * Sentinel values for posX and posY that place the sticker against an edge instead of at a
     * given coordinate.
     */
    private static int POS_END = 10000;
    private static int POS_START = -10000;

    @Override
    public void setResourcesInfo(MsResourcesInfo.MsSubResourcesInfo stickerInfo) {
        // Four corners of two floats each, allocated once and rewritten on every call.
        if (vertices == null) {
            vertices = new float[8];
        }

        resourcesInfo = stickerInfo;

        // 将表配图片的像素坐标转换为相对于窗口的比例
        float scale = (float) resourcesInfo.mWidth / (float) resourcesInfo.baseWidth;
        float permitWidthRatio = (float) surfaceWidth / (float) resourcesInfo.mWidth;
        int maxDesktopWidth = (int) (Math.max(surfaceHeight, surfaceWidth) / scale);
        float permitHeightRatio = (float) surfaceWidth / (float) maxDesktopWidth;
        float permitWidth = permitWidthRatio * resourcesInfo.mHeight / maxDesktopWidth;

        final float minX, maxX, minY, maxY;
        // With the example numbers, POS_END gives maxX 1 and minX -0.71875, so after the negation
        // below the quad spans x from -1 to -0.71875.
        if (resourcesInfo.posX == POS_END) {
            maxX = 1.0f;
            minX = -1.0f + permitHeightRatio * 2.0f;
        } else if (resourcesInfo.posX == POS_START) {
            maxX = -1.0f + permitHeightRatio * 2.0f;
            minX = 1.0f;
        } else {
            float stickerWidth = permitHeightRatio;
            float leftRatio = permitHeightRatio;

            float top = resourcesInfo.posX;
            float right = resourcesInfo.mWidth / 2.0f;
            maxX = 2.f * stickerWidth * (top + right) / resourcesInfo.mWidth;
            minX = 2.f * leftRatio - maxX;
        }

        // With the example numbers, POS_END gives maxY -0.75 and minY 1, so after the negation
        // below the quad spans y from 0.75 to 1.
        if (resourcesInfo.posY == POS_END) {
            maxY = -1.0f + permitWidth * 2.0f;
            minY = 1.0f;
        } else if (resourcesInfo.posY == POS_START) {
            maxY = 1.0f;
            minY = -1.0f + permitWidth * 2.0f;
        } else {
            float permitHeight = permitWidth;

            float top = resourcesInfo.posY;
            float bottom = resourcesInfo.mHeight / 2.0f;
            minY = 2.f * permitHeight * (top + bottom) / resourcesInfo.mHeight;
            maxY = 2.f * permitHeight - minY;
        }

        final float xMin = -maxX;
        final float yMax = -maxY;

        // The corners go (xMin, minY), (xMin, yMax), (minX, yMax), (minX, minY), walking around
        // the quad.
        vertices[0] = xMin;
        vertices[1] = minY;
        vertices[2] = xMin;
        vertices[3] = yMax;
        vertices[4] = minX;
        vertices[5] = yMax;
        vertices[6] = minX;
        vertices[7] = minY;
        // The task uploads whatever vertices holds when it runs, so a later call before that run
        // replaces these values.
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                if (vertexBuffer == null) {
                    vertexBuffer = ByteBuffer.allocateDirect(vertices.length * 4)
                            .order(ByteOrder.nativeOrder())
                            .asFloatBuffer();
                }
                vertexBuffer.put(vertices);
                ((Buffer) vertexBuffer).position(0);
            }
        });
    }

    @Override
    protected boolean onDraw(int currentTexture, float[] textureMatrix, float[] faceMatrix, FaceInfo face) {
        boolean result = false;
        super.onDraw(currentTexture, textureMatrix, faceMatrix, face);
        // May decode the next frame on this thread if the loader has not produced one, and
        // recycles the frame it displaced.
        Bitmap bitmap = FaceTrackingManager.getInstance().loadBitmap(resourcesInfo);
        if (bitmap != null) {
            Rotation rotation = FaceTrackingManager.getInstance().getRotation();
            float rotationAngle = 0;
            switch (rotation){
                case NORMAL:
                    rotationAngle = 0;
                    break;
                case ROTATION_180:
                    rotationAngle = 180;
                    break;
                case ROTATION_270:
                    // 横屏方向不绘制
                    return result;
                case ROTATION_90:
                    // 横屏方向不绘制
                    return result;
            }

            GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
            // A texture is created from the bitmap on every draw.
            textureId = createTexture(bitmap);
            Matrix.multiplyMM(matrixB, 0, faceMatrix, 0, viewMatrix, 0);


            // projectionMatrix is reused here as a pure rotation about z by 0 or 180 degrees,
            // applied after faceMatrix times viewMatrix.
            Matrix.setIdentityM(projectionMatrix, 0);
            Matrix.rotateM(projectionMatrix, 0, rotationAngle, 0, 0, 1f);
            Matrix.multiplyMM(matrixA, 0, matrixB, 0, projectionMatrix, 0);
            swapMatrices();

            GLES20.glUniformMatrix4fv(mvpMatrixLocation, 1, false, matrixB, 0);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glUniform1i(textureLocation, 2);

            GLES20.glUniformMatrix4fv(textureTransformLocation, 1, false, textureMatrix, 0);

            GLES20.glEnableVertexAttribArray(positionLocation);

            GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT,
                    false, 0, vertexBuffer);

            // Source factor ONE with ONE_MINUS_SRC_ALPHA blends colours that already carry
            // premultiplied alpha.
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

            result = true;
        }
        return result;
    }

    @Override
    public String getType() {
        return "front";
    }
}
