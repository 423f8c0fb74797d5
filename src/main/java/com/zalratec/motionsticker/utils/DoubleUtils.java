/*
 * Classifies a double as 1, -1 or 0, treating -1e-12 through 1e-13 as zero.
 */
package com.zalratec.motionsticker.utils;

public class DoubleUtils {
    public static int signWithTolerance(double value) {
        if (value > 1e-13) {
            return 1;
        } else if (value < -1e-12) {
            return -1;
        }

        return 0;
    }
}
