/*
 * Decodes a bitmap from a filesystem path or an asset path, and builds numbered frame file names.
 * Failures return null rather than throwing.
 */
package com.zalratec.motionstickerlib.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * Bitmap加载。
 */
public class BitmapLoader {

    /**
     * Returns null for a null path, a missing file, an IOException or an OutOfMemoryError, and
     * whatever decodeStream returns for undecodable data.
     */
    public static Bitmap loadBitmap(Context context, String path, boolean isAsset) {
        Bitmap bitmap = null;
        if (path == null) {
            return bitmap;
        }

        BufferedInputStream in = null;
        boolean isSuccess = true;
        try {
            if (!isAsset) {
                File file = new File(path);
                if (file.exists()) {
                    in = new BufferedInputStream(new FileInputStream(file));
                    isSuccess = true;
                } else {
                    isSuccess = false;
                }
            } else {
                AssetManager am = context.getAssets();
                in = new BufferedInputStream(am.open(path));
                isSuccess = true;
            }

            if (isSuccess) {
                Bitmap decoded = BitmapFactory.decodeStream(in);
                // The stream is closed and nulled right after decoding, so finally closes it only
                // when an exception skipped this step.
                in.close();
                in = null;
                bitmap = decoded;
            }
        } catch (IOException e) {
        } catch (OutOfMemoryError e) {
        } finally {
            if (in != null) {
                try {
                    in.close();
                    in = null;
                } catch (IOException e) {
                }
            }
        }
        return bitmap;
    }

    /**
     * 合成带五位序号的文件名
     *
     * @param pre     前缀
     * @param index   需要格式化的序号
     * @param postfix 后缀
     */
    public static String formatFileName(String pre, String name, int index, String postfix) {
        // Example: ("dir/", "fox", 7, ".png") gives "dir/fox_00007.png"; Locale.US keeps ASCII
        // digits, and indexes above 99999 print more than five digits.
        return String.format(Locale.US, "%s%s_%05d%s", pre, name, index, postfix);
    }
}
