/*
 * Argument and null checks that throw IllegalArgumentException or NullPointerException without
 * messages.
 */
package com.zalratec.motionstickerlib.util;

/**
 * 前置检查
 */
public class Preconditions {

    public static void checkArgument(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }

    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        // Returns the reference so the check can be used inline in an assignment.
        return reference;
    }
}
