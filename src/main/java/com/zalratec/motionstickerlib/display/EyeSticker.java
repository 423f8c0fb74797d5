/*
 * Draws an eye sticker bitmap on a tracked face each frame. onDraw takes the landmark centre, a
 * roll-corrected size and the head pitch and roll, and eases them toward the previous frame's
 * values when isFaceStable reports small movement. It then maps them to a GL offset for the screen
 * rotation and mirroring, chains rotation, scale and translation into matrixB, and sets the
 * texture, vertex and blend state. The last* fields are the only state carried between calls.
 */
package com.zalratec.motionstickerlib.display;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.baidu.idl.facesdk.FaceInfo;

public class EyeSticker extends StickerBase {

    /**
     * These are smoothing memory from the last drawn frame. With their zero start, the first face
     * normally counts as a jump.
     */
    private float lastX = 0;
    private float lastY = 0;
    private float lastPitch = 0;
    private float lastRoll = 0;
    private float lastScale = 0;


    /**
     * Returns false, drawing nothing, if the face, the bitmap or a three-value head pose is
     * missing. Otherwise it returns true once the GL state is set.
     */
    @Override
    protected boolean onDraw(int uTexture, float[] texTransform, float[] mTransform, FaceInfo faceInfo) {
        super.onDraw(uTexture, texTransform, mTransform, faceInfo);
        if (faceInfo == null) {
            return false;
        }
        Bitmap bitmap = FaceTrackingManager.getInstance().loadBitmap(resourcesInfo);
        if (bitmap == null) {    // 贴纸文件不存在或加载无效图片，贴纸渲染无效
            return false;
        }
        if (faceInfo.headPose == null || faceInfo.headPose.length != 3) {
            return false;
        }

        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        textureId = createTexture(bitmap);

        // Averages the x values at even indices 0 to 6, and below the y values at odd indices 1 to
        // 7.
        float x = (faceInfo.landmarks[0] + faceInfo.landmarks[2] + faceInfo.landmarks[4] + faceInfo.landmarks[6])/4;                            // 旋转贴纸所需
        float y = (faceInfo.landmarks[1] + faceInfo.landmarks[3] + faceInfo.landmarks[5] + faceInfo.landmarks[7])/4;
        float pitch = faceInfo.headPose[1];
        float roll = faceInfo.headPose[2];
        float w = (float) Math.cos(roll * 0.01745329);
        // Dividing by cos(roll), with roll in degrees turned to radians, undoes the shortening of
        // the vertical landmark gap when the head tilts. For example, a gap of 30 at roll 0 stays
        // 30.
        float scale = Math.abs((faceInfo.landmarks[11] - faceInfo.landmarks[3]) / w);          // 缩放贴纸所需
        float xPosition = 0;                                                              // 位移贴纸所需
        float yPosition = 0;
        Rotation rotation = FaceTrackingManager.getInstance().getRotation();
        float initRotateAngle = 0;
        float rotateAxis = 1;          // 旋转轴的z分量
        int rotateDirection = 1;
        // Eases by one tenth: a last scale of 50 and a new 60 give 51. Changes beyond the
        // thresholds snap at once.
        if(isFaceStable(scale,x,y,pitch,roll)){
            x = lastX + (x - lastX)/10;
            y = lastY + (y - lastY)/10;
            pitch = lastPitch + (pitch - lastPitch)/10;
            roll = lastRoll + (roll - lastRoll)/10;
            scale = lastScale + (scale - lastScale)/10;
        }
        // These are saved before sizeRatio is applied, so the user size setting never feeds back
        // into the smoothing.
        lastX = x;
        lastY = y;
        lastScale = scale;
        lastRoll = roll;
        lastPitch = pitch;

        scale *= sizeRatio;          // sizeRatio自定义贴纸大小用
        boolean isMirrorLike = FaceTrackingManager.getInstance().isMirroredPortrait();          // 当相机物理镜像时，效果如同镜像，需对一些参数做翻转
        // Mirroring negates the start angle, the rotation axis and the y offset in the 90 and 270
        // degree cases.
        rotateDirection = isMirrorLike? -1 : 1;

        // In the 90 and 270 cases, y drives the horizontal offset and x drives the vertical one,
        // because the image is turned relative to the screen.
        switch (rotation){
            case ROTATION_270:
                initRotateAngle = -90 * rotateDirection;
                rotateAxis = rotateDirection;
                xPosition = (1 - y * xStep) * scaleX;
                yPosition = -(x * yStep - 1) * scaleY * rotateDirection;
                break;
            case NORMAL:
                x = x * xStep;
                xPosition = (x - 1) * scaleX;
                y = y * yStep;
                yPosition = (1 - y) * scaleY;
                break;
            case ROTATION_90:
                initRotateAngle = -90 * rotateDirection;
                rotateAxis = -1 * rotateDirection;
                xPosition = -(1 - y * xStep) * scaleX;
                yPosition = -(x * yStep - 1) * scaleY * rotateDirection;
                break;
            case ROTATION_180:
                initRotateAngle = -180;
                x = x * xStep;
                xPosition = -1*(x - 1) * scaleX;
                y = y * yStep;
                yPosition = -(1 - y) * scaleY;
                break;
        }

        // Rotation and scale are multiplied on the right, in sticker space; the later translation
        // goes on the left, in screen space.
        Matrix.multiplyMM(matrixB, 0, mTransform, 0, viewMatrix, 0);        // 旋转
        Matrix.setIdentityM(projectionMatrix, 0);
        // pitch 0 and roll -5 under ROTATION_180 give 5 - 180 = -175 degrees.
        Matrix.rotateM(projectionMatrix, 0, -pitch/3.5f - roll + initRotateAngle, 0, 0, rotateAxis);
        Matrix.multiplyMM(matrixA, 0, matrixB, 0, projectionMatrix, 0);
        swapMatrices();

        Matrix.setIdentityM(projectionMatrix, 0);                        // 缩放
        Matrix.scaleM(projectionMatrix, 0, scale, scale, 1);
        Matrix.multiplyMM(matrixA, 0, matrixB, 0, projectionMatrix, 0);
        swapMatrices();

        Matrix.setIdentityM(projectionMatrix, 0);                          // 位移
        Matrix.translateM(projectionMatrix, 0, xPosition, yPosition, 0);
        Matrix.multiplyMM(matrixA, 0, projectionMatrix, 0, matrixB, 0);
        swapMatrices();

        GLES20.glUniformMatrix4fv(mvpMatrixLocation, 1, false, matrixB, 0);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // Points the sampler at unit 2, the same unit activated before binding the texture.
        GLES20.glUniform1i(textureLocation, 2);

        GLES20.glUniformMatrix4fv(textureTransformLocation, 1, false, texTransform, 0);

        GLES20.glEnableVertexAttribArray(positionLocation);						// 启用顶点的句柄
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);

        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        return true;
    }

    private boolean isFaceStable(float scale,float x,float y,float pitch,float roll){
        // Returns false as soon as any one of scale, pitch, roll, x or y has moved past its own
        // limit since the last frame.
        if(Math.abs(scale - lastScale) > FaceTrackingManager.scaleWhenLandscape || Math.abs(pitch - lastPitch) > 5 || Math.abs(roll - lastRoll) > 5 || Math.abs(x - lastX) > FaceTrackingManager.scaleWhenPortrait || Math.abs(y - lastY) > FaceTrackingManager.scaleWhenPortrait){
            return false;
        }
        return true;
    }

    @Override
    public String getType() {
        return "eye";
    }
}
