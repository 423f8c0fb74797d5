package com.zalratec.motionstickerlib.display;

import android.content.Context;
import android.opengl.GLES20;

import com.baidu.idl.facesdk.FaceInfo;
import com.zalratec.motionstickerlib.MotionStickerManager;

import java.nio.FloatBuffer;
import java.util.LinkedList;

/**
 * One GL stage: a shader program drawing a quad (vertexBuffer, as a fan) with its texture
 * coordinates (textureBuffer). The program is built on the first draw, so every GL call happens on
 * the GL thread; work queued with runOnDraw runs there before the next draw.
 */
public abstract class BaseFilter {

    protected Context mContext;
    protected RenderParams renderParams;
    protected int surfaceWidth;
    protected int surfaceHeight;
    protected int frameWidth;
    protected int frameHeight;
    protected FloatBuffer vertexBuffer;
    protected FloatBuffer textureBuffer;
    protected Program program;
    protected int positionLocation;
    protected int textureCoordLocation;

    private boolean initialized;
    private final LinkedList<Runnable> drawQueue = new LinkedList<>();

    public BaseFilter() {
        mContext = MotionStickerManager.getInstance().getContext();
    }

    protected abstract String getVertexShader();

    protected abstract String getFragmentShader();

    /**
     * Links the program and finds the attributes. The stage's input texture is read from unit 1.
     */
    protected void onInit() {
        program = new Program(getVertexShader(), getFragmentShader());
        positionLocation = GLES20.glGetAttribLocation(program.getId(), "position");
        textureCoordLocation = GLES20.glGetAttribLocation(program.getId(), "inputTextureCoordinate");
        GLES20.glUseProgram(program.getId());
        GLES20.glUniform1i(program.getUniformLocation("inputImageTexture"), 1);
    }

    protected int getProgramId() {
        return program.getId();
    }

    /**
     * The quad corners of a stage that keeps its own, else null.
     */
    protected float[] getVertexCoords() {
        return null;
    }

    public void draw(int textureId, float[] mvpMatrix, float[] textureMatrix, FaceInfo faceInfo) {
        if (!initialized) {
            onInit();
            initialized = true;
        }
        GLES20.glUseProgram(program.getId());
        runPendingOnDrawTasks();
        if (onDraw(textureId, textureMatrix, mvpMatrix, faceInfo)) {
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, 4);
        }
        onDrawEnd();
    }

    /**
     * Binds the quad and its texture coordinates; subclasses add their uniforms. Returns false
     * when there is nothing to draw.
     */
    protected boolean onDraw(int textureId, float[] textureMatrix, float[] mvpMatrix, FaceInfo faceInfo) {
        if (vertexBuffer == null || textureBuffer == null) {
            return false;
        }
        GLES20.glEnableVertexAttribArray(positionLocation);
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(textureCoordLocation);
        GLES20.glVertexAttribPointer(textureCoordLocation, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        return true;
    }

    protected void onDrawEnd() {
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(textureCoordLocation);
    }

    public void onSizeChanged(int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
    }

    /**
     * The camera frame's size as the screen shows it, and the open camera's settings.
     */
    public void onUpdate(int width, int height, RenderParams renderParams) {
        frameWidth = width;
        frameHeight = height;
        this.renderParams = renderParams;
    }

    public void setResourcesInfo(MsResourcesInfo.MsSubResourcesInfo resourcesInfo) {
    }

    /**
     * The sub-resource key this stage draws.
     */
    public String getType() {
        return "base";
    }

    /**
     * Frees the program on the GL thread; the next draw builds it again.
     */
    protected void release() {
        if (initialized) {
            GLES20.glDeleteProgram(program.getId());
            initialized = false;
        }
    }

    protected void runOnDraw(Runnable runnable) {
        synchronized (drawQueue) {
            drawQueue.addLast(runnable);
        }
    }

    private void runPendingOnDrawTasks() {
        while (true) {
            Runnable task;
            synchronized (drawQueue) {
                if (drawQueue.isEmpty()) {
                    return;
                }
                task = drawQueue.removeFirst();
            }
            task.run();
        }
    }

    /**
     * A linked vertex and fragment shader pair.
     */
    public static class Program {
        private final int id;

        public Program(String vertexShader, String fragmentShader) {
            id = GLES20.glCreateProgram();
            int vertex = GlUtil.compileShader(GLES20.GL_VERTEX_SHADER, vertexShader);
            int fragment = GlUtil.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);
            GLES20.glAttachShader(id, vertex);
            GLES20.glAttachShader(id, fragment);
            GLES20.glLinkProgram(id);
            GLES20.glDeleteShader(vertex);
            GLES20.glDeleteShader(fragment);
        }

        public int getId() {
            return id;
        }

        public int getUniformLocation(String name) {
            return GLES20.glGetUniformLocation(id, name);
        }
    }
}
