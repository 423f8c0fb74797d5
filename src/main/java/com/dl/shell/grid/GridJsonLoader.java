/*
 * Supplies a JSON text that ships as an app asset, preferring a copy kept in a folder named after
 * the app package on external storage. loadGridJson makes sure that folder exists, copies the
 * asset there with copyAssetToFile and reads the copy back with readFileText. When the folder
 * cannot be created, it reads the asset directly with readAssetText instead. An existing non-empty
 * copy is never overwritten, so edits made to that copy take precedence over the bundled asset.
 * Both readers drop empty lines and join the rest with no separator, so line breaks inside the
 * JSON are lost.
 */
package com.dl.shell.grid;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * 加载 json
 */

public class GridJsonLoader {

    private static void copyAssetToFile(Context context, String asset, String fileName) {
        // 写入sdcard
        InputStream input = null;
        OutputStream os = null;
        try {
            File file = new File(fileName);
            // A present, non-empty file is kept as is, so the asset is copied only on the first
            // call or after a failed copy.
            if (file.exists() && file.length() != 0) {
                return;
            }
            input = context.getAssets().open(asset);
            os = new FileOutputStream(file);

            int read = 0;
            byte[] buffer = new byte[1024];
            while ((read = input.read(buffer )) > 0) {
                os.write(buffer, 0, read);
            }
            os.flush();
        } catch (Exception e) {
            e.printStackTrace();
            // Deleting a partly written file on any failure keeps the size check above from
            // mistaking it for a finished copy on the next call.
            new File(fileName).delete();
        } finally {
            if (input != null) {

                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static String readAssetText(Context context, String asset) {
        StringBuilder builder = new StringBuilder();
        InputStream input = null;
        try {
            // Any exception, including a missing asset, is caught and printed, so the result is
            // the text read so far or an empty string.
            input = context.getAssets().open(asset);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(input));

            String line;
            while ((line = bufferedReader.readLine() )!= null) {
                if (!TextUtils.isEmpty(line)) {
                    builder.append(line);
                }
            }
        } catch (Exception e ) {
            e.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return builder.toString();
    }

    private static String readFileText(String fileName) {
        StringBuilder builder = new StringBuilder();
        InputStream input = null;

        // An IOException is swallowed silently, so the result is the text read before the failure,
        // or an empty string when the file cannot be opened.
        try {
            input = new FileInputStream(fileName);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(input));

            String line;
            while ((line = bufferedReader.readLine()) != null) {
                if (!TextUtils.isEmpty(line)) {
                    builder.append(line);
                }
            }
        } catch (IOException e) {
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                }
            }
        }

        return builder.toString();
    }

    /**
     * 从assets 中 读取 json 数据
     */
    public static String loadGridJson (Context context, String fileName) {
        File sdcard = Environment.getExternalStorageDirectory();
        File rootFile = new File(sdcard, context.getPackageName());
        if (!rootFile.exists()) {
            rootFile.mkdir();
        }


        String body;
        // This second exists check catches a failed mkdir. In that case the asset is read straight
        // from the APK instead of copying to a folder that is not there.
        if (!rootFile.exists()) {
            body = readAssetText(context, fileName);
        } else {
            File jsonFile = new File(rootFile, fileName);
            //写入sdcard
            copyAssetToFile(context, fileName, jsonFile.getAbsolutePath());
            //读文件
            body = readFileText(jsonFile.getAbsolutePath());
        }

        return body;
    }
}
