package com.zalratec.motionstickerlib.display;

/**
 * Quad and texture coordinates shared by the GL stages.
 */
public class TextureCoordinates {

    /**
     * Full-screen quad for GL_TRIANGLE_STRIP: bottom-left, bottom-right, top-left, top-right.
     */
    public static final float[] VERTEX_COORDS = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };

    /**
     * Texture coordinates matching VERTEX_COORDS, with t up as in a GL texture.
     */
    public static final float[] TEXTURE_COORDS = {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,
    };

    /**
     * What FilterRenderer feeds its filter: a render target's texture is read upright, as drawn.
     */
    public static final float[] FILTER_TEXTURE_COORDS = TEXTURE_COORDS;

    /**
     * Texture coordinates for the quads the stages draw as a fan: top-left, bottom-left,
     * bottom-right, top-right.
     */
    public static final float[] TEXTURE_COORDINATES = {
            0.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f,
            1.0f, 1.0f,
    };

    /**
     * TEXTURE_COORDINATES turned by the rotation, then flipped: flipHorizontal mirrors s,
     * flipVertical mirrors t and flipAllVertical mirrors t once more, so the two vertical flips
     * cancel. A turn of 90 moves each corner's coordinate to the corner before it.
     */
    public static float[] getRotatedCoordinates(Rotation rotation, boolean flipHorizontal,
                                                boolean flipVertical, boolean flipAllVertical) {
        int shift = rotation.ordinal();
        float[] coords = new float[8];
        for (int i = 0; i < 4; i++) {
            int from = (i + shift) % 4;
            coords[2 * i] = TEXTURE_COORDINATES[2 * from];
            coords[2 * i + 1] = TEXTURE_COORDINATES[2 * from + 1];
        }
        boolean flipT = flipVertical != flipAllVertical;
        for (int i = 0; i < 4; i++) {
            if (flipHorizontal) {
                coords[2 * i] = 1.0f - coords[2 * i];
            }
            if (flipT) {
                coords[2 * i + 1] = 1.0f - coords[2 * i + 1];
            }
        }
        return coords;
    }
}
