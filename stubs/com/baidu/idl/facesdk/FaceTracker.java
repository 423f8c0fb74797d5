/*
 * Stand-in for the face-detection SDK's tracker (com.baidu.idl.facesdk). The native engine is not
 * rebuilt: the tracker keeps its settings and finds no face.
 */
package com.baidu.idl.facesdk;

import android.content.Context;
import android.content.res.AssetManager;

public class FaceTracker {
    private boolean fineAlign;
    private boolean verifyLive;
    private int minFaceSize;

    public FaceTracker(AssetManager assets, Context context, String apiKey, String licenseFile,
                       FaceSDK.AlignMethodType alignMethod, FaceSDK.ParsMethodType parsMethod) {
    }

    public void set_isFineAlign(boolean fineAlign) {
        this.fineAlign = fineAlign;
    }

    public void set_isVerifyLive(boolean verifyLive) {
        this.verifyLive = verifyLive;
    }

    public void set_min_face_size(int minFaceSize) {
        this.minFaceSize = minFaceSize;
    }

    /** Returns the number of faces found: none without the engine. */
    public int track(int[] argb, int width, int height, int imgType, int maxFaces) {
        return 0;
    }

    public FaceInfo[] get_TrackedFaceInfo() {
        return null;
    }
}
