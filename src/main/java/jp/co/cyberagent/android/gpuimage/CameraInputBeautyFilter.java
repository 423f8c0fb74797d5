/*
 * GPUImage filter that draws the camera texture as a full-screen quad, uploading an optional 4x4
 * texture transform and the singleStepOffset and params uniforms. Before each draw it rewrites the
 * caller's texture-coordinate buffer. It builds the coordinates from the flips, camera facing and
 * sensor orientation stored by setInputParameters, then crops them so the image covers the output.
 * setInputParameters must be called before drawing, because the crop uses the stored image size.
 * The default constructor loads its shaders from raw resources and chooses the fragment shader by
 * screen density.
 */
package jp.co.cyberagent.android.gpuimage;

import android.opengl.GLES20;
import android.util.Log;

import com.zalratec.livefilters.R;
import com.zalratec.motionsticker.PopCollageApplication;
import com.zalratec.motionsticker.utils.ScreenUtils;
import com.zalratec.motionstickerlib.display.TextFileReader;

import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.util.Rotation;
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

public class CameraInputBeautyFilter extends GPUImageFilter  {

    /**
     * Texture id from the most recent draw; onDestroy deletes it.
     */
    private int inputTexture;

    private int singleStepOffsetLocation;
    private int textureTransformLocation;
    private int paramsLocation;

    private float[] textureTransform;

