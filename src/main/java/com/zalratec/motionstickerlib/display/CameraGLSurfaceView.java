package com.zalratec.motionstickerlib.display;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.AttributeSet;

import com.zalratec.motionstickerlib.cameraui.filter.FilterItem;
import com.zalratec.motionstickerlib.encoder.VideoEncoder;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The live preview. It opens the camera through CameraHelper, hands its frames to face tracking,
 * and draws each frame on its GL thread: the camera picture and the stickers (StickerRenderer),
 * then the live filter (FilterRenderer), then onto the screen (TexturedQuad). The same picture
 * goes to a photo on request and, while recording, into the video encoder's surface.
 */
public class CameraGLSurfaceView extends GLSurfaceView implements GLSurfaceView.Renderer,
        SurfaceTexture.OnFrameAvailableListener, Camera.PreviewCallback {

    /**
     * Frame-rate listeners of the preview and of face tracking. The screen keeps both rates
     * hidden, so they report nothing.
     */
    public interface OnFpsListener {
    }

    public interface OnFAFpsListener {
    }

    public interface TakePictureCallback {
        /** Called on the main thread with the picture as the screen shows it. */
        void onPictureTaken(Bitmap bitmap);
    }

    private static final float[] IDENTITY = new float[16];

    static {
        Matrix.setIdentityM(IDENTITY, 0);
    }

    private final StickerRenderer stickerRenderer = new StickerRenderer();
    private final FilterRenderer filterRenderer = new FilterRenderer();
    private final TexturedQuad screenQuad = new TexturedQuad("screen");
    private final TexturedQuad encoderQuad = new TexturedQuad("encoder");
    private final FocusHelper focusHelper = new FocusHelper();
    private final float[] frameMatrix = new float[16];
    private final float[] textureMatrix = new float[16];

    private OnFpsListener fpsListener;
    private OnFAFpsListener faFpsListener;
    private volatile RenderParams cameraSettings;
    private volatile MsResourcesInfo resources;
    private volatile FilterItem filter;
    private volatile TakePictureCallback pictureCallback;
    private volatile VideoEncoder videoEncoder;
    private volatile boolean faceTrackEnabled;

    // GL thread only.
    private SurfaceTexture surfaceTexture;
    private int cameraTexture;
    private int surfaceWidth;
    private int surfaceHeight;
    private EGLSurface encoderSurface;
    private VideoEncoder surfaceEncoder;

    public CameraGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEGLContextClientVersion(2);
        setRenderer(this);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        stickerRenderer.init();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (CameraHelper.openDefaultCamera()) {
            startPreview();
        }
    }

    @Override
    public void onPause() {
        CameraHelper.closeCamera();
        // Runs on the GL thread before it lets the context go.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                stickerRenderer.onPause();
                filterRenderer.onPause();
                screenQuad.destroy();
                encoderQuad.destroy();
                if (encoderSurface != null) {
                    EGL14.eglDestroySurface(EGL14.eglGetCurrentDisplay(), encoderSurface);
                    encoderSurface = null;
                }
                if (surfaceTexture != null) {
                    surfaceTexture.release();
                    surfaceTexture = null;
                }
            }
        });
        super.onPause();
    }

    /**
     * Hands the open camera's settings to tracking, focus and the renderers, and starts its
     * preview into the camera texture.
     */
    private void startPreview() {
        final RenderParams settings = CameraHelper.getCameraSettings();
        cameraSettings = settings;
        FaceTrackingManager.getInstance().setPreviewParams(settings);
        focusHelper.updateFrom(settings);
        CameraHelper.bindPreviewCallback(this);
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (surfaceTexture != null) {
                    CameraHelper.bindPreviewTexture(surfaceTexture);
                    updatePreviewSize(settings);
                }
            }
        });
    }

    /**
     * The screen is portrait, so the frame as shown is as wide as the preview is high.
     */
    private void updatePreviewSize(RenderParams settings) {
        stickerRenderer.onPreviewChanged(settings.viewHeight, settings.viewWidth, settings);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        cameraTexture = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, cameraTexture);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        surfaceTexture = new SurfaceTexture(cameraTexture);
        surfaceTexture.setOnFrameAvailableListener(this);
        // The stickers blend over the camera picture with their own blend function.
        GLES20.glEnable(GLES20.GL_BLEND);
        if (CameraHelper.isCameraOpen()) {
            CameraHelper.bindPreviewTexture(surfaceTexture);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
        stickerRenderer.onSizeChanged(width, height);
        filterRenderer.setSize(width, height);
        screenQuad.destroy();
        screenQuad.initWithSize(width, height);
        RenderParams settings = cameraSettings;
        if (settings != null) {
            updatePreviewSize(settings);
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (surfaceTexture == null) {
            return;
        }
        surfaceTexture.updateTexImage();
        surfaceTexture.getTransformMatrix(frameMatrix);
        RenderParams settings = cameraSettings;
        if (settings != null && settings.mirror) {
            // The stages turn the front camera's coordinates half a turn; this turns them back.
            Matrix.multiplyMM(textureMatrix, 0, frameMatrix, 0, CameraHelper.FLIP_MATRIX_A, 0);
        } else {
            System.arraycopy(frameMatrix, 0, textureMatrix, 0, 16);
        }
        MsResourcesInfo current = resources;
        if (current != null) {
            FaceTrackingManager.getInstance().loadResources(current);
        }
        stickerRenderer.draw(cameraTexture, IDENTITY, textureMatrix);
        int texture = stickerRenderer.getFrameBufferTexture();
        FilterItem item = filter;
        if (item != null && item.gpuFilter != null) {
            filterRenderer.draw(texture, item.gpuFilter);
            texture = filterRenderer.getTextureId();
        }
        screenQuad.setTextureId(texture);
        screenQuad.draw();

        TakePictureCallback callback = pictureCallback;
        if (callback != null) {
            pictureCallback = null;
            readPicture(callback);
        }
        recordFrame(texture);
    }

    /**
     * Reads the frame just drawn and hands it to the callback on the main thread.
     */
    private void readPicture(final TakePictureCallback callback) {
        ByteBuffer pixels = ByteBuffer.allocateDirect(surfaceWidth * surfaceHeight * 4).order(ByteOrder.nativeOrder());
        GLES20.glReadPixels(0, 0, surfaceWidth, surfaceHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        Bitmap rows = Bitmap.createBitmap(surfaceWidth, surfaceHeight, Bitmap.Config.ARGB_8888);
        rows.copyPixelsFromBuffer(pixels);
        // GL reads the bottom row first.
        android.graphics.Matrix flip = new android.graphics.Matrix();
        flip.setScale(1, -1);
        final Bitmap picture = Bitmap.createBitmap(rows, 0, 0, surfaceWidth, surfaceHeight, flip, false);
        rows.recycle();
        post(new Runnable() {
            @Override
            public void run() {
                callback.onPictureTaken(picture);
            }
        });
    }

    /**
     * While recording, draws the frame into the encoder's input surface too, on this GL context.
     */
    private void recordFrame(int texture) {
        VideoEncoder encoder = videoEncoder;
        EGLDisplay display = EGL14.eglGetCurrentDisplay();
        if (encoderSurface != null && encoder != surfaceEncoder) {
            EGL14.eglDestroySurface(display, encoderSurface);
            encoderSurface = null;
            encoderQuad.destroy();
        }
        if (encoder == null) {
            return;
        }
        EGLContext context = EGL14.eglGetCurrentContext();
        EGLSurface screen = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
        if (encoderSurface == null) {
            int[] configId = new int[1];
            EGL14.eglQueryContext(display, context, EGL14.EGL_CONFIG_ID, configId, 0);
            android.opengl.EGLConfig[] configs = new android.opengl.EGLConfig[1];
            EGL14.eglChooseConfig(display, new int[]{EGL14.EGL_CONFIG_ID, configId[0], EGL14.EGL_NONE}, 0,
                    configs, 0, 1, new int[1], 0);
            encoderSurface = EGL14.eglCreateWindowSurface(display, configs[0], encoder.getInputSurface(),
                    new int[]{EGL14.EGL_NONE}, 0);
            surfaceEncoder = encoder;
            encoderQuad.initWithSize(encoder.getWidth(), encoder.getHeight());
        }
        EGL14.eglMakeCurrent(display, encoderSurface, encoderSurface, context);
        encoderQuad.setTextureId(texture);
        encoderQuad.draw();
        EGLExt.eglPresentationTimeANDROID(display, encoderSurface, System.nanoTime());
        EGL14.eglSwapBuffers(display, encoderSurface);
        EGL14.eglMakeCurrent(display, screen, screen, context);
        encoder.frameAvailableSoon();
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        requestRender();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (faceTrackEnabled) {
            FaceTrackingManager.getInstance().onPreviewFrame(data, camera);
        }
    }

    public void setOnFpsListener(OnFpsListener listener) {
        fpsListener = listener;
    }

    public void setOnFAFpsListener(OnFAFpsListener listener) {
        faFpsListener = listener;
    }

    public void setFaceTrackEnabled(boolean enabled) {
        faceTrackEnabled = enabled;
        if (!enabled) {
            FaceTrackingManager.getInstance().clearFaces();
        }
    }

    /**
     * Shows a sticker pack; a pack without parts shows none. The frames of the previous pack are
     * dropped.
     */
    public void setResources(final MsResourcesInfo info) {
        resources = info;
        queueEvent(new Runnable() {
            @Override
            public void run() {
                FaceTrackingManager.getInstance().clearBitmaps();
                stickerRenderer.setResources(info);
            }
        });
    }

    public void setFilter(FilterItem item) {
        filter = item;
        requestRender();
    }

    public void setVideoEncoder(VideoEncoder encoder) {
        videoEncoder = encoder;
    }

    public boolean canFocus() {
        return CameraHelper.isCameraOpen() && focusHelper.autoFocusEnabled;
    }

    /**
     * Focuses and meters on a tap at (x, y) of this view. The focus helper's matrix spans the
     * view stretched to the preview's size, so the tap is scaled to that and the area is a quarter
     * of its shorter side.
     */
    public void focusAt(float x, float y) {
        int previewWidth = focusHelper.previewWidth;
        int previewHeight = focusHelper.previewHeight;
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        int area = Math.min(previewWidth, previewHeight) / 4;
        focusHelper.focusAt(CameraHelper.getCamera(), area, area,
                (int) (x * previewWidth / getWidth()), (int) (y * previewHeight / getHeight()),
                previewWidth, previewHeight);
    }

    public void takePicture(TakePictureCallback callback) {
        pictureCallback = callback;
        requestRender();
    }

    public void switchCamera() {
        CameraHelper.switchCamera();
        if (CameraHelper.isCameraOpen()) {
            startPreview();
        }
    }
}
