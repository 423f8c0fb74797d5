/*
 * Stand-in for the face-detection SDK's result type (com.baidu.idl.facesdk). Only the members the
 * camera reads: the landmark points and the head pose.
 */
package com.baidu.idl.facesdk;

public class FaceInfo {
    /** Landmark points as x, y pairs in the tracked image's pixels. */
    public int[] landmarks;
    /** Head pose in degrees; index 1 is yaw and index 2 is roll. */
    public float[] headPose;
}
