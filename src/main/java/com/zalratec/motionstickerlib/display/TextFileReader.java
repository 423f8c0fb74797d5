/*
 * Loads whole text resources as one string, here used for shader sources. Both readers rebuild the
 * text line by line and end every line with '\n', so line endings become '\n' and a final newline
 * is added. An IOException is swallowed, and whatever was read so far is returned, an empty string
 * if nothing was.
 */
package com.zalratec.motionstickerlib.display;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class TextFileReader {

    public static String readRawText(Context context, int resourceId) {
        InputStream inputStream = context.getResources().openRawResource(resourceId);
        // The reader uses the platform default charset.
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder stringBuilder = new StringBuilder();
        String line;
        try {
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line).append('\n');
            }
        }catch (IOException e){
        }finally {
            try {
                bufferedReader.close();
            } catch (IOException e) {
            }
        }
        return stringBuilder.toString();
    }


    public static String readTextFile(Context context, String path, boolean isAssets) {
        String result = "";
        // Stays null when opening fails, which is why the close below checks it.
        BufferedReader bufferedReader = null;
        StringBuilder builder = new StringBuilder();
        String line;
        try {
            // isAssets chooses between a path inside the app's assets and a path on the file
            // system.
            if (isAssets) {
                AssetManager assetManager = context.getAssets();
                InputStream is = assetManager.open(path);
                bufferedReader = new BufferedReader(new InputStreamReader(is));
            } else {
                FileInputStream fileStream = new FileInputStream(path);
                bufferedReader = new BufferedReader(new InputStreamReader(fileStream));
            }
            while ((line = bufferedReader.readLine()) != null) {
                builder.append(line).append('\n');
            }

        } catch (IOException e) {
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                }
            }
        }
        result = builder.toString();
        return result;

    }

}
