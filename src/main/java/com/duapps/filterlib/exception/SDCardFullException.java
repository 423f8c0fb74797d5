package com.duapps.filterlib.exception;

/**
 * The storage that an image is written to has no room left.
 */
public class SDCardFullException extends Exception {
}
