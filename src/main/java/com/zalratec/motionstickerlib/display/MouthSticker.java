/*
 * Places a mouth sticker on the tracked face each frame and leaves the GL state ready to draw it.
 * onDraw reads landmark and head-pose values from FaceInfo and smooths them against the prev
 * fields through isStable. It then maps the result into clip space for the current screen rotation
 * and builds the MVP uniform from rotation, scale and translation steps. The prev fields carry
 * state from one onDraw call to the next, so each frame's output depends on the frame before.
 */
package com.zalratec.motionstickerlib.display;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.baidu.idl.facesdk.FaceInfo;

public class MouthSticker extends StickerBase {
    private float prevScale;
    private float prevRoll;
    private float prevYaw;
    private float prevY;
    private float prevX;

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
        float top = (faceInfo.landmarks[10] + faceInfo.landmarks[12]) / 2;
        float textureY = (faceInfo.landmarks[11] + faceInfo.landmarks[13]) / 2;
        float yaw = faceInfo.headPose[1];
        float roll = faceInfo.headPose[2];
        // The landmark gap is divided by the cosine of roll in radians, so a tilt enlarges it
        // back: a gap of 60 at roll 60 degrees gives 60 / 0.5 = 120.
        float faceScale = Math.abs((faceInfo.landmarks[11] - faceInfo.landmarks[3]) / ((float) Math.cos(roll * 0.01745329)));
        float textX = 0.0f;
        float textY = 0.0f;
        float rotateZ = 1.0f;
        float offset = 0.0f;
        int sign = 1;
        Rotation rotation = FaceTrackingManager.getInstance().getRotation();
        // When the change is small, each value moves only a tenth of the way from its previous
        // value; for example, prevX 100 and top 110 give 101. Larger jumps are taken as they are.
        // On the first call the prev fields are 0, so only values near zero get smoothed.
        if (isStable(faceScale, top, textureY, yaw, roll)) {
            top = ((top - this.prevX) / 10.0f) + this.prevX;
            textureY = ((textureY - this.prevY) / 10.0f) + this.prevY;
            yaw = ((yaw - this.prevYaw) / 10.0f) + this.prevYaw;
            roll = ((roll - this.prevRoll) / 10.0f) + this.prevRoll;
            faceScale = ((faceScale - this.prevScale) / 10.0f) + this.prevScale;
        }
        // The smoothed values are stored before sizeRatio is applied, so the next frame compares
        // unscaled values with unscaled values.
        this.prevX = top;
        this.prevY = textureY;
        this.prevScale = faceScale;
        this.prevRoll = roll;
        this.prevYaw = yaw;
        faceScale *= sizeRatio;
        if (FaceTrackingManager.getInstance().isMirroredPortrait()) {
            sign = -1;
        }
        switch (rotation) {
            case NORMAL:
                // x*xStep - 1 is scaled by scaleX. A value of 1 for x*xStep lands at 0, the
                // center, and 0 lands at -scaleX.
                textX = scaleX * ((top * xStep) - 1.0f);
                textY = (1.0f - (textureY * yStep)) * scaleY;
                rotateZ = 1.0f;
                offset = 0.0f;
                break;
            // In the 90 and 270 cases the landmark axes swap. When the portrait view is mirrored,
            // sign flips the vertical direction and the rotation axis.
            case ROTATION_90:
                textX = -scaleX * (1.0f - (textureY * xStep));
                textY = (-scaleY) * sign * ((top * yStep) - 1.0f);
                rotateZ = -sign;
                offset = -90 * sign;
                break;
            case ROTATION_180:
                textX = scaleX * (-((top * xStep) - 1.0f));
                textY = (-scaleY) * (1.0f - (textureY * yStep));
                rotateZ = 1.0f;
                offset = -180.0f;
                break;
            case ROTATION_270:
                textX = scaleX * (1.0f - (textureY * xStep));
                textY = (-scaleY) * sign * ((top * yStep) - 1.0f);
                rotateZ = sign;
                offset = -90 * sign;
                break;
        }
        Matrix.multiplyMM(matrixB, 0, mvpMatrix, 0, viewMatrix, 0);
        Matrix.setIdentityM(projectionMatrix, 0);
        // Angle example for NORMAL: yaw 7 and roll 10 give -7/3.5 - 10 + 0 = -12 degrees about the
        // z axis; rotateZ can flip the direction of that axis.
        Matrix.rotateM(projectionMatrix, 0, ((-yaw) / 3.5f) - roll + offset, 0.0f, 0.0f, rotateZ);
        Matrix.multiplyMM(matrixA, 0, matrixB, 0, projectionMatrix, 0);
        swapMatrices();
        Matrix.setIdentityM(projectionMatrix, 0);
        Matrix.scaleM(projectionMatrix, 0, faceScale, faceScale, 1.0f);
        Matrix.multiplyMM(matrixA, 0, matrixB, 0, projectionMatrix, 0);
        swapMatrices();
        Matrix.setIdentityM(projectionMatrix, 0);
        Matrix.translateM(projectionMatrix, 0, textX, textY, 0.0f);
        // Translation is multiplied on the left, while rotation and scale go on the right. So the
        // sticker is rotated and scaled before it is moved, and the offset itself is not rotated.
        Matrix.multiplyMM(matrixA, 0, projectionMatrix, 0, matrixB, 0);
        swapMatrices();
        // The uniform reads matrixB after the last swapMatrices call, the same matrix each
        // multiply step above reads as its input.
        GLES20.glUniformMatrix4fv(mvpMatrixLocation, 1, false, matrixB, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // Unit 2 here must match the GL_TEXTURE2 activated just above.
        GLES20.glUniform1i(textureLocation, 2);
        GLES20.glUniformMatrix4fv(textureTransformLocation, 1, false, texMatrix, 0);
        GLES20.glEnableVertexAttribArray(positionLocation);
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        // This blend mode expects sticker colors that are premultiplied by alpha.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        return true;
    }

    /**
     * Returns true only when scale, yaw, roll and both position values each changed by no more
     * than their limits. Scale and position limits come from FaceTrackingManager; yaw and roll use
     * a fixed 5.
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
        return "mouth";
    }
}