    /**
     * Full-screen quad in clip space, ordered as a triangle strip: bottom-left, bottom-right,
     * top-left, top-right.
     */
    static final float[] CUBE = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };

    private Rotation rotation;
    private boolean flipHorizontal;
    private boolean flipVertical;

    /**
     * Sensor orientation in degrees; it selects the texture rotation together with the facing
     * flag.
     */
    private int cameraOrientation;
    private boolean cameraFrontFacing;

    //for adjust image scaling
    private int imageWidth;
    private int imageHeight;

    public CameraInputBeautyFilter() {
        // Uses default_fragment on xhdpi or denser screens and the under_xhdpi variant below that.
        this(TextFileReader.readRawText(PopCollageApplication.getInstance(), R.raw.default_vertex),
                TextFileReader.readRawText(PopCollageApplication.getInstance(), ScreenUtils.isXhdpiOrAbove(PopCollageApplication.getInstance()) ? R.raw.default_fragment : R.raw.default_fragment_under_xhdpi));
    }

    public CameraInputBeautyFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    @Override
    public void onInit() {
        super.onInit();
        textureTransformLocation = GLES20.glGetUniformLocation(getProgram(), "textureTransform");
        singleStepOffsetLocation = GLES20.glGetUniformLocation(getProgram(), "singleStepOffset");
        paramsLocation = GLES20.glGetUniformLocation(getProgram(), "params");
        // params starts at 0.33 once the program and its uniform locations exist.
        setFloat(paramsLocation, 0.33f);
    }

    /**
     * The array is kept by reference and uploaded on every draw; null skips the upload.
     */
    public void setTextureTransform(final float[] textureTransform) {
        this.textureTransform = textureTransform;
    }

    @Override
    public void onDraw(int textureId, final FloatBuffer cubeBuffer, final FloatBuffer textureBuffer) {
        inputTexture = textureId;

        // Pending tasks run with this program bound and before the initialized check.
        GLES20.glUseProgram(getProgram());
        runPendingOnDrawTasks();
        if (!isInitialized()) {
            return;
        }

        cubeBuffer.position(0);
        GLES20.glVertexAttribPointer(getAttribPosition(), 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(getAttribPosition());
        // Coordinates are written into textureBuffer before it is bound, so the caller's buffer is
        // overwritten on every frame and must hold at least 8 floats.
        adjustImageScaling(textureBuffer);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(getAttribTextureCoordinate(), 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(getAttribTextureCoordinate());


        // With -1, no texture is bound here and the sampler uniform is not set.
        if (textureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glUniform1i(getUniformTexture(), 0);
        }

        if (textureTransform != null) {
            GLES20.glUniformMatrix4fv(textureTransformLocation, 1, false, textureTransform, 0);
        }

        // Four strip vertices cover the whole quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glDisableVertexAttribArray(getAttribPosition());
        GLES20.glDisableVertexAttribArray(getAttribTextureCoordinate());
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // singleStepOffset becomes 2/width by 2/height; for example, 720x1280 gives about 0.00278
        // and 0.00156.
        updateSingleStepOffset(width, height);
    }

    public void setInputParameters(Rotation rotation,
                              final int imageWidth, final int imageHeight,
                              final boolean flipHorizontal, final boolean flipVertical, boolean cameraFrontFacing,
                              int cameraOrientation) {
        this.rotation = rotation;

        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;

        this.flipHorizontal = flipHorizontal;
        this.flipVertical = flipVertical;

        this.cameraFrontFacing = cameraFrontFacing;
        this.cameraOrientation = cameraOrientation;
    }

    /**
     * adjust the texture coordinates so the image fills the output size
     */
    private void adjustImageScaling(final FloatBuffer textureCords) {
        Log.d("Tiny", "adjustImageScaling  -- ");
        float outputWidth = getOutputWidth();
        float outputHeight = getOutputHeight();
        // For 90 or 270 the output width and height swap, so they are compared with the unrotated
        // image.
        if (rotation == Rotation.ROTATION_270 || rotation == Rotation.ROTATION_90) {
            outputWidth = getOutputHeight();
            outputHeight = getOutputWidth();
        }

        float ratio1 = outputWidth / imageWidth;
        float ratio2 = outputHeight / imageHeight;
        // The larger ratio scales the image to cover the output on both axes, so any overflow is
        // cropped rather than letterboxed.
        float ratioMax = Math.max(ratio1, ratio2);
        int imageWidthNew = Math.round(imageWidth * ratioMax);
        int imageHeightNew = Math.round(imageHeight * ratioMax);

        float ratioWidth = imageWidthNew / outputWidth;
        float ratioHeight = imageHeightNew / outputHeight;

        float[] cube = CUBE;

        Log.d("Tiny", "[CameraInputBeautyFilter] adjustImageScaling mRotation  --" + rotation + ";mFlipHorizontal--" + flipHorizontal);

        Rotation defaultRotation = Rotation.NORMAL;
        float[] rotatedCoords;
        // The rotation comes from the sensor orientation, not the rotation field: front uses 90
        // minus orientation, back 270 minus, with the horizontal flip inverted; e.g. a back camera
        // at 90 gives 180, and a front camera at 270 also gives 180.
        if (cameraFrontFacing) {
            rotatedCoords = TextureRotationUtil.getRotation(Rotation.fromInt(normalizeAngle(90 - cameraOrientation)), !flipHorizontal, flipVertical);
        } else {
            rotatedCoords = TextureRotationUtil.getRotation(Rotation.fromInt(normalizeAngle(270 - cameraOrientation)), !flipHorizontal, flipVertical);
        }

        // Trim per side in texture units; e.g. a 1080x1080 output and a 1280x720 image with NORMAL
        // rotation give ratios 0.84375 and 1.5, a new size of 1920x1080, and ratioWidth 1.7778, so
        // distHorizontal is 0.21875 and distVertical is 0.
        float distHorizontal = (1 - 1 / ratioWidth) / 2;
        float distVertical = (1 - 1 / ratioHeight) / 2;

        // A coordinate of 0 maps to dist and any other value maps to 1 - dist, so the crop is
        // centred; in the example above, x spans 0.21875 to 0.78125.
        float[] adjustedCoords = new float[]{
                flipCoordinate(rotatedCoords[0], distHorizontal), flipCoordinate(rotatedCoords[1], distVertical),
                flipCoordinate(rotatedCoords[2], distHorizontal), flipCoordinate(rotatedCoords[3], distVertical),
                flipCoordinate(rotatedCoords[4], distHorizontal), flipCoordinate(rotatedCoords[5], distVertical),
                flipCoordinate(rotatedCoords[6], distHorizontal), flipCoordinate(rotatedCoords[7], distVertical),
        };

        // clear resets position and limit, so the 8 floats land from index 0; onDraw rewinds the
        // buffer before binding it.
        textureCords.clear();
        textureCords.put(adjustedCoords).position();
    }

    /**
     * adjust the coordinate between 0 ~ 1
     */
    private float flipCoordinate(float n, float distance) {
        return (n == 0.0f) ? distance : 1 - distance;
    }

    private void updateSingleStepOffset(float width, float height){

        setFloatVec2(singleStepOffsetLocation,new float[]{2.0f / width, 2.0f / height});
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Deletes the last drawn input texture, then marks the id as -1.
        GLES20.glDeleteTextures(1, new int[]{inputTexture}, 0);
        inputTexture = -1;
    }


    private int normalizeAngle(int angle) {
        // Maps any angle of at least -360 into 0..359; e.g. -90 gives 270 and 450 gives 90.
        return angle >= 0 ? angle % 360 : (angle + 360) % 360;
    }

}
