/*
 * Stand-in for the face-detection SDK's entry class (com.baidu.idl.facesdk). The SDK is a native
 * engine under a licence; no licence is had here, so the licence check always fails, as it does on
 * a device without one, and no image is converted for tracking.
 */
package com.baidu.idl.facesdk;

public class FaceSDK {

    public enum ImgType {
        ARGB
    }

    public enum AlignMethodType {
        SDM, CDNN, SDM_7PTS, SDM_15PTS
    }

    public enum ParsMethodType {
        NOT_USE, CLASS_NUM_3, CLASS_NUM_7, CLASS_NUM_10
    }

    /** The licence check: always refused. */
    public static boolean isAuthoritySucceeded() {
        return false;
    }

    /** Without a licence the engine converts nothing; -1 is its error result. */
    public static int getARGBFromYUVimg(byte[] yuv, int[] argb, int width, int height, int angle, int mirror) {
        return -1;
    }
}
