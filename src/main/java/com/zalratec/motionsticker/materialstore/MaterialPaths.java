/*
 * Holds the fixed storage paths for decorations, their unzip and temp areas, ad info, the camera
 * folder and an album folder, all computed once when the class loads. Internal paths sit under the
 * app's files directory, so PopCollageApplication must exist before first use. getTempMaterialDir
 * builds its path on each call.
 */
package com.zalratec.motionsticker.materialstore;

import android.net.Uri;
import android.os.Environment;

import com.zalratec.motionsticker.PopCollageApplication;

public class MaterialPaths {
    private static final String decorationDir;
    private static final String unzipDir;

    public static final String advertisementInfoDir;
    private static final String cameraDir;

    public static String emotionAlbumDir;
    public static final String faceStarImagePath;
    private static Uri pendingUri;

    static {
        decorationDir = PopCollageApplication.getInstance().getFilesDir() + "/decoration/";
        unzipDir = decorationDir + "unzip/";
        advertisementInfoDir = decorationDir + "advertisement_info/";
        cameraDir = Environment.getExternalStorageDirectory() + "/DCIM/Camera/";
        emotionAlbumDir = Environment.getExternalStorageDirectory() + "/表情相册/";
        faceStarImagePath = decorationDir + ".temp/facestar.jpg";
        pendingUri = null;
    }

    public static String getUnzipDir() {
        return unzipDir;
    }

    public static String getTempMaterialDir() {
        return decorationDir + ".temp/material/";
    }
}
