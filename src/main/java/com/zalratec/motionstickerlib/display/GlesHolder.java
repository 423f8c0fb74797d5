/*
 * Subclasses GLES20 and exposes a static GLES20 reference in gles.
 */
package com.zalratec.motionstickerlib.display;

import android.opengl.GLES20;

/**
 * OpenGL ES 2.0 封装
 */
public class GlesHolder extends GLES20 {
    public static GLES20 gles;
}
