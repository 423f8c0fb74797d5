/*
 * Places a nose sticker at a single landmark point each frame and leaves the GL state ready to
 * draw it. onDraw reads the point, the head-pose values and a roll-corrected scale, and smooths
 * them against the prev fields via isStable. It then maps the point to clip space for the current
 * rotation and composes rotation, scale and translation into the MVP uniform. The local pitch
 * holds headPose[1] and is stored in prevYaw; yaw holds headPose[2] and is stored in prevRoll.
 */
package com.zalratec.motionstickerlib.display;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.baidu.idl.facesdk.FaceInfo;

public class NoseSticker extends StickerBase {
    private float prevX;
    private float prevY;
    private float prevScale;
    private float prevYaw;
    private float prevRoll;

    @Override
    protected boolean onDraw(int orientation, float[] texMatrix, float[] mvpMatrix, FaceInfo faceInfo) {
        super.onDraw(orientation, texMatrix, mvpMatrix, faceInfo);
        if (faceInfo == null) {
            return false;
        }
        Bitmap bitmap = FaceTrackingManager.getInstance().loadBitmap(resourcesInfo);
        if (bitmap == null) {
            return false;
        }
        if (faceInfo.headPose == null || faceInfo.headPose.length != 3) {
            return false;
        }
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        textureId = createTexture(bitmap);
        // The anchor is landmarks 8 and 9 taken directly, not a midpoint of two points as in the
        // mouth and neck stickers.
        float x = faceInfo.landmarks[8];
        float y = faceInfo.landmarks[9];
        float pitch = faceInfo.headPose[1];
        float yaw = faceInfo.headPose[2];
        // The divisor uses yaw, which here holds headPose[2], so this equals the other stickers'
        // roll-based scale: 60 at 60 degrees gives 120.
        float scale = Math.abs((faceInfo.landmarks[11] - faceInfo.landmarks[3]) / ((float) Math.cos(yaw * 0.01745329)));
        float textX = 0.0f;
        float textY = 0.0f;
        float rotateZ = 1.0f;
        float theta = 0.0f;
        Rotation rotation = FaceTrackingManager.getInstance().getRotation();
        // isStable's yaw and roll parameters receive pitch and yaw, lining up with prevYaw and
        // prevRoll. A small change moves each value a tenth of the way, so prevY 200 and y 190
        // give 199.
        if (isStable(scale, x, y, pitch, yaw)) {
            x = ((x - this.prevX) / 10.0f) + this.prevX;
            y = ((y - this.prevY) / 10.0f) + this.prevY;
            pitch = ((pitch - this.prevYaw) / 10.0f) + this.prevYaw;
            yaw = ((yaw - this.prevRoll) / 10.0f) + this.prevRoll;
            scale = ((scale - this.prevScale) / 10.0f) + this.prevScale;
        }
        this.prevX = x;
        this.prevY = y;
        this.prevScale = scale;
        this.prevRoll = yaw;
        this.prevYaw = pitch;
        // sizeRatio is applied only after the values are stored, so the prev fields stay unscaled.
        scale *= sizeRatio;
        int sign = 1;
        if (FaceTrackingManager.getInstance().isMirroredPortrait()) {
            sign = -1;
        }
        // In the 90 and 270 cases x and y swap axes, and sign flips the vertical direction and the
        // rotation axis when the view is mirrored. For unmirrored ROTATION_90, theta is -90 and
        // rotateZ is -1.
        switch (rotation) {
            case NORMAL:
                textX = scaleX * ((x * xStep) - 1.0f);
                textY = (1.0f - (y * yStep)) * scaleY;
                rotateZ = 1.0f;
                theta = 0.0f;
                break;
            case ROTATION_90:
                textX = -scaleX * (1.0f - (y * xStep));
                textY = (-scaleY) * sign * ((x * yStep) - 1.0f);
                rotateZ = -sign;
                theta = -90 * sign;
                break;
            case ROTATION_180:
                textX = scaleX * (-((x * xStep) - 1.0f));
                textY = (-scaleY) * (1.0f - (y * yStep));
                rotateZ = 1.0f;
                theta = -180.0f;
                break;
            case ROTATION_270:
                textX = scaleX * (1.0f - (y * xStep));
                textY = (-scaleY) * sign * ((x * yStep) - 1.0f);
                rotateZ = sign;
                theta = -90 * sign;
                break;
        }
        Matrix.multiplyMM(matrixB, 0, mvpMatrix, 0, viewMatrix, 0);
        Matrix.setIdentityM(projectionMatrix, 0);
        // Example for NORMAL: pitch 7 and yaw 10 give -7/3.5 - 10 + 0 = -12 degrees.
        Matrix.rotateM(projectionMatrix, 0, ((-pitch) / 3.5f) - yaw + theta, 0.0f, 0.0f, rotateZ);
        Matrix.multiplyMM(matrixA, 0, matrixB, 0, projectionMatrix, 0);
        swapMatrices();
        Matrix.setIdentityM(projectionMatrix, 0);
        Matrix.scaleM(projectionMatrix, 0, scale, scale, 1.0f);
        Matrix.multiplyMM(matrixA, 0, matrixB, 0, projectionMatrix, 0);
        swapMatrices();
        Matrix.setIdentityM(projectionMatrix, 0);
        Matrix.translateM(projectionMatrix, 0, textX, textY, 0.0f);
        // Translation is multiplied on the left, so it is applied after rotation and scale and is
        // not itself rotated.
        Matrix.multiplyMM(matrixA, 0, projectionMatrix, 0, matrixB, 0);
        swapMatrices();
        GLES20.glUniformMatrix4fv(mvpMatrixLocation, 1, false, matrixB, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // Unit 2 must match the GL_TEXTURE2 activated above.
        GLES20.glUniform1i(textureLocation, 2);
        GLES20.glUniformMatrix4fv(textureTransformLocation, 1, false, texMatrix, 0);
        GLES20.glEnableVertexAttribArray(positionLocation);
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        return true;
    }

    /**
     * Values are compared by position with prevYaw and prevRoll, so callers must pass them in that
     * order. The scale and position limits come from FaceTrackingManager; the two angles use a
     * fixed 5.
     */
    private boolean isStable(float scale, float x, float y, float yaw, float roll) {
        if (Math.abs(scale - this.prevScale) > FaceTrackingManager.scaleWhenLandscape) {
            return false;
        }
        if (Math.abs(yaw - this.prevYaw) > 5.0f) {
            return false;
        }
        if (Math.abs(roll - this.prevRoll) > 5.0f) {
            return false;
        }
        if (Math.abs(x - this.prevX) > FaceTrackingManager.scaleWhenPortrait || Math.abs(y - this.prevY) > FaceTrackingManager.scaleWhenPortrait) {
            return false;
        }
        return true;
    }

    @Override
    public String getType() {
        return "nose";
    }
}
