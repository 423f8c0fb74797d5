package com.zalratec.motionstickerlib.gpuimage;

import android.opengl.EGL14;
import android.opengl.EGLContext;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

import java.nio.FloatBuffer;

/**
 * A live filter: draws a 2D texture through a GPUImage filter. Its program is built on the GL
 * thread at the first draw, and again on a new GL context (after the view was paused).
 */
public class GpuDrawFilter {

    private final GPUImageFilter filter;
    private EGLContext context;

    public GpuDrawFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    /**
     * Draws texture with the quad (as a triangle strip) and its texture coordinates into the
     * bound frame buffer.
     */
    public void draw(int texture, FloatBuffer vertices, FloatBuffer texCoords) {
        EGLContext current = EGL14.eglGetCurrentContext();
        if (current != null && !current.equals(context)) {
            if (filter.isInitialized()) {
                filter.onInit();
                filter.onInitialized();
            }
            context = current;
        }
        filter.ifNeedInit();
        filter.onDraw(texture, vertices, texCoords);
    }
}
