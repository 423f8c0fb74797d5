/*
 * Places a neck sticker below the tracked face each frame and sets up the GL state to draw it.
 * onDraw uses the same landmark midpoint and roll-corrected scale as the mouth sticker. It rotates
 * by the screen rotation degree from FaceTrackingManager rather than by the head pose, and shifts
 * the anchor sideways by yaw. Position, scale, yaw, roll and that angle are smoothed through
 * isStable against the prev fields, which carry state between calls.
 */
package com.zalratec.motionstickerlib.display;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.baidu.idl.facesdk.FaceInfo;

public class NeckSticker extends StickerBase {
    private float prevAngle;
    private float prevRoll;
    private float prevScale;
    private float prevX;
    private float prevY;
    private float prevYaw;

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
        float translateX = 0.0f;
        float translateY = 0.0f;
        float roll = faceInfo.headPose[2];
        // The scale works as in the other stickers: a landmark gap of 60 at roll 60 degrees
        // becomes 120.
        float faceScale = Math.abs((faceInfo.landmarks[11] - faceInfo.landmarks[3]) / ((float) Math.cos(roll * 0.01745329)));
        float yaw = faceInfo.headPose[1];
        float x = (faceInfo.landmarks[10] + faceInfo.landmarks[12]) / 2;
        float y = (faceInfo.landmarks[11] + faceInfo.landmarks[13]) / 2;
        Rotation rotation = FaceTrackingManager.getInstance().getRotation();
        float angle = FaceTrackingManager.getInstance().getRotationDegree();
        // A small change moves each value a tenth of the way from the previous one, so an angle of
        // 0 followed by 10 gives 1. Past any limit, the raw values are used.
        if (isStable(faceScale, x, y, yaw, roll, angle)) {
            x = ((x - this.prevX) / 10.0f) + this.prevX;
            y = ((y - this.prevY) / 10.0f) + this.prevY;
            yaw = ((yaw - this.prevYaw) / 10.0f) + this.prevYaw;
            roll = ((roll - this.prevRoll) / 10.0f) + this.prevRoll;
            faceScale = ((faceScale - this.prevScale) / 10.0f) + this.prevScale;
            angle = ((angle - this.prevAngle) / 10.0f) + this.prevAngle;
        }
        // textureScale is built from the smoothed scale and feeds both the sideways shift below
        // and the scale matrix. The shift grows with the sine of yaw/1.8 in radians, so yaw 0
        // leaves anchorX equal to x.
        float textureScale = sizeRatio * faceScale;
        // Shift the anchor sideways with the head's yaw so the sticker follows the neck.
        float anchorX = x + (float) (Math.sin(yaw / 1.8f * 0.01745329) * textureScale * (-resourcesInfo.offsetY - resourcesInfo.mHeight / 2) / referenceHeight * maxSize);
        // prevX keeps the midpoint x, not anchorX, so the yaw shift never enters the next frame's
        // smoothing.
        this.prevX = x;
        this.prevY = y;
        this.prevScale = faceScale;
        this.prevRoll = roll;
        this.prevYaw = yaw;
        this.prevAngle = angle;
        float theta = 0.0f;
        float rotateZ = 1.0f;
        int sign = 1;
        if (FaceTrackingManager.getInstance().isMirroredPortrait()) {
            sign = -1;
        }
        switch (rotation) {
            case NORMAL:
                translateX = scaleX * ((anchorX * xStep) - 1.0f);
                translateY = (1.0f - (y * yStep)) * scaleY;
                break;
            case ROTATION_90:
                translateX = (-scaleX) * (1.0f - (y * xStep));
                translateY = (-scaleY) * sign * ((anchorX * yStep) - 1.0f);
                theta = -90 * sign;
                // Only this case negates the screen angle before theta is added to it.
                angle = -angle;
                rotateZ = -sign;
                break;
            case ROTATION_180:
                translateX = scaleX * (-((anchorX * xStep) - 1.0f));
                translateY = (-scaleY) * (1.0f - (y * yStep));
                theta = -180.0f;
                break;
            case ROTATION_270:
                translateX = scaleX * (1.0f - (y * xStep));
                translateY = (-scaleY) * sign * ((anchorX * yStep) - 1.0f);
                theta = -90 * sign;
                rotateZ = sign;
                break;
        }
        Matrix.multiplyMM(matrixB, 0, mvpMatrix, 0, viewMatrix, 0);
        Matrix.setIdentityM(projectionMatrix, 0);
        // The rotation uses angle + theta alone. The head's yaw and roll reach the sticker only
        // through anchorX and the scale.
        Matrix.rotateM(projectionMatrix, 0, angle + theta, 0.0f, 0.0f, rotateZ);
        Matrix.multiplyMM(matrixA, 0, matrixB, 0, projectionMatrix, 0);
        swapMatrices();
        Matrix.setIdentityM(projectionMatrix, 0);
        Matrix.scaleM(projectionMatrix, 0, textureScale, textureScale, 1.0f);
        Matrix.multiplyMM(matrixA, 0, matrixB, 0, projectionMatrix, 0);
        swapMatrices();
        Matrix.setIdentityM(projectionMatrix, 0);
        Matrix.translateM(projectionMatrix, 0, translateX, translateY, 0.0f);
        // Translation is multiplied on the left, so the sticker is moved after it is rotated and
        // scaled.
        Matrix.multiplyMM(matrixA, 0, projectionMatrix, 0, matrixB, 0);
        swapMatrices();
        // The uniform reads matrixB after the final swapMatrices call.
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
     * Works like the mouth sticker's check, except angle must also stay within the
     * scaleWhenPortrait limit used for position.
     */
    private boolean isStable(float scale, float x, float y, float yaw, float roll, float angle) {
        if (Math.abs(scale - this.prevScale) > FaceTrackingManager.scaleWhenLandscape) {
            return false;
        }
        if (Math.abs(yaw - this.prevYaw) > 5.0f) {
            return false;
        }
        if (Math.abs(roll - this.prevRoll) > 5.0f) {
            return false;
        }
        if (Math.abs(x - this.prevX) > FaceTrackingManager.scaleWhenPortrait || Math.abs(y - this.prevY) > FaceTrackingManager.scaleWhenPortrait || Math.abs(angle - this.prevAngle) > FaceTrackingManager.scaleWhenPortrait) {
            return false;
        }
        return true;
    }

    @Override
    public String getType() {
        return "neck";
    }
}
