/*
 * Draws one texture over the whole viewport as two triangles, using a pass-through shader pair.
 * The constructor fills direct native-order buffers for positions, texture coordinates and
 * indices. initWithSize then compiles and links the program on the GL thread and records the
 * viewport size. draw renders only when a texture id has been given through setTextureId, and
 * clears the id afterwards, so a new id must be set before every frame. destroy frees the program
 * and shaders but not the texture.
 */
package com.zalratec.motionstickerlib.display;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class TexturedQuad {
    /**
     * The two triangles 0-1-2 and 0-2-3 cover the quad formed by the four corners in vertexCoords.
     */
    static short[] INDICES = new short[]{(short) 0, (short) 1, (short) 2, (short) 0, (short) 2, (short) 3};
    protected FloatBuffer vertexBuffer;
    protected FloatBuffer textureBuffer;
    protected ShortBuffer indexBuffer;
    protected final String vertexShaderCode =
        "\nattribute vec4 position;"
            + "attribute vec2 inputTextureCoordinate;"
            + "varying vec2 textureCoordinate;"
            + "void main(){   gl_Position = position;\n"
            + "   textureCoordinate = inputTextureCoordinate;\n"
            + "}";
    protected final String fragmentShaderCode =
        "\nprecision mediump float;"
            + "varying vec2 textureCoordinate; \n"
            + "uniform sampler2D s_texture;\n"
            + "void main() {   gl_FragColor = texture2D(s_texture, textureCoordinate);\n}";
    protected String mTag;
    /**
     * Corners run top-left, bottom-left, bottom-right, top-right in clip space. The vertex shader
     * passes them through unchanged, so the quad fills the viewport.
     */
    protected float[] vertexCoords = new float[]{-1.0f, 1.0f, -1.0f, -1.0f, 1.0f, -1.0f, 1.0f, 1.0f};
    /**
     * Each texture coordinate pairs with the corner at the same index, so v is 1 along the top
     * edge.
     */
    protected float[] textureCoords = new float[]{0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f, 1.0f, 1.0f};
    /**
     * Eight bytes per vertex, two floats of four bytes each; the same stride is used for the
     * position and texture coordinate arrays.
     */
    protected final int vertexStride = 8;
    protected int width = 0;
    protected int height = 0;
    protected int program = 0;
    protected int[] shaders;
    protected int textureId = 0;
    protected int positionHandle;
    protected int textureCoordHandle;

    public TexturedQuad(String tag) {
        this.mTag = tag;
        this.textureId = 0;
        this.shaders = new int[2];
        initBuffers();
    }

    protected void initBuffers() {
        // GL reads these buffers from native code, so they are direct and in native byte order;
        // this one is 8 floats * 4 = 32 bytes. The casts to Buffer below keep the position call
        // compiling against the Java 8 API.
        ByteBuffer buffer = ByteBuffer.allocateDirect(this.vertexCoords.length * 4);
        buffer.order(ByteOrder.nativeOrder());
        this.vertexBuffer = buffer.asFloatBuffer();
        this.vertexBuffer.put(this.vertexCoords);
        ((Buffer) this.vertexBuffer).position(0);
        buffer = ByteBuffer.allocateDirect(INDICES.length * 2);
        buffer.order(ByteOrder.nativeOrder());
        this.indexBuffer = buffer.asShortBuffer();
        this.indexBuffer.put(INDICES);
        ((Buffer) this.indexBuffer).position(0);
        buffer = ByteBuffer.allocateDirect(this.textureCoords.length * 4);
        buffer.order(ByteOrder.nativeOrder());
        this.textureBuffer = buffer.asFloatBuffer();
        this.textureBuffer.put(this.textureCoords);
        ((Buffer) this.textureBuffer).position(0);
    }

    /**
     * The shader names are kept in shaders so that destroy can delete them along with the program.
     */
    protected void createProgram(String vertexShaderSrc, String fragmentShaderSrc) {
        this.shaders[0] = GlUtil.compileShader(GLES20.GL_VERTEX_SHADER, vertexShaderSrc);
        this.shaders[1] = GlUtil.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderSrc);
        this.program = GLES20.glCreateProgram();
        GLES20.glAttachShader(this.program, this.shaders[0]);
        GLES20.glAttachShader(this.program, this.shaders[1]);
        GLES20.glLinkProgram(this.program);
    }

    /**
     * Needs a current GL context and must run before draw, since it creates the program and looks
     * up the attribute handles that draw uses.
     */
    public void initWithSize(int width, int height) {
        createProgram(this.vertexShaderCode, this.fragmentShaderCode);
        getAttribLocations();
        this.width = width;
        this.height = height;
    }

    protected void getAttribLocations() {
        this.positionHandle = GLES20.glGetAttribLocation(this.program, "position");
        this.textureCoordHandle = GLES20.glGetAttribLocation(this.program, "inputTextureCoordinate");
    }

    /**
     * The guard means a second call, or a call before initWithSize, deletes nothing; program is
     * reset to 0 either way.
     */
    public void destroy() {
        if (this.program != 0) {
            GLES20.glDeleteProgram(this.program);
            GLES20.glDeleteShader(this.shaders[0]);
            GLES20.glDeleteShader(this.shaders[1]);
        }
        this.program = 0;
    }

    public void draw() {
        // With no texture set, the whole frame is skipped, including the clear.
        if (this.textureId != 0) {
            GLES20.glViewport(0, 0, this.width, this.height);
            // Clears color and depth of whichever framebuffer is bound before drawing the quad.
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            GLES20.glUseProgram(this.program);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureId);
            // The sampler is set to unit 0, matching the GL_TEXTURE0 activated above.
            GlUtil.setUniformInt(this.program, "s_texture", 0);
            GLES20.glEnableVertexAttribArray(this.positionHandle);
            GLES20.glVertexAttribPointer(this.positionHandle, 2, GLES20.GL_FLOAT, false, this.vertexStride, this.vertexBuffer);
            GLES20.glEnableVertexAttribArray(this.textureCoordHandle);
            GLES20.glVertexAttribPointer(this.textureCoordHandle, 2, GLES20.GL_FLOAT, false, this.vertexStride, this.textureBuffer);
            GLES20.glDrawElements(GLES20.GL_TRIANGLES, INDICES.length, GLES20.GL_UNSIGNED_SHORT, this.indexBuffer);
            GLES20.glDisableVertexAttribArray(this.positionHandle);
            GLES20.glDisableVertexAttribArray(this.textureCoordHandle);
            // Resetting the id makes each setTextureId call good for exactly one draw.
            this.textureId = 0;
        }
    }

    public void setTextureId(int value) {
        this.textureId = value;
    }
}
