/*
 * Copies one file to another path in 1 KB chunks, creating or overwriting the target, and returns
 * true, or false on any failure such as a missing source.
 */
package com.zalratec.motionsticker.materialstore;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileCopyUtils {
    public static boolean copyFile(String src, String dist) {
        try (InputStream is = new FileInputStream(src);
             OutputStream os = new FileOutputStream(dist)) {

            byte[] buff = new byte[1024];
            int len;
            while ((len = is.read(buff)) > 0) {
                os.write(buff, 0, len);
            }
            is.close();
            os.close();
            return true;
        } catch ( Exception e) {
            return false;
        }
    }

}
