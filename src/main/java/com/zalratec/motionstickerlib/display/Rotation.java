package com.zalratec.motionstickerlib.display;

/**
 * A clockwise turn in steps of 90 degrees.
 */
public enum Rotation {
    NORMAL, ROTATION_90, ROTATION_180, ROTATION_270;

    public int getDegrees() {
        return ordinal() * 90;
    }

    /**
     * Any multiple of 90, negative ones included: 450 gives ROTATION_90, -90 gives ROTATION_270.
     * Other angles fall into the step below them.
     */
    public static Rotation fromInt(int degrees) {
        return values()[((degrees % 360 + 360) % 360) / 90];
    }
}
