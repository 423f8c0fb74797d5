/*
 * Checks that a preview size exists and has positive width and height.
 */
package cn.garrilix.camera.util;

public class SizeUtil {

    public static boolean isValid(PreviewSize size) {
        return size != null && size.width > 0 && size.height > 0;
    }
}
