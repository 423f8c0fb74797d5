/*
 * Small helpers for OpenGL ES 2.0 work, all issued through the shared GlesHolder.gles instance, so
 * they must run on the thread that owns the GL context. compileShader creates and compiles one
 * shader. createRenderTarget builds an offscreen framebuffer with an RGBA color texture and a
 * 16-bit depth renderbuffer, and destroyRenderTarget deletes the three objects it returned.
 * checkGlError empties the GL error queue. setUniformInt looks up a uniform by name and sets an
 * int on it, which affects the program the caller has made current.
 */
package com.zalratec.motionstickerlib.display;

import android.opengl.GLES20;

public class GlUtil {

    /**
     * Holds the three GL object names made by createRenderTarget; destroyRenderTarget reads the
     * same three fields to delete them.
     */
    public static class RenderTarget {
        public int textureId;
        public int renderbufferId;
        public int framebufferId;

        public RenderTarget() {
        }
    }

    /**
     * Returns the new shader name after compiling the source. If glCreateShader fails it returns 0
     * and drains any pending GL errors instead of compiling.
     */
    public static int compileShader(int shaderType, String source) {
        GLES20 gl = GlesHolder.gles;
        int shader = gl.glCreateShader(shaderType);
        if (shader == 0) {
            checkGlError("loadShader");
        } else {
            gl.glShaderSource(shader, source);
            gl.glCompileShader(shader);
        }
        return shader;
    }

    public static RenderTarget createRenderTarget(int width, int height) {
        RenderTarget renderTarget = new RenderTarget();
        int[] textureIds = new int[1];
        int[] renderbufferIds = new int[1];
        int[] framebufferIds = new int[1];
        GLES20 gl = GlesHolder.gles;
        gl.glGenTextures(1, textureIds, 0);
        gl.glGenFramebuffers(1, framebufferIds, 0);
        gl.glGenRenderbuffers(1, renderbufferIds, 0);
        // The depth buffer gets the same width and height as the color texture below, since both
        // are attached to one framebuffer.
        gl.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, renderbufferIds[0]);
        gl.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, width, height);
        gl.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferIds[0]);
        gl.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_RENDERBUFFER, renderbufferIds[0]);
        gl.glActiveTexture(GLES20.GL_TEXTURE0);
        gl.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[0]);
        gl.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        gl.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        gl.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        gl.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // Passing null allocates width by height RGBA bytes without uploading any pixels. The
        // empty texture is then attached as color attachment 0.
        gl.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        gl.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textureIds[0], 0);
        // Unbinding sends later drawing back to the default framebuffer. The new texture is still
        // bound on unit 0 when this returns.
        gl.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        renderTarget.textureId = textureIds[0];
        renderTarget.framebufferId = framebufferIds[0];
        renderTarget.renderbufferId = renderbufferIds[0];
        return renderTarget;
    }

    public static void destroyRenderTarget(RenderTarget renderTarget) {
        int[] textureIds = new int[]{renderTarget.textureId};
        int[] renderbufferIds = new int[]{renderTarget.renderbufferId};
        int[] framebufferIds = new int[]{renderTarget.framebufferId};
        GLES20 gl = GlesHolder.gles;
        gl.glDeleteRenderbuffers(1, renderbufferIds, 0);
        gl.glDeleteFramebuffers(1, framebufferIds, 0);
        gl.glDeleteTextures(1, textureIds, 0);
    }

    public static void setUniformInt(int program, String name, int value) {
        GLES20 gl = GlesHolder.gles;
        int loc = gl.glGetUniformLocation(program, name);
        gl.glUniform1i(loc, value);
    }

    // Drains all pending GL errors.
    public static void checkGlError(String op) {
        do {
        } while (GlesHolder.gles.glGetError() != 0);
    }
}
