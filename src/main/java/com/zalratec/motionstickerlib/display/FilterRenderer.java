/*
 * Draws a texture through a GpuDrawFilter into an offscreen render target so later stages can use
 * the result by texture id. setSize only records the size and marks the target stale, and the next
 * draw on the GL thread recreates the target before drawing a full-view quad into it. onPause
 * releases the target, and getTextureId returns 0 whenever none exists.
 */
package com.zalratec.motionstickerlib.display;

import android.opengl.GLES20;

import com.zalratec.motionstickerlib.gpuimage.GpuDrawFilter;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * 滤镜渲染器，渲染滤镜到FrameBuffer上
 */
public class FilterRenderer {

    private FloatBuffer vertexBuffer;
    private FloatBuffer texCoordBuffer;

    private GlUtil.RenderTarget frameBuffer;

    private int width;
    private int height;
    private boolean initialized;

    public FilterRenderer() {
        init();
    }

    private void init() {
        // GL reads vertex data from direct buffers in native byte order; position(0) rewinds so
        // reading starts at the first coordinate.
        vertexBuffer = ByteBuffer.allocateDirect(TextureCoordinates.VERTEX_COORDS.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        ((Buffer) vertexBuffer.put(TextureCoordinates.VERTEX_COORDS)).position(0);

        texCoordBuffer = ByteBuffer.allocateDirect(TextureCoordinates.TEXTURE_COORDS.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        ((Buffer) texCoordBuffer.put(TextureCoordinates.FILTER_TEXTURE_COORDS)).position(0);
    }

    /**
     * GL work is deferred to draw, so this may be called before the GL thread has drawn.
     */
    public void setSize(int width, int height) {
        initialized = false;
        this.width = width;
        this.height = height;
    }

    public void onPause() {
        // Synchronized with getTextureId so the id is never read from a target being destroyed.
        synchronized (this) {
            if (frameBuffer != null) {
                GlUtil.destroyRenderTarget(frameBuffer);
                frameBuffer = null;
            }
        }
    }

    public void draw(int texture, GpuDrawFilter filter) {
        // Nothing is drawn for texture 0 or before a nonzero size is set.
        if (texture != 0 && width != 0 && height != 0) {
            if (!initialized) {
                initialized = true;
                if (frameBuffer != null) {
                    GlUtil.destroyRenderTarget(frameBuffer);
                }
                // Recreated on the first draw after each setSize.
                frameBuffer = GlUtil.createRenderTarget(width, height);
            }
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer.framebufferId);
            GLES20.glViewport(0, 0, width, height);
            GLES20.glClearColor(0, 0, 0, 0);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            filter.draw(texture, vertexBuffer, texCoordBuffer);
            // Rebinds the default framebuffer so later drawing is not captured by this target.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            DebugLog.log("FILTER DRAW");
        }
    }

    /**
     * 获取FrameBuffer中的 TextureId
     */
    public int getTextureId() {
        synchronized (this) {
            if (frameBuffer != null) {
                return frameBuffer.textureId;
            }
        }
        return 0;
    }

}
